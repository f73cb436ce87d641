package unnamed;

/**
 * Formation tables: the role code of each of the 11 slots in the 14 formations, the position
 * groups of the role codes, the home spot of each role, the career position choices and their
 * pitch diagrams. Role codes: 0 keeper; 1-5 defence (left back to right back); 6-10 midfield
 * (left to right) and 14 holding midfielder; 11-13 forwards (left, centre, right), 15 attacking
 * midfielder, 16 and 17 the left and right striker of a pair; 18 marks a bench slot. Groups: 0
 * keeper, 1 defence, 2 midfield, 3 attack.
 */
public class Effects {

    /**
     * Role code of slots 0..10 for each formation; the slots of a group follow each other, in the
     * order defence, midfield, attack.
     */
    public static int[][] formations = {
        {0, 1, 2, 4, 5, 6, 7, 9, 10, 16, 17},   // 4-4-2
        {0, 1, 2, 4, 5, 7, 8, 9, 11, 12, 13},   // 4-3-3
        {0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 12},    // 4-5-1
        {0, 2, 3, 4, 6, 7, 8, 9, 10, 16, 17},   // 3-5-2
        {0, 1, 2, 3, 4, 5, 7, 8, 9, 16, 17},    // 5-3-2
        {0, 2, 3, 4, 6, 7, 9, 10, 11, 12, 13},  // 3-4-3
        {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 12},    // 5-4-1
        {0, 1, 2, 4, 5, 7, 9, 11, 15, 13, 12},  // 4-2-3-1
        {0, 1, 2, 4, 5, 6, 14, 10, 15, 16, 17}, // 4-3-1-2
        {0, 1, 2, 4, 5, 6, 7, 14, 9, 10, 12},   // 4-1-4-1
        {0, 2, 3, 4, 6, 7, 9, 10, 15, 16, 17},  // 3-4-1-2
        {0, 1, 2, 4, 5, 7, 9, 11, 16, 17, 13},  // 4-2-4
        {0, 1, 2, 3, 4, 5, 7, 9, 11, 12, 13},   // 5-2-3
        {0, 2, 3, 4, 6, 7, 14, 8, 9, 10, 12}    // 3-6-1
    };

    /** Position group of each role code. */
    private static final byte[] roleGroups = {0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 2, 3, 3, 3};

    /**
     * Home spot of each role code for a side attacking upwards: across the pitch from its left
     * touchline, and forward from its own goal line, both in percent of the own half.
     */
    public static final int[][] roleSpots = {
        {50, 4},
        {12, 34}, {34, 26}, {50, 24}, {66, 26}, {88, 34},
        {12, 64}, {34, 58}, {50, 58}, {66, 58}, {88, 64},
        {22, 92}, {50, 96}, {78, 92},
        {50, 44},
        {50, 78}, {38, 94}, {62, 94}
    };

    /**
     * Career positions the player may choose: the role code and the formation his team plays.
     */
    public static int[] careerRoles = {2, 1, 7, 6, 16, 12};
    public static int[] careerFormations = {0, 0, 0, 0, 0, 1};

    /**
     * Per formation: the number of groups, then the number of slots in each group.
     */
    public static int[][] groupCounts;

    /**
     * Pitch diagram of each career position: rows 0..10 hold the slot's distance from the right
     * and from the bottom edge in percent of the diagram, and its group.
     */
    public static int[][][] careerDiagrams;

    /**
     * Counts the groups of every formation.
     */
    public static void init() {
        groupCounts = new int[formations.length][];
        for (int f = 0; f < formations.length; f++) {
            int[] counts = new int[4];
            for (int slot = 1; slot < 11; slot++) {
                int group = roleOf(formations[f][slot]);
                counts[group]++;
                if (group > counts[0]) {
                    counts[0] = group;
                }
            }
            groupCounts[f] = counts;
        }
    }

    /**
     * Builds the pitch diagram of each career position from the role spots of its formation.
     */
    public static void initAssets() {
        careerDiagrams = new int[careerRoles.length][11][3];
        for (int c = 0; c < careerRoles.length; c++) {
            int[] formation = formations[careerFormations[c]];
            for (int slot = 0; slot < 11; slot++) {
                int[] spot = roleSpots[formation[slot]];
                careerDiagrams[c][slot][0] = 100 - spot[0];
                careerDiagrams[c][slot][1] = spot[1] * 90 / 100 + 5;
                careerDiagrams[c][slot][2] = roleOf(formation[slot]);
            }
        }
        Utils.positionDiagrams = careerDiagrams;
    }

    public static void destroy() {
        groupCounts = null;
        careerDiagrams = null;
        Utils.positionDiagrams = null;
    }

    /**
     * Gives every player of both sides the role and home spot of his slot in the side's formation.
     */
    public static void reset() {
        for (int side = 0; side < 2; side++) {
            applyFormation(side, Board.teamStats[side][4]);
        }
    }

    /**
     * Puts both sides back to the first formation.
     */
    public static void clear() {
        for (int side = 0; side < 2; side++) {
            Board.teamStats[side][4] = 0;
        }
    }

    /**
     * Makes formation the side's formation: each record takes the role code of its line-up slot
     * (field 10) in field 55, 18 on the bench, and the home spot of that role in fields 25 and 26.
     */
    public static void applyFormation(int side, int formation) {
        Board.teamStats[side][4] = (short) formation;
        for (int row = 0; row < Board.SQUAD; row++) {
            int[] p = Board.players[side][row];
            int slot = p[10];
            if (slot < 11) {
                p[55] = formations[formation][slot];
                int[] spot = roleSpots[p[55]];
                // Side 0 defends the goal at y 0; the other direction turns the spot round.
                int x = spot[0] * BattleController.WIDTH / 100;
                int y = spot[1] * 15500 / 100;
                if (Board.attackDirection(side) == 1) {
                    x = BattleController.WIDTH - x;
                    y = BattleController.LENGTH - y;
                }
                p[25] = x;
                p[26] = y;
            } else {
                p[55] = 18;
            }
        }
    }

    /**
     * Position group of a role code: 0 keeper, 1 defence, 2 midfield, 3 attack, or -1 for a
     * bench slot.
     */
    public static int roleOf(int code) {
        if (code < 0 || code >= roleGroups.length) {
            return -1;
        }
        return roleGroups[code];
    }

    public static boolean isDefender(int formation, int slot) {
        return roleOf(formations[formation][slot]) == 1;
    }

    public static boolean isMidfielder(int formation, int slot) {
        return roleOf(formations[formation][slot]) == 2;
    }

    public static boolean isForward(int formation, int slot) {
        return roleOf(formations[formation][slot]) == 3;
    }

    /**
     * Scales the rows from first on of a percent table to a box of width by height at (x, y);
     * the third value of each row is kept. Rows before first stay zero.
     */
    public static int[][] scaleTable(int[][] source, int first, int width, int height, int x, int y) {
        int[][] result = new int[source.length][3];
        for (int i = first; i < source.length; i++) {
            result[i][0] = x + source[i][0] * width / 100;
            result[i][1] = y + source[i][1] * height / 100;
            result[i][2] = source[i][2];
        }
        return result;
    }
}
