/*
 * Group that marks one DotIcon child as selected, clearing the previous mark, and moves that mark
 * to the focused child when asked.
 */
package unnamed;

public final class SelectableList
extends Group {
    public boolean autoAdvance = false;
    private int selectedIndex = -1;

    public SelectableList() {
        this.selectIndex(0);
    }

    public final boolean moveFocus(int delta) {
        boolean moved = super.moveFocus(delta);
        if (!this.autoAdvance) return moved;
        if (!moved) return moved;
        this.advance();
        return moved;
    }

    /**
     * Only actions 1 and 3 can advance. With autoAdvance, keys 12 and 18 advance. Otherwise only
     * key 15 does, and only when the group did not handle it.
     */
    public final boolean handleKey(int key, int action) {
        boolean handled = super.handleKey(key, action);
        if (action != 1) {
            if (action != 3) return handled;
        }
        if (this.autoAdvance) {
            if (key != 12) {
                if (key != 18) return handled;
            }
            handled |= this.advance();
            return handled;
        }
        if (handled) return handled;
        if (key != 15) return handled;
        return this.advance();
    }

    private boolean advance() {
        // Moves the mark to the child at the group's current selected index.
        return this.selectIndex(this.getSelectedIndex());
    }

    /**
     * Returns false and changes nothing when the index is already marked, has no child or holds no
     * DotIcon.
     */
    private boolean selectIndex(int index) {
        BaseScreen screenItem;
        if (this.selectedIndex == index) return false;
        if ((screenItem = this.getChild(index)) == null) return false;
        if (!(screenItem instanceof DotIcon)) return false;
        BaseScreen previousItem;
        if ((previousItem = this.getChild(this.selectedIndex)) instanceof DotIcon) {
            ((DotIcon) previousItem).setSelected(false);
            previousItem.invalidate();
        }
        this.selectedIndex = index;
        ((DotIcon) screenItem).setSelected(true);
        screenItem.invalidate();
        return true;
    }
}
