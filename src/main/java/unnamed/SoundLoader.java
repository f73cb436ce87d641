/*
 * Supplies the bytes of a sound id for the media player.
 */
package unnamed;

public interface SoundLoader {
    byte[] loadSound(int id);
}
