package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that stacks its children top to bottom within its insets, keeps one focused child and
 * scrolls so that the focused child stays in view. Used for pages, lists and dialogs.
 */
public class Group extends BaseScreen {
    private final Vector children = new Vector();
    private int focusIndex = -1;
    private int scrollOffset;
    private boolean scrollable = true;
    /** Focus wraps from the last child to the first and back. */
    public boolean cyclic;
    /** As a dialog, a key the content does not use closes it (read by AppContext). */
    public boolean dismissible;
    /** Takes the focus and offers keys to every child even when no child can take the focus. */
    public boolean focusable;
    private int pageUpKey = -1;
    private int pageDownKey = -1;
    private int firstKey = -1;
    private int lastKey = -1;
    private Widget emptyMessage;

    public Group() {
    }

    public void add(BaseScreen child) {
        BaseScreen last = this.getChild(this.children.size() - 1);
        int offset = last == null ? 0 : last.getOffsetInParent() + this.childHeight(last);
        this.children.addElement(child);
        if (this.focusIndex == -1 && child.takeFocus()) {
            this.focusIndex = this.children.size() - 1;
        }
        this.placeChild(child, offset);
        this.invalidate();
    }

    /** Removes every child. */
    public final void removeAllChildren() {
        BaseScreen focused = this.getSelectedItem();
        if (focused != null) focused.dropFocus();
        this.children.removeAllElements();
        this.focusIndex = -1;
        this.scrollOffset = 0;
        this.invalidate();
    }

    /** The child at an index, or null when there is none. */
    public final BaseScreen getChild(int index) {
        if (index < 0 || index >= this.children.size()) return null;
        return (BaseScreen) this.children.elementAt(index);
    }

    public final int getItemCount() {
        return this.children.size();
    }

    public final int getSelectedIndex() {
        return this.focusIndex;
    }

    public final BaseScreen getSelectedItem() {
        return this.getChild(this.focusIndex);
    }

    /** Focuses the child at an index; -1, or a child that refuses, leaves no focus. */
    public final void setSelectedIndex(int index) {
        if (index == this.focusIndex) return;
        BaseScreen old = this.getSelectedItem();
        if (old != null) old.dropFocus();
        this.focusIndex = -1;
        BaseScreen child = this.getChild(index);
        if (child != null && child.takeFocus()) {
            this.focusIndex = index;
            this.showChild(index);
        }
        this.invalidate();
    }

    /** Focuses the first child that takes the focus. */
    public final void selectFirst() {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.moveFocusTo(i)) return;
        }
    }

    private boolean moveFocusTo(int index) {
        if (index == this.focusIndex) return true;
        BaseScreen child = this.getChild(index);
        if (child == null || !child.takeFocus()) return false;
        BaseScreen old = this.getSelectedItem();
        if (old != null) old.dropFocus();
        this.focusIndex = index;
        this.showChild(index);
        this.invalidate();
        return true;
    }

    /**
     * Moves the focus by one focusable child in the given direction. Without such a child the view
     * scrolls a step instead.
     */
    public boolean moveFocus(int delta) {
        int n = this.children.size();
        int i = this.focusIndex;
        if (i < 0) i = delta > 0 ? -1 : n;
        for (int step = 0; step < n; step++) {
            i += delta;
            if (i < 0 || i >= n) {
                if (!this.cyclic) break;
                i = i < 0 ? n - 1 : 0;
            }
            if (i == this.focusIndex) break;
            if (this.moveFocusTo(i)) return true;
        }
        return this.scrollBy(delta * Math.max(1, this.getViewHeight() / 3));
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final void setScrollOffset(int offset) {
        int max = Math.max(0, this.getContentHeight() - this.getViewHeight());
        if (!this.scrollable || offset < 0) offset = 0;
        if (offset > max) offset = max;
        if (offset == this.scrollOffset) return;
        this.scrollOffset = offset;
        this.layoutChildren();
        this.invalidate();
    }

    private boolean scrollBy(int delta) {
        int old = this.scrollOffset;
        this.setScrollOffset(old + delta);
        return old != this.scrollOffset;
    }

    /** Scrolls one view height and focuses a focusable child inside the new view. */
    public final void pageScroll(boolean down) {
        this.setScrollOffset(this.scrollOffset + (down ? 1 : -1) * this.getViewHeight());
        BaseScreen focused = this.getSelectedItem();
        if (focused != null && this.isInView(focused)) return;
        int n = this.children.size();
        for (int k = 0; k < n; k++) {
            int i = down ? k : n - 1 - k;
            if (this.isInView(this.getChild(i)) && this.moveFocusTo(i)) return;
        }
    }

    /** Focuses the last (or first) focusable child and scrolls to that end. */
    public final void jumpToEnd(boolean last) {
        int n = this.children.size();
        for (int k = 0; k < n; k++) {
            if (this.moveFocusTo(last ? n - 1 - k : k)) break;
        }
        this.setScrollOffset(last ? this.getContentHeight() : 0);
    }

    private boolean isInView(BaseScreen child) {
        int top = child.getOffsetInParent();
        return top >= this.scrollOffset && top + this.childHeight(child) <= this.scrollOffset + this.getViewHeight();
    }

    /** Scrolls so that the child at an index is in view; a child taller than the view shows its top. */
    private void showChild(int index) {
        BaseScreen child = this.getChild(index);
        if (child == null) return;
        int top = child.getOffsetInParent();
        int bottom = top + this.childHeight(child);
        int view = this.getViewHeight();
        if (top < this.scrollOffset || bottom - top > view) {
            this.setScrollOffset(top);
        } else if (bottom > this.scrollOffset + view) {
            this.setScrollOffset(bottom - view);
        }
    }

    /** Sum of the children's heights. */
    public final int getContentHeight() {
        int h = 0;
        for (int i = 0; i < this.children.size(); i++) {
            h += this.childHeight(this.getChild(i));
        }
        return h;
    }

    public final int getViewHeight() {
        return this.getCurrentHeight();
    }

    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        if (!scrollable) this.setScrollOffset(0);
    }

    public final void setScrollbar(Adapter scrollbar) {
        this.attachScrollbar(scrollbar);
    }

    /** Key that scrolls one page up. */
    public final void setScrollUpKey(int key) {
        this.pageUpKey = key;
    }

    /** Key that scrolls one page down. */
    public final void setScrollDownKey(int key) {
        this.pageDownKey = key;
    }

    /** Key that jumps to the first child. */
    public final void setFirstKey(int key) {
        this.firstKey = key;
    }

    /** Key that jumps to the last child. */
    public final void setLastKey(int key) {
        this.lastKey = key;
    }

    /** Places the children one below the other at the full content width. */
    public final void layoutChildren() {
        int offset = 0;
        for (int i = 0; i < this.children.size(); i++) {
            offset += this.placeChild(this.getChild(i), offset);
        }
        int max = Math.max(0, offset - this.getViewHeight());
        if (this.scrollOffset > max) {
            this.scrollOffset = max;
            this.layoutChildren();
        }
    }

    /** Places one child at an offset in the content; returns the height it got. */
    private int placeChild(BaseScreen child, int offset) {
        LayoutItem l = this.getLayout();
        int x = this.getX() + l.getSpan(0);
        int y = this.getY() + l.getSpan(1) + offset - this.scrollOffset;
        int h = this.childHeight(child);
        child.setOffsetInParent(offset);
        child.place(x, y, this.getCurrentWidth(), h);
        // The height may depend on the width just given (wrapped text).
        int h2 = this.childHeight(child);
        if (h2 != h) child.place(x, y, this.getCurrentWidth(), h2);
        return h2;
    }

    /** A child's height; never more than the view, so a long text scrolls inside its child. */
    private int childHeight(BaseScreen child) {
        int h = child.getTotalHeight();
        int view = this.getViewHeight();
        return view > 0 && h > view ? view : h;
    }

    /** Brings the focused child into view and repaints the group. */
    public final void applyChanges() {
        this.showChild(this.focusIndex);
        this.invalidate();
    }

    public void layout() {
        super.layout();
        this.layoutChildren();
    }

    public int getWidth() {
        if (this.getFixedWidth() >= 0) return this.getFixedWidth() - this.getLayout().getWidth();
        int w = 0;
        for (int i = 0; i < this.children.size(); i++) {
            w = Math.max(w, this.getChild(i).getTotalWidth());
        }
        return w;
    }

    public int getHeight() {
        if (this.getFixedHeight() >= 0) return this.getFixedHeight() - this.getLayout().getHeight();
        return this.getContentHeight();
    }

    /**
     * Lays the children out again when one of them now asks for another height (new text, a new
     * fixed size), then collects their repaint areas that lie in the view.
     */
    protected Rect buildView() {
        for (int i = 0; i < this.children.size(); i++) {
            BaseScreen child = this.getChild(i);
            if (this.childHeight(child) != child.getOuterHeight()) {
                this.layoutChildren();
                this.invalidate();
                break;
            }
        }
        Rect r = null;
        for (int i = 0; i < this.children.size(); i++) {
            r = Rect.union(r, this.getChild(i).update());
        }
        if (r == null) return null;
        LayoutItem l = this.getLayout();
        return Rect.intersect(r, new Rect(this.getX() + l.getSpan(0), this.getY() + l.getSpan(1), this.getCurrentWidth(), this.getCurrentHeight()));
    }

    /** A list's background is its message for no rows, drawn only while the list is empty. */
    public void setBackground(Widget message) {
        this.emptyMessage = message;
        this.invalidate();
    }

    protected void paintContent(Graphics g, int x, int y, Rect clip) {
        Rect view = Rect.intersect(clip, new Rect(x, y, this.getCurrentWidth(), this.getCurrentHeight()));
        if (view == null) return;
        if (this.emptyMessage != null && this.children.isEmpty()) {
            this.emptyMessage.setWidth(this.getCurrentWidth());
            this.emptyMessage.setHeight(this.getCurrentHeight());
            this.emptyMessage.paint(g, x, y, 0, view);
        }
        for (int i = 0; i < this.children.size(); i++) {
            this.getChild(i).paint(g, view);
        }
    }

    /** Taking the focus passes it to the focused (or first focusable) child. */
    protected boolean canSelect(int change) {
        if (change != 0) return true;
        if (this.getSelectedItem() != null) return true;
        for (int i = 0; i < this.children.size(); i++) {
            if (this.moveFocusTo(i)) return true;
        }
        return this.focusable;
    }

    /**
     * The focused child gets the key first (every child, when none is focused and focusable is
     * set). Then up and down move the focus, and the page and jump keys scroll.
     */
    public boolean handleKey(int key, int action) {
        BaseScreen focused = this.getSelectedItem();
        // A group child that refused the focus when it was added (for example, before its
        // focusable flag was set) is offered it again, so that keys reach its children.
        for (int i = 0; focused == null && i < this.children.size(); i++) {
            if (this.getChild(i) instanceof Group && this.moveFocusTo(i)) focused = this.getSelectedItem();
        }
        if (focused != null) {
            if (focused.handleKey(key, action)) return true;
        } else if (this.focusable) {
            for (int i = 0; i < this.children.size(); i++) {
                if (this.getChild(i).handleKey(key, action)) return true;
            }
        }
        if (!this.isKeyActivated(action)) return false;
        if (key == 12) return this.moveFocus(-1);
        if (key == 18) return this.moveFocus(1);
        if (action != 0) return false;
        if (key == this.pageUpKey || key == this.pageDownKey) {
            this.pageScroll(key == this.pageDownKey);
            return true;
        }
        if (key == this.firstKey || key == this.lastKey) {
            this.jumpToEnd(key == this.lastKey);
            return true;
        }
        return false;
    }
}
