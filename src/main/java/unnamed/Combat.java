package unnamed;

/** The last unit named in a match event. */
public class Combat {

    public static int[] lastUnit;
}
