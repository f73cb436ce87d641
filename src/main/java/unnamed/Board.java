package unnamed;

/**
 * Team and player tables of the match. Each side has 18 player records (11 on the pitch, 7 on the
 * bench) of RECORD ints, a short table of side values and one ball record.
 */
public class Board {

    /** Ints per player record. */
    public static final int RECORD = 80;

    /** Players per side: 11 on the pitch, then the 7 on the bench. */
    public static final int SQUAD = 18;

    // player records [side][row][field]
    public static int[][][] players;

    // side values [side][field]
    public static short[][] teamStats;

    // the ball record
    public static int[] ball;

    public static int[] ballOwner;
    public static int[] selected;
    public static int[] markedPlayer;
    public static int[] defaultFormation;
    public static int[] primaryRow;
    public static int[] secondaryRow;
    public static int[] playerOff;
    public static int[] playerOn;
    public static int[] savedMenu;
    public static int[] pendingMessage;

    public static int activePlayerId;
    public static int phaseCode;
    public static int[] playerChoice;
    public static int[] teamChoices;
    public static int[] matchPhase;
    public static byte[] slotBytes;
    public static int[] palette;

    /**
     * Allocates the tables once; Board.teamStats holds the side values too.
     */
    public static void init() {
        players = new int[2][SQUAD][RECORD];
        teamStats = new short[2][20];
        ball = new int[16];
        playerChoice = new int[2];
        teamChoices = new int[2];
        matchPhase = new int[2];
        slotBytes = new byte[3];
    }

    public static void destroy() {
        players = null;
        teamStats = null;
        ball = null;
        playerChoice = null;
        teamChoices = null;
        matchPhase = null;
        slotBytes = null;
        clearReferences();
    }

    private static void clearReferences() {
        ballOwner = null;
        selected = null;
        markedPlayer = null;
        primaryRow = null;
        secondaryRow = null;
        playerOff = null;
        playerOn = null;
        savedMenu = null;
        pendingMessage = null;
        palette = null;
        Combat.lastScorer = null;
    }

    /**
     * Empties both sides before initPlayers fills them from the team records: every record, the
     * side values and the ball are zeroed and the references dropped. Side 0 attacks towards y
     * 32015 and side 1 towards y 0.
     */
    public static void prepareBattle() {
        for (int side = 0; side < 2; side++) {
            for (int row = 0; row < SQUAD; row++) {
                int[] p = players[side][row];
                for (int i = 0; i < RECORD; i++) {
                    p[i] = 0;
                }
            }
            for (int i = 0; i < teamStats[side].length; i++) {
                teamStats[side][i] = 0;
            }
            teamStats[side][3] = (short) side;
            matchPhase[side] = 0;
            teamChoices[side] = 0;
            playerChoice[side] = 1;
        }
        for (int i = 0; i < ball.length; i++) {
            ball[i] = 0;
        }
        clearReferences();
        activePlayerId = -1;
        phaseCode = 0;
    }

    /**
     * Readies both sides for kick-off: the eleven in the line-up take the role and home spot of
     * their slot and stand on it, the bench leaves the pitch, the match counts are cleared and the
     * ball waits on the centre spot.
     */
    public static void rebuildBoard() {
        for (int side = 0; side < 2; side++) {
            Effects.applyFormation(side, teamStats[side][4]);
            for (int row = 0; row < SQUAD; row++) {
                int[] p = players[side][row];
                if (p[10] >= 11) {
                    p[52] = 2;
                }
                setPosition(p, p[25], p[26], 0);
                setMotion(p, 0, 0, 0);
                p[22] = p[14];
                p[32] = -1;
                p[33] = -1;
                for (int i = 62; i < 79; i++) {
                    p[i] = 0;
                }
            }
        }
        for (int i = 0; i < ball.length; i++) {
            ball[i] = 0;
        }
        setPosition(ball, 12311, 16007, 0);
        ballOwner = null;
        selected = null;
        markedPlayer = null;
        palette = null;
        Combat.lastScorer = null;
    }

    public static void setMotion(int[] unit, int vx, int vy, int action) {
        unit[3] = vx;
        unit[4] = vy;
        unit[28] = action;
    }

    public static void clearMotion(int[] unit) {
        unit[3] = 0;
        unit[4] = 0;
        unit[5] = 0;
    }

    public static void setPosition(int[] unit, int x, int y, int z) {
        unit[0] = x;
        unit[1] = y;
        unit[2] = z;
    }

    /**
     * Gives the ball to unit of side, or frees it when unit is null. Field 10 of the ball keeps
     * the last player to touch it, as side | row << 1.
     */
    public static void setOwner(int[] unit, int side) {
        if (unit == null) {
            ball[6] &= ~0x20;
            return;
        }
        ballOwner = unit;
        selected = unit;
        ball[6] |= 0x20;
        ball[10] = side | unit[9] << 1;
        setPosition(ball, unit[0], unit[1], 0);
    }

    /**
     * End of a type 1 flight: the unit is back on the ground and stands.
     */
    public static void onBallStopped(int[] unit) {
        unit[2] = 0;
        clearMotion(unit);
    }

    public static int[] getSelected() {
        return selected;
    }

    public static void selectPlayer(int[] unit) {
        selected = unit;
    }

    /**
     * Selects the record named by activePlayerId on the current side.
     */
    public static void refreshSelection() {
        if (activePlayerId >= 0 && activePlayerId < SQUAD) {
            selected = players[BattleController.getCurrentSide()][activePlayerId];
        }
    }

    /**
     * True once the ball is over a goal line between the posts.
     */
    public static boolean isBallInGoal() {
        return (ball[1] < 0 || ball[1] > BattleController.LENGTH) && ball[0] > BattleController.POST_LEFT && ball[0] < BattleController.POST_RIGHT;
    }

    /**
     * The player named in field 32 of unit, or null when there is none.
     */
    public static int[] passTarget(int[] unit) {
        if (unit == null || unit[32] == -1) {
            return null;
        }
        return players[unit[12]][unit[32]];
    }

    /**
     * The player named in field 33 of unit, or null when there is none.
     */
    public static int[] altTarget(int[] unit) {
        if (unit == null || unit[33] == -1) {
            return null;
        }
        return players[unit[12]][unit[33]];
    }

    public static int[] findPassTarget(int[] unit) {
        int[] target = passTarget(unit);
        if (target == null) {
            target = altTarget(unit);
        }
        return target;
    }

    /**
     * The player with the ball at his feet, or null.
     */
    public static int[] findFocusPlayer() {
        if (hasBallOwner()) {
            return ballOwner;
        }
        return null;
    }

    /**
     * 0 when the side attacks towards y 32015 (heading 0), 1 towards y 0 (heading 128).
     */
    public static int attackDirection(int side) {
        return teamStats[side][3];
    }

    /**
     * 2 for the side the user plays, 0 for the other.
     */
    public static int getControlType(int side) {
        return teamStats[side][0] & 2;
    }

    public static boolean hasBallOwner() {
        return (ball[6] & 0x20) != 0;
    }

    public static boolean isBallInAir() {
        return (ball[6] & 2) != 0;
    }

    public static boolean isBallLoose() {
        return (ball[6] & 0x22) == 0;
    }

    public static boolean isShootout() {
        return BattleController.gameMode == 3 || BattleController.gameMode == 1 && BattleController.matchPeriod == 4;
    }

    /**
     * The keeper of the other side.
     */
    public static int[] opponentKeeper(int[] unit) {
        if (unit == null) {
            return null;
        }
        return players[unit[12] ^ 1][0];
    }

    /**
     * The last player to touch the ball.
     */
    public static int[] lastToucher() {
        return players[ball[10] & 1][ball[10] >> 1];
    }
}
