package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class DrawableItem extends Widget {
    private int index;
    private final boolean focusable;


    public final boolean getBounds() {
        return focusable;
    }


    public DrawableItem(int useAlternate, boolean active) {
        // The index stays -1 until paintItem first runs.
        this.index = -1;
        this.focusable = active;
        this.setWidth(useAlternate);
    }


    public final int getIndex() {
        return this.index;
    }


    /**
     * Stores the row index and height before painting, so paint and getIndex see the values for
     * this row.
     */
    public final void paintItem(Graphics g, int themeIndex, int x, int y, Rect viewport, int height, int isRTL, int index) {
        this.index = index;
        this.setHeight(height);
        this.paint(g, themeIndex, x, y, viewport);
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
