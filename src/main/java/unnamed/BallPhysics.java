package unnamed;

public final class BallPhysics
{

    public static int trajectories[][];

    /**
     * Sets up a flight for ball type over a number of frames (must not be 0) and sets the
     * in-flight bit 2 in dst[6]. Index 7 counts elapsed frames, index 8 is the duration, and
     * indices 11-12 hold the previous x and y.
     */
    public static void setTrajectory( int dst[], int type, int frame, int vx_mm,
                 int vy_mm, int vz_mm, int tx_mm, int ty_mm, int tz_mm, int tx2_mm, 
                 int ty2_mm )
    {
        int tx = tx_mm;
        int ty = ty_mm;
        // Only builds the message and never uses it, so a ball placed out of bounds is still
        // accepted.
        if ( tx < -256 || tx > 24878 || ty < -256 || ty > 32271 )
            new StringBuffer().append( "TRAJECTORY: BALL SET OUT OF PITCH  X:" ).append( tx / 256 ).
                    append( "  Y:" ).append( ty / 256 ).toString();
        int atx = tx_mm - tx2_mm - vx_mm;
        int aty = ty_mm - ty2_mm - vy_mm;
        int _atx = atx;
        int _aty = aty;
        int atz = tz_mm - vz_mm;
        int a[] = trajectories[type];
        a[0] = vx_mm;
        a[1] = vy_mm;
        a[2] = vz_mm;
        a[3] = _atx;
        a[4] = _aty;
        a[5] = atz;
        a[7] = 0;
        a[8] = frame;
        a[9] = tx2_mm;
        a[10] = ty2_mm;
        a[11] = vx_mm;
        a[12] = vy_mm;
        int b = dst[6] | 2;
        dst[6] = b;
        // Starting vertical speed scaled by the frame rate, plus half of gravity (3278 per second)
        // times the flight time.
        int t = atz * GameCore.frameRate;
        int c = frame * 3278;
        t /= frame;
        c /= 2 * GameCore.frameRate;
        a[6] = t + c;
        // Only the main ball gets its per-frame x and y velocity set straight away.
        if ( dst == Board.ball )
        {
            dst[3] = _atx / frame;
            dst[4] = _aty / frame;
        }
    }

    public static void updateTrajectory( int dst[], int type )
    {
        int a[] = trajectories[type];
        int t = a[7];
        t++;
        a[7] = t;
        a[11] = dst[0];
        a[12] = dst[1];
        computePosition( dst, type, t );
        dst[3] = dst[0] - a[11];
        dst[4] = dst[1] - a[12];
        int c = t * 3278;
        c /= GameCore.frameRate;
        dst[5] = ( a[6] - c ) / GameCore.frameRate;
        if ( t >= a[8] )
            stopTrajectory( dst, type );
    }

    public static void computePosition(int[] dst, int type, int frame) {
        int[] a = trajectories[ type ];
        int c;
        int d;
        d = a[8];
        if ( frame < d  )
        {
            int x = 0;
            int y = a[0] + a[3] * frame / d;

            // Adds a curve term of a[9]*(frame/d)^2. It is shifted by 8 bits to keep precision,
            // and it equals the full a[9] when the flight ends.
            c =  a[9] << 8;
            c /= d * d;
            c *= frame * frame;

            y += c >> 8;
            dst[0] = y;

            x = a[1] + a[4] * frame / d;
            c = a[10] << 8;
            c /= d * d;
            c *= frame * frame;
            x += c >> 8;
            dst[1] = x;

            y = frame * -3278;
            y /= 2 * GameCore.frameRate;
            x = a[6] + y;
            y = x * frame / GameCore.frameRate;
            x = a[2] + y;
            dst[2] = x;

        }
        else
        {
            dst[0] = a[0] + a[3] + a[9];
            dst[1] = a[1] + a[4] + a[10];
            dst[2] = a[2] + a[5];
        }
    }

    public static void stopTrajectory(int[] dst, int type) {
        int[] a = trajectories[type];
        int t = a[7];

        // -3 clears only bit 2, the in-flight flag.
        dst[6] = dst[6] & -3;
        // Type 1 hands the stop to Board and leaves the velocities alone.
        if (type == 1) {
            Board.onBallStopped(dst);
            return;
        }
        dst[3] = dst[0] - a[11];
        dst[4] = dst[1] - a[12];
        int c = t * 3278;
        c /= GameCore.frameRate;
        dst[5] = (a[6] - c) / GameCore.frameRate;
    }

    public static int getBallX(int unused) {
        return trajectories[ 0 ][ 0] + trajectories[ 0 ][ 3];
    }

    public static int getBallY(int unused) {
        return trajectories[ 0 ][ 1 ]+ trajectories[ 0 ][ 4];
    }

    public static int getBallZ(int unused) {
        return trajectories[ 0 ][ 2] + trajectories[ 0 ][ 5];
    }

    public static int getVelocityX( int unused) {
        return trajectories[ 0 ][ 3 ]/ trajectories[ 0 ][ 8 ];
    }

    public static int getVelocityY( int unused) {
        return trajectories[ 0 ][ 4] / trajectories[ 0 ][ 8];
    }

    public static int getHeight( int unused ) {
        return ( trajectories[ 0 ][ 6 ] - 3278 * trajectories[ 0 ][ 8 ] / GameCore.frameRate ) / GameCore.frameRate;
    }

    public static boolean hasBallControl( ) {
        int[] a = Board.ball;
        if ( (a[ 6 ] & 2) != 0 )
            return true;
        else
            return false;
    }

    // True while the main ball is on a flight set by setTrajectory.
    public static boolean isRunning() {
        return isInFlight( Board.ball );
    }

    public static void stop( int[] dst, int type ) {
        stopTrajectory( dst, type );
    }

    public static boolean isInFlight( int[] dst) {
        if ( (dst[ 6 ] & 2) != 0 )
            return true;
        else
            return false;
    }

    public static int getRemainingFrames(int unused) {
        int a[] = trajectories[0];
        return a[8] - a[7];
    }
}
