package unnamed;

/**
 * The message a match shows in its box on the in-match screen 15: phase 5 means one waits, 6 that
 * it is up; GameScreenRenderer.showMessage shows it, messageTime is how long it stays.
 */
class MatchScreen {
	public static int phase;
	public static int messageTime;

	public static void setPhase(int p) {
		phase = p;
	}
}
