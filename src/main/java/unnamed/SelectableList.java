package unnamed;

/**
 * Group that keeps one DotIcon child marked as selected; the selection can follow focus.
 */
public final class SelectableList
extends Group {
    public boolean autoAdvance = false;
    /**
     * Starts at -1 so that the first selectIndex call is never treated as unchanged.
     */
    private int selectedIndex = -1;

    public SelectableList() {
        this.selectIndex(0);
    }

    public final boolean moveFocus(int n) {
        boolean bl = super.moveFocus(n);
        if (!this.autoAdvance) return bl;
        if (!bl) return bl;
        this.advance();
        return bl;
    }

    /**
     * Only event types 1 and 3 can change the selection.
     */
    public final boolean handleKey(int n, int n2) {
        boolean bl = super.handleKey(n, n2);
        if (n2 != 1) {
            if (n2 != 3) return bl;
        }
        // With autoAdvance on, only codes 12 and 18 select the focused child; otherwise code 15
        // does, and only when the parent did not consume the event.
        if (this.autoAdvance) {
            if (n != 12) {
                if (n != 18) return bl;
            }
            bl |= this.advance();
            return bl;
        }
        if (bl) return bl;
        if (n != 15) return bl;
        return this.advance();
    }

    private boolean advance() {
        return this.selectIndex(this.getSelectedIndex());
    }

    /**
     * Returns false without change when the index is already selected or the child is not a
     * DotIcon; otherwise the previous DotIcon is cleared first.
     */
    private boolean selectIndex(int n) {
        BaseScreen screenItem;
        if (this.selectedIndex == n) return false;
        if ((screenItem = this.getChild(n)) == null) return false;
        if (!(screenItem instanceof DotIcon)) return false;
        BaseScreen previousItem;
        if ((previousItem = this.getChild(this.selectedIndex)) instanceof DotIcon) {
            ((DotIcon) previousItem).setSelected(false);
            previousItem.invalidate();
        }
        this.selectedIndex = n;
        ((DotIcon) screenItem).setSelected(true);
        screenItem.invalidate();
        return true;
    }
}
