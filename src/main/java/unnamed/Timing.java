/*
 * Holds a fixed tempo of 24, read through getTempo.
 */
package unnamed;

public final class Timing
{
    private static int tempo = 24;

    public static int getTempo() { return tempo; }
}
