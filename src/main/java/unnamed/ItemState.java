package unnamed;

/**
 * Message of type 300 carrying a size, a label, a track and an action. Listeners are set on the
 * shared AudioPlayer instance, not on this object.
 */
public final class ItemState extends Message {

    private AudioPlayer store;
    private TrackInfo style = null;
    private Action layout = null;
    public int width = 0;
    public int height = 0;
    public String label;

    public ItemState() {
        this.type = 300;
        this.store = AudioPlayer.getInstance();
    }

    public final void register(Listener2 listener) {
        this.store.setListener(listener);
    }

    public final void setStyle(TrackInfo style) {
        this.style = style;
    }

    public final TrackInfo getStyle() {
        return this.style;
    }

    public final void setLayout(Action layout) {
        this.layout = layout;
    }

    public final Action getLayout() {
        return this.layout;
    }
}
