package unnamed;

/**
 * MatchUtil is the renderer's other name for Board. There playerStats names the side values
 * (Board.teamStats), so this name holds its own reference to that table.
 */
class MatchUtil extends Board {
    public static short[][] playerStats;
}
