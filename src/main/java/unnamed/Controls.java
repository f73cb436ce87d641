package unnamed;

/**
 * State of the keys held during play: keyRepeat counts the frames the direction keys have been
 * down (the pause screens start it again), and the point the in-match text last focused on.
 */
final class Controls {
	public static int keyRepeat;
	static int focusVariant;
	static int focusX;
	static int focusY;

	/**
	 * A direction key has been held for half a second or more.
	 */
	public static boolean isHeld() {
		return keyRepeat > GameCore.frameRate / 2;
	}

	public static void setFocus(int variant, int x, int y, int repeat) {
		focusVariant = variant;
		focusX = x;
		focusY = y;
		keyRepeat = repeat;
	}
}
