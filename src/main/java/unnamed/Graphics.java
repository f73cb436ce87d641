package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The drawing surface the game draws on: a thin wrapper over a javax.microedition.lcdui.Graphics.
 * The canvas binds its paint graphics with attach() every frame; GameImage.createGraphics() binds
 * the graphics of an off-screen image. Images are GameImage wrappers; anchors and transforms are
 * the MIDP constants (Sprite.anchor() makes an anchor legal for images).
 */
public class Graphics {

	javax.microedition.lcdui.Graphics g;

	public void attach(javax.microedition.lcdui.Graphics g) {
		this.g = g;
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void drawImage(GameImage image, int x, int y, int anchor) {
		g.drawImage(image.image, x, y, anchor);
	}

	public void drawRegion(GameImage image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		g.drawRegion(image.image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	/**
	 * Draws ARGB pixels, as Graphics.drawRGB; with processAlpha false the alpha bytes are ignored.
	 * The pixels go through an image so that the clip applies and alpha blends: the emulator's
	 * drawRGB writes them into the target unclipped and unblended.
	 */
	public void drawRgb(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		int[] pixels = rgb;
		if (offset != 0 || scanlength != width) {
			pixels = new int[width * height];
			for (int row = 0; row < height; row++) {
				System.arraycopy(rgb, offset + row * scanlength, pixels, row * width, width);
			}
		}
		g.drawImage(Image.createRGBImage(pixels, width, height, processAlpha), x, y,
				javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}
}
