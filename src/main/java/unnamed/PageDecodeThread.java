package unnamed;

/**
 * Stores the first block of a page reply in the net-list cache, so the page can be shown at once
 * (or offline) next time. Runs on its own thread because it writes the record store.
 */
final class PageDecodeThread extends Thread {
    private final LyricPage page;
    private final byte[] data;

    PageDecodeThread(LyricPage page, byte[] data) {
        this.page = page;
        this.data = data;
    }

    /**
     * Key and type are what ChunkLoader and ScreenManager look up; lists kept among the recent
     * pages (paged) are pinned against eviction.
     */
    public final void run() {
        MainPageController.getInstance().saveNetList(this.page.title, this.page.pageSize, this.data, this.page.paged);
    }
}
