package unnamed;

/**
 * State of the keys held during play: keyRepeat counts the frames the direction keys have been
 * down (the pause screens start it again).
 */
final class Controls {
	public static int keyRepeat;

	/**
	 * A direction key has been held for half a second or more.
	 */
	public static boolean isHeld() {
		return keyRepeat > GameCore.frameRate / 2;
	}

	/**
	 * The in-match text took the focus (the box at x, y): the key count starts again from repeat.
	 * Nothing reads the variant or the point.
	 */
	public static void setFocus(int variant, int x, int y, int repeat) {
		keyRepeat = repeat;
	}
}
