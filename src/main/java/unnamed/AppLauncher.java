package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Platform services: the MIDlet handle, the saved records, off-screen images, the text of the
 * chosen language and text drawing. Text is drawn with the system font in the colour asked, and
 * laid out in short tables: entry 0 holds the line count, then each line has a start and an end
 * index (line n at entries 2n - 1 and 2n).
 */
public class AppLauncher {

	public static MIDlet midlet;

	/**
	 * The publisher's More games session (a stand-in here).
	 */
	public static MoreGamesSession session = new MoreGamesSession();

	/**
	 * Set to 2 by the start-up screen once the language is confirmed; nothing reads it.
	 */
	public static int loadStage;

	/**
	 * Game record n is kept as record n + 1 of this store, since MIDP record ids start at 1.
	 */
	private static final String STORE_NAME = "save";

	private static int flags;

	private static String bankNames[];

	private static int defaultLanguage;

	private static int language;

	private static String bankName;

	private static String strings[];

	private static int firstId;

	private static final Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM );

	private static final Font smallFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );

	private static Graphics target;

	/**
	 * Text colour of each font frame (Sprite.activeFrame, the font frame setFrame selected): 0 plain,
	 * 1 the item under the cursor, 2 option values, 5 a picked row, 6 a row that cannot be picked.
	 */
	private static final int frameColours[] = { 0xFFFFFF, 0xFFFFFF, 0xFFE680, 0xFFFFFF, 0xFFFFFF, 0xFFC040, 0xA0A0A0,
			0xFFFFFF, 0xFFFFFF };

	public static void init( MIDlet m )
	{
		midlet = m;
	}

	public static void navigate( int page )
	{
		session.navigate( page );
	}

	public static boolean isFlagSet( int n )
	{
		return ( flags & 1 << n ) != 0;
	}

	public static void setFlag( int n )
	{
		flags |= 1 << n;
	}

	public static void clearFlag( int n )
	{
		flags &= ~( 1 << n );
	}

	/**
	 * The saved record n, or null when it was never written.
	 */
	public static byte[] loadRecord( int n )
	{
		byte data[] = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore( STORE_NAME, true );
			try
			{
				if ( n + 1 < store.getNextRecordID() && store.getRecordSize( n + 1 ) > 0 )
					data = store.getRecord( n + 1 );
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch ( RecordStoreException e ) { }
		return data;
	}

	/**
	 * Saves record n, creating the empty records below it first. A store that cannot be written
	 * loses the save.
	 */
	public static void saveBytes( int n, byte data[] )
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore( STORE_NAME, true );
			try
			{
				while ( store.getNextRecordID() <= n + 1 )
					store.addRecord( null, 0, 0 );
				store.setRecord( n + 1, data, 0, data.length );
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch ( RecordStoreException e ) { }
	}

	/**
	 * Reads the language table: the count, the default language, then each language's string
	 * bank name, zero-terminated.
	 */
	public static void readHeader( byte header[] )
	{
		bankNames = new String[ header[0] & 255 ];
		defaultLanguage = header[1] & 255;
		int p = 2;
		for ( int i = 0; i < bankNames.length; i++ )
		{
			int end = p;
			while ( header[end] != 0 )
				end++;
			bankNames[i] = new String( header, p, end - p );
			p = end + 1;
		}
	}

	/**
	 * The stored language when it is available, otherwise -1 - the default language.
	 */
	public static int findLanguage( int stored )
	{
		if ( stored >= 0 && stored < bankNames.length )
			return stored;
		return -1 - defaultLanguage;
	}

	public static void setLanguage( int lang )
	{
		language = lang;
	}

	/**
	 * Loads the current language's string bank; its first line is string id first.
	 */
	public static void loadStrings( int first )
	{
		firstId = first;
		selectBank( getBankName( language ) );
	}

	/**
	 * Name of the string bank of language lang.
	 */
	public static String getBankName( int lang )
	{
		return bankNames[lang];
	}

	/**
	 * Makes the named string bank the current text.
	 */
	public static void selectBank( String name )
	{
		strings = readBank( name );
		bankName = name;
	}

	/**
	 * The strings of a bank, one a line.
	 */
	private static String[] readBank( String name )
	{
		String text;
		try
		{
			text = new String( ResourceLoader.readBytes( name ), "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{
			return null;
		}
		int count = 1;
		for ( int i = text.indexOf( '\n' ); i >= 0; i = text.indexOf( '\n', i + 1 ) )
			count++;
		String bank[] = new String[ count ];
		int start = 0;
		for ( int i = 0; i < count; i++ )
		{
			int end = text.indexOf( '\n', start );
			if ( end < 0 )
				end = text.length();
			bank[i] = text.substring( start, end > start && text.charAt( end - 1 ) == '\r' ? end - 1 : end );
			start = end + 1;
		}
		return bank;
	}

	private static void copyText( String bank[], int id, Label text )
	{
		int i = id - firstId;
		text.setLength( 0 );
		if ( bank != null && i >= 0 && i < bank.length )
			text.append( bank[i] );
	}

	/**
	 * Puts string id into text, replacing what it held; an id with no string gives empty text.
	 */
	public static void loadText( int id, Label text )
	{
		copyText( strings, id, text );
	}

	/**
	 * String id of language lang, read from that language's bank when it is not the current one
	 * (the current text stays as it is).
	 */
	public static void loadText( int lang, int id, Label text )
	{
		String name = getBankName( lang );
		copyText( name.equals( bankName ) ? strings : readBank( name ), id, text );
	}

	/**
	 * String id in text, or in a new Label when text is null.
	 */
	public static Label loadLabel( int id, Label text )
	{
		if ( text == null )
			text = new Label();
		loadText( id, text );
		return text;
	}

	public static void setGraphics( Graphics g )
	{
		target = g;
	}

	public static int getCharHeight()
	{
		return font.getHeight();
	}

	/**
	 * The chars of text up to end at least: callers may draw chars they set past its length.
	 */
	private static char[] charsOf( Label text, int end )
	{
		char chars[] = new char[ Math.max( text.length(), end ) ];
		for ( int i = 0; i < chars.length; i++ )
			chars[i] = text.charAt( i );
		return chars;
	}

	/**
	 * Width in pixels of count characters of text from index.
	 */
	public static int measureAdvance( Label text, int index, int count )
	{
		return font.charsWidth( charsOf( text, index + count ), index, count );
	}

	public static int measureLength( Label text )
	{
		return measureAdvance( text, 0, text.length() );
	}

	/**
	 * Draws in the colour of the current font frame; a vertical centre anchor (which MIDP text
	 * does not take) centres the line on y.
	 */
	private static void drawChars( Font f, Label text, int index, int count, int x, int y, int anchor )
	{
		javax.microedition.lcdui.Graphics g = target.g;
		g.setFont( f );
		g.setColor( frameColours[Sprite.activeFrame % frameColours.length] );
		if ( ( anchor & javax.microedition.lcdui.Graphics.VCENTER ) != 0 )
		{
			y -= f.getHeight() >> 1;
			anchor ^= javax.microedition.lcdui.Graphics.VCENTER | javax.microedition.lcdui.Graphics.TOP;
		}
		g.drawChars( charsOf( text, index + count ), index, count, x, y, anchor );
	}

	/**
	 * Draws count characters of text from index at (x, y), placed by the MIDP anchor.
	 */
	public static void drawTextChars( Label text, int index, int count, int x, int y, int anchor )
	{
		drawChars( font, text, index, count, x, y, anchor );
	}

	/**
	 * Draws count characters of text from index in the small font, in the colour last set on the
	 * target.
	 */
	public static void drawSmallText( Label text, int index, int count, int x, int y, int anchor )
	{
		javax.microedition.lcdui.Graphics g = target.g;
		g.setFont( smallFont );
		g.drawChars( charsOf( text, index + count ), index, count, x, y, anchor );
	}

	/**
	 * Lays out characters from to end of text in lines of at most width pixels into table,
	 * breaking at breakChar and otherwise after the last space that fits.
	 */
	public static void breakLines( Label text, int from, int end, short table[], int width, short breakChar )
	{
		char chars[] = charsOf( text, end );
		int max = table.length - 1 >> 1;
		int lines = 0;
		int start = from;
		int space = -1;
		int lineWidth = 0;
		int i = from;
		while ( i < end && lines < max )
		{
			char c = chars[i];
			if ( c == breakChar )
			{
				table[++lines * 2 - 1] = (short) start;
				table[lines * 2] = (short) i;
				start = ++i;
				space = -1;
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth( c );
			if ( lineWidth + w > width && i > start )
			{
				table[++lines * 2 - 1] = (short) start;
				if ( space > start )
				{
					table[lines * 2] = (short) space;
					start = space + 1;
				}
				else
				{
					table[lines * 2] = (short) i;
					start = i;
				}
				space = -1;
				lineWidth = font.charsWidth( chars, start, i - start );
				continue;
			}
			if ( c == ' ' )
				space = i;
			lineWidth += w;
			i++;
		}
		if ( lines < max && ( start < end || lines == 0 ) )
		{
			table[++lines * 2 - 1] = (short) start;
			table[lines * 2] = (short) end;
		}
		table[0] = (short) lines;
	}

	/**
	 * Draws count lines of a laid-out table from line first (counting from 1), one font height
	 * apart.
	 */
	public static void drawTextLines( Label text, short table[], int first, int count, int x, int y, int anchor )
	{
		for ( int line = first; line < first + count && line <= table[0]; line++ )
		{
			int start = table[line * 2 - 1];
			drawChars( font, text, start, table[line * 2] - start, x, y, anchor );
			y += font.getHeight();
		}
	}
}
