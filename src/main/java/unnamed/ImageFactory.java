package unnamed;

/**
 * Makes the canvas's drawing surface: a Graphics wrapper that the canvas binds to its paint
 * graphics every frame.
 */
public final class ImageFactory {

    public static Graphics getSurface() {
        return new Graphics();
    }

    /**
     * Clips the surface to the game area, above the soft-key bar, before the game draws a frame.
     */
    public static void prepare(final Graphics surface) {
        final MainCanvas canvas = MainCanvas.getInstance();
        surface.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }
}
