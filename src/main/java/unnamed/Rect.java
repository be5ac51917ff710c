/*
 * Immutable rectangle with static helpers for intersection and bounding union, used in clipping.
 * Both helpers treat null or zero-size inputs specially. Each returns an existing argument instead
 * of a new object when one side is the shared AppContext.fullScreenRect or when both match field
 * for field.
 */
package unnamed;

public final class Rect {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public Rect(int x, int y, int width, int height) {
        // Negative sizes are clamped to zero, so width and height are never negative.
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Compares field by field; a non-Rect or null argument is caught, printed and reported as
     * different.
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
     * Returns null when either side is null or empty, or when the two do not overlap.
     */
    public static Rect intersect(Rect rect, Rect rect2) {
        if (rect == null) return null;
        if (rect2 == null) return null;
        if (rect.width <= 0) return null;
        if (rect.height <= 0) return null;
        if (rect2.width <= 0) return null;
        if (rect2.height <= 0) return null;
        // Rect does not override equals, so this is an identity test against the full-screen
        // instance, whose intersection with anything is taken to be the other side unchanged.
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
        // Horizontal overlap starts at the larger x. For example, (10,0,20,5) with (0,0,15,5)
        // gives dx 10 and overlap 15-10=5, so x is 10 and width is min(20,5)=5. The vertical axis
        // works the same way.
        int dx = rect.x - rect2.x;
        if (dx >= 0) {
            int overlapWidth = rect2.width - dx;
            if (overlapWidth <= 0) return null;
            x = rect.x;
            width = Math.min(rect.width, overlapWidth);
        } else {
            int overlapWidth = rect.width + dx;
            if (overlapWidth <= 0) return null;
            x = rect2.x;
            width = Math.min(rect2.width, overlapWidth);
        }
        int y;
        int height;
        int dy = rect.y - rect2.y;
        if (dy >= 0) {
            int overlapHeight = rect2.height - dy;
            if (overlapHeight <= 0) return null;
            y = rect.y;
            height = Math.min(rect.height, overlapHeight);
        } else {
            int overlapHeight = rect.height + dy;
            if (overlapHeight <= 0) return null;
            y = rect2.y;
            height = Math.min(rect2.height, overlapHeight);
        }
        return new Rect(x, y, width, height);
    }

    public static Rect union(Rect rect, Rect rect2) {
        if (rect == null) return rect2;
        if (rect.width <= 0) return rect2;
        if (rect.height <= 0) return rect2;
        if (rect2 == null) return rect;
        if (rect2.width <= 0) return rect;
        if (rect2.height <= 0) return rect;
        // Either side being the full-screen instance makes it the union, and no new Rect is built.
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
        // Spans from the smaller x to the farthest right edge. For example, (10,0,20,5) with
        // (0,0,15,5) gives x 0 and width max(15, 10+20-0)=30.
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
