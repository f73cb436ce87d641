package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import com.ea.sdk.SDKMIDlet;

/**
 * Starts the real MIDlet inside MicroEmulator without a window (the wiring of
 * org.microemu.app.Headless), sends keys and pointer events as the phone would, keeps the last
 * painted frame and walks the menus like a player: wait for a screen, move the cursor, confirm.
 * The emulator's state is static: one harness per JVM (Surefire forks per class).
 */
final class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            CLEAR = -8, BACK = -11;

    private final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
    private final Object frameLock = new Object();
    private BufferedImage lastFrame;
    private long frames;
    private final Common common;
    private List<String> params;

    GameHarness() {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        displayComponent.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                BufferedImage src = (BufferedImage) ((J2SEMutableImage) image).getImage();
                BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
                copy.getGraphics().drawImage(src, 0, 0, null);
                synchronized (frameLock) {
                    lastFrame = copy;
                    frames++;
                    frameLock.notifyAll();
                }
            }
        });
    }

    /** Starts com.ea.sdk.SDKMIDlet on the 240x400 device with the game's JAD (records in memory). */
    void start() {
        params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "device240x400/device.xml",
                "--appclassloader", "system", "--propertiesjad", new File("src/main/jad/game.jad").getAbsolutePath(),
                "com.ea.sdk.SDKMIDlet"));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
    }

    /** Ends the MIDlet as the phone does and starts it again; the record store stays. */
    void restart() throws Exception {
        destroy();
        expect("the game loop ended", new Condition() {
            public boolean holds() {
                return !SDKMIDlet.isActive();
            }
        }, 10000);
        Thread.sleep(300);
        common.initMIDlet(true);
    }

    DisplayAccess display() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    /** Press and release, each held for two frames of the game loop. */
    void key(int code) throws InterruptedException {
        display().keyPressed(code);
        ticks(2);
        display().keyReleased(code);
        ticks(2);
    }

    void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            key(code);
        }
    }

    void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        ticks(2);
        display().pointerReleased(x, y);
        ticks(3);
    }

    /** Waits for n painted frames (the loop paints once a frame). */
    void ticks(int n) throws InterruptedException {
        long target = frameCount() + n;
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + 2000L + 100L * n;
            while (frames < target && System.currentTimeMillis() < end) {
                frameLock.wait(50);
            }
        }
    }

    long frameCount() {
        synchronized (frameLock) {
            return frames;
        }
    }

    BufferedImage frame() {
        synchronized (frameLock) {
            return lastFrame;
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls the condition once a frame; false when it did not hold within ms. */
    boolean waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            ticks(1);
        }
        return c.holds();
    }

    /** Fails with the message (and the last frame saved as fail-*.png) unless c holds within ms. */
    void expect(String what, Condition c, long ms) throws Exception {
        if (!waitFor(c, ms)) {
            save("fail-" + what.replaceAll("[^A-Za-z0-9]+", "_"));
            fail(what + " (game state " + GameCore.gameState + ", menu " + AppState.mode + "/" + AppState.subState
                    + ", match phase " + BattleController.matchState + "/" + BattleController.subState + ")");
        }
    }

    /** Pixels of the last frame in the box that are light (each channel above 0xB0), e.g. drawn text. */
    int lightPixels(int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int c = frame().getRGB(x, y);
                n += (c >> 16 & 255) > 0xB0 && (c >> 8 & 255) > 0xB0 && (c & 255) > 0xB0 ? 1 : 0;
            }
        }
        return n;
    }

    void save(String name) throws Exception {
        if (frame() == null) {
            return;
        }
        File f = new File("target/frames/" + name + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(frame(), "png", f);
    }

    void destroy() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        if (ma != null) {
            try {
                ma.destroyApp(true);
            } catch (Exception e) {
                // the emulator goes with the JVM
            }
        }
    }

    // ---- the game's private state, read and written by name ----

    static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object getField(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Class<?> c, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    static int getInt(Class<?> c, String name) throws Exception {
        return ((Number) get(c, name)).intValue();
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    // ---- walking the menus ----

    /** Waits until menu screen mode/sub is up, its fade is over and it takes keys. */
    void screen(final int mode, final int sub) throws Exception {
        expect("menu " + mode + "/" + sub, new Condition() {
            public boolean holds() throws Exception {
                int gs = GameCore.gameState;
                return AppState.mode == mode && AppState.subState == sub
                        && (gs == 1 || gs == 4 || gs == 7 || gs == 10) && getInt(AppState.class, "effectMode") == 0;
            }
        }, 20000);
        ticks(3);
    }

    int cursor() throws Exception {
        return getInt(AppState.class, "currentIndex");
    }

    /** Moves the highlight to item index: up when it lies above, else down (both wrap on most screens). */
    void select(int index) throws Exception {
        for (int i = 0; i < 30 && cursor() != index; i++) {
            key(i < 15 && index < cursor() ? UP : DOWN);
        }
        if (cursor() != index) {
            save("fail-select");
            fail("item " + index + " not reached on menu " + AppState.mode + "/" + AppState.subState);
        }
    }

    /** Moves to item index and confirms it with fire. */
    void choose(int index) throws Exception {
        select(index);
        key(FIRE);
    }

    void gameState(final int state, long ms) throws Exception {
        expect("game state " + state, new Condition() {
            public boolean holds() {
                return GameCore.gameState == state;
            }
        }, ms);
    }

    /** Start-up as a player: language (item lang), sound (item 0 on, 1 off), logos, main menu. */
    void toMainMenu(int lang, int sound) throws Exception {
        gameState(1, 30000);
        if (waitFor(new Condition() {
            public boolean holds() {
                return AppState.subState == 1;
            }
        }, 2000)) {
            screen(2, 1);
            choose(lang);
        }
        screen(2, 0);
        choose(sound);
        gameState(2, 5000);
        hurryLogos();
        mainMenu();
    }

    /** The logos stay three seconds each: moves their clock on so that the next one comes at once. */
    void hurryLogos() throws Exception {
        while (GameCore.gameState == 2) {
            set(GameCore.class, "logoTime", (int) MainCanvas.nowMillis() - 4000);
            ticks(1);
        }
    }

    /** The main menu: screen 3 (with More games, which the jar ships). */
    void mainMenu() throws Exception {
        screen(1, 3);
    }

    /** Main menu, Play, then item of the Play menu (0 friendly, 2 penalties, 3 training, 4 mode 5). */
    void play(int item) throws Exception {
        mainMenu();
        choose(0);
        screen(1, 11);
        choose(item);
    }

    /** On a team-choice screen (16, 17, 18): moves group item 2*side and team item 2*side+1 to team id. */
    void pickTeam(int side, int id) throws Exception {
        int[] table = (int[]) get(AppState.class, "bonusTable");
        int cols = getInt(AppState.class, "groupSize");
        int at = -1;
        for (int i = 0; i < table.length && at < 0; i++) {
            at = table[i] == id ? i : -1;
        }
        select(2 * side);
        for (int i = 0; i < 12 && AppState.menuVars[2 * side] != at / cols; i++) {
            key(RIGHT);
        }
        select(2 * side + 1);
        for (int i = 0; i < 12 && AppState.menuVars[2 * side + 1] != at % cols; i++) {
            key(RIGHT);
        }
        if (AppState.menuVars[100 + side] != id) {
            save("fail-team");
            fail("team " + id + " not reached");
        }
    }

    /** Runs body with the game loop stopped (the phone's pause), so that the state holds still. */
    void frozen(Runnable body) throws Exception {
        SDKMIDlet.instance.pauseGame();
        Thread.sleep(600);
        try {
            body.run();
        } finally {
            SDKMIDlet.instance.resumeGame();
        }
    }

    /** From the full-time score: confirms the in-match screens until the front end is loaded. */
    void leaveMatch() throws Exception {
        playUntil("back in the front end", new Condition() {
            public boolean holds() {
                return GameCore.gameState == 4 && AppState.mode == 1;
            }
        }, 60000);
        screen(1, AppState.subState);
    }

    /** Labels drawn from labelBuffers[row][index], as text. */
    static String label(int row, int index) {
        Label l = AppState.labelBuffers[row][index];
        return l == null ? null : l.toString();
    }

    // ---- the match ----

    /** Makes the match clock run 60 times faster (a half lasts a few seconds); play is unchanged. */
    void fastClock() throws Exception {
        set(BattleController.class, "frameMillis", 60 * getInt(BattleController.class, "frameMillis"));
    }

    /** Waits for the match (game state 6) and goes on from its Loading screen with Continue. */
    void loaded() throws Exception {
        loaded(false);
    }

    /** As loaded(), with a tap on Continue instead of fire when tap is set. */
    void loaded(boolean tap) throws Exception {
        expect("the Loading screen", new Condition() {
            public boolean holds() throws Exception {
                return GameCore.gameState == 6 && AppState.subState == 9 && getInt(AppState.class, "effectMode") == 0;
            }
        }, 30000);
        if (tap) {
            tap(120, 95);
        } else {
            key(FIRE);
        }
        expect("in play", new Condition() {
            public boolean holds() {
                return AppState.subState == 22;
            }
        }, 3000);
    }

    /** Goes on to play past the Loading screen and speeds up its clock. */
    void kickOff() throws Exception {
        loaded();
        fastClock();
    }

    private int held, heldSide;

    /** Holds a direction key and a second, sideways one (0 for none), releasing those held before. */
    void hold(int code, int side) {
        held = swapKey(held, code);
        heldSide = swapKey(heldSide, side);
    }

    /** Releases key from (0 for none) and presses key to when they differ; returns to. */
    private int swapKey(int from, int to) {
        if (from != to) {
            if (from != 0) {
                display().keyReleased(from);
            }
            if (to != 0) {
                display().keyPressed(to);
            }
        }
        return to;
    }

    void hold(int code) {
        hold(code, 0);
    }

    private int steps;

    /**
     * One moment of play for the user's side: run with the ball towards the goal it attacks
     * (right on the screen when it attacks y 32015) and the middle of the pitch, pass now and
     * then with a tap of fire, shoot from the shooting zone with a held fire key; without the
     * ball run the same way; fire skips the kick-off's introduction; in set pieces and penalties
     * fire is pressed and let go.
     */
    void playStep() throws Exception {
        int side = BattleController.getCurrentSide();
        boolean up = Board.attackDirection(side) == 0;
        int[] owner = Board.ballOwner;
        int level = BattleController.matchState;
        boolean ours = owner != null && Board.hasBallOwner() && owner[12] == side;
        boolean setPiece = level == 5 || level == 8 || level == 9 || level == 10 || level == 17
                || level == 6 && BattleController.mode != 5;
        int across = ours && Math.abs(owner[0] - 12311) > 1500 ? owner[0] < 12311 ? DOWN : UP : 0;
        hold(up ? RIGHT : LEFT, across);
        if (setPiece || level == 2 && ours && BattleController.isInShootingRange(Board.attackDirection(side))) {
            display().keyPressed(FIRE);
            ticks(16);
            display().keyReleased(FIRE);
        } else if (level == 1 || level == 2 && ours && BattleController.mode != 5 && steps++ % 3 == 2) {
            key(FIRE);
        }
        ticks(3);
    }

    /**
     * Plays on until the condition holds: in play the user's side attacks (playStep); the
     * in-match screens that stop play (half time, set-piece choice, messages) are confirmed on
     * their first item.
     */
    void playUntil(String what, Condition until, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!until.holds()) {
            if (System.currentTimeMillis() > end) {
                hold(0);
                expect(what, until, 0);
            }
            int gs = GameCore.gameState;
            if (gs == 6) {
                playStep();
                continue;
            }
            hold(0);
            if ((gs == 7 || gs == 10) && AppState.mode == 3 && getInt(AppState.class, "effectMode") == 0) {
                ticks(2);
                if (!until.holds()) {
                    if (AppState.subState == 18) {
                        select(3);
                    } else if (cursor() != 0) {
                        select(0);
                    }
                    key(FIRE);
                    ticks(4);
                }
            } else {
                ticks(1);
            }
        }
        hold(0);
    }

    /** Plays to the full-time score screen (mode 3, screen 20). */
    void playToFullTime() throws Exception {
        playUntil("full time", new Condition() {
            public boolean holds() {
                return GameCore.gameState == 7 && AppState.mode == 3 && AppState.subState == 20;
            }
        }, 240000);
        screen(3, 20);
    }
}
