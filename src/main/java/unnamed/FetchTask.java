package unnamed;

/**
 * Message (type 1) asking AlbumArtLoader for the cover of one track.
 */
public final class FetchTask extends Message {
    /**
     * Key of a request to cancel (LyricManager.release) when a reply arrives after the track has
     * changed; null, which release ignores, while none is recorded.
     */
    public IntListKey origin;
    private TrackInfo track;

    public FetchTask() {
    }

    public final void setTrack(TrackInfo track) {
        this.track = track;
    }

    public final TrackInfo getTrack() {
        return this.track;
    }
}
