package unnamed;

import java.io.IOException;

/**
 * Jar resource "/res<n>.bin" read as big-endian ints (stream 0 is the resource index).
 */
class ResourceStream extends ResourceLoader {

	private final byte data[];

	private int pos;

	ResourceStream( int n ) throws IOException
	{
		String name = "/res" + n + ".bin";
		data = readBytes( name );
		if ( data == null )
			throw new IOException( name );
	}

	int getLength()
	{
		return data.length;
	}

	int readInt()
	{
		int value = data[pos] << 24 | ( data[pos + 1] & 255 ) << 16 | ( data[pos + 2] & 255 ) << 8 | data[pos + 3] & 255;
		pos += 4;
		return value;
	}
}
