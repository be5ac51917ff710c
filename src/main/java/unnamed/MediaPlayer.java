/*
 * Picks a Media implementation by stream type and forwards playback controls to it. start must run
 * first: it may show a toast and the play-mode menu based on AudioPlayer settings, creates a
 * MusicStreamPlayer for types 1 and 3 or a FileTask for type 2, then starts and prepares it. While
 * no player exists, the queries return -1, 0 or state 100 and setVolume does nothing. The other
 * controls call the player directly.
 */
package unnamed;

final class MediaPlayer {
    private String url;
    private Media player;
    private int type;
    private String fileName;

    private final Listener2 listener;


    MediaPlayer(String url, String fileName, long duration, int streamType, Listener2 listener) {
        this.url = url;
        this.fileName = fileName;
        this.type = streamType;
        this.listener = listener;
    }

    final boolean start() {
        try {
            // Shows the toast only when album covers, lyrics and save while listening are all on,
            // then offers the play-mode menu.
            if (AudioPlayer.getInstance().isAlbumCoversEnabled() && AudioPlayer.getInstance().isLyricsEnabled() && AudioPlayer.getInstance().isSaveWhileListening()) {
                MenuController.getInstance();
                MenuController.showToastDuration(Strings.get("t166"), 2, 3000);

                // A pending data notice opens the menu with false; otherwise, only for type 1, a
                // pending save notice opens it with true.
                if (AudioPlayer.getInstance().isDataNoticePending()) {
                    MenuController.getInstance().showPlayModeMenu(false);
                } else if (this.type == 1 && AudioPlayer.getInstance().isSaveNoticePending()) {
                    MenuController.getInstance().showPlayModeMenu(true);
                }
            }

            switch (this.type) {
                case 1:
                    this.player = new MusicStreamPlayer(this.url, this.fileName, this.listener);
                    break;

                case 2:
                    this.player = new FileTask(this.url, this.listener);
                    break;

                case 3:
                    this.player = new MusicStreamPlayer(this.url, this.fileName, this.listener);
                    break;
            }
        } catch (Exception e) {
            // Any exception from the notice or from building the player returns false before
            // playback starts.
            return false;
        }

        // The player is started before prepare, and prepare's result becomes start's result.
        this.player.start();

        return this.player.prepare();
    }


    final void release() {
        this.player.release();
    }


    final void pausePlayback() {
        this.player.pausePlayback();
    }


    final void resumePlayback() {
        this.player.resumePlayback();
    }


    final void skipForward(long time) {
        this.player.skipForward(time);
    }


    final void skipBack(long time) {
        this.player.skipBack(time);
    }


    /**
     * The stepping methods map to fastForward, rewind and endStepping on the player.
     */
    public final void stepForward(long time) {
        this.player.fastForward(time);
    }


    public final void stepBack(long time) {
        this.player.rewind(time);
    }


    public final void endStepping() {
        this.player.endStepping();
    }


    final long getPosition() {
        // Position and duration return -1 while no player exists.
        return this.player == null ? -1L : this.player.getMediaTime();
    }


    final long getDuration() {
        return this.player == null ? -1L : this.player.getDuration();
    }


    final int getState() {
        // This is the player state; 100 (stopped) while no player exists.
        return this.player == null ? 100 : this.player.state;
    }


    final void setVolume(int volume) {
        if (this.player != null) {
            this.player.setVolume(volume);
        }

    }


    final long getBytesAvailable() {
        // Byte counts return 0 while no player exists.
        return this.player == null ? 0L : this.player.getBytesAvailable();
    }


    final long getContentLength() {
        return this.player == null ? 0L : this.player.getContentLength();
    }
}
