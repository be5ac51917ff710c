package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollbar drawn by LayoutItem in the right inset: the thumb image placed along the track by the
 * position (0..10000) given to paintItem.
 */
public final class Adapter extends DrawableItem {
    private final ImageItem thumb;

    public Adapter(ImageItem thumb, int mode) {
        super(thumb.getWidth(), false);
        this.thumb = thumb;
    }

    protected final void paintContent(Graphics g, int x, int y, int state, Rect clip) {
        int pos = Math.max(0, Math.min(10000, this.getPosition()));
        int range = this.getHeight() - this.thumb.getHeight();
        this.thumb.paint(g, x, y + (range > 0 ? range * pos / 10000 : 0), state, clip);
    }
}
