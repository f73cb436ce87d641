package unnamed;

/**
 * One game screen driven by the main loop; update receives the time in ms with paused time taken
 * out.
 */
public interface GameState {
    void init();

    void resume();

    void reset();

    void update(final long time);

    void handleEvent(final Graphics source);

    void destroy();

    void onEventB(final int code, final long time);

    void onEventA(final int code, final long time);

    void onEventAA(final int code, final int value, final long time);

    void onEventBB(final int code, final int value, final long time);

    void onEventC(final int code, final int value, final long time);
}
