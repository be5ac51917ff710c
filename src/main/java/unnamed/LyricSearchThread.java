package unnamed;

/**
 * Saves lyrics received from the server as a UTF-8 .lrc file in the cache, so a later play of the
 * same track finds them locally.
 */
final class LyricSearchThread extends Thread {
    private final String path;
    private final String text;

    /**
     * path is null when no storage root is known; nothing is saved then.
     */
    LyricSearchThread(LyricLoadHandler owner, String path, String text) {
        this.path = path;
        this.text = text;
    }

    public final void run() {
        if (this.path == null) {
            return;
        }
        try {
            LyricStore.writeFile(LyricStore.getInstance(), this.text.getBytes("UTF-8"), this.path);
        } catch (Exception e) {
            Log.error(new StringBuffer().append("save lyric:").append(e.toString()).toString());
        }
    }
}
