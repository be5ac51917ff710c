package unnamed;

/**
 * A request handed to MessageDispatcher. type says what is asked; subclasses carry the data.
 */
public class Message {
    public int type;
    private Listener listener;

    public final void setListener(Listener listener) {
        this.listener = listener;
    }
}
