package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Base of the track players. Each runs its own loop on a thread started by start(), keeps its
 * state code (-1 new, 100 released, 101 buffering, 102 playing, 103 paused, 104 connecting, 105
 * retrying, 106 held for stepping) and reports events to its listener.
 */
abstract class Media implements Runnable, javax.microedition.media.PlayerListener {
    Player player;
    int state = -1;
    VolumeControl volumeControl;
    Listener2 listener;

    Media() {
    }

    /**
     * Starts the thread that runs run(); it must come before prepare().
     */
    void start() {
        new Thread(this).start();
    }

    final void sendEvent(int code, String text) {
        if (this.listener != null) {
            this.listener.onEvent(code, text);
        }
    }

    /**
     * Paces the loop in run(); an interrupt only ends the wait early.
     */
    final void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    abstract boolean prepare();

    abstract void release();

    abstract void pausePlayback();

    abstract void resumePlayback();

    /**
     * Jumps forward by the given microseconds.
     */
    abstract void skipForward(long time);

    /**
     * Jumps back by the given microseconds.
     */
    abstract void skipBack(long time);

    /**
     * One step forward while the key is held; endStepping() ends the stepping.
     */
    abstract void fastForward(long time);

    /**
     * One step back while the key is held; endStepping() ends the stepping.
     */
    abstract void rewind(long time);

    abstract void endStepping();

    /**
     * Play time in microseconds.
     */
    abstract long getMediaTime();

    abstract long getDuration();

    abstract void setVolume(int level);

    abstract long getBytesAvailable();

    abstract long getContentLength();
}
