package unnamed;

/**
 * Immutable rectangle; sizes are never negative, so instances can be shared and returned as they
 * are.
 */
public final class Rect {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public Rect(int n, int n2, int n3, int n4) {
        if (n3 < 0) {
            n3 = 0;
        }
        if (n4 < 0) {
            n4 = 0;
        }
        this.x = n;
        this.y = n2;
        this.width = n3;
        this.height = n4;
    }

    /**
     * A non-Rect argument fails the cast and is reported as not equal.
     */
    private boolean isSameRect(Object object) {
        try {
            Rect rect = (Rect)object;
            if (this.x != rect.x) return false;
            if (this.y != rect.y) return false;
            if (this.width != rect.width) return false;
            if (this.height != rect.height) return false;
            return true;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when either side is null, empty or not overlapping. For example, (0,0,10,10)
     * and (5,5,10,10) give (5,5,5,5).
     */
    public static Rect intersect(Rect rect, Rect rect2) {
        if (rect == null) return null;
        if (rect2 == null) return null;
        if (rect.width <= 0) return null;
        if (rect.height <= 0) return null;
        if (rect2.width <= 0) return null;
        if (rect2.height <= 0) return null;
        // equals is not overridden, so only the fullScreenRect instance itself takes this
        // shortcut.
        if (rect.equals(AppContext.fullScreenRect)) {
            return rect2;
        }
        if (rect2.equals(AppContext.fullScreenRect)) {
            return rect;
        }
        if (rect.isSameRect(rect2)) {
            return rect;
        }
        int x;
        int width;
        int n = rect.x - rect2.x;
        if (n >= 0) {
            int n2 = rect2.width - n;
            if (n2 <= 0) return null;
            x = rect.x;
            width = Math.min(rect.width, n2);
        } else {
            int n2 = rect.width + n;
            if (n2 <= 0) return null;
            x = rect2.x;
            width = Math.min(rect2.width, n2);
        }
        int y;
        int height;
        int n3 = rect.y - rect2.y;
        if (n3 >= 0) {
            int n4 = rect2.height - n3;
            if (n4 <= 0) return null;
            y = rect.y;
            height = Math.min(rect.height, n4);
        } else {
            int n4 = rect.height + n3;
            if (n4 <= 0) return null;
            y = rect2.y;
            height = Math.min(rect2.height, n4);
        }
        return new Rect(x, y, width, height);
    }

    /**
     * Returns the bounding box, and an empty or null side yields the other side. For example,
     * (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
     */
    public static Rect union(Rect rect, Rect rect2) {
        if (rect == null) return rect2;
        if (rect.width <= 0) return rect2;
        if (rect.height <= 0) return rect2;
        if (rect2 == null) return rect;
        if (rect2.width <= 0) return rect;
        if (rect2.height <= 0) return rect;
        if (rect.equals(AppContext.fullScreenRect)) {
            return rect;
        }
        if (rect2.equals(AppContext.fullScreenRect)) {
            return rect2;
        }
        if (rect.isSameRect(rect2)) {
            return rect;
        }
        int x;
        int width;
        if (rect.x >= rect2.x) {
            x = rect2.x;
            width = Math.max(rect2.width, rect.x + rect.width - rect2.x);
        } else {
            x = rect.x;
            width = Math.max(rect.width, rect2.x + rect2.width - rect.x);
        }
        int y;
        int height;
        if (rect.y >= rect2.y) {
            y = rect2.y;
            height = Math.max(rect2.height, rect.y + rect.height - rect2.y);
        } else {
            y = rect.y;
            height = Math.max(rect.height, rect2.y + rect2.height - rect.y);
        }
        return new Rect(x, y, width, height);
    }
}
