package unnamed;

/**
 * Worker thread that runs one download transfer (an AlbumItem) through the shared request engine,
 * outside the engine's queue.
 */
final class Session extends Thread {
    private final LruCache cache;
    private AlbumItem item;

    Session(LruCache cache) {
        this.cache = cache;
    }

    final void attach(AlbumItem item) {
        this.item = item;
    }

    final void open() {
        start();
    }

    public final void run() {
        LruCache.runRequest(this.cache, this.item, null, false);
    }

    final IntListKey getKey() {
        return this.item.getKey();
    }

    final void close() {
        this.item.abort();
    }
}
