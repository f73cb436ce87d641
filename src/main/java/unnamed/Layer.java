package unnamed;

/**
 * A set of frames to draw: the size of each frame and the offset added to the position it is
 * drawn at. A new layer is not drawn until it is enabled (Sprite enables what it loads).
 */
public class Layer {

	public boolean enabled;

	int[] widths;

	int[] heights;

	int[] offsetsX;

	int[] offsetsY;

	public Layer(int frameCount) {
		widths = new int[frameCount];
		heights = new int[frameCount];
		offsetsX = new int[frameCount];
		offsetsY = new int[frameCount];
	}

	public int frameWidth(int frame) {
		return widths[frame];
	}

	public int frameHeight(int frame) {
		return heights[frame];
	}
}
