package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text label in one TextStyle. It wraps to its width (unless wrapping is off), can be limited to a
 * number of lines and aligned left, centre or right. A one-line text wider than the label can
 * scroll sideways (marquee).
 */
public final class ItemOwner extends Widget {
    private String text;
    private TextStyle style;
    private int alignment;
    private boolean wrap = true;
    private int maxLines;
    private boolean scrolling;
    private boolean marquee;
    private int scrollX;
    private int pauseTicks;
    private String[] lines;
    private int linesWidth = -1;

    public ItemOwner(String text) {
        this(text, null);
    }

    public ItemOwner(String text, TextStyle style) {
        this.text = text == null ? "" : text;
        this.style = style == null ? new TextStyle() : style;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        if (text == null) text = "";
        if (text.equals(this.text)) return;
        this.text = text;
        this.changed();
    }

    public final void setStyle(TextStyle style) {
        this.style = style == null ? new TextStyle() : style;
        this.changed();
    }

    /** 0 left, 1 centre, 2 right. */
    public final void setAlignment(int alignment) {
        this.alignment = alignment;
        this.markLayoutDirty();
    }

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
        this.changed();
    }

    /** Most lines shown; 0 shows all. */
    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        this.changed();
    }

    /** Keeps a too wide one-line text scrolling all the time. */
    public final void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        this.restartMarquee();
    }

    /** Stops the marquee; true also puts the text back at its start. */
    public final void stopMarquee(boolean atStart) {
        this.marquee = false;
        if (atStart && this.scrollX != 0) {
            this.scrollX = 0;
            this.markLayoutDirty();
        }
    }

    /** Starts the marquee (a focused row); it runs only for a one-line text wider than the label. */
    public final void startMarquee() {
        this.marquee = true;
        this.restartMarquee();
    }

    private void changed() {
        this.linesWidth = -1;
        this.markContentDirty();
        this.markLayoutDirty();
        this.restartMarquee();
    }

    private void restartMarquee() {
        this.scrollX = 0;
        this.pauseTicks = 20;
        this.markLayoutDirty();
    }

    private boolean isOneLine() {
        return this.getLines().length == 1;
    }

    /**
     * The lines for the current width, made again only when the width or text changed: one line
     * when limited to one, else one per "\n" paragraph, each wrapped to the width if wrapping.
     */
    private String[] getLines() {
        int width = this.getWidth();
        if (this.lines != null && this.linesWidth == width) return this.lines;
        Vector v = new Vector();
        Font font = this.style.font;
        if (this.maxLines == 1) {
            v.addElement(this.text.replace('\n', ' '));
        } else {
            int start = 0;
            while (start <= this.text.length()) {
                int end = this.text.indexOf('\n', start);
                if (end < 0) end = this.text.length();
                if (this.wrap) {
                    wrapParagraph(this.text.substring(start, end), font, width, v);
                } else {
                    v.addElement(this.text.substring(start, end));
                }
                start = end + 1;
            }
        }
        int n = v.size();
        if (this.maxLines > 0 && n > this.maxLines) n = this.maxLines;
        this.lines = new String[n];
        for (int i = 0; i < n; i++) {
            this.lines[i] = (String) v.elementAt(i);
        }
        this.linesWidth = width;
        return this.lines;
    }

    /** Breaks one paragraph into lines no wider than width, at a space when the line has one. */
    static void wrapParagraph(String s, Font font, int width, Vector out) {
        if (width <= 0 || font.stringWidth(s) <= width) {
            out.addElement(s);
            return;
        }
        int start = 0;
        while (start < s.length()) {
            int end = start + 1;
            while (end < s.length() && font.substringWidth(s, start, end + 1 - start) <= width) {
                end++;
            }
            if (end < s.length()) {
                int space = s.lastIndexOf(' ', end);
                if (space > start) end = space + 1;
            }
            out.addElement(s.substring(start, end).trim());
            start = end;
        }
    }

    protected final void paintContent(Graphics g, int x, int y, int state, Rect clip) {
        String[] l = this.getLines();
        int lineHeight = this.style.font.getHeight();
        int top = y + Math.max(0, this.getHeight() - l.length * lineHeight) / 2;
        for (int i = 0; i < l.length; i++) {
            int w = this.style.font.stringWidth(l[i]);
            int lx = x;
            if (w > this.getWidth()) {
                lx = x - this.scrollX;
            } else if (this.alignment == 1) {
                lx = x + (this.getWidth() - w) / 2;
            } else if (this.alignment == 2) {
                lx = x + this.getWidth() - w;
            }
            this.style.drawText(g, l[i], lx, top + i * lineHeight, state);
        }
    }

    /** Marquee tick: moves a too wide one-line text 2 pixels, pausing at both ends. */
    protected final Rect computeBounds() {
        if (!this.marquee && !this.scrolling) return null;
        if (!this.isOneLine()) return null;
        int over = this.style.font.stringWidth(this.getLines()[0]) - this.getWidth();
        if (over <= 0) return null;
        if (this.pauseTicks > 0) {
            this.pauseTicks--;
            return null;
        }
        if (this.scrollX >= over) {
            this.restartMarquee();
        } else {
            this.scrollX = Math.min(over, this.scrollX + 2);
            if (this.scrollX >= over) this.pauseTicks = 20;
            this.markLayoutDirty();
        }
        return null;
    }

    /** Height of the lines (the swapped name of Widget). */
    public final int getPreferredWidth() {
        return this.getLines().length * this.style.font.getHeight();
    }

    /** Width of the widest unwrapped line (the swapped name of Widget). */
    public final int getPreferredHeight() {
        if (this.maxLines == 1) return this.style.font.stringWidth(this.text.replace('\n', ' '));
        int w = 0;
        int start = 0;
        while (start <= this.text.length()) {
            int end = this.text.indexOf('\n', start);
            if (end < 0) end = this.text.length();
            w = Math.max(w, this.style.font.substringWidth(this.text, start, end - start));
            start = end + 1;
        }
        return w;
    }

    public final boolean refresh() {
        this.getLines();
        return true;
    }
}
