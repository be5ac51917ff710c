/*
 * Runs up to three deferred jobs on its own thread, in this order: reapplying lyric settings,
 * saving the player's play info, then saving the playing list if it changed, each gated by an
 * AppState check.
 */
package unnamed;

final class DeferredActionThread extends Thread {
    private final AppState store;

    DeferredActionThread(AppState store) {
        this.store = store;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        if (AppState.checkReloadFlag(this.store)) {
            LyricSettings.apply(true);
        }
        if (AppState.hasPlayInfo(this.store)) {
            AudioPlayer.getInstance().savePlayInfo();
        }
        if (AppState.hasPlayingList(this.store)) {
            AppState.getPlayingList(this.store).saveIfChanged();
        }
    }
}
