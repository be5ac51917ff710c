package unnamed;

/**
 * Callbacks of one HTTP transfer, from LruCache. The request and its reply are the same object.
 */
public interface SongListener {
    /**
     * The transfer is done.
     *
     * @param request the request
     * @param reply   the request, holding the reply
     */
    void onRequestDone(HttpRequest request, HttpRequest reply);

    /**
     * The transfer failed.
     *
     * @param request the request
     * @param reply   the request, holding the reply
     */
    void onRequestFailed(HttpRequest request, HttpRequest reply);

    /**
     * A phase of the transfer (1 to 4) has begun.
     *
     * @param request the request
     * @param reply   the request, holding the reply
     * @param phase   the phase
     * @return false to stop the transfer
     */
    boolean onRequestPhase(HttpRequest request, HttpRequest reply, int phase);

    /**
     * The transfer timed out.
     *
     * @param request the request
     * @param reply   the request, holding the reply
     */
    void onRequestTimedOut(HttpRequest request, HttpRequest reply);
}
