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
    private int[] eventTypes;
    private int[] eventData;
    private long[] eventTimes;
    private int queueTail;
    private int queueHead;
    private static int heldKeys;
    private static int pressedBits;
    private static int repeatBits;
    private static int releasedBits;
    private static int lockTicks;
    private long lastTick;
    private boolean initialized;
    private int softkeyHeight;
    private int padding;
    private int rows;
    private int columns;
    private KeyHandler softkeyHandler;
    private int selectedKey;
    private static int[] keyCodes;
    private boolean[] keyEnabled;
    
    public static MainCanvas getInstance() {
        return MainCanvas.instance;
    }
    
    public static long nowMillis() {
        // Event timestamps use the same offset clock.
        return System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration;
    }
    
    public MainCanvas() {
        // Parallel ring buffers of 512 events; head equal to tail means empty.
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
        // While lockTicks is positive all input is ignored, and it counts down once per dispatch.
        if (MainCanvas.lockTicks > 0) {
            --MainCanvas.lockTicks;
        }
        // Releases are cleared before this frame's presses are added, so a key pressed and
        // released within one frame still reads as held for that frame. The release bits kept
        // below clear it on the next frame.
        MainCanvas.heldKeys &= ~MainCanvas.releasedBits;
        final int heldKeys = MainCanvas.heldKeys | MainCanvas.pressedBits;
        MainCanvas.heldKeys = heldKeys;
        MainCanvas.releasedBits &= MainCanvas.pressedBits;
        int n;
        MainCanvas.repeatBits = (n = 0);
        MainCanvas.pressedBits = n;
        while (this.queueTail != this.queueHead) {
            final int n2 = this.eventTypes[this.queueHead];
            final MainCanvas gameCanvas = this;
            int n3;
            // Types 3 and 4 carry a mask already and are not converted.
            if (gameCanvas.eventTypes[gameCanvas.queueHead] != 3 && gameCanvas.eventTypes[gameCanvas.queueHead] != 4) {
                n3 = keyToMask(gameCanvas.eventData[gameCanvas.queueHead]);
            }
            else {
                n3 = gameCanvas.eventData[gameCanvas.queueHead];
            }
            final int n4 = this.eventData[this.queueHead];
            final long n5 = this.eventTimes[this.queueHead];
            final MainCanvas gameCanvas2 = this;
            if (++gameCanvas2.queueHead == 512) {
                gameCanvas2.queueHead = 0;
            }
            if (n2 == 1) {
                this.game.onKeyPressed(n3, n5);
            }
            if (n2 == 2) {
                this.game.onKeyReleased(n3, n5);
            }
            if (n2 == 5) {
                // Pointer data packs x in the high 16 bits and y in the low 16, for example (10,
                // 20) becomes 655380.
                this.game.onPointerPressed(n4 >> 16, n4 & 0xFFFF, n5);
            }
            if (n2 == 6) {
                this.game.onPointerReleased(n4 >> 16, n4 & 0xFFFF, n5);
            }
            if (n2 == 7) {
                this.game.onPointerDragged(n4 >> 16, n4 & 0xFFFF, n5);
            }
        }
    }
    
    // Maps a key code to its bit in the key mask; soft-grid codes (<= -1000) pass through.
    private static int keyToMask(final int n) {
        if (n <= -1000) {
            return n;
        }
        if (n == -1024) {
            return 67108864;
        }
        if (n == -1024) {
            return 134217728;
        }
        if (n == -1024) {
            return 268435456;
        }
        if (n == -1024) {
            return 536870912;
        }
        if (n == -1024) {
            return 1073741824;
        }
        if (n == -1024) {
            return Integer.MIN_VALUE;
        }
        if (n == -1) {
            return 1;
        }
        if (n == -2) {
            return 2;
        }
        if (n == -3) {
            return 4;
        }
        if (n == -4) {
            return 8;
        }
        if (n == -5) {
            return 16;
        }
        if (n == -6) {
            return 32;
        }
        if (n == -8) {
            return 8388608;
        }
        if (n == -7) {
            return 64;
        }
        if (n == -13) {
            return 2097152;
        }
        if (n == -14) {
            return 4194304;
        }
        if (n == -11) {
            return 524288;
        }
        if (n >= 48 && n <= 57) {
            // Digit keys map to 128 << digit, so '0' gives 128 and '9' gives 65536.
            return 128 << n - 48;
        }
        if (n == 42) {
            return 131072;
        }
        if (n == 35) {
            return 262144;
        }
        return 0;
    }
    
    public static void resetInput(final int n) {
        // Pending events are dropped by moving the tail onto the head.
        int n3 = MainCanvas.heldKeys = (MainCanvas.pressedBits = (MainCanvas.repeatBits = (MainCanvas.releasedBits = 0)));
        MainCanvas.lockTicks = n;
        MainCanvas.instance.queueTail = MainCanvas.instance.queueHead;
    }
    
    protected final void keyPressed(final int n) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        this.queueEvent(1, n, System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
        MainCanvas.pressedBits |= keyToMask(n);
    }
    
    protected final void keyReleased(final int n) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        MainCanvas.releasedBits |= keyToMask(n);
        this.queueEvent(2, n, System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
    }
    
    protected final void keyRepeated(final int n) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        MainCanvas.repeatBits |= keyToMask(n);
    }
    
    // Ring buffer of input events; when full, the oldest event is dropped.
    private void queueEvent(final int n, final int n2, final long n3) {
        this.eventTypes[this.queueTail] = n;
        this.eventData[this.queueTail] = n2;
        this.eventTimes[this.queueTail] = n3;
        if (++this.queueTail == 512) {
            this.queueTail = 0;
        }
        // The head moves when the tail reaches it, so at most 511 events are held.
        if (this.queueTail == this.queueHead && ++this.queueHead == 512) {
            this.queueHead = 0;
        }
    }
    
    protected final void pointerReleased(final int n, final int n2) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        // getHeight() excludes the soft-key bar, so y beyond it falls on the grid. For example,
        // with width 240 and a 120-pixel bar, y = height + 50 and x = 100 give row 1, column 1,
        // key 4.
        if (n2 > this.getHeight()) {
            // The key is recomputed only if the press also landed on the grid. Otherwise the
            // release is dropped.
            if (this.selectedKey != -1) {
                this.selectedKey = (n2 - this.getHeight()) / (this.softkeyHeight / this.rows) * this.columns + n / (this.getWidth() / this.columns);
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
                // Codes of -1000 and below pass through keyToMask unchanged, so another handler
                // sees the cell index.
                this.keyReleased(-1000 - this.selectedKey);
            }
            this.selectedKey = -1;
        }
        else {
            this.queueEvent(6, n << 16 | (n2 & 0xFFFF), System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
        }
    }
    
    protected final void pointerPressed(final int n, final int n2) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        if (n2 > this.getHeight()) {
            this.selectedKey = (n2 - this.getHeight()) / (this.softkeyHeight / this.rows) * this.columns + n / (this.getWidth() / this.columns);
            if (this.selectedKey < 0 || this.selectedKey >= this.rows * this.columns) {
                this.selectedKey = -1;
                return;
            }
            if (this.softkeyHandler != this) {
                this.keyPressed(-1000 - this.selectedKey);
                return;
            }
            if (this.keyEnabled[this.selectedKey]) {
                this.keyPressed(MainCanvas.keyCodes[this.selectedKey]);
            }
        }
        else {
            this.queueEvent(5, n << 16 | (n2 & 0xFFFF), System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
        }
    }
    
    protected final void pointerDragged(final int n, final int n2) {
        if (MainCanvas.lockTicks > 0) {
            return;
        }
        this.queueEvent(7, n << 16 | (n2 & 0xFFFF), System.currentTimeMillis() - SDKMIDlet.instance.pausedDuration);
    }
    
    protected final void paint(final Graphics graphics) {
        if (this.game != null && this.screen != null) {
            if (SDKMIDlet.instance.paused) {
                return;
            }
            this.screen.attach(graphics);
            try {
                ImageFactory.prepare(this.screen);
                // Exceptions from game drawing are caught so that the soft-key bar is still
                // painted.
                this.game.renderFrame(this.screen);
            }
            catch (Exception ex) {}
            final unnamed.Graphics screen = this.screen;
            final MainCanvas gameCanvas = this;
            if (gameCanvas.softkeyHandler != null) {
                screen.setClip(0, gameCanvas.getHeight(), gameCanvas.getWidth(), gameCanvas.softkeyHeight);
                gameCanvas.softkeyHandler.paintSoftkeyBar(screen);
                final int n = gameCanvas.getWidth() / gameCanvas.columns;
                final int n2 = gameCanvas.softkeyHeight / gameCanvas.rows;
                for (int i = 0; i < gameCanvas.rows; ++i) {
                    for (int j = 0; j < gameCanvas.columns; ++j) {
                        // Each cell is inset by half the padding on every side.
                        screen.setClip(0 + j * n + gameCanvas.padding / 2, gameCanvas.getHeight() + i * n2 + gameCanvas.padding / 2, n - gameCanvas.padding, n2 - gameCanvas.padding);
                        gameCanvas.softkeyHandler.paintSoftkey(screen, i * gameCanvas.columns + j, gameCanvas.selectedKey == i * gameCanvas.columns + j);
                    }
                }
            }
        }
    }
    
    public final void initCanvas() {
        if (this.initialized) {
            return;
        }
        int n = 393343;
        this.selectedKey = -1;
        MainCanvas gameCanvas = this;
        final int softkeyHeight = gameCanvas.softkeyHeight;
        gameCanvas = this;
        gameCanvas.softkeyHeight = softkeyHeight;
        this.softkeyHandler = this;
        this.rows = 3;
        n = (this.columns = 3);
        this.keyEnabled[1] = true;
        this.keyEnabled[7] = true;
        this.keyEnabled[3] = true;
        this.keyEnabled[5] = true;
        this.keyEnabled[4] = true;
        this.keyEnabled[0] = true;
        this.keyEnabled[2] = true;
        this.keyEnabled[6] = true;
        this.keyEnabled[8] = true;
        // Taken before full-screen mode is set and from getHeight(), which already subtracts
        // softkeyHeight. With softkeyHeight at 0, the bar takes half the canvas height at that
        // moment.
        final int n2 = this.getHeight() >> 1;
        final MainCanvas gameCanvas2 = this;
        n = (gameCanvas2.softkeyHeight = n2);
        // paint draws nothing until both game and screen exist.
        this.game = new GameHost(this);
        this.game.init();
        this.setFullScreenMode(true);
        this.screen = ImageFactory.getSurface();
        this.initialized = true;
    }
    
    static {
        MainCanvas.instance = null;
        MainCanvas.title = null;
        // Grid cell i sends keyCodes[i]. Cells 1, 3, 5 and 7 are the ones drawn as arrows, and
        // cells 6 and 8 send '*' and '#'.
        MainCanvas.keyCodes = new int[] { -6, -1, -7, -3, -5, -4, 42, -2, 35 };
    }
    
    protected final void hideNotify() {
        // Sound is released while the canvas is hidden.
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
    
    public final void paintSoftkey(final unnamed.Graphics graphics, final int n, final boolean b) {
        if (!this.keyEnabled[n]) {
            return;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        if (b) {
            graphics.setColor(-8947849);
        }
        else {
            graphics.setColor(-5592406);
        }
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
        int n2;
        // The arrow size is rounded down to a multiple of 4, for example 30 becomes 28. Centring
        // uses the unrounded size.
        int n3 = n2 = Math.min(clipWidth, clipHeight);
        final int n4 = clipX + clipWidth / 2 - n2 / 2;
        final int n5 = clipY + clipHeight / 2 - n2 / 2;
        if (n3 % 4 != 0) {
            n3 -= n3 % 4;
        }
        if (n2 % 4 != 0) {
            n2 -= n2 % 4;
        }
        if (b) {
            graphics.setColor(-65536);
        }
        else {
            graphics.setColor(-16777216);
        }
        // Arrow keys: 1 up, 5 right, 3 left, 7 down.
        Label_0282: {
            if (n == 1) {
                graphics.fillTriangle(n4 + (n3 >>> 1), n5, n4, n5 + n2 * 3 / 4, n4 + n3, n5 + n2 * 3 / 4);
                graphics.fillRect(n4 + n3 / 4, n5 + n2 * 3 / 4, n3 / 2, n2 / 8 + 1);
            }
            else {
                if (n == 5) {
                    graphics.fillTriangle(n4 + n3, n5 + (n2 >>> 1), n4 + n3 / 4, n5, n4 + n3 / 4, n5 + n2);
                    graphics.fillRect(n4 + n3 / 8, n5 + n2 / 4, n3 / 4, n2 / 2);
                    break Label_0282;
                }
                if (n == 3) {
                    graphics.fillTriangle(n4, n5 + (n2 >>> 1), n4 + n3 * 3 / 4, n5, n4 + n3 * 3 / 4, n5 + n2);
                    graphics.fillRect(n4 + n3 * 3 / 4, n5 + n2 / 4, n3 / 8 + 1, n2 / 2);
                    break Label_0282;
                }
                if (n != 7) {
                    break Label_0282;
                }
                graphics.fillTriangle(n4 + (n3 >>> 1), n5 + n2, n4, n5 + n2 / 4, n4 + n3, n5 + n2 / 4);
                graphics.fillRect(n4 + n3 / 4, n5 + n2 / 8, n3 / 2, n2 / 8 + 1);
            }
        }
    }
    
    public final int getHeight() {
        // The soft-key bar lies below this height, so all game-area hit tests and drawing stay
        // above it.
        return super.getHeight() - this.softkeyHeight;
    }
}
