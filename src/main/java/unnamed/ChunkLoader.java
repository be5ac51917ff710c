/*
 * Loads one chunk of a LyricPage's list on its own thread, which starts as soon as the loader is
 * constructed. run does nothing if the owner's pending request id no longer matches this loader's
 * id. If the owner already holds data for the chunk of its current page, run only reports the page
 * as loaded. If the owner is paged, chunk 1 can come from a stored list. Otherwise run asks the
 * owner's source to build a request for the chunk's item range and posts it through the owner.
 */
package unnamed;

final class ChunkLoader extends Thread {
    private final int requestId;
    private final int pageNumber;
    private final int chunkNumber;
    private final LyricPage owner;
    private final boolean useCache;

    /**
     * The byte parameter only gives this constructor a different signature from the package-level
     * one. Every field is assigned before start(), so run sees all of them.
     */
    private ChunkLoader(LyricPage owner, int requestId, int pageNumber, boolean useCache, byte ignored) {
        this.owner = owner;
        this.requestId = requestId;
        this.pageNumber = pageNumber;
        this.chunkNumber = LyricPage.pageStartOf(this.owner, this.pageNumber);
        this.useCache = useCache;
        this.start();
    }

    public final void run() {
        try {
            if (LyricPage.pendingRequestOf(this.owner) != this.requestId) {
                return;
            }

            if (LyricPage.responseDataOf(this.owner) != null && this.chunkNumber == LyricPage.pageStartOf(this.owner, LyricPage.pageIndexOf(this.owner))) {
                LyricPage.handlePageLoaded(this.owner, this.requestId);
                return;
            }

            boolean needsFetch = true;
            byte[] cached;
            CachedRecord record;
            // the first chunk may be served from the locally stored list
            if (this.owner.paged && this.chunkNumber == 1 && this.useCache && (record = MainPageController.getInstance().findNetList(this.owner.title, this.owner.pageSize)) != null && (cached = record.content.getBytes()) != null && cached.length > 0) {
                LyricPage.storeResponse(this.owner, cached);
                LyricPage.handlePageLoaded(this.owner, this.requestId);
                // Stored content is shown at once. A network fetch still follows unless the
                // record's savedAt equals Preferences.now().
                if (Preferences.now().equals(record.savedAt)) {
                    needsFetch = false;
                } else {
                    needsFetch = true;
                }
            }

            if (needsFetch) {
                // Both bounds are inclusive and cover pageStepOf chunks of pageLengthOf items
                // each. For example, chunk 3 with a length of 10 and a step of 2 gives the range
                // 20 to 39.
                int start = (this.chunkNumber - 1) * LyricPage.pageLengthOf(this.owner);
                int end = (this.chunkNumber - 1 + LyricPage.pageStepOf(this.owner)) * LyricPage.pageLengthOf(this.owner) - 1;
                String request;
                if ((request = this.owner.source.buildReport(start, end, this.owner, this.owner.tag)) != null) {
                    // The request id is recorded before the request is posted.
                    LyricPage.storeRequestCode(this.owner, this.requestId);
                    LyricPage.sendRequest(this.owner, request);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ChunkLoader(LyricPage owner, int requestId, int pageNumber, boolean useCache) {
        this(owner, requestId, pageNumber, useCache, (byte) 0);
    }
}
