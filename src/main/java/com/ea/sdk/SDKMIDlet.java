/*
 * Runs the MIDlet lifecycle and one game-loop thread that drives MainCanvas and its game object.
 * On the first call, startApp builds the canvas and starts the loop, and later calls resume the
 * game; pauseApp pauses it, and destroyApp stops it through the shared running flag. Each frame
 * dispatches input, updates the game with a clock that leaves out paused spans, repaints, and
 * sleeps out the rest of timeSlice. The loop also starts a WatchdogThread, which reads framePeriod
 * and isActive.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppLauncher;
import unnamed.MainCanvas;
import unnamed.Media;
import unnamed.Timing;
import unnamed.WatchdogThread;

public class SDKMIDlet extends MIDlet implements Runnable {
    private static long timeSlice;
    /**
     * timeSlice is the per-frame budget in milliseconds, and framePeriod is fifty of those frames;
     * a tempo of 20 would give 50 ms and 2500 ms.
     */
    public static final long framePeriod = (SDKMIDlet.timeSlice = 1000 / Timing.getTempo()) * 50L;
    public static SDKMIDlet instance;
    /**
     * Volatile because it is set and cleared from more than one thread and is read both by the
     * loop and by the watchdog.
     */
    private static volatile boolean running = false;
    private static String cachedString = null;
    private volatile boolean threadDone = false;
    private boolean destroyRequested = false;
    private MainCanvas canvas = null;
    private long startTime = System.currentTimeMillis();
    private long lastTime = 0L;
    private short tickCount = 0;
    long gameTime = 0L;
    private int screenWidth;
    private int screenHeight;
    public boolean paused = false;
    private long pauseStartTime = 0L;
    public long pausedDuration = 0L;
    private boolean started = false;

    public SDKMIDlet() {
        instance = this;
    }

    protected void destroyApp(boolean destroyRequested) {
        if (this.canvas != null && running) {
            running = false;
            this.destroyRequested = true;
            // Spins until run has called game.destroy and set threadDone, so notifyDestroyed comes
            // after the game is torn down. When run calls destroyApp itself after exit, running is
            // already false and this wait is skipped.
            while (!this.threadDone) {
                Thread.yield();
            }
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            this.pauseGame();
        }
    }

    protected void startApp() {
        if (this.canvas == null) {
            AppLauncher.init(this);
            this.canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.setFullScreenMode(true);
            this.screenWidth = this.canvas.getWidth();
            this.screenHeight = this.canvas.getHeight();
            new Thread(this).start();
            return;
        }
        this.resumeGame();
    }

    public final void resumeGame() {
        if (this.paused) {
            // Adding the paused span keeps the time passed to update continuous across pauses.
            this.pausedDuration += System.currentTimeMillis() - this.pauseStartTime;
            MainCanvas.resetInput(0);
            this.canvas.game.resume();
            this.paused = false;
        }
    }

    public final void pauseGame() {
        if (!this.paused) {
            this.pauseStartTime = System.currentTimeMillis();
            if (this.canvas.game != null) {
                this.canvas.game.onPause();
            }
            this.paused = true;
            Media.getInstance().releaseCurrent();
        }
    }

    public void run() {
        if (!this.started) {
            this.started = true;
            this.canvas.initCanvas();
            SDKMIDlet.running = true;
            new Thread(new WatchdogThread()).start();
            this.threadDone = false;
            this.destroyRequested = false;
        }
        while (SDKMIDlet.running) {
            // While paused, the loop only polls every 500 ms and neither updates nor repaints.
            if (this.paused) {
                try {
                    Thread.sleep(500L);
                    continue;
                } catch (Exception e) {
                    continue;
                }
            }
            final long currentTimeMillis = System.currentTimeMillis();
            final long frameEnd = currentTimeMillis + SDKMIDlet.timeSlice;
            if (this.canvas.getWidth() != this.screenWidth || this.canvas.getHeight() != this.screenHeight) {
                this.screenWidth = this.canvas.getWidth();
                this.screenHeight = this.canvas.getHeight();
            }
            this.canvas.dispatchEvents();
            try {
                // Exceptions from update are swallowed so that one failing frame does not end the
                // loop.
                this.canvas.game.update(currentTimeMillis - this.pausedDuration);
            } catch (Exception e) {}
            this.canvas.repaint();
            // serviceRepaints waits for the pending paint to finish, so painting counts against
            // this frame's budget.
            this.canvas.serviceRepaints();
            final long remaining = frameEnd - System.currentTimeMillis();
            try {
                // A frame that ran over still sleeps 1 ms, so the loop always yields.
                Thread.sleep((remaining < 1L) ? 1L : remaining);
            } catch (InterruptedException e) {}
        }
        this.canvas.game.destroy();
        this.threadDone = true;
        // When the loop ended through exit rather than through destroyApp, the MIDlet destroys
        // itself here.
        if (!this.destroyRequested) {
            this.destroyApp(false);
        }
    }

    public static void exit() {
        SDKMIDlet.running = false;
    }

    public static String getProperty(final String s) {
        return SDKMIDlet.instance.getAppProperty(s);
    }

    public static boolean isActive() {
        return SDKMIDlet.running;
    }
}
