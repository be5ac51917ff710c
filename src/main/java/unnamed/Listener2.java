package unnamed;

/**
 * Receives the player's events: an event code and an optional text (codes as in Media).
 */
public interface Listener2 {
    void onEvent(int event, Object data);
}
