package unnamed;

/**
 * Saves the play settings ("playinfo") on its own thread after a play-mode change.
 */
final class DbFlushThread extends Thread {
    DbFlushThread(MenuController owner) {
    }

    public final void run() {
        AudioPlayer.getInstance().savePlayInfo();
    }
}
