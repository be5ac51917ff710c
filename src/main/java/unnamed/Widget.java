package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable parts; it caches its bounds and repaints only where they meet the given clip.
 */
public abstract class Widget {
    private int left;
    private int top;
    private int width;
    private int height;
    private boolean hidden;
    private boolean boundsDirty;
    private Rect cachedBounds;
    private boolean layoutDirty;
    private boolean contentDirty;

    public Widget() {
        this.boundsDirty = true;
        this.contentDirty = true;
    }

    public final int getWidth() {
        return this.width;
    }

    public void setWidth(int n) {
        // Non-positive or unchanged sizes are ignored, so no refresh is forced.
        if (n <= 0) return;
        if (this.width == n) return;
        this.width = n;
        this.boundsDirty = true;
        this.contentDirty = true;
    }

    public final int getHeight() {
        return this.height;
    }

    public void setHeight(int n) {
        if (n <= 0) return;
        if (this.height == n) return;
        this.height = n;
        this.boundsDirty = true;
        this.contentDirty = true;
    }

    public final void setHidden(boolean bl) {
        if (this.hidden == bl) return;
        this.hidden = bl;
        this.layoutDirty = true;
    }

    /**
     * Unlike setHidden, this does not mark the layout dirty, so no area is reported for repaint.
     */
    public final void setHiddenSilently(boolean bl) {
        this.hidden = bl;
    }

    /**
     * Hidden or zero-sized widgets draw nothing. Content is refreshed before position and clip are
     * checked.
     */
    public final void paint(Graphics graphics, int n, int n2, int n3, Rect rect) {
        if (this.hidden) return;
        if (this.width <= 0) return;
        if (this.height <= 0) return;
        this.refreshIfDirty();
        // A new position discards the cached bounds.
        if (this.left != n) {
            this.left = n;
            this.boundsDirty = true;
        }
        if (this.top != n2) {
            this.top = n2;
            this.boundsDirty = true;
        }
        if (rect == null) return;
        Rect rect2 = this.getBounds();
        Rect rect3 = rect;
        boolean bl = false;
        Graphics graphics2 = graphics;
        if (rect2 != null && rect3 != null) {
            rect3 = Rect.intersect(rect2, rect3);
            if (rect3 != null) {
                // Graphics clip is narrowed to the overlap, so paintContent cannot draw outside
                // it.
                graphics2.setClip(rect3.x, rect3.y, rect3.width, rect3.height);
                bl = true;
            }
        }
        if (!bl) return;
        this.paintContent(graphics, n, n2, n3, rect);
    }

    protected abstract void paintContent(Graphics graphics, int x, int y, int anchor, Rect clip);

    /**
     * computeBounds runs even when layout is dirty; then whole bounds are returned once and the
     * flag is cleared.
     */
    public final Rect getClipBounds() {
        Rect rect = this.computeBounds();
        if (this.layoutDirty) {
            this.layoutDirty = false;
            return this.getBounds();
        }
        if (rect == null) return null;
        Rect rect2 = this.getBounds();
        return Rect.intersect(rect, rect2);
    }

    protected abstract Rect computeBounds();

    private Rect getBounds() {
        if (this.boundsDirty) {
            this.cachedBounds = null;
            this.boundsDirty = false;
            this.cachedBounds = new Rect(this.left, this.top, this.width, this.height);
        }
        return this.cachedBounds;
    }

    public final void markLayoutDirty() {
        this.layoutDirty = true;
    }

    public abstract int getPreferredWidth();

    public abstract int getPreferredHeight();

    public final void markContentDirty() {
        this.contentDirty = true;
    }

    public final boolean isContentDirty() {
        return this.contentDirty;
    }

    public abstract boolean refresh();

    /**
     * When refresh returns false the content stays dirty and is retried on the next paint.
     */
    public final void refreshIfDirty() {
        if (!this.contentDirty) return;
        this.contentDirty = !this.refresh();
    }
}
