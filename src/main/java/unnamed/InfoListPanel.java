package unnamed;

/**
 * The home screen's info ticker: a ScrollList of text lines that scrolls from one line to the
 * next. While expanded it holds line 1 (the next track) instead of scrolling on.
 */
public final class InfoListPanel extends DelegatingItem {
    private boolean expanded;

    public InfoListPanel(int rows, TextStyle style, int spacing) {
        super(new ScrollList(rows, style, spacing));
    }

    public final ScrollList getLines() {
        return (ScrollList) this.getContent();
    }

    public final void expand() {
        this.expanded = true;
        this.invalidate();
    }

    /** Lets the lines scroll again. */
    public final void collapse() {
        this.expanded = false;
        this.invalidate();
    }

    /**
     * Changed lines are still reported for repaint; while expanded the list is put back on line
     * 1 after each tick, so it never starts scrolling.
     */
    protected final Rect buildView() {
        Rect dirty = super.buildView();
        if (this.expanded) {
            this.getLines().resetScroll(1);
        }
        return dirty;
    }
}
