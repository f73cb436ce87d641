/*
 * Moves a ball array along a timed flight held in trajectory slots. setTrajectory fills a slot and
 * marks dst as in flight with bit 2 of dst[6]. updateTrajectory then advances one frame per call,
 * writes position to dst[0..2] and per-frame velocity to dst[3..5], and calls stopTrajectory once
 * the duration is reached. The ground path is a straight line plus a curve offset that grows with
 * the square of time, and height follows a parabola with a constant downward pull of 3278. The
 * getters read slot 0.
 */
package unnamed;

public final class BallPhysics
{

    /**
     * Each slot holds 13 ints: start x, y, z in 0–2, straight displacement in 3–5, initial
     * vertical speed in 6, frames elapsed in 7, duration in 8, curve offsets in 9–10, and the
     * previous x, y in 11–12.
     */
    public static int trajectories[][];

    public static void setTrajectory( int dst[], int type, int frame, int fromX,
                 int fromY, int fromZ, int toX, int toY, int toZ, int curveX, 
                 int curveY )
    {
        if ( toX < -256 || toX > 24878 || toY < -256 || toY > 32271 )
            new StringBuffer().append( "TRAJECTORY: BALL SET OUT OF PITCH  X:" ).append( toX / 256 ).
                    append( "  Y:" ).append( toY / 256 ).toString();
        // The curve offset is taken out here and added back by computePosition, so the flight
        // still ends at toX, toY.
        int atx = toX - curveX - fromX;
        int aty = toY - curveY - fromY;
        int atz = toZ - fromZ;
        int a[] = trajectories[type];
        a[0] = fromX;
        a[1] = fromY;
        a[2] = fromZ;
        a[3] = atx;
        a[4] = aty;
        a[5] = atz;
        a[7] = 0;
        a[8] = frame;
        a[9] = curveX;
        a[10] = curveY;
        a[11] = fromX;
        a[12] = fromY;
        dst[6] |= 2;
        // The initial vertical speed is chosen so that height ends exactly at toZ: atz*rate/frame
        // covers the climb and frame*3278/(2*rate) cancels the pull. With rate 24, frame 24 and
        // atz 0 this is 0 + 1639, so the ball rises and lands back at fromZ.
        int t = atz * GameCore.frameRate;
        int c = frame * 3278;
        t /= frame;
        c /= 2 * GameCore.frameRate;
        a[6] = t + c;
        if ( dst == Board.ball )
        {
            dst[3] = atx / frame;
            dst[4] = aty / frame;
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
            int y = 0;
            int x = a[0] + a[3] * frame / d;

            c =  a[9] << 8;
            c /= d * d;
            c *= frame * frame;

            x += c >> 8;
            dst[0] = x;

            y = a[1] + a[4] * frame / d;
            c = a[10] << 8;
            c /= d * d;
            c *= frame * frame;
            y += c >> 8;
            dst[1] = y;

            x = frame * -3278;
            x /= 2 * GameCore.frameRate;
            y = a[6] + x;
            x = y * frame / GameCore.frameRate;
            y = a[2] + x;
            dst[2] = y;

        }
        else
        {
            // At or past the duration the exact end point is written, with no rounding from the
            // formulas.
            dst[0] = a[0] + a[3] + a[9];
            dst[1] = a[1] + a[4] + a[10];
            dst[2] = a[2] + a[5];
        }
    }

    public static void stopTrajectory(int[] dst, int type) {
        int[] a = trajectories[type];
        int t = a[7];

        dst[6] = dst[6] & -3;
        // Slot 1 hands the stop to Board and leaves dst[3..5] as the last update set them.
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
