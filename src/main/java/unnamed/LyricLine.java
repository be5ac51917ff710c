package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of a LyricView: its start time and its text broken into rows that fit the view width.
 */
final class LyricLine {
    /**
     * Start of the line in milliseconds.
     */
    int startTime;
    /**
     * Number of rows, at least 1.
     */
    int lineCount;
    private final LyricView view;
    private final String[] rows;

    /**
     * The text is broken character by character, so lines without spaces (Chinese) wrap too. y is
     * the running offset in the view; the view places the lines itself.
     */
    LyricLine(LyricView view, String text, int width, int startTime, int y) {
        this.view = view;
        this.startTime = startTime;
        Font font = LyricView.getPrimaryStyle(view).font;
        int maxWidth = width - 2 * LyricView.getIndent(view);
        Vector parts = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= maxWidth) {
                end++;
            }
            parts.addElement(text.substring(start, end));
            start = end;
        }
        if (parts.size() == 0) {
            parts.addElement("");
        }
        this.rows = new String[parts.size()];
        parts.copyInto(this.rows);
        this.lineCount = this.rows.length;
    }

    final int getLineHeight() {
        return this.lineCount * (LyricView.getPrimaryStyle(this.view).font.getHeight() + LyricView.getLineSpacing(this.view));
    }

    /**
     * Draws each row centred in the view's width, with the primary style for the current line and
     * the secondary style otherwise; state is the paint state the view was painted in.
     */
    final void draw(Graphics g, int x, int y, int state, boolean current) {
        TextStyle style = current ? LyricView.getPrimaryStyle(this.view) : LyricView.getSecondaryStyle(this.view);
        int rowHeight = style.font.getHeight() + LyricView.getLineSpacing(this.view);
        for (int i = 0; i < this.rows.length; i++) {
            int rowX = x + ((this.view.getWidth() - style.font.stringWidth(this.rows[i])) >> 1);
            style.drawText(g, this.rows[i], rowX, y + i * rowHeight, state);
        }
    }
}
