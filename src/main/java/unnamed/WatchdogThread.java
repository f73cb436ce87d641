/*
 * Runs at maximum priority while the game loop is active and checks every 500 ms. A gap since the
 * last check longer than SDKMIDlet.framePeriod is added to totalLag and triggers hideNotify, a 200
 * ms sleep and then showNotify on MainCanvas.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class WatchdogThread extends Thread {
    private long lastCheck = System.currentTimeMillis();
    private static long totalLag = 0L;

    @Override
    public final void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        while (SDKMIDlet.isActive()) {
            if (System.currentTimeMillis() - this.lastCheck > SDKMIDlet.framePeriod) {
                totalLag += System.currentTimeMillis() - this.lastCheck;
                MainCanvas.getInstance().hideNotify();
                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                }
                MainCanvas.getInstance().showNotify();
            }
            this.lastCheck = System.currentTimeMillis();
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
    }
}
