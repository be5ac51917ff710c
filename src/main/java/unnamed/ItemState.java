package unnamed;

/**
 * Message of type 300 carrying a size, a label, a track and an action. Listeners are set on the
 * shared AudioPlayer instance, not on this object.
 */
public final class ItemState extends Message {

    private AudioPlayer player;
    private TrackInfo track = null;
    private Action playList = null;
    public int width = 0;
    public int height = 0;
    public String label;

    public ItemState() {
        this.type = 300;
        this.player = AudioPlayer.getInstance();
    }

    public final void register(Listener2 listener) {
        this.player.setListener(listener);
    }

    public final void setStyle(TrackInfo track) {
        this.track = track;
    }

    public final TrackInfo getStyle() {
        return this.track;
    }

    public final void setLayout(Action playList) {
        this.playList = playList;
    }

    public final Action getLayout() {
        return this.playList;
    }
}
