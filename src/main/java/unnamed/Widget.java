/*
 * Base for drawable items that keeps position, size, visibility and three dirty flags. paint
 * refreshes stale content, records the position it was drawn at, clips Graphics to the overlap of
 * its bounds and the given clip, and only then calls paintContent. getClipBounds reports the area
 * needing repaint: the whole bounds after a visibility or layout change, and otherwise the overlap
 * of the subclass's computeBounds result with the bounds. The bounds Rect is cached and rebuilt
 * only after the position or size changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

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

    public void setWidth(int width) {
        // Non-positive widths are ignored, so once set, the width can only change to another
        // positive value.
        if (width <= 0) return;
        if (this.width == width) return;
        this.width = width;
        this.boundsDirty = true;
        this.contentDirty = true;
    }

    public final int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        if (height <= 0) return;
        if (this.height == height) return;
        this.height = height;
        this.boundsDirty = true;
        this.contentDirty = true;
    }

    public final void setHidden(boolean hidden) {
        if (this.hidden == hidden) return;
        this.hidden = hidden;
        this.layoutDirty = true;
    }

    /**
     * Unlike setHidden, this leaves layoutDirty alone, so getClipBounds reports no whole-bounds
     * repaint area for the change.
     */
    public final void setHiddenSilently(boolean hidden) {
        this.hidden = hidden;
    }

    public final void paint(Graphics graphics, int x, int y, int state, Rect clip) {
        if (this.hidden) return;
        if (this.width <= 0) return;
        if (this.height <= 0) return;
        this.refreshIfDirty();
        if (this.left != x) {
            this.left = x;
            this.boundsDirty = true;
        }
        if (this.top != y) {
            this.top = y;
            this.boundsDirty = true;
        }
        // The position is recorded even when clip is null, but nothing is painted then.
        if (clip == null) return;
        Rect bounds = this.getBounds();
        Rect overlap = clip;
        boolean clipped = false;
        if (bounds != null && overlap != null) {
            overlap = Rect.intersect(bounds, overlap);
            if (overlap != null) {
                graphics.setClip(overlap.x, overlap.y, overlap.width, overlap.height);
                clipped = true;
            }
        }
        if (!clipped) return;
        // paintContent receives the caller's clip, not the narrowed overlap; Graphics is already
        // clipped to the overlap.
        this.paintContent(graphics, x, y, state, clip);
    }

    protected abstract void paintContent(Graphics graphics, int x, int y, int state, Rect clip);

    public final Rect getClipBounds() {
        // computeBounds runs on every call, even when the layout flag makes its result unused.
        Rect changed = this.computeBounds();
        if (this.layoutDirty) {
            this.layoutDirty = false;
            return this.getBounds();
        }
        if (changed == null) return null;
        Rect bounds = this.getBounds();
        return Rect.intersect(changed, bounds);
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

    public final void refreshIfDirty() {
        if (!this.contentDirty) return;
        // A false result from refresh keeps the content dirty, so the next paint tries again.
        this.contentDirty = !this.refresh();
    }
}
