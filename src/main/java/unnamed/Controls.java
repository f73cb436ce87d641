package unnamed;

final class Controls {
	public static int keyRepeat;

	public static boolean isHeld() {
		return false; /*FILL*/
	}

	public static void setFocus(int variant, int x, int y, int flag) {
		/*FILL*/
	}
}
