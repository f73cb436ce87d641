/*
 * Callbacks a game screen implements for starting, pausing, resuming, per-frame updates given a
 * time, drawing, teardown, and key and pointer input with event times.
 */
package unnamed;

public interface GameState {
    void init();

    void resume();

    void onPause();

    void update(final long time);

    void renderFrame(final Graphics source);

    void destroy();

    void onKeyPressed(final int code, final long time);

    void onKeyReleased(final int code, final long time);

    void onPointerPressed(final int code, final int value, final long time);

    void onPointerReleased(final int code, final int value, final long time);

    void onPointerDragged(final int code, final int value, final long time);
}
