package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Number picker of the sleep-timer dialog: the minutes between two arrows. Right and up raise the
 * value by one step, left and down lower it, on each press or repeat.
 */
public final class IconRow extends BaseScreen {
    private static final int STEP = 10;
    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 180;
    /** Width of each arrow and the gap between an arrow and the number. */
    private static final int ARROW_WIDTH = 6;
    private static final int GAP = 8;
    private final TextStyle style = MenuController.getInstance().defaultFont;
    private int value = 30;

    public final int getValue() {
        return this.value;
    }

    /** Room for both arrows and a three-digit number. */
    public final int getWidth() {
        return 2 * (ARROW_WIDTH + GAP) + this.style.font.stringWidth("000");
    }

    public final int getHeight() {
        return this.style.font.getHeight();
    }

    protected final Rect buildView() {
        return null;
    }

    /**
     * The number is centred; an arrow is drawn only while the value can still move that way.
     */
    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        int w = this.getCurrentWidth();
        int h = this.getCurrentHeight();
        if (w <= 0 || h <= 0) return;
        String text = String.valueOf(this.value);
        int textHeight = this.style.font.getHeight();
        this.style.drawText(g, text, x + (w - this.style.font.stringWidth(text)) / 2, y + (h - textHeight) / 2, this.getPaintMode());
        int mid = y + h / 2;
        int half = Math.min(ARROW_WIDTH, h / 2);
        if (this.value > MIN_VALUE) {
            g.fillTriangle(x, mid, x + ARROW_WIDTH, mid - half, x + ARROW_WIDTH, mid + half);
        }
        if (this.value < MAX_VALUE) {
            int right = x + w - 1;
            g.fillTriangle(right, mid, right - ARROW_WIDTH, mid - half, right - ARROW_WIDTH, mid + half);
        }
    }

    protected final boolean canSelect(int change) {
        return true;
    }

    public final boolean handleKey(int key, int action) {
        if (!this.isKeyActivated(action)) return false;
        int next;
        if (key == 16 || key == 12) {
            next = Math.min(MAX_VALUE, this.value + STEP);
        } else if (key == 14 || key == 18) {
            next = Math.max(MIN_VALUE, this.value - STEP);
        } else {
            return false;
        }
        if (next != this.value) {
            this.value = next;
            this.invalidate();
        }
        return true;
    }
}
