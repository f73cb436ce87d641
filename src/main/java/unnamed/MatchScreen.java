package unnamed;

class MatchScreen {
	public static int phase;
	public static int currentTeam;

	public static void setPhase(int p) {
		phase = p;
	}

	public static void begin(int kind, int team, int a, int b, int c, int d, int e, boolean flag) {
		/*FILL*/
	}
}
