package unnamed;

import javax.microedition.lcdui.Image;

public class GameImage  {

	Image image;

	public void setImage(Object image) {
		this.image = (Image) image;
	}

	/**
	 * A blank mutable image (white, as MIDP makes them) that createGraphics() can draw on.
	 */
	public static GameImage createImage(int width, int height) {
		GameImage img = new GameImage();
		img.setImage(Image.createImage(width, height));
		return img;
	}

	/**
	 * A mutable image holding the given pixels, laid over white with the opacity alpha in 256ths
	 * (256 = the pixels replace the white). The alpha byte of every entry of rgb is overwritten.
	 */
	public static GameImage createImage(int[] rgb, int width, int height, int alpha) {
		GameImage img = createImage(width, height);
		int a = (alpha * 255 >> 8) << 24;
		for (int i = width * height - 1; i >= 0; i--) {
			rgb[i] = rgb[i] & 0xffffff | a;
		}
		img.image.getGraphics().drawRGB(rgb, 0, width, 0, 0, width, height, true);
		return img;
	}

	/**
	 * Decodes an image file (PNG) held in data[offset .. offset + length).
	 */
	public static GameImage createImage(byte[] data, int offset, int length) {
		GameImage img = new GameImage();
		img.setImage(Image.createImage(data, offset, length));
		return img;
	}


	public Graphics createGraphics()
	{
		Graphics g = new Graphics();
		g.attach( image.getGraphics() );
		return g;
	}


	public int getWidth()
	{
		return image.getWidth();
	}
	public int getHeight()
	{
		return image.getHeight();
	}

	/**
	 * Only data, scanlength, width and height are used: reading always starts at the top left and
	 * at offset 0 of the array.
	 */
	public Object getRgb(Object data, int offset, int scanlength, int x, int y, int width, int height) {

		image.getRGB( (int[])data, 0, scanlength, 0, 0, width, height );
        return data;
	}
}
