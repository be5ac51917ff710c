package unnamed;

/**
 * Listener that may be attached to a Message. The messages sent today never carry one.
 */
public interface Listener {
}
