package unnamed;

/**
 * Option values read by the match renderer and the start-up screens.
 */
final class Settings {
    /** Pitch detail; 2 is the low level: generated pitch map, no ad boards, fixed camera focus. */
    static int pitchDetail;
    /** 1 makes the next start ask for the language again. */
    static int askLanguage;
}
