/*
 * Holds the state of one paged list view fed by a ScreenItemSource. When paged is set,
 * getCurrentPage reads the list from the source's record; requestPage fetches a page instead,
 * recording a request id and target page and creating a ChunkLoader. The HTTP callbacks act only
 * while pendingRequest equals the stored requestCode; they keep the reply in responseData and call
 * onPageLoaded. onPageLoaded reads the total and directory name from the reply's meta, cuts this
 * page's items out of a block of pageStep pages, and publishes the Group only if the request is
 * still pending.
 */
package unnamed;

import com.tencent.mqqmusic.ResourceKeys;
import java.util.Vector;

public final class LyricPage implements SongListener {
    public final int sourceType;
    public final ScreenItemSource source;
    public final String songKey;
    public final String title;
    public final Object tag;
    private final String prefix;
    private String dirName;
    private String customName;
    private Group currentPage;
    /**
     * -999 for startOffset and -1 for endOffset mean not yet set; the getters report 0 for them,
     * and getCurrentPage fills both from the first record it reads.
     */
    private int startOffset;
    private int endOffset;
    public final boolean paged;
    private final int pageLength;
    private final int pageStep;
    public final boolean locked;
    public final boolean keepsPage;
    private int pageCount;
    private int pageIndex;
    /**
     * requestedPage is -1 when no page is in flight, and pendingRequest is -1 when nothing is
     * pending.
     */
    private int requestedPage;
    public final boolean cachesFirstBlock;
    private byte[] responseData;
    private int pendingRequest;
    public final int pageSize;
    private Vector pageTags;
    /**
     * Starts at -2 so it never matches an idle pendingRequest of -1, and callbacks that come
     * before a code is stored are ignored.
     */
    private int requestCode;

    /**
     * A null prefix or title becomes an empty string; the paging sizes and flags are copied once
     * from the source chosen for sourceType.
     */
    public LyricPage(int sourceType, String songKey, String title, int pageSize, Object tag, String prefix) {
        this.dirName = "";
        this.startOffset = -999;
        this.endOffset = -1;
        this.pageCount = 0;
        this.pageIndex = 1;
        this.requestedPage = -1;
        this.pendingRequest = -1;
        this.requestCode = -2;
        this.sourceType = sourceType;
        this.prefix = prefix == null ? "" : prefix;
        this.songKey = songKey;
        this.title = title == null ? "" : title;
        this.tag = tag;
        this.pageSize = pageSize;
        MainPageController.getInstance();
        this.source = MainPageController.getSourceForType(this.sourceType);
        MainPageController.getInstance();
        this.paged = MainPageController.isRecentType(this.sourceType);
        MainPageController.getInstance();
        this.locked = false;
        this.pageStep = this.source.getPageStep();
        this.pageLength = this.source.getPageLength();
        this.keepsPage = this.source.keepsPage();
        this.cachesFirstBlock = this.source.cachesFirstBlock();
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final int getStartOffset() {
        return this.startOffset == -999 ? 0 : this.startOffset;
    }

    public final int getEndOffset() {
        return this.endOffset == -1 ? 0 : this.endOffset;
    }

    public final void resetOffsets() {
        this.startOffset = 0;
        this.endOffset = 0;
    }

    public final void reset() {
        resetOffsets();
        this.currentPage = null;
        this.responseData = null;
    }

    public final void setPageData(Group screenPage, boolean isForceRefresh) {
        // Saves the scroll offset and selection of the visible page so the getters return them
        // after the page is rebuilt.
        if (screenPage != null) {
            this.startOffset = screenPage.getScrollOffset();
            this.endOffset = screenPage.getSelectedIndex();
        }
        // Unless keepsPage or forced, the cached page and response are dropped, so the next
        // getCurrentPage rereads the source.
        if (!this.keepsPage && !isForceRefresh) {
            this.currentPage = null;
            this.responseData = null;
        }
    }

    /**
     * Reads the record lazily, and only for paged lists; for others it returns whatever
     * onPageLoaded last published, or null.
     */
    public final Group getCurrentPage() {
        if (this.paged && this.currentPage == null) {
            this.currentPage = this.source.getRecord();
            if (this.endOffset == -1 && this.startOffset == -999) {
                this.startOffset = this.currentPage.getScrollOffset();
                this.endOffset = this.currentPage.getSelectedIndex();
            }
        }
        return this.currentPage;
    }

    /**
     * The id becomes pendingRequest, so loads and replies for any earlier id are ignored from now
     * on.
     */
    public final void requestPage(int requestId, int page, boolean useCache) {
        this.pendingRequest = requestId;
        this.requestedPage = page;
        new ChunkLoader(this, requestId, page, useCache);
    }

    public final void cancelRequest() {
        this.pendingRequest = -1;
    }

    /**
     * For example, page 2 of 3 gives "2/3" followed by a one-character page suffix; a single page
     * or no pages give an empty label.
     */
    public final String getPageLabel() {
        return this.pageCount > 1 ? new StringBuffer().append(this.pageIndex).append("/").append(this.pageCount).append("页").toString() : "";
    }

    public final void setCustomName(String name) {
        this.customName = name;
    }

    /**
     * Turns the stored reply into the visible page. Meta parse failures are swallowed: a missing
     * sum gives 0 tracks and a pageCount of 0, and a missing dir keeps the earlier name, or an
     * empty one.
     */
    private void onPageLoaded(int requestId) {
        if (this.pendingRequest != requestId) {
            return;
        }
        if (this.pageTags == null) {
            this.pageTags = new Vector();
            this.pageTags.addElement("root.body.item");
            this.pageTags.addElement("root.meta.sin");
            this.pageTags.addElement("root.meta.ein");
            this.pageTags.addElement("root.meta.sum");
            this.pageTags.addElement("root.meta.dir");
        }
        Vector[] namedProperties = XmlReader.getInstance().parse(this.responseData, this.pageTags);
        int numberOfTracks = 0;
        try {
            numberOfTracks = Integer.parseInt((String) namedProperties[3].elementAt(0));
        } catch (Exception exception) {
        }
        try {
            this.dirName = (String) namedProperties[4].elementAt(0);
        } catch (Exception exception1) {
        }
        if (this.dirName == null) {
            this.dirName = "";
        }
        // Ceiling division: 45 tracks at pageLength 20 give 2 + 1 = 3 pages, and 40 tracks give
        // exactly 2.
        this.pageCount = (numberOfTracks / this.pageLength) + (numberOfTracks % this.pageLength == 0 ? 0 : 1);
        // The reply covers a block of pageStep pages. With pageStep 5 and pageLength 20, page 7 is
        // in the block starting at 6, so pageInBlock is 1 and the range 20 to 40 is passed on.
        int pageInBlock = this.requestedPage - computePageStart(this.requestedPage);
        Vector xmlData = namedProperties == null || namedProperties.length == 0 ? null : namedProperties[0];
        int rangeStart = pageInBlock * this.pageLength;
        int rangeEnd = rangeStart + this.pageLength;
        MainPageController playlistControl = MainPageController.getInstance();
        String cacheKey;
        // The cache key is "L" for source type 30, else the custom name, else the directory name
        // alone when prefix is empty, otherwise prefix and directory joined by an underscore; "p"
        // with "abc" gives "p_abc".
        if (this.sourceType == 30) {
            cacheKey = "L";
        } else if (this.customName != null) {
            cacheKey = this.customName;
        } else if (this.prefix.length() == 0) {
            cacheKey = this.dirName;
        } else {
            cacheKey = new StringBuffer().append(this.prefix).append("_").append(this.dirName).toString();
        }
        Group screenPage = playlistControl.createListRange(rangeStart, rangeEnd, xmlData, cacheKey);

        // Checked again because pendingRequest may change while the range is built; a stale result
        // is dropped without touching currentPage or pageIndex.
        if (this.pendingRequest != requestId) {
            return;
        }
        this.currentPage = screenPage;
        this.pageIndex = this.requestedPage;
        this.requestedPage = -1;
        MainPageController.getInstance().refreshList();
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    @Override // unnamed.SongListener
    public final void onRequestDone(HttpRequest request, HttpRequest reply) {
        if (this.pendingRequest != this.requestCode) {
            return;
        }
        byte[] responseBytes = reply.getResponseBytes();
        if (responseBytes == null || responseBytes.length == 0) {
            this.requestedPage = -1;
            MainPageController playlistControl = MainPageController.getInstance();
            Strings.get("t098");
            playlistControl.showNetworkErrorDialog();
            return;
        }
        int requestId = this.requestCode;
        this.responseData = responseBytes;
        // Replies for the block starting at page 1 are also given to a PageDecodeThread when
        // cachesFirstBlock is set.
        if (this.cachesFirstBlock && computePageStart(this.requestedPage) == 1) {
            new PageDecodeThread(this, this.responseData).start();
        }
        // Uses the request code captured before the reply was stored.
        onPageLoaded(requestId);
    }

    @Override // unnamed.SongListener
    public final void onRequestFailed(HttpRequest request, HttpRequest reply) {
        // Failure and timeout both clear requestedPage and show the network error dialog, again
        // only for the matching request code.
        if (this.pendingRequest != this.requestCode) {
            return;
        }
        this.requestedPage = -1;
        MainPageController.getInstance().showNetworkErrorDialog();
    }

    @Override // unnamed.SongListener
    public final boolean onRequestPhase(HttpRequest request, HttpRequest reply, int stage) {
        return true;
    }

    @Override // unnamed.SongListener
    public final void onRequestTimedOut(HttpRequest request, HttpRequest reply) {
        if (this.pendingRequest != this.requestCode) {
            return;
        }
        this.requestedPage = -1;
        MainPageController playlistControl = MainPageController.getInstance();
        Strings.get("t050");
        playlistControl.showNetworkErrorDialog();
    }

    /**
     * First page of the block that holds the page: with pageStep 5, pages 1 to 5 map to 1 and page
     * 7 maps to 6.
     */
    private int computePageStart(int page) {
        return ((page - 1) / this.pageStep) * this.pageStep + 1;
    }

    // Package-level access to the page state for the loader threads.
    static int pageStartOf(LyricPage page, int pageNumber) {
        return page.computePageStart(pageNumber);
    }

    static byte[] storeResponse(LyricPage page, byte[] data) {
        page.responseData = data;
        return data;
    }

    static void handlePageLoaded(LyricPage page, int requestId) {
        page.onPageLoaded(requestId);
    }

    static int pageLengthOf(LyricPage page) {
        return page.pageLength;
    }

    static int pageStepOf(LyricPage page) {
        return page.pageStep;
    }

    /**
     * The code stored here is what the three callbacks compare against pendingRequest.
     */
    static int storeRequestCode(LyricPage page, int code) {
        page.requestCode = code;
        return code;
    }

    /**
     * Posts the body to the gateway with this page as listener, so the reply comes back to its
     * onRequestDone, onRequestFailed or onRequestTimedOut; returns what MenuController.sendRequest
     * returns.
     */
    static int sendRequest(LyricPage page, String body) {
        HttpRequest request = new HttpRequest(ResourceKeys.gatewayUrl, body.getBytes(), page, true);
        request.setMethod("POST");
        return MenuController.getInstance().sendRequest(request);
    }

    static int pendingRequestOf(LyricPage page) {
        return page.pendingRequest;
    }

    static byte[] responseDataOf(LyricPage page) {
        return page.responseData;
    }

    static int pageIndexOf(LyricPage page) {
        return page.pageIndex;
    }
}
