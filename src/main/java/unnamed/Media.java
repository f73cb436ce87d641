package unnamed;

import java.util.Vector;

public class Media {
    private static int baseVolume;
    private static final Media INSTANCE;
    protected int volumeLevel;
    protected boolean wavListed = false;
    protected int currentSound = -1;
    protected int repeatCount = 1;
    private int mode = 0;
    private boolean enabled = true;
    private SoundLoader loader;
    protected Object currentData;
    private Vector cacheData;
    private Vector cacheIndexes;

    static {
        // baseVolume is assigned before INSTANCE is built, so the constructor reads 100 and not
        // 0.
        Media.baseVolume = 100;
        INSTANCE = new SoundClip();
    }

    public static final Media getInstance() {
        return Media.INSTANCE;
    }

    /**
     * Mode 1: play leaves a sound that is still playing alone; mode 0: play replaces it.
     */
    public final void setPlayMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Loop count of the sounds played next, as Player.setLoopCount: -1 loops for ever.
     */
    public final void setRepeatCount(final int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setVolume(final int n) {
        // volumeLevel is a percentage of baseVolume, for example 50 gives 50.
        this.volumeLevel = Media.baseVolume * n / 100;
    }

    public void prepare(final int n) {
        if (this.currentSound == n) {
            return;
        }
        // Raw sound data is loaded once per index and kept in the cache.
        byte[] data;
        // cacheData and cacheIndexes are parallel: the data for an index sits at the same position
        // in both. Entries are only ever added.
        if (this.cacheIndexes.contains(new Integer(n))) {
            data = (byte[]) this.cacheData.elementAt(this.cacheIndexes.indexOf(new Integer(n)));
        }
        else {
            data = this.loader.loadSound(n);
            this.cacheData.addElement(data);
            this.cacheIndexes.addElement(new Integer(n));
        }
        this.currentData = this.decode(data);
        this.currentSound = this.currentData == null ? -1 : n;
    }

    public final void play(final int n) {
        // Nothing changes while disabled. In mode 1 a looping clip is not interrupted.
        if (this.enabled && (!this.isLooping() || this.mode != 1)) {
            this.onRelease(this.currentSound);
            this.prepare(n);
            this.startPlayback(n);
        }
    }

    public final void releaseCurrent() {
        if (this.currentSound == -1) {
            return;
        }
        this.onRelease(this.currentSound);
    }

    /**
     * Vibrates for duration milliseconds.
     */
    public void vibrate(final int duration) {
    }

    public final void setEnabled(final boolean enabled) {
        // The assignment happens inside the test: enabling just returns, while disabling releases
        // the current clip.
        if (this.enabled = enabled) {
            return;
        }
        this.releaseCurrent();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setSoundLoader(final SoundLoader loader) {
        this.loader = loader;
    }

    protected Media() {
        this.volumeLevel = Media.baseVolume;
        this.loader = null;
        this.cacheData = new Vector();
        this.cacheIndexes = new Vector();
    }

    protected Object decode(final byte[] array) {
        return null;
    }

    protected boolean isLooping() {
        return false;
    }

    protected void startPlayback(final int n) {
    }

    protected final Object getPlayer() {
        return this.currentData;
    }

    protected void onRelease(final int n) {
    }
}
