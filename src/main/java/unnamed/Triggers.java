package unnamed;

/**
 * One-shot input triggers set by the touch input and taken by the match: fired[0] is set when the
 * virtual stick is dragged during a training lesson.
 */
final class Triggers {
	public static boolean[] fired = new boolean[4];
}
