package unnamed;

/**
 * Worker thread with two modes: mode 1 runs a download task, mode 2 writes
 * the manager's finish queue while holding the manager's lock.
 */
final class WorkerThread extends Thread {

    /** The download task to execute on this thread (mode 1). */
    private DownloadTask task;
    /**
     * Operating mode:
     *  1 = run a DownloadTask
     *  2 = write the finish queue
     */
    private int mode;
    /** Parent manager. */
    private final DownloadManager owner;

    /**
     * @param manager The parent DownloadManager
     * @param mode    1 = download, 2 = write the finish queue
     */
    WorkerThread(DownloadManager manager, int mode) {
        owner = manager;
        this.mode = mode;
    }

    /**
     * Assigns the DownloadTask to run (only used in mode 1).
     */
    final void setTask(DownloadTask task) {
        this.task = task;
    }

    public final void run() {
        switch (mode) {
            // With no task set, the thread just exits.
            case 1: // execute the download task
                if (task != null) {
                    // The listener is the instance from peekInstance(), not owner.
                    task.setListener(DownloadManager.peekInstance());
                    task.start();
                }
                return;
            case 2: // write the finish queue
                // The finish queue is written while holding the manager's lock, so it cannot
                // interleave with other code synchronized on that lock.
                synchronized (DownloadManager.getLock(owner)) {
                    DownloadManager.writeFinishQueueOf(owner);
                }
                return;
        }
    }
}
