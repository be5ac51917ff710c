package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DrawableItem extends Widget {
    private int position;
    private final boolean tracksScrollOffset;


    public final boolean tracksScrollOffset() {
        return tracksScrollOffset;
    }


    public DrawableItem(int width, boolean tracksScrollOffset) {
        // The position stays -1 until paintItem first runs.
        this.position = -1;
        this.tracksScrollOffset = tracksScrollOffset;
        this.setWidth(width);
    }


    public final int getPosition() {
        return this.position;
    }


    /**
     * Stores the position and height before painting, so paint and getPosition see the values for
     * this row.
     */
    public final void paintItem(Graphics g, int x, int y, int state, Rect clip, int height, int scrollOffset, int position) {
        this.position = position;
        this.setHeight(height);
        this.paint(g, x, y, state, clip);
    }


    public final int getPreferredWidth() {
        return -1;
    }


    public final int getPreferredHeight() {
        return this.getWidth();
    }


    public final boolean refresh() {
        return true;
    }


    public final Rect computeBounds() {
        return null;
    }
}
