package unnamed;

/**
 * A worker thread that takes requests from the LruCache queue until the cache stops running. It
 * waits on the shared queue lock, then takes the head request and records its task id. It marks
 * the request as started, adds it to the active list and wakes threads waiting on the watchdog
 * lock. Finally it runs the request through LruCache.runRequest.
 */
final class QueueWorker extends Thread {
    volatile boolean stopRequested = false;
    private boolean busy = false;
    /**
     * Holds the task id of the request being run, or -1 while the worker is idle.
     */
    int currentTaskId = -1;

    private final LruCache cache;

    QueueWorker(LruCache cache) {
        this.cache = cache;
    }

    public final void run() {
        while (LruCache.isRunning(this.cache)) {
            HttpRequest request;
            synchronized (LruCache.getQueueLock()) {
                // The queue size is checked again after every wake-up. A wake-up after the cache
                // has stopped running ends the thread.
                while (LruCache.getQueue(this.cache).size() == 0) {
                    try {
                        LruCache.getQueueLock().wait();
                    } catch (InterruptedException e) {}

                    if (!LruCache.isRunning(this.cache)) {
                        return;
                    }
                }

                this.busy = true;
                // A head request with status 5 triggers dropCancelled before it is taken off the
                // queue.
                if ((request = (HttpRequest) LruCache.getQueue(this.cache).firstElement()).getStatus() == 5) {
                    LruCache.dropCancelled(this.cache);
                }

                LruCache.getQueue(this.cache).removeElement(request);
                this.currentTaskId = request.getTaskId();
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {}

            // The flag is reset before each request so that a value set during the previous
            // request does not apply to this one.
            stopRequested = false;
            request.setFinished(false);
            request.setTimestamp(System.currentTimeMillis());
            LruCache.getActiveRequests(this.cache).addElement(request);
            synchronized (LruCache.getWatchdogLock()) {
                try {
                    LruCache.getWatchdogLock().notifyAll();
                } catch (Exception e) {}
            }

            LruCache.runRequest(this.cache, request, this, false);
            this.busy = false;
            this.currentTaskId = -1;
        }

    }

    static boolean isBusy(QueueWorker worker) {
        return worker.busy;
    }
}
