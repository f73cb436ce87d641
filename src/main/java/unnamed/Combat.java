package unnamed;

/** The player record of the last goal's scorer, or null. */
public class Combat {

    public static int[] lastScorer;
}
