/*
 * Paints its whole rectangle in the colour ColorTheme gives for one role, and reports -1 for both
 * preferred sizes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background that fills its whole rectangle with the colour of one ColorTheme role.
 */
public final class Alignment extends Widget {
    private final int role;

    public Alignment(int role) {
        this.role = role;
    }

    protected final void paintContent(Graphics g, int x, int y, int state, Rect clip) {
        // The colour is looked up on every paint, so a theme change shows at the next repaint
        // without rebuilding this widget.
        g.setColor(ColorTheme.getColor(this.role));
        g.fillRect(x, y, this.getWidth(), this.getHeight());
    }

    protected final Rect computeBounds() {
        return null;
    }

    public final int getPreferredWidth() {
        return -1;
    }

    public final int getPreferredHeight() {
        return -1;
    }

    public final boolean refresh() {
        return true;
    }
}
