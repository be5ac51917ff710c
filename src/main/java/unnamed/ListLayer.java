package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen showing styled lines of text (a TextList in line mode). It takes the focus, scrolls its
 * rows with up and down and shows its own scrollbar in the right inset.
 */
public final class ListLayer extends ItemList2 {
    private final Adapter scrollbar;

    public ListLayer(String text) {
        this(text, null, null);
    }

    public ListLayer(Adapter scrollbar) {
        this(null, null, scrollbar);
    }

    public ListLayer(String text, TextStyle style, Adapter scrollbar) {
        super(1);
        this.scrollbar = scrollbar;
        if (scrollbar != null) this.attachScrollbar(scrollbar);
        if (text != null) this.getList().addLine(text, style);
    }

    /** A scroll of the rows also repaints the scrollbar beside them. */
    protected final Rect buildView() {
        Rect r = super.buildView();
        if (r != null) this.invalidate();
        return r;
    }

    protected final boolean canSelect(int change) {
        return true;
    }

    public final boolean handleKey(int key, int action) {
        if (!this.isKeyActivated(action)) return false;
        if (key == 12) return this.getList().scroll(-1);
        if (key == 18) return this.getList().scroll(1);
        return false;
    }

    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        super.paintContent(g, x, y, clip);
        int pos = this.getList().getScrollPosition();
        if (this.scrollbar != null && pos >= 0) {
            this.scrollbar.paintItem(g, x + this.getCurrentWidth(), y, this.getPaintMode(), clip, this.getCurrentHeight(), 0, pos);
        }
    }
}
