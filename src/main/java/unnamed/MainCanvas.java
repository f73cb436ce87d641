/*
 * Collects key and pointer input, stamps it with pause-adjusted time and hands it to the game once
 * per dispatch, then draws the game and an optional on-screen key grid under it. Input callbacks
 * append to a 512-slot ring of events and OR key bits into pressedBits, releasedBits or
 * repeatBits; dispatchEvents folds those bits into heldKeys and replays the queued events to the
 * GameState in order. The bottom softkeyHeight pixels form a rows by columns grid whose cells act
 * as keys, and getHeight is reduced by that strip so the game area and pointer tests exclude it.
 * Until initCanvas creates the game and surface, paint draws nothing.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements KeyHandler
{
    private static MainCanvas instance;
    private static String title;
    private unnamed.Graphics screen;
    public GameState game;
    /**
     * Parallel arrays of the event ring: type, packed data and time. queueTail is the next slot to
     * write and queueHead the next to read; equal indexes mean the ring is empty.
     */
    private int[] eventTypes;
    private int[] eventData;
    private long[] eventTimes;
    private int queueTail;
    private int queueHead;
    /**
     * heldKeys is the key state after the last dispatch; the other three bit sets collect
     * callbacks between dispatches.
     */
    private static int heldKeys;
    private static int pressedBits;
    private static int repeatBits;
    private static int releasedBits;
    /**
     * While above 0 every input callback is ignored; each dispatch lowers it by 1.
     */
    private static int lockTicks;
    private long lastTick;
    private boolean initialized;
    private int softkeyHeight;
    private int padding;
    private int rows;
    private int columns;
    /**
     * When this is the canvas itself, cells send the codes in keyCodes; any other handler makes
     * cells send -1000 minus the cell index.
     */
    private KeyHandler softkeyHandler;
    /**
     * Grid cell held by the pointer from press to release, or -1; paint highlights it.
     */
    private int selectedKey;
    private static int[] keyCodes;
    private boolean[] keyEnabled;
    
    public static MainCanvas getInstance() {
        return MainCanvas.instance;
    }
    
    public static long nowMillis() {
        // Wall-clock time minus the total paused time, so timers stand still while the game is
        // paused; the input callbacks stamp their events the same way.
        return System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration;
    }
    
    public MainCanvas() {
        this.eventTypes = new int[512];
        this.eventData = new int[512];
        this.eventTimes = new long[512];
        this.queueTail = 0;
        this.queueHead = 0;
        this.lastTick = 0L;
        this.initialized = false;
        this.softkeyHeight = 0;
        this.padding = 5;
        this.rows = 3;
        this.columns = 3;
        this.selectedKey = -1;
        this.keyEnabled = new boolean[9];
        MainCanvas.instance = this;
    }
    
    public final void dispatchEvents() {
        if (MainCanvas.lockTicks > 0) {
            --MainCanvas.lockTicks;
        }
        // Releases are applied before presses, so a key pressed and released between two
        // dispatches still shows in heldKeys for one update.
        MainCanvas.heldKeys &= ~MainCanvas.releasedBits;
        MainCanvas.heldKeys |= MainCanvas.pressedBits;
        // Only releases of keys also pressed this round are kept, so they clear those keys at the
        // next dispatch; the rest are already applied.
        MainCanvas.releasedBits &= MainCanvas.pressedBits;
        MainCanvas.repeatBits = 0;
        MainCanvas.pressedBits = 0;
        while (this.queueTail != this.queueHead) {
            final int type = this.eventTypes[this.queueHead];
            int mask;
            if (this.eventTypes[this.queueHead] != 3 && this.eventTypes[this.queueHead] != 4) {
                mask = keyToMask(this.eventData[this.queueHead]);
            }
            else {
                mask = this.eventData[this.queueHead];
            }
            final int data = this.eventData[this.queueHead];
            final long time = this.eventTimes[this.queueHead];
            if (++this.queueHead == 512) {
                this.queueHead = 0;
            }
            if (type == 1) {
                this.game.onKeyPressed(mask, time);
            }
            if (type == 2) {
                this.game.onKeyReleased(mask, time);
            }
            if (type == 5) {
                // Pointer data keeps x in the high 16 bits and y in the low 16; for example (10,
                // 20) is stored as 655380.
                this.game.onPointerPressed(data >> 16, data & 0xFFFF, time);
            }
            if (type == 6) {
                this.game.onPointerReleased(data >> 16, data & 0xFFFF, time);
            }
            if (type == 7) {
                this.game.onPointerDragged(data >> 16, data & 0xFFFF, time);
            }
        }
    }
    
    // Maps a key code to its bit in the key mask; soft-grid codes (<= -1000) pass through.
    private static int keyToMask(final int keyCode) {
        if (keyCode <= -1000) {
            return keyCode;
        }
        if (keyCode == -1024) {
            return 67108864;
        }
        if (keyCode == -1024) {
            return 134217728;
        }
        if (keyCode == -1024) {
            return 268435456;
        }
        if (keyCode == -1024) {
            return 536870912;
        }
        if (keyCode == -1024) {
            return 1073741824;
        }
        if (keyCode == -1024) {
            return Integer.MIN_VALUE;
        }
        if (keyCode == -1) {
            return 1;
        }
        if (keyCode == -2) {
            return 2;
        }
        if (keyCode == -3) {
            return 4;
        }
        if (keyCode == -4) {
            return 8;
        }
        if (keyCode == -5) {
            return 16;
        }
        if (keyCode == -6) {
            return 32;
        }
        if (keyCode == -8) {
            return 8388608;
        }
        if (keyCode == -7) {
            return 64;
        }
        if (keyCode == -13) {
            return 2097152;
        }
        if (keyCode == -14) {
            return 4194304;
        }
        if (keyCode == -11) {
            return 524288;
        }
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Digits take consecutive bits: KEY_NUM0 gives 128 and KEY_NUM9 gives 128 << 9, 65536.
            // Unmapped codes give 0.
            return 128 << keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR) {
            return 131072;
        }
        if (keyCode == KEY_POUND) {
            return 262144;
        }
        return 0;
    }
    
    public static void resetInput(final int ticks) {
        // Clears all key bits, blocks input for the given number of dispatches and drops queued
        // events by making the read index equal the write index.
        MainCanvas.heldKeys = (MainCanvas.pressedBits = (MainCanvas.repeatBits = (MainCanvas.releasedBits = 0)));
        MainCanvas.lockTicks = ticks;
        MainCanvas.instance.queueTail = MainCanvas.instance.queueHead;
    }
    
    /**
     * A press is recorded twice: as a queued event for the game and as a bit for the next
     * dispatch's heldKeys.
     */
    protected final void keyPressed(final int keyCode) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        this.queueEvent(1, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
        MainCanvas.pressedBits |= keyToMask(keyCode);
    }
    
    protected final void keyReleased(final int keyCode) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        MainCanvas.releasedBits |= keyToMask(keyCode);
        this.queueEvent(2, keyCode, System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
    }
    
    protected final void keyRepeated(final int keyCode) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        // Repeats only set a bit and queue no event; dispatch clears repeatBits each round.
        MainCanvas.repeatBits |= keyToMask(keyCode);
    }
    
    // Ring buffer of input events; when full, the oldest event is dropped.
    private void queueEvent(final int type, final int data, final long time) {
        this.eventTypes[this.queueTail] = type;
        this.eventData[this.queueTail] = data;
        this.eventTimes[this.queueTail] = time;
        if (++this.queueTail == 512) {
            this.queueTail = 0;
        }
        // When the write index reaches the read index the read index steps past the oldest event,
        // so the ring holds at most 511 events.
        if (this.queueTail == this.queueHead && ++this.queueHead == 512) {
            this.queueHead = 0;
        }
    }
    
    protected final void pointerReleased(final int x, final int y) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        // Points below getHeight(), which excludes the grid strip, fall on the grid.
        if (y > this.getHeight()) {
            if (this.selectedKey != -1) {
                // While a grid press is active, the released cell is the one under the release
                // point, which can differ from the pressed cell.
                this.selectedKey = (y - this.getHeight()) / (this.softkeyHeight / this.rows) * this.columns + x / (this.getWidth() / this.columns);
            }
            if (this.selectedKey < 0 || this.selectedKey >= this.rows * this.columns) {
                this.selectedKey = -1;
                return;
            }
            if (this.softkeyHandler == this) {
                if (this.keyEnabled[this.selectedKey]) {
                    this.keyReleased(MainCanvas.keyCodes[this.selectedKey]);
                }
            }
            else {
                this.keyReleased(-1000 - this.selectedKey);
            }
            this.selectedKey = -1;
        }
        else {
            this.queueEvent(6, x << 16 | (y & 0xFFFF), System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
        }
    }
    
    protected final void pointerPressed(final int x, final int y) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        if (y > this.getHeight()) {
            // Cell index is row times columns plus column; with a 240-pixel width, a 150-pixel
            // strip and a 3 by 3 grid, a press 70 pixels into the strip at x 170 is row 1, column
            // 2, cell 5.
            this.selectedKey = (y - this.getHeight()) / (this.softkeyHeight / this.rows) * this.columns + x / (this.getWidth() / this.columns);
            if (this.selectedKey < 0 || this.selectedKey >= this.rows * this.columns) {
                this.selectedKey = -1;
                return;
            }
            if (this.softkeyHandler != this) {
                // keyToMask passes -1000 minus the cell through unchanged as the mask.
                this.keyPressed(-1000 - this.selectedKey);
                return;
            }
            if (this.keyEnabled[this.selectedKey]) {
                // For example cell 5 sends keyCodes[5], -4.
                this.keyPressed(MainCanvas.keyCodes[this.selectedKey]);
            }
        }
        else {
            this.queueEvent(5, x << 16 | (y & 0xFFFF), System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
        }
    }
    
    protected final void pointerDragged(final int x, final int y) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        this.queueEvent(7, x << 16 | (y & 0xFFFF), System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
    }
    
    protected final void paint(final Graphics graphics) {
        if (this.game != null && this.screen != null) {
            if (SDKMIDlet.instance.paused) {
                return;
            }
            this.screen.attach(graphics);
            // Exceptions during rendering are discarded, so the key grid is still painted.
            try {
                ImageFactory.prepare(this.screen);
                this.game.renderFrame(this.screen);
            }
            catch (Exception ex) {}
            if (this.softkeyHandler != null) {
                screen.setClip(0, this.getHeight(), this.getWidth(), this.softkeyHeight);
                this.softkeyHandler.paintSoftkeyBar(screen);
                final int cellWidth = this.getWidth() / this.columns;
                final int cellHeight = this.softkeyHeight / this.rows;
                for (int i = 0; i < this.rows; ++i) {
                    for (int j = 0; j < this.columns; ++j) {
                        // Each cell is clipped inset by padding / 2 on each side, so neighbouring
                        // cells are padding pixels apart; the handler draws inside that clip.
                        screen.setClip(j * cellWidth + this.padding / 2, this.getHeight() + i * cellHeight + this.padding / 2, cellWidth - this.padding, cellHeight - this.padding);
                        this.softkeyHandler.paintSoftkey(screen, i * this.columns + j, this.selectedKey == i * this.columns + j);
                    }
                }
            }
        }
    }
    
    public final void initCanvas() {
        if (this.initialized) {
            return;
        }
        this.selectedKey = -1;
        this.softkeyHandler = this;
        this.rows = 3;
        this.columns = 3;
        this.keyEnabled[1] = true;
        this.keyEnabled[7] = true;
        this.keyEnabled[3] = true;
        this.keyEnabled[5] = true;
        this.keyEnabled[4] = true;
        this.keyEnabled[0] = true;
        this.keyEnabled[2] = true;
        this.keyEnabled[6] = true;
        this.keyEnabled[8] = true;
        // Unless setSoftkeyHeight ran first, softkeyHeight is still 0 here, so getHeight returns
        // the full canvas height and the strip takes half of it.
        this.softkeyHeight = this.getHeight() >> 1;
        // The game is created after the grid layout is set, and receives this canvas.
        this.game = new GameHost(this);
        this.game.init();
        this.setFullScreenMode(true);
        this.screen = ImageFactory.getSurface();
        this.initialized = true;
    }
    
    static {
        MainCanvas.instance = null;
        MainCanvas.title = null;
        // Grid cell to key code: cells 1, 3, 5 and 7 send -1, -3, -4 and -2, matching the arrows
        // painted on those cells, and cell 4 sends -5.
        MainCanvas.keyCodes = new int[] { -6, -1, -7, -3, -5, -4, KEY_STAR, -2, KEY_POUND };
    }
    
    protected final void hideNotify() {
        // Losing the screen stops the current sound before the game pauses; showNotify resumes it.
        Media.getInstance().releaseCurrent();
        SDKMIDlet.instance.pauseGame();
    }
    
    protected final void showNotify() {
        SDKMIDlet.instance.resumeGame();
    }
    
    public final void setSoftkeyHeight(final int softkeyHeight) {
        this.softkeyHeight = softkeyHeight;
    }
    
    public final void paintSoftkeyBar(final unnamed.Graphics graphics) {
        graphics.setColor(-16777216);
        graphics.fillRect(0, this.getHeight(), this.getWidth(), this.softkeyHeight);
    }
    
    public final void paintSoftkey(final unnamed.Graphics graphics, final int key, final boolean selected) {
        if (!this.keyEnabled[key]) {
            return;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        if (selected) {
            graphics.setColor(-8947849);
        }
        else {
            graphics.setColor(-5592406);
        }
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
        int arrowHeight;
        // The arrow box is a square of the cell's shorter side, centred using the size before
        // trimming.
        int arrowWidth = arrowHeight = Math.min(clipWidth, clipHeight);
        final int left = clipX + clipWidth / 2 - arrowHeight / 2;
        final int top = clipY + clipHeight / 2 - arrowHeight / 2;
        // Sides are trimmed down to multiples of 4 so quarter and eighth offsets are whole pixels;
        // 37 becomes 36.
        if (arrowWidth % 4 != 0) {
            arrowWidth -= arrowWidth % 4;
        }
        if (arrowHeight % 4 != 0) {
            arrowHeight -= arrowHeight % 4;
        }
        if (selected) {
            graphics.setColor(-65536);
        }
        else {
            graphics.setColor(-16777216);
        }
        // Arrow keys: 1 up, 5 right, 3 left, 7 down.
        arrows: {
            if (key == 1) {
                // Each arrow is a triangle head plus a rectangular stem behind it.
                graphics.fillTriangle(left + (arrowWidth >>> 1), top, left, top + arrowHeight * 3 / 4, left + arrowWidth, top + arrowHeight * 3 / 4);
                graphics.fillRect(left + arrowWidth / 4, top + arrowHeight * 3 / 4, arrowWidth / 2, arrowHeight / 8 + 1);
            }
            else {
                if (key == 5) {
                    graphics.fillTriangle(left + arrowWidth, top + (arrowHeight >>> 1), left + arrowWidth / 4, top, left + arrowWidth / 4, top + arrowHeight);
                    graphics.fillRect(left + arrowWidth / 8, top + arrowHeight / 4, arrowWidth / 4, arrowHeight / 2);
                    break arrows;
                }
                if (key == 3) {
                    graphics.fillTriangle(left, top + (arrowHeight >>> 1), left + arrowWidth * 3 / 4, top, left + arrowWidth * 3 / 4, top + arrowHeight);
                    graphics.fillRect(left + arrowWidth * 3 / 4, top + arrowHeight / 4, arrowWidth / 8 + 1, arrowHeight / 2);
                    break arrows;
                }
                if (key != 7) {
                    break arrows;
                }
                graphics.fillTriangle(left + (arrowWidth >>> 1), top + arrowHeight, left, top + arrowHeight / 4, left + arrowWidth, top + arrowHeight / 4);
                graphics.fillRect(left + arrowWidth / 4, top + arrowHeight / 8, arrowWidth / 2, arrowHeight / 8 + 1);
            }
        }
    }
    
    public final int getHeight() {
        // Every layout and pointer test in this class uses this reduced height, so the grid strip
        // lies outside the game area.
        return super.getHeight() - this.softkeyHeight;
    }
}
