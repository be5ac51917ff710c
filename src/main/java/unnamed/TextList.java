package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Widget container that lines its widgets up vertically (type 1) or horizontally (type 2), or,
 * when lines were added with addLine, shows the styled lines wrapped to its width and scrolled by
 * rows.
 */
public final class TextList extends Widget {
    private final int type;
    /** Bit 1 centres the widgets along the axis, bit 2 centres them across it. */
    private int alignment = 2;
    private final Vector widgets = new Vector();
    private int[] xs = new int[0];
    private int[] ys = new int[0];
    private final Vector texts = new Vector();
    private final Vector styles = new Vector();
    /** Wrapped rows and, in parallel, the index of the line each row belongs to. */
    private final Vector rows = new Vector();
    private final Vector rowLines = new Vector();
    private int rowsWidth = -1;
    private int topRow;

    public TextList(int type) {
        this.type = type;
    }

    /** Appends a widget; null keeps an empty slot. */
    public final void add(Widget w) {
        this.widgets.addElement(w);
        this.markContentDirty();
        this.markLayoutDirty();
    }

    /** Replaces the widget at index, or appends when index is the size. */
    public final void add(Widget w, int index) {
        if (index < this.widgets.size()) {
            this.widgets.setElementAt(w, index);
        } else {
            this.widgets.addElement(w);
        }
        this.markContentDirty();
        this.markLayoutDirty();
    }

    public final Widget get(int index) {
        if (index < 0 || index >= this.widgets.size()) return null;
        return (Widget) this.widgets.elementAt(index);
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
        this.markContentDirty();
        this.markLayoutDirty();
    }

    /** Adds one styled line (it may hold "\n"). */
    public final void addLine(String text, TextStyle style) {
        this.texts.addElement(text == null ? "" : text);
        this.styles.addElement(style == null ? new TextStyle() : style);
        this.rowsWidth = -1;
        this.markContentDirty();
        this.markLayoutDirty();
    }

    /** True while a row of the line at index is in view. */
    public final boolean isLineInView(int index) {
        int end = Math.min(this.getRows().size(), this.topRow + this.getVisibleRows());
        for (int i = this.topRow; i < end; i++) {
            if (((Integer) this.rowLines.elementAt(i)).intValue() == index) return true;
        }
        return false;
    }

    /** Scrolls a page of rows down or up. */
    public final boolean scrollPage(boolean down) {
        int page = Math.max(1, this.getVisibleRows());
        return this.scroll(down ? page : -page);
    }

    /** Scrolls to the last or the first row. */
    public final boolean scrollToEnd(boolean down) {
        return this.scroll(down ? this.getRows().size() : -this.getRows().size());
    }

    /** Scrolls by a number of rows; false when already at that end. */
    public final boolean scroll(int delta) {
        int top = Math.max(0, Math.min(this.getMaxTop(), this.topRow + delta));
        if (top == this.topRow) return false;
        this.topRow = top;
        this.markLayoutDirty();
        return true;
    }

    /** Position of the first row shown, 0..10000; -1 when every row is in view. */
    public final int getScrollPosition() {
        int max = this.getMaxTop();
        if (max <= 0) return -1;
        return this.topRow * 10000 / max;
    }

    private int getMaxTop() {
        return Math.max(0, this.getRows().size() - this.getVisibleRows());
    }

    /** Rows that fit completely in the height (at least one). */
    private int getVisibleRows() {
        Vector r = this.getRows();
        int h = 0;
        int n = 0;
        for (int i = this.topRow; i < r.size(); i++) {
            h += ((TextRow) r.elementAt(i)).getHeight();
            if (h > this.getHeight() && n > 0) break;
            n++;
        }
        return n;
    }

    private Vector getRows() {
        int width = this.getWidth();
        if (this.rowsWidth == width) return this.rows;
        this.rows.removeAllElements();
        this.rowLines.removeAllElements();
        for (int i = 0; i < this.texts.size(); i++) {
            String text = (String) this.texts.elementAt(i);
            TextStyle style = (TextStyle) this.styles.elementAt(i);
            Vector parts = new Vector();
            int start = 0;
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) end = text.length();
                ItemOwner.wrapParagraph(text.substring(start, end), style.font, width, parts);
                start = end + 1;
            }
            for (int j = 0; j < parts.size(); j++) {
                TextRow row = new TextRow(this, 0);
                // An empty part still takes a line's height.
                String part = (String) parts.elementAt(j);
                row.addText(part.length() == 0 ? " " : part, style);
                this.rows.addElement(row);
                this.rowLines.addElement(new Integer(i));
            }
        }
        this.rowsWidth = width;
        this.topRow = Math.min(this.topRow, this.getMaxTop());
        return this.rows;
    }

    /** Sizes and places the widgets; a widget that asks for -1 fills what is left. */
    public final boolean refresh() {
        if (this.texts.size() > 0) {
            this.getRows();
            return true;
        }
        int n = this.widgets.size();
        this.xs = new int[n];
        this.ys = new int[n];
        boolean horizontal = this.type == 2;
        int room = horizontal ? this.getWidth() : this.getHeight();
        int used = 0;
        for (int i = 0; i < n; i++) {
            Widget w = this.get(i);
            if (w == null) continue;
            int size = horizontal ? w.getPreferredHeight() : w.getPreferredWidth();
            if (size < 0 || size > room - used) size = Math.max(0, room - used);
            if (horizontal) {
                w.setWidth(size);
                int h = w.getPreferredWidth();
                w.setHeight(h < 0 || h > this.getHeight() ? this.getHeight() : h);
                this.xs[i] = used;
                this.ys[i] = (this.alignment & 2) != 0 ? (this.getHeight() - w.getHeight()) / 2 : 0;
            } else {
                w.setHeight(size);
                int wd = w.getPreferredHeight();
                w.setWidth(wd < 0 || wd > this.getWidth() ? this.getWidth() : wd);
                this.ys[i] = used;
                this.xs[i] = (this.alignment & 2) != 0 ? (this.getWidth() - w.getWidth()) / 2 : 0;
            }
            used += size;
        }
        if ((this.alignment & 1) != 0) {
            int shift = (room - used) / 2;
            for (int i = 0; i < n; i++) {
                if (horizontal) this.xs[i] += shift; else this.ys[i] += shift;
            }
        }
        return true;
    }

    protected final void paintContent(Graphics g, int x, int y, int state, Rect clip) {
        if (this.texts.size() > 0) {
            Vector r = this.getRows();
            int top = y;
            for (int i = this.topRow; i < r.size() && top < y + this.getHeight(); i++) {
                TextRow row = (TextRow) r.elementAt(i);
                row.paint(g, x, top, state);
                top += row.getHeight();
            }
            return;
        }
        // Laid out again on every paint, so a label whose text changed gets its new size.
        this.refresh();
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget w = this.get(i);
            if (w != null) w.paint(g, x + this.xs[i], y + this.ys[i], state, clip);
        }
    }

    /** Collects the widgets' repaint areas (their marquee ticks run here). */
    protected final Rect computeBounds() {
        Rect r = null;
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget w = this.get(i);
            if (w != null) r = Rect.union(r, w.getClipBounds());
        }
        return r;
    }

    /** Preferred height (the swapped name of Widget). */
    public final int getPreferredWidth() {
        if (this.texts.size() > 0) {
            Vector r = this.getRows();
            int h = 0;
            for (int i = 0; i < r.size(); i++) {
                h += ((TextRow) r.elementAt(i)).getHeight();
            }
            return h;
        }
        return this.sum(true);
    }

    /** Preferred width (the swapped name of Widget). */
    public final int getPreferredHeight() {
        if (this.texts.size() > 0) {
            Vector r = this.getRows();
            int w = 0;
            for (int i = 0; i < r.size(); i++) {
                w = Math.max(w, ((TextRow) r.elementAt(i)).getTotalWidth());
            }
            return w;
        }
        return this.sum(false);
    }

    /** Sum of the widgets' sizes along the axis, or the largest one across it. */
    private int sum(boolean heights) {
        boolean along = heights == (this.type != 2);
        int total = 0;
        for (int i = 0; i < this.widgets.size(); i++) {
            Widget w = this.get(i);
            if (w == null) continue;
            int s = Math.max(0, heights ? w.getPreferredWidth() : w.getPreferredHeight());
            total = along ? total + s : Math.max(total, s);
        }
        return total;
    }
}
