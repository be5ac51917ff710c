package unnamed;

/**
 * Runs up to three steps in fixed order: settings, play info, then the pending task, each only
 * when its flag is set.
 */
final class DeferredActionThread extends Thread {
    private final TaskFlags taskFlags;

    DeferredActionThread(TaskFlags flags) {
        this.taskFlags = flags;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        if (TaskFlags.checkReloadFlag(this.taskFlags)) {
            LyricSettings.apply(true);
        }
        if (TaskFlags.checkSaveFlag(this.taskFlags)) {
            AudioPlayer.getInstance().savePlayInfo();
        }
        if (TaskFlags.checkCleanupFlag(this.taskFlags)) {
            TaskFlags.getPendingTask(this.taskFlags).execute();
        }
    }
}
