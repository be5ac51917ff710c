package unnamed;

import java.util.Vector;

/**
 * The ordered list of every download task that DownloadManager knows, as shown on the download
 * page and saved to "dlTask".
 */
public final class TaskQueue {
    private final Vector items = new Vector();

    public TaskQueue() {
    }

    public final int size() {
        return this.items.size();
    }

    public final Object get(int index) {
        return this.items.elementAt(index);
    }

    public final void add(Object item) {
        this.items.addElement(item);
    }

    public final boolean contains(Object item) {
        return this.items.contains(item);
    }

    public final void remove(Object item) {
        this.items.removeElement(item);
    }

    /**
     * The array must hold at least size() elements.
     */
    public final void copyTo(Object[] target) {
        this.items.copyInto(target);
    }
}
