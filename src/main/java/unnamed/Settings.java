package unnamed;

/**
 * Option values read by the match renderer and the start-up screens.
 */
final class Settings {
    /** Pitch detail; 2 is the low level: generated pitch map, no ad boards, fixed camera focus. */
    static int pitchDetail;
    /** 1 when the player is to choose the language (no valid one is saved). */
    static int askLanguage;
}
