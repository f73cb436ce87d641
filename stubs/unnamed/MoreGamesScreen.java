package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * STAND-IN for the publisher's More games screen (outside code that is not available): no
 * network, no links. It lists the game titles of the "/moregames" data (UTF-8, one title a
 * line) under the pictures it is given, moves a highlight with up and down, and closes on the
 * back key or a tap on the bottom right corner.
 */
public class MoreGamesScreen {

	private final int width;

	private final int height;

	private Object entries[];

	private String titles[] = new String[ 0 ];

	private int selected;

	private boolean active;

	private final Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

	public MoreGamesScreen( int width, int height )
	{
		this.width = width;
		this.height = height;
	}

	public void setEntries( Object entries[] )
	{
		this.entries = entries;
	}

	public void setData( byte data[] )
	{
		Vector lines = new Vector();
		if ( data != null )
		{
			String text;
			try
			{
				text = new String( data, "UTF-8" );
			}
			catch ( UnsupportedEncodingException e )
			{
				text = new String( data );
			}
			int start = 0;
			while ( start < text.length() )
			{
				int end = text.indexOf( '\n', start );
				if ( end < 0 )
					end = text.length();
				String line = text.substring( start, end > start && text.charAt( end - 1 ) == '\r' ? end - 1 : end );
				if ( line.length() > 0 )
					lines.addElement( line );
				start = end + 1;
			}
		}
		titles = new String[ lines.size() ];
		lines.copyInto( titles );
	}

	/**
	 * Opens the screen; the key names the menu it was opened from.
	 */
	public void show( String key )
	{
		selected = 0;
		active = true;
	}

	public boolean isActive()
	{
		return active;
	}

	public void update()
	{
	}

	/**
	 * Raw key bits of the canvas: 1 up, 2 down, 64 right soft key, 524288 back.
	 */
	public void onKey( int key )
	{
		if ( ( key & ( 64 | 524288 ) ) != 0 )
			active = false;
		else if ( ( key & 1 ) != 0 && selected > 0 )
			selected--;
		else if ( ( key & 2 ) != 0 && selected < titles.length - 1 )
			selected++;
	}

	public void pointerPressed( int x, int y )
	{
		if ( x >= width - 80 && y >= height - 25 )
			active = false;
		else
		{
			int row = ( y - top() ) / font.getHeight();
			if ( y >= top() && row < titles.length )
				selected = row;
		}
	}

	private int top()
	{
		int y = 10;
		if ( entries != null && entries.length > 0 && entries[0] instanceof GameImage )
			y += ( (GameImage) entries[0] ).getHeight() + 10;
		return y;
	}

	public void draw( Graphics g )
	{
		g.setClip( 0, 0, width, height );
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, width, height );
		if ( entries != null && entries.length > 0 && entries[0] instanceof GameImage )
			g.drawImage( (GameImage) entries[0], width >> 1, 10,
					javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.TOP );
		javax.microedition.lcdui.Graphics ng = g.g;
		ng.setFont( font );
		int y = top();
		for ( int i = 0; i < titles.length; i++ )
		{
			if ( i == selected )
			{
				ng.setColor( 0x404040 );
				ng.fillRect( 0, y, width, font.getHeight() );
			}
			ng.setColor( 0xFFFFFF );
			ng.drawString( titles[i], width >> 1, y,
					javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.TOP );
			y += font.getHeight();
		}
		ng.drawString( "Back", width - 4, height - 4,
				javax.microedition.lcdui.Graphics.RIGHT | javax.microedition.lcdui.Graphics.BOTTOM );
	}
}
