package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Frames cut from a sheet picture, in one or more colour variants (palette rows): frames[row][frame].
 * Loaded from a .spr file (frame table + PNG sheet) or from a plain PNG (one frame); the palette
 * loaders recolour an indexed sheet once per row. The file layout is in coord/FORMATS.md.
 * The static part holds the drawing helpers the screens share and the font frame that setFrame
 * selects for the text routines.
 */
public class Sprite extends Layer {

	/** Colour variants (palette rows) and frames per variant of frames. */
	public int rows;

	public int cols;

	public GameImage[][] frames;

	/** Non-zero turns text positions a quarter turn: (x, y) is drawn at (y, 400 - x). */
	public static int rotation;

	/** Non-zero moves the 240-wide menu layout 80 right and 80 up (a 240 box becomes 400 wide). */
	public static int offsetMode;

	/** The frame the last setFrame selected (the font frame of the text routines). */
	public static int activeFrame;

	private static int[] shade;

	private static int[] crcTable;

	/**
	 * An empty sprite with room for frameCount frames in one colour variant.
	 */
	public Sprite(int frameCount) {
		super(frameCount);
		rows = 1;
		cols = frameCount;
		frames = new GameImage[1][frameCount];
	}

	public static Sprite load(String path) {
		return load(path, null, 0, 0, 1, false);
	}

	/**
	 * Loads a sprite in rowCount colour variants: variant r takes the colours colourCount RGB
	 * triplets from palette[offset + 3 * colourCount * r], which replace the first entries of the
	 * sheet's PNG palette. Without a palette (null) the sprite has one variant, the sheet as it is.
	 * The flag is set by callers whose palette came from a palette file; loading is the same.
	 */
	public static Sprite load(String path, byte[] palette, int offset, int colourCount, int rowCount, boolean flag) {
		byte[] data = ResourceLoader.readBytes(path);
		boolean png = isPng(data, 0);
		int count = png ? 1 : (data[0] & 0xff | (data[1] & 0xff) << 8);
		int sheet = png ? 0 : 2 + 12 * count;
		Sprite sprite = new Sprite(count);
		sprite.rows = rowCount;
		sprite.frames = new GameImage[rowCount][count];
		int plte = palette == null ? -1 : findChunk(data, sheet, 0x504c5445);
		int entries = colourCount;
		if (plte >= 0 && readInt(data, plte - 8) / 3 < entries) {
			entries = readInt(data, plte - 8) / 3;
		}
		for (int row = 0; row < rowCount; row++) {
			if (plte >= 0) {
				System.arraycopy(palette, offset + 3 * colourCount * row, data, plte, 3 * entries);
				updateChecksum(data, plte);
			}
			Image picture = Image.createImage(data, sheet, data.length - sheet);
			for (int frame = 0; frame < count; frame++) {
				Image image = picture;
				if (png) {
					sprite.widths[0] = picture.getWidth();
					sprite.heights[0] = picture.getHeight();
				} else {
					int record = 2 + 12 * frame;
					int w = data[record + 4] & 0xff | (data[record + 5] & 0xff) << 8;
					int h = data[record + 6] & 0xff | (data[record + 7] & 0xff) << 8;
					sprite.widths[frame] = w;
					sprite.heights[frame] = h;
					sprite.offsetsX[frame] = (short) (data[record + 8] & 0xff | data[record + 9] << 8);
					sprite.offsetsY[frame] = (short) (data[record + 10] & 0xff | data[record + 11] << 8);
					image = Image.createImage(picture, data[record] & 0xff | (data[record + 1] & 0xff) << 8,
							data[record + 2] & 0xff | (data[record + 3] & 0xff) << 8, w, h, 0);
				}
				GameImage frameImage = new GameImage();
				frameImage.setImage(image);
				sprite.frames[row][frame] = frameImage;
			}
		}
		sprite.enabled = true;
		return sprite;
	}

	/**
	 * The ARGB pixels of frame 0 of a picture or sprite file, row by row (frame width per row).
	 * The flag does not change the result.
	 */
	public static int[] loadPixels(String path, boolean flag) {
		Sprite sprite = load(path);
		int w = sprite.widths[0];
		int h = sprite.heights[0];
		return (int[]) sprite.frames[0][0].getRgb(new int[w * h], 0, w, 0, 0, w, h);
	}

	private static boolean isPng(byte[] data, int at) {
		return data.length > at + 8 && data[at] == (byte) 0x89 && data[at + 1] == 'P' && data[at + 2] == 'N'
				&& data[at + 3] == 'G';
	}

	private static int readInt(byte[] data, int at) {
		return (data[at] & 0xff) << 24 | (data[at + 1] & 0xff) << 16 | (data[at + 2] & 0xff) << 8 | data[at + 3] & 0xff;
	}

	/**
	 * Offset of the data of the first chunk of the given type in the PNG starting at png, or -1.
	 */
	private static int findChunk(byte[] data, int png, int type) {
		int at = png + 8;
		while (at + 8 <= data.length) {
			if (readInt(data, at + 4) == type) {
				return at + 8;
			}
			at += 12 + readInt(data, at);
		}
		return -1;
	}

	/**
	 * Recomputes the CRC of the PNG chunk whose data starts at offset (after its length and type),
	 * as needed after its bytes have been changed.
	 */
	public static void updateChecksum(byte[] data, int offset) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int end = offset + readInt(data, offset - 8);
		int crc = -1;
		for (int i = offset - 4; i < end; i++) {
			crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
		}
		crc = ~crc;
		data[end] = (byte) (crc >>> 24);
		data[end + 1] = (byte) (crc >>> 16);
		data[end + 2] = (byte) (crc >>> 8);
		data[end + 3] = (byte) crc;
	}

	/**
	 * Draws a frame in colour variant row with a MIDP transform. The frame's draw offset is added to
	 * (x, y), then anchor (MIDP anchor bits; none means left, top) places the transformed frame.
	 * The anchoring is done here: the emulator's drawRegion puts right and bottom anchors one pixel
	 * off.
	 */
	public void draw(Graphics g, int x, int y, int frame, int row, int anchor, int transform) {
		if (enabled) {
			int w = widths[frame];
			int h = heights[frame];
			x += offsetsX[frame];
			y += offsetsY[frame];
			// Transforms 4 to 7 turn the frame a quarter, so width and height swap.
			if ((anchor & javax.microedition.lcdui.Graphics.RIGHT) != 0) {
				x -= transform >= 4 ? h : w;
			} else if ((anchor & javax.microedition.lcdui.Graphics.HCENTER) != 0) {
				x -= (transform >= 4 ? h : w) >> 1;
			}
			if ((anchor & javax.microedition.lcdui.Graphics.BOTTOM) != 0) {
				y -= transform >= 4 ? w : h;
			} else if ((anchor & javax.microedition.lcdui.Graphics.VCENTER) != 0) {
				y -= (transform >= 4 ? w : h) >> 1;
			}
			g.g.drawRegion(frames[row][frame].image, 0, 0, w, h, transform, x, y,
					javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
	}

	/**
	 * Makes frame n the current font frame of the text routines.
	 */
	public void setFrame(int n) {
		activeFrame = n;
	}

	/**
	 * The picture of frame n (first colour variant), as a GameImage.
	 */
	public Object getFrame(int n) {
		return frames[0][n];
	}

	/**
	 * Drops the pictures; the sprite draws nothing afterwards.
	 */
	public void release() {
		enabled = false;
		frames = null;
	}

	/**
	 * Makes an anchor legal for MIDP drawing: no horizontal bit means LEFT, no vertical bit TOP.
	 * The screens pass horizontal-only anchors (4 left, 1 centre, 8 right) and 0.
	 */
	public static int anchor(int anchor) {
		if ((anchor & (javax.microedition.lcdui.Graphics.LEFT | javax.microedition.lcdui.Graphics.HCENTER
				| javax.microedition.lcdui.Graphics.RIGHT)) == 0) {
			anchor |= javax.microedition.lcdui.Graphics.LEFT;
		}
		if ((anchor & (javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.VCENTER
				| javax.microedition.lcdui.Graphics.BOTTOM | javax.microedition.lcdui.Graphics.BASELINE)) == 0) {
			anchor |= javax.microedition.lcdui.Graphics.TOP;
		}
		return anchor;
	}

	public static void setClip(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	/**
	 * Narrows the clip to its intersection with the rectangle.
	 */
	public static void clipRect(Graphics g, int x, int y, int width, int height) {
		g.g.clipRect(x, y, width, height);
	}

	public static int getClipTop(Graphics g) {
		return g.getClipY();
	}

	public static void fillRect(Graphics g, int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public static void drawRect(Graphics g, int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	/**
	 * Draws width x height ARGB pixels (row length width) with their top-left corner at (x, y).
	 */
	public static void drawRgb(Graphics g, int[] rgb, int x, int y, int width, int height, boolean processAlpha) {
		g.drawRgb(rgb, 0, width, x, y, width, height, processAlpha);
	}

	public static void drawImage(Graphics g, GameImage image, int x, int y) {
		g.drawImage(image, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}

	/**
	 * Draws the width x height part of image at (srcX, srcY), transformed, with its top-left corner
	 * at (x, y).
	 */
	public static void drawRegion(Graphics g, GameImage image, int x, int y, int width, int height, int srcX, int srcY, int transform) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y,
				javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}

	/**
	 * Darkens the rectangle: half-transparent black laid over it.
	 */
	public static void shadeRect(Graphics g, int x, int y, int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		if (shade == null || shade.length < width * height) {
			shade = new int[width * height];
			for (int i = shade.length - 1; i >= 0; i--) {
				shade[i] = 0x80000000;
			}
		}
		g.drawRgb(shade, 0, width, x, y, width, height, true);
	}

	/**
	 * Fills the rectangle in the bar colour, white.
	 */
	public static void drawBar(Graphics g, int x, int y, int width, int height) {
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
	}

	/**
	 * Outlines an arc (pitch markings such as the centre circle, the touch pad ring) in the
	 * ellipse of the box (x, y, width, height), from startAngle over arcAngle degrees, in the
	 * current colour.
	 */
	public static void outlineArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.g.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	/**
	 * As outlineArc, filled (the spots).
	 */
	public static void fillSector(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}
}
