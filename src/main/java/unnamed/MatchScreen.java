package unnamed;

/**
 * The message a match shows in its box on the in-match screen 15: phase 5 means one waits, 6 that
 * it is up; begin shows it (GameScreenRenderer.showMessage), currentTeam is how long it stays.
 */
class MatchScreen {
	public static int phase;
	public static int currentTeam;

	public static void setPhase(int p) {
		phase = p;
	}

	public static void begin(int kind, int time, int base, int box, int line, int load, int textY, boolean camera) {
		GameScreenRenderer.showMessage(kind, time, base, box, line, load, textY, camera);
	}
}
