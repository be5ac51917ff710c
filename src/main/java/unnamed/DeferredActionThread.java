package unnamed;

/**
 * Runs up to three steps in fixed order: settings, play info, then the pending task, each only
 * when its flag is set.
 */
final class DeferredActionThread extends Thread {
    private final AppState taskFlags;

    DeferredActionThread(AppState flags) {
        this.taskFlags = flags;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        if (AppState.checkReloadFlag(this.taskFlags)) {
            LyricSettings.apply(true);
        }
        if (AppState.checkSaveFlag(this.taskFlags)) {
            AudioPlayer.getInstance().savePlayInfo();
        }
        if (AppState.checkCleanupFlag(this.taskFlags)) {
            AppState.getPendingTask(this.taskFlags).execute();
        }
    }
}
