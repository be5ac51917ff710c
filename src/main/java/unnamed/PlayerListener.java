package unnamed;

/**
 * Receives the choice made in a list picker, such as the play list picked to collect a song into.
 */
interface PlayerListener {
    /**
     * Action 15 with state 0 is a selection of item; other pairs are left unhandled (false).
     */
    boolean onResult(BaseScreen item, int action, int state);
}
