package unnamed;

/**
 * Integer maths for the game: the sine and arctangent tables that GameCore.init fills, angles in
 * 256 steps per turn with 65536 = 1.0, the random generator and the millisecond clock.
 */
public class MathUtil {

	/**
	 * 256 entries, one per angle step, 65536 = 1.0.
	 */
	public static int sinTable[];

	/**
	 * Eight rows of 64 entries, one row per eighth of a turn in angle order, then one entry per
	 * row for the diagonal. Entry k of a row is the angle whose smaller/larger side ratio is k/64.
	 */
	public static byte atanTable[];

	public static int pairTable[][];

	public static int workBuffer[];

	public static long seed;

	/**
	 * Next value of the 48-bit linear congruential generator, as 32 random bits.
	 */
	public static int nextRandom()
	{
		seed = seed * 0x5DEECE66DL + 11L & 0xFFFFFFFFFFFFL;
		return (int) ( seed >>> 16 );
	}

	/**
	 * A random int that is never negative.
	 */
	public static int random()
	{
		return nextRandom() >>> 1;
	}

	public static int sin( int angle )
	{
		return sinTable[angle & 255];
	}

	public static int cos( int angle )
	{
		return sinTable[angle + 64 & 255];
	}

	/**
	 * Angle (0-255) of the vector (x, y), so that cos gives x and sin gives y; 0 for (0, 0).
	 */
	public static int atan2( int y, int x )
	{
		int ax = abs( x );
		int ay = abs( y );
		if ( ax == 0 && ay == 0 )
			return 0;
		boolean steep = ay > ax;
		int k = steep ? ( ax << 6 ) / ay : ( ay << 6 ) / ax;
		int row;
		if ( y >= 0 )
			row = x >= 0 ? ( steep ? 1 : 0 ) : ( steep ? 2 : 3 );
		else
			row = x < 0 ? ( steep ? 5 : 4 ) : ( steep ? 6 : 7 );
		if ( k == 64 )
			return atanTable[512 + row] & 255;
		return atanTable[( row << 6 ) + k] & 255;
	}

	/**
	 * Direction (0-255) from position a to position b (x, y in elements 0 and 1).
	 */
	public static int angle( int a[], int b[] )
	{
		return atan2( b[1] - a[1], b[0] - a[0] );
	}

	/**
	 * Integer square root, rounded down.
	 */
	public static int sqrt( int n )
	{
		return root( n );
	}

	private static int root( long n )
	{
		long r = 0;
		long bit = 1L << 62;
		while ( bit > n )
			bit >>= 2;
		while ( bit != 0 )
		{
			if ( n >= r + bit )
			{
				n -= r + bit;
				r = ( r >> 1 ) + bit;
			}
			else
				r >>= 1;
			bit >>= 2;
		}
		return (int) r;
	}

	/**
	 * Distance from position p (x, y in elements 0 and 1) to the point (x, y).
	 */
	public static int distanceTo( int p[], int x, int y )
	{
		long dx = p[0] - x;
		long dy = p[1] - y;
		return root( dx * dx + dy * dy );
	}

	public static int distance( int a[], int b[] )
	{
		return distanceTo( a, b[0], b[1] );
	}

	/**
	 * Difference between two angles (0-255) the short way round, 0 to 128.
	 */
	public static int absDiff( int a, int b )
	{
		int d = a - b & 255;
		return d > 128 ? 256 - d : d;
	}

	public static int abs( int n )
	{
		return Math.abs( n );
	}

	public static int min( int a, int b )
	{
		return Math.min( a, b );
	}

	public static int max( int a, int b )
	{
		return Math.max( a, b );
	}

	public static boolean inRect( int x, int y, int left, int top, int width, int height )
	{
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

}
