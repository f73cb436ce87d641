/*
 * Plays sounds through MMAPI Players for the Media base class, which holds the current player,
 * sound id, volume and repeat count. decode picks a content type from the first byte of the data
 * and creates a Player. prepare realizes and prefetches that player, startPlayback rewinds and
 * starts it, and onRelease stops, deallocates and closes it. Most failures are swallowed, leaving
 * currentSound unchanged.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Media backend built on MMAPI Players; wavListed records whether the device lists "audio/x-wav".
 */
public final class SoundClip extends Media {
    SoundClip() {
        // Passing null asks for the content types of all protocols.
        final String[] supportedContentTypes = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < supportedContentTypes.length; ++i) {
            if (supportedContentTypes[i].equals("audio/x-wav")) {
                this.wavListed = true;
                return;
            }
        }
    }

    @Override
    public final void setVolume(final int level) {
        super.setVolume(level);
        // The base class stores the level, which reaches the device only when a sound is current
        // and has a player.
        if (this.currentSound == -1) {
            return;
        }
        final Player player;
        if ((player = (Player) this.getPlayer()) == null) {
            return;
        }
        ((VolumeControl) player.getControl("VolumeControl")).setLevel(this.volumeLevel);
    }

    protected final Object decode(final byte[] data) {
        String contentType = null;
        typeSwitch: {
            // An unmatched first byte gives null, and so does a failed createPlayer, because
            // player is still null at that point.
            switch (data[0]) {
                case 77: {
                    contentType = "audio/midi";
                    break;
                }
                case 35: {
                    contentType = "audio/amr";
                    break;
                }
                case 82: {
                    // Uses the wav type the device lists if it is present, and falls back to
                    // "audio/wav" otherwise.
                    if (this.wavListed) {
                        contentType = "audio/x-wav";
                        break typeSwitch;
                    }
                    contentType = "audio/wav";
                    break typeSwitch;
                }
            }
        }
        if (contentType == null) {
            return null;
        }
        Player player = null;
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            player = Manager.createPlayer(byteArrayInputStream, contentType);
            byteArrayInputStream.close();
            return player;
        } catch (Exception e) {
            return player;
        }
    }

    @Override
    public final void prepare(final int soundId) {
        super.prepare(soundId);
        try {
            final Player player;
            (player = (Player) this.getPlayer()).realize();
            try {
                player.prefetch();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    protected final void startPlayback(final int soundId) {
        final Object player;
        if ((player = this.getPlayer()) == null) {
            return;
        }
        // Rewinding first lets a repeated sound start from the beginning.
        try {
            ((Player) player).setLoopCount(this.repeatCount);
            ((Player) player).setMediaTime(0L);
        } catch (Exception e) {
        }
        try {
            ((Player) player).start();
            // currentSound is set only once start succeeds, so a failed start keeps the earlier
            // id.
            this.currentSound = soundId;
        } catch (Exception e) {
        }
    }

    protected final void onRelease(final int soundId) {
        if (this.currentSound == -1) {
            return;
        }
        final Player player;
        if ((player = (Player) this.getPlayer()) == null) {
            return;
        }
        try {
            // The player is stopped, then its resources freed, before it is closed.
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            if (player.getState() == Player.PREFETCHED) {
                player.deallocate();
            }
            player.close();
            this.currentData = null;
        } catch (Exception e) {
            return;
        }
        // Reached only when closing finished without an exception.
        this.currentSound = -1;
    }

    @Override
    public final void vibrate(final int duration) {
        Display.getDisplay(AppLauncher.midlet).vibrate(duration);
    }

    @Override
    protected final boolean isLooping() {
        // True only while a current sound's player is in the STARTED state.
        return this.currentSound != -1 && ((Player) this.getPlayer()).getState() == Player.STARTED;
    }
}
