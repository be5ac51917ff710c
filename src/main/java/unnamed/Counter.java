package unnamed;

/**
 * Usage statistics: key presses by key-map slot, menu commands and list actions by number, and
 * the number of server requests queued.
 */
public final class Counter {
    private static Counter instance;
    public final int[] keyCounts = new int[19];
    public final int[] menuCounts = new int[136];
    private int requestCount;

    private Counter() {
    }

    public static synchronized Counter getInstance() {
        if (instance == null) {
            instance = new Counter();
        }
        return instance;
    }

    public final synchronized void record() {
        this.requestCount++;
    }
}
