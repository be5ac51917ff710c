package unnamed;

/**
 * One ranged HTTP transfer (a song download), run by its own Session instead of the shared
 * workers. LyricManager.createAlbumItem copies the request's settings into it.
 */
public final class AlbumItem extends HttpRequest {
    private int index = -1;

    /**
     * Asks for the bytes from start to end (to the end of the resource when end is negative).
     * The session runs the item; the item does not keep it.
     */
    public AlbumItem(String url, IntListKey key, Session session, SongListener listener, boolean timeouts, long start, long end) {
        super(url, null, listener, timeouts);
        this.setKey(key);
        StringBuffer range = new StringBuffer("bytes=").append(start).append('-');
        if (end >= 0L) {
            range.append(end);
        }
        this.setHeader("Range", range.toString());
    }

    /**
     * The session's position in LyricManager when the item was created.
     */
    public final void setIndex(int index) {
        this.index = index;
    }
}
