package unnamed;

/**
 * Values the match renderer takes from the match set-up while it loads a match.
 */
final class MatchSetup {
    /** Kit colours of the match as 0xRRGGBB: home first, home second, away first, away second. */
    static int[] teamColours;
    /** The arrows at both ends of the possession bar; the bar is laid out from their width. */
    static GameImage[] arrowImages;
    /** Keeps the shoot-out taker and keeper sprites when the match graphics are released. */
    static boolean keepShootoutSprites;
    /** Starts the match without the fade from black. */
    static boolean skipFadeIn;
}
