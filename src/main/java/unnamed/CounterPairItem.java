package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows two labelled counters that are refreshed from DialogUtil counts on each state update.
 */
public final class CounterPairItem
extends BaseScreen {
    private ItemOwner leftCounter;
    private ItemOwner rightCounter;
    private int gap;
    private final int totalWidth;
    private int leftValue;
    private int rightValue;
    private final int leftWidth;
    private static final String[] labels;

    public CounterPairItem(TextStyle textStyle) {
        this.gap = 5;
        this.leftValue = 0;
        this.rightValue = 0;
        // Placeholder text sizes the counters for three and four digits; longer counts may be
        // clipped.
        this.leftCounter = new ItemOwner(new StringBuffer().append(labels[0]).append("000").toString(), textStyle);
        this.rightCounter = new ItemOwner(new StringBuffer().append(labels[1]).append("0000").toString(), textStyle);
        this.leftCounter.setWrap(false);
        this.rightCounter.setWrap(false);
        // The horizontal offsets are taken from preferred heights and each height from a preferred
        // width. For example, heights 20 and 30 with gap 5 give leftWidth 25 and totalWidth 55.
        int n = this.leftCounter.getPreferredHeight();
        int n2 = this.rightCounter.getPreferredHeight();
        this.leftWidth = n + this.gap;
        this.totalWidth = this.leftWidth + n2;
        this.leftCounter.setWidth(n);
        this.rightCounter.setWidth(n2);
        this.leftCounter.setHeight(this.leftCounter.getPreferredWidth());
        this.rightCounter.setHeight(this.rightCounter.getPreferredWidth());
        this.leftCounter.setText(new StringBuffer().append(labels[0]).append(this.leftValue).toString());
        this.rightCounter.setText(new StringBuffer().append(labels[1]).append(this.rightValue).toString());
    }

    public final int getHeight() {
        return this.leftCounter.getPreferredWidth();
    }

    /**
     * Returns the combined extent of both counters, as computed in the constructor.
     */
    public final int getWidth() {
        return this.totalWidth;
    }

    protected final boolean canSelect(int n) {
        return false;
    }

    protected final void paintContent(Graphics graphics, int n, int n2, Rect rect) {
        this.leftCounter.paint(graphics, n, n2, 0, rect);
        this.rightCounter.paint(graphics, n + this.leftWidth, n2, 0, rect);
    }

    /**
     * Marks the item dirty only when a count changed, and always returns null.
     */
    protected final Rect buildView() {
        int n = DialogUtil.primaryCount;
        if (this.leftValue != n) {
            this.leftValue = n;
            this.leftCounter.setText(new StringBuffer().append(labels[0]).append(n).toString());
            this.invalidate();
        }
        if (this.rightValue == (n = DialogUtil.secondaryCount)) return null;
        this.rightValue = n;
        this.rightCounter.setText(new StringBuffer().append(labels[1]).append(n).toString());
        this.invalidate();
        return null;
    }

    public final boolean handleKey(int n, int n2) {
        return false;
    }

    static {
        String[] stringArray = new String[2];
        stringArray[0] = Strings.get("t099");
        stringArray[1] = Strings.get("t100");
        labels = stringArray;
    }
}
