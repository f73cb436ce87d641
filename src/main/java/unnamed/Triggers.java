package unnamed;

/**
 * Input trigger set by the touch input: stickDragged[0] is set when the virtual stick is dragged during
 * a training lesson. Nothing reads it.
 */
final class Triggers {
	public static boolean[] stickDragged = new boolean[1];
}
