/*
 * Plays a local file through MMAPI in two phases. prepare() opens the file to confirm it exists
 * and record its size, then sets state 104 or 100 and wakes run(), which has been waiting on this
 * object. run() creates, realizes and prefetches the player, and starts it unless a pause or
 * release came in meanwhile. Pause, resume and skips act on the player directly. Fast-forward and
 * rewind instead stop it and move a kept time (state 106), which endStepping() applies before
 * resuming.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a song that is already a local file (a finished download or a scanned song) with MMAPI.
 * prepare() checks that the file is there; the thread started by start() then realizes and
 * starts the player. States and events are Media's.
 */
final class FileTask extends Media {
    private final String url;
    private long fileSize;
    /**
     * The play time kept while the step keys are held (state 106).
     */
    private long stepTime;

    FileTask(String url, Listener2 listener) {
        this.url = FileConnection.toUrl(url);
        this.listener = listener;
    }

    final boolean prepare() {
        boolean found = false;
        FileConnection file = FileSystem.getFileConnection();
        try {
            file.open(this.url, Connector.READ);
            if (file.exists()) {
                // Kept for getBytesAvailable and getContentLength.
                this.fileSize = file.getFileSize();
                found = true;
            }
        } catch (Exception e) {
            Log.error(new StringBuffer("FileTask:prepare:").append(e.toString()).toString());
        } finally {
            try {
                file.close();
            } catch (IOException e) {
            }
        }
        // Set under the lock and followed by notifyAll, so a run() waiting while the state is -1
        // wakes: 104 lets it build the player, 100 makes it return without one.
        synchronized (this) {
            this.state = found ? 104 : 100;
            this.notifyAll();
        }
        if (found) {
            this.sendEvent(9, null);
        }
        return found;
    }

    /**
     * Waits for prepare(), then opens the player. A pause that came in meanwhile leaves the player
     * ready but not started; a release closes it.
     */
    public final void run() {
        synchronized (this) {
            // The loop rechecks after each wake-up; an interrupt ends the thread with no player.
            while (this.state == -1) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (this.state != 104) {
                return;
            }
        }
        try {
            Player created = Manager.createPlayer(this.url);
            created.addPlayerListener(this);
            // Realize and prefetch run outside the lock because they can block; a release or pause
            // in that time is seen in the check below.
            created.realize();
            created.prefetch();
            synchronized (this) {
                // State 100 means release() ran while the player was being built; release saw no
                // player, so this thread closes it.
                if (this.state == 100) {
                    created.close();
                    return;
                }
                // Stored before the state check so a later resume or release reaches it; a pause
                // (103) returns here and leaves it prefetched but not started.
                this.player = created;
                if (this.state != 104) {
                    return;
                }
            }
            // Comes after the player is stored because setVolume reads this.player.
            this.setVolume(AudioPlayer.getInstance().getVolume());
            this.player.start();
            this.state = 102;
            this.sendEvent(0, null);
        } catch (Exception e) {
            Log.error(new StringBuffer("FileTask:run:").append(e.toString()).toString());
            // Skips a second release when one already ran, so event 3 is not sent again.
            if (this.state != 100) {
                this.release();
            }
        }
    }

    final void release() {
        Player old;
        synchronized (this) {
            this.state = 100;
            old = this.player;
            // Cleared under the lock so run() and playerUpdate drop the old player; stopping and
            // closing happen outside the lock.
            this.player = null;
            this.notifyAll();
        }
        this.sendEvent(3, null);
        if (old != null) {
            try {
                // A failing stop is ignored so close still runs.
                old.stop();
            } catch (Exception e) {
            }
            old.close();
        }
    }

    final void pausePlayback() {
        // Set even before a player exists, so run() sees 103 and leaves the player unstarted.
        this.state = 103;
        this.sendEvent(1, null);
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
        }
    }

    final void resumePlayback() {
        // Only a paused or stepping player is restarted; a failing start releases it.
        if ((this.state == 103 || this.state == 106) && this.player != null) {
            try {
                this.setVolume(AudioPlayer.getInstance().getVolume());
                this.player.start();
                this.state = 102;
                this.sendEvent(2, null);
            } catch (Exception e) {
                Log.error(new StringBuffer("FileTask:resume:").append(e.toString()).toString());
                this.release();
            }
        }
    }

    /**
     * Moves the play time to the given µs, kept within 0 and the duration.
     */
    private void jumpTo(long time) {
        long duration = this.getDuration();
        // An unknown duration (-1) leaves only the lower bound; with duration 200,000,000 µs, a
        // target of 210,000,000 becomes 200,000,000.
        if (duration > 0L && time > duration) {
            time = duration;
        }
        if (time < 0L) {
            time = 0L;
        }
        try {
            this.player.setMediaTime(time);
        } catch (Exception e) {
        }
    }

    final void skipForward(long time) {
        // Ignored in state 106, where the kept step time stands in for the player's time.
        if (this.player != null && (this.state == 102 || this.state == 103)) {
            this.jumpTo(this.player.getMediaTime() + time);
        }
    }

    final void skipBack(long time) {
        if (this.player != null && (this.state == 102 || this.state == 103)) {
            this.jumpTo(this.player.getMediaTime() - time);
        }
    }

    /**
     * The first step pauses the player (state 106); only the kept time moves until endStepping().
     */
    private boolean holdForStep() {
        if (this.player == null) {
            return false;
        }
        // Only the first step from playing records the time and stops; later calls in 106 just
        // return true, and a paused player (103) refuses stepping.
        if (this.state == 102) {
            this.stepTime = this.player.getMediaTime();
            try {
                this.player.stop();
            } catch (Exception e) {
            }
            this.state = 106;
        }
        return this.state == 106;
    }

    final void fastForward(long time) {
        if (this.holdForStep()) {
            long duration = this.getDuration();
            // For example, a kept time of 5,000,000 plus 2,000,000 with a duration of 6,000,000 is
            // clamped to 6,000,000.
            this.stepTime += time;
            if (duration > 0L && this.stepTime > duration) {
                this.stepTime = duration;
            }
        }
    }

    final void rewind(long time) {
        if (this.holdForStep()) {
            this.stepTime -= time;
            if (this.stepTime < 0L) {
                this.stepTime = 0L;
            }
        }
    }

    final void endStepping() {
        if (this.state == 106 && this.player != null) {
            // resumePlayback accepts state 106, so the player restarts at the applied time.
            this.jumpTo(this.stepTime);
            this.resumePlayback();
        }
    }

    final long getMediaTime() {
        if (this.state == 106) {
            // While stepping, the kept time is reported, so progress follows the keys although the
            // player is stopped.
            return this.stepTime;
        }
        Player current = this.player;
        return current == null ? -1L : current.getMediaTime();
    }

    final long getDuration() {
        Player current = this.player;
        try {
            return current == null ? -1L : current.getDuration();
        } catch (Exception e) {
            return -1L;
        }
    }

    final void setVolume(int level) {
        Player current = this.player;
        // The control is looked up only on a realized, unclosed player.
        if (current != null && current.getState() != Player.UNREALIZED && current.getState() != Player.CLOSED) {
            this.volumeControl = (VolumeControl) current.getControl("VolumeControl");
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(level);
            }
        }
    }

    /**
     * The whole file is local, so the held bytes and the total are both its size.
     */
    final long getBytesAvailable() {
        return this.fileSize;
    }

    final long getContentLength() {
        return this.fileSize;
    }

    public final void playerUpdate(Player source, String event, Object data) {
        // Events from a player that was replaced or released are ignored.
        if (source != this.player) {
            return;
        }
        if (javax.microedition.media.PlayerListener.END_OF_MEDIA.equals(event)) {
            // release() sends event 3 before the end event 4.
            this.release();
            this.sendEvent(4, null);
        } else if (javax.microedition.media.PlayerListener.DEVICE_UNAVAILABLE.equals(event)) {
            this.pausePlayback();
        } else if (javax.microedition.media.PlayerListener.DEVICE_AVAILABLE.equals(event)) {
            // resumePlayback acts only in state 103 or 106, so this restarts playback paused by
            // the device loss above.
            this.resumePlayback();
        } else if (javax.microedition.media.PlayerListener.ERROR.equals(event)) {
            Log.error(new StringBuffer("FileTask:").append(String.valueOf(data)).toString());
            this.release();
        }
    }
}
