package unnamed;

/**
 * Draws the on-screen soft-key area below the game area: the bar behind it, then each cell of the
 * grid with the clip set to that cell.
 */
public interface KeyHandler {
    void paintSoftkeyBar(final Graphics graphics);

    void paintSoftkey(final Graphics graphics, final int key, final boolean selected);
}
