/*
 * Shows two labeled counters side by side: the left one tracks DialogUtil.folderCount and the
 * right one DialogUtil.songCount. Each counter is an ItemOwner text item whose size is fixed once
 * in the constructor from a template string, so later value changes never resize the item.
 * buildView polls both shared counts on every call, and rewrites and invalidates only a counter
 * whose value changed. paintContent then draws the right counter offset by the left slot width.
 * The item cannot take focus and consumes no keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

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
        // Templates with three and four zero digits set the measured slot sizes; the constructor's
        // last two lines replace them with the real label text.
        this.leftCounter = new ItemOwner(new StringBuffer().append(labels[0]).append("000").toString(), textStyle);
        this.rightCounter = new ItemOwner(new StringBuffer().append(labels[1]).append("0000").toString(), textStyle);
        this.leftCounter.setWrap(false);
        this.rightCounter.setWrap(false);
        int leftTextWidth = this.leftCounter.getPreferredHeight();
        int rightTextWidth = this.rightCounter.getPreferredHeight();
        // The 5-unit gap is folded into the left slot, so the right counter starts gap units after
        // the left text.
        this.leftWidth = leftTextWidth + this.gap;
        this.totalWidth = this.leftWidth + rightTextWidth;
        this.leftCounter.setWidth(leftTextWidth);
        this.rightCounter.setWidth(rightTextWidth);
        this.leftCounter.setHeight(this.leftCounter.getPreferredWidth());
        this.rightCounter.setHeight(this.rightCounter.getPreferredWidth());
        this.leftCounter.setText(new StringBuffer().append(labels[0]).append(this.leftValue).toString());
        this.rightCounter.setText(new StringBuffer().append(labels[1]).append(this.rightValue).toString());
    }

    public final int getHeight() {
        return this.leftCounter.getPreferredWidth();
    }

    public final int getWidth() {
        return this.totalWidth;
    }

    protected final boolean canSelect(int change) {
        return false;
    }

    protected final void paintContent(Graphics graphics, int x, int y, Rect clip) {
        this.leftCounter.paint(graphics, x, y, 0, clip);
        this.rightCounter.paint(graphics, x + this.leftWidth, y, 0, clip);
    }

    protected final Rect buildView() {
        int count = DialogUtil.folderCount;
        if (this.leftValue != count) {
            this.leftValue = count;
            this.leftCounter.setText(new StringBuffer().append(labels[0]).append(count).toString());
            this.invalidate();
        }
        // count is reused for songCount. An unchanged right value ends the update early, after the
        // left counter may already have been invalidated.
        if (this.rightValue == (count = DialogUtil.songCount)) return null;
        this.rightValue = count;
        this.rightCounter.setText(new StringBuffer().append(labels[1]).append(count).toString());
        this.invalidate();
        return null;
    }

    public final boolean handleKey(int key, int action) {
        return false;
    }

    static {
        labels = new String[2];
        labels[0] = Strings.get("t099");
        labels[1] = Strings.get("t100");
    }
}
