package unnamed;

import javax.microedition.lcdui.Image;

public class GameImage  {

	Image image;

	public void setImage(Object image) {
		this.image = (Image) image;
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
