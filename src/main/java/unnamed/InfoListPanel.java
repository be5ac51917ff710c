package unnamed;

/**
 * The home screen's info ticker: a ScrollList of text lines that scrolls from one line to the
 * next. While expanded it holds the line it shows instead of scrolling on.
 */
public final class InfoListPanel extends DelegatingItem {
    private boolean expanded;

    public InfoListPanel(int rows, TextStyle style, int spacing) {
        super(new ScrollList(rows, style, spacing));
    }

    public final ScrollList getLines() {
        return (ScrollList) this.getContent();
    }

    /** Stops the ticking, so the line shown stays. */
    public final void expand() {
        this.expanded = true;
        this.invalidate();
    }

    /** Lets the lines scroll again. */
    public final void collapse() {
        this.expanded = false;
        this.invalidate();
    }

    /** The list moves only on the ticks it is given, so an expanded panel skips them. */
    protected final Rect buildView() {
        if (this.expanded) return null;
        return super.buildView();
    }
}
