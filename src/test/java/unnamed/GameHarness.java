package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

/**
 * Starts the real MIDlet inside MicroEmulator without a window (the wiring of
 * org.microemu.app.Headless), sends keys and pointer events as the phone would and keeps the last
 * painted frame. The emulator's state is static: one harness per JVM (Surefire forks per class).
 */
final class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
    private final Object frameLock = new Object();
    private BufferedImage lastFrame;
    private long frames;
    private final Common common;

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

    /** Starts com.ea.sdk.SDKMIDlet on the 240x400 device with the game's JAD; extra arguments first. */
    void start(String... extra) {
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        params.addAll(Arrays.asList(extra));
        params.addAll(Arrays.asList("--device", "device240x400/device.xml", "--appclassloader", "system",
                "--propertiesjad", new File("src/main/jad/game.jad").getAbsolutePath(), "com.ea.sdk.SDKMIDlet"));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
    }

    DisplayAccess display() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    /** Press and release, then wait two frames of the game loop so that it has seen both. */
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
        ticks(2);
    }

    /** Waits for n painted frames (the loop paints once a frame). */
    void ticks(int n) throws InterruptedException {
        long target = frameCount() + n;
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + 5000L + 100L * n;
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
        boolean holds();
    }

    /** Polls the condition once a frame; false when it did not hold within ms. */
    boolean waitFor(Condition c, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            ticks(1);
        }
        return c.holds();
    }

    void save(String name) throws Exception {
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

    /** Waits for the flush of everything queued on the lcdui event thread so far. */
    void flush() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        latch.await(5, TimeUnit.SECONDS);
    }
}
