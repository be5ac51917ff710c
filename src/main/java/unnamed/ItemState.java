package unnamed;

/**
 * Message of type 300 carrying a start index, a listen mode, a list name, a track and a play
 * list. Listeners are set on the shared AudioPlayer instance, not on this object.
 */
public final class ItemState extends Message {

    private AudioPlayer player;
    private TrackInfo track = null;
    private Action playList = null;
    public int startIndex = 0;
    public int listenMode = 0;
    public String listName;

    public ItemState() {
        this.type = 300;
        this.player = AudioPlayer.getInstance();
    }

    public final void register(Listener2 listener) {
        this.player.setListener(listener);
    }

    public final void setTrack(TrackInfo track) {
        this.track = track;
    }

    public final TrackInfo getTrack() {
        return this.track;
    }

    public final void setPlayList(Action playList) {
        this.playList = playList;
    }

    public final Action getPlayList() {
        return this.playList;
    }
}
