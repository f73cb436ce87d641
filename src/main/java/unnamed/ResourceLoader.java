package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads jar resources: whole files as bytes, int and short tables, PNG images. Resources are
 * shipped plain, so "decoding" and "decompressing" hand back the bytes as they are.
 */
public class ResourceLoader {

	/**
	 * The resource index (stream 0): pairs of ints (offset, length), pair i locating sound i in
	 * stream 1. Filled by GameCore.init when the index exists.
	 */
	public static int[] soundIndex;

	public static int soundCount;

	private static String entryName;

	private static byte[] entryData;

	/**
	 * The whole resource, or null when the jar has no such file.
	 */
	public static byte[] readBytes( String name )
	{
		InputStream in = ResourceLoader.class.getResourceAsStream( name );
		if ( in == null )
			return null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buf[] = new byte[ 1024 ];
			int n;
			while ( ( n = in.read( buf ) ) > 0 )
				out.write( buf, 0, n );
			return out.toByteArray();
		}
		catch ( IOException e )
		{
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch ( IOException e ) { }
		}
	}

	/**
	 * The resource ships plain; the callers always pass null and 0 for the other two arguments.
	 */
	public static byte[] decode( String name, byte buffer[], int offset )
	{
		return readBytes( name );
	}

	/**
	 * The file as 4-byte ints, big-endian when the flag is set, else little-endian.
	 */
	public static int[] loadInts( String name, boolean bigEndian )
	{
		byte d[] = readBytes( name );
		int table[] = new int[ d.length >> 2 ];
		for ( int i = 0, p = 0; i < table.length; i++, p += 4 )
		{
			if ( bigEndian )
				table[i] = d[p] << 24 | ( d[p + 1] & 255 ) << 16 | ( d[p + 2] & 255 ) << 8 | d[p + 3] & 255;
			else
				table[i] = d[p] & 255 | ( d[p + 1] & 255 ) << 8 | ( d[p + 2] & 255 ) << 16 | d[p + 3] << 24;
		}
		return table;
	}

	/**
	 * The file as signed 2-byte shorts, big-endian when the flag is set, else little-endian.
	 */
	public static short[] loadShorts( String name, boolean bigEndian )
	{
		byte d[] = readBytes( name );
		short table[] = new short[ d.length >> 1 ];
		for ( int i = 0, p = 0; i < table.length; i++, p += 2 )
		{
			if ( bigEndian )
				table[i] = (short) ( d[p] << 8 | d[p + 1] & 255 );
			else
				table[i] = (short) ( d[p] & 255 | d[p + 1] << 8 );
		}
		return table;
	}

	/**
	 * A PNG resource as an image, or null when the jar has no such file.
	 */
	public static GameImage loadImage( String name )
	{
		byte d[] = readBytes( name );
		if ( d == null )
			return null;
		return GameImage.createImage( d, 0, d.length );
	}

	/**
	 * Length in bytes of the named resource, the length of the image data handed on with it.
	 */
	public static int resourceLength( String name )
	{
		return readBytes( name ).length;
	}

	/**
	 * Opens the named resource as the one entry that indexOf finds and decompress hands over.
	 */
	public static void prepare( String name )
	{
		entryName = name;
		entryData = readBytes( name );
	}

	public static int indexOf( String name )
	{
		if ( entryData != null && name.equals( entryName ) )
			return 0;
		return -1;
	}

	public static byte[] decompress( int index )
	{
		byte data[] = entryData;
		entryName = null;
		entryData = null;
		return data;
	}

	/**
	 * Sound id as packed in stream 1, located through the index; null when there is no index,
	 * no such entry or no pack.
	 */
	public static byte[] readSound( int id )
	{
		if ( soundIndex == null || id >= soundCount )
			return null;
		byte pack[] = readBytes( "/res1.bin" );
		if ( pack == null )
			return null;
		byte data[] = new byte[ soundIndex[( id << 1 ) + 1] ];
		System.arraycopy( pack, soundIndex[id << 1], data, 0, data.length );
		return data;
	}
}
