package unnamed;

/**
 * Base of the handlers MessageDispatcher offers every message to. A handler acts only on its own
 * kind of message. Handlers that send HTTP requests get the replies through the SongListener
 * callbacks; a handler that sends none leaves them as they are here, ignoring the call.
 */
public abstract class BaseHandler implements SongListener {

    /**
     * Handles the message if it is of this handler's kind and returns the reply, or null.
     */
    public abstract Message process(Message message);

    public void onRequestDone(HttpRequest request, HttpRequest reply) {
    }

    public void onRequestFailed(HttpRequest request, HttpRequest reply) {
    }

    public boolean onRequestPhase(HttpRequest request, HttpRequest reply, int stage) {
        return true;
    }

    public void onRequestTimedOut(HttpRequest request, HttpRequest reply) {
    }
}
