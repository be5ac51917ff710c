package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a one-line bar with fixed-width left and right labels and a center label between them. The
 * center label shows a status message chosen by priority and falls back to a placeholder when
 * there is none. showText raises updateCount on every accepted change, and clearIfUpdate clears
 * only when given the current count, so a clear requested before a newer message does not erase
 * it. Drawing is split: paintContent draws the center and records the position, and paintBars
 * later draws the side labels at that position.
 */
public final class SoftKeyBar extends BaseScreen {

    private final ItemOwner leftLabel;
    private final ItemOwner rightLabel;
    private final ItemOwner centerLabel;
    private final int height;
    private final int contentHeight;
    private static final TextStyle DEFAULT_STYLE = new TextStyle(null, ColorTheme.ROLE_18);
    private static final TextStyle TEXT_STYLE = new TextStyle(null, ColorTheme.ROLE_19);
    private static final TextStyle ALERT_STYLE = new TextStyle(null, ColorTheme.ROLE_20);
    /**
     * X offsets of the left, center and right labels, relative to the paint origin.
     */
    private final int[] offsets;
    private String placeholder;
    private String currentText;
    /**
     * -1 means no message is showing, so any priority is accepted next.
     */
    private int currentPriority = -1;
    private int updateCount = 0;
    private int paintX;
    private int paintY;
    private Rect paintClip;
    private boolean painted = false;

    public SoftKeyBar() {
        this(null, DEFAULT_STYLE);
    }

    /**
     * The argument is ignored, and the height is always 21.
     */
    public SoftKeyBar(int unusedHeight) {
        this(null, DEFAULT_STYLE, 21);
    }

    private SoftKeyBar(LayoutItem insets, TextStyle style) {
        // Discards the insets argument and passes -1, so the height comes from the font.
        this(null, style, -1);
    }

    private SoftKeyBar(LayoutItem insets, TextStyle style, int fixedHeight) {
        if (insets == null) {
            this.setLayout(new LayoutItem(null, new int[]{1, 0, 1, 0}, null));
        } else {
            this.setLayout(insets);
        }

        if (style == null) {
            style = new TextStyle();
        }

        // Each side label is three character widths plus 2 pixels wide.
        int sideWidth = IntArrays.getCharWidth(style.font) * 3 + 2;
        this.offsets = new int[3];
        if (fixedHeight <= 0) {
            this.height = style.font.getHeight() + this.getLayout().getHeight();
        } else {
            this.height = fixedHeight;
        }

        this.contentHeight = this.height - this.getLayout().getHeight();
        this.leftLabel = new ItemOwner("", style);
        this.leftLabel.setAlignment(0);
        this.leftLabel.setWidth(sideWidth);
        this.leftLabel.setHeight(this.contentHeight);
        this.offsets[0] = 0;
        this.centerLabel = new ItemOwner("", style);
        this.centerLabel.setAlignment(1);
        this.centerLabel.setHeight(this.contentHeight);
        // The center takes what the sides and the horizontal insets leave. With width 240,
        // sideWidth 20 and insets 2, it is 198 wide and the right label starts at 218.
        this.centerLabel.setWidth(AppContext.getInstance().getWidth() - sideWidth - sideWidth - this.getLayout().getWidth());
        this.centerLabel.setMaxLines(1);
        this.offsets[1] = sideWidth;
        this.rightLabel = new ItemOwner("", style);
        this.rightLabel.setAlignment(2);
        this.rightLabel.setWidth(sideWidth);
        this.rightLabel.setHeight(this.contentHeight);
        this.offsets[2] = AppContext.getInstance().getWidth() - sideWidth - this.getLayout().getWidth();
    }

    /**
     * text must not be null. Repainting happens only when the text actually changes.
     */
    public final void setLeftText(String text) {
        if (!text.equals(this.leftLabel.getText())) {
            this.leftLabel.setText(text);
            this.invalidate();
        }
    }

    public final void setRightText(String text) {
        if (!text.equals(this.rightLabel.getText())) {
            this.rightLabel.setText(text);
            this.invalidate();
        }
    }

    public final void setPlaceholder(String text) {
        if (text == null) {
            this.placeholder = "";
        } else {
            this.placeholder = text;
        }

        // The placeholder appears only while no message is showing, and it always uses TEXT_STYLE.
        if (this.currentText == null || this.currentText.length() == 0) {
            this.centerLabel.setText(this.placeholder);
            this.centerLabel.setStyle(TEXT_STYLE);
            this.invalidate();
        }
    }

    public final void clearIfUpdate(int update) {
        if (this.updateCount == update) {
            this.showText(null, 0, -1);
        }

    }

    public final void clearIfPriority(int priority) {
        if (this.currentPriority == priority) {
            this.showText(null, 0, -1);
        }

    }

    /**
     * A message replaces the current one only if its priority is at least as high. Null always
     * clears: with priority 50 showing, a priority 40 message is ignored, but showText(null, 0,
     * -1) resets the priority to -1.
     */
    public final void showText(String text, int priority, int timeout) {
        if (this.currentPriority <= priority || text == null) {
            ++this.updateCount;
            this.currentPriority = text == null ? -1 : priority;
            this.currentText = text;
            if (text != null) {
                AppContext.getInstance().scheduleStatusClear(this.updateCount, timeout);
            }

            // An empty message still takes its priority but shows the placeholder.
            if (this.currentText == null || this.currentText.length() == 0) {
                this.setPlaceholder(this.placeholder);
                return;
            }

            // Priority 90 and above switches to the alert style.
            this.centerLabel.setStyle(priority >= 90 ? ALERT_STYLE : TEXT_STYLE);
            this.centerLabel.setText(this.currentText);
            this.invalidate();
        }

    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * The bar never takes focus, and handleKey consumes no keys.
     */
    protected final boolean canSelect(int change) {
        return false;
    }

    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        this.paintX = x;
        this.paintY = y;
        this.paintClip = clip;
        this.painted = true;
        if (this.getCurrentWidth() > 0 && this.getCurrentHeight() > 0) {
            this.centerLabel.paint(g, x + this.offsets[1], y, this.getPaintMode(), clip);
        }

    }

    /**
     * Must run after paintContent in the same frame, or it draws nothing. Resetting the flag allows
     * one draw per paintContent.
     */
    public final void paintBars(Graphics g) {
        if (this.painted && this.getCurrentWidth() > 0 && this.getCurrentHeight() > 0) {
            this.leftLabel.paint(g, this.paintX + this.offsets[0], this.paintY, this.getPaintMode(), this.paintClip);
            this.rightLabel.paint(g, this.paintX + this.offsets[2], this.paintY, this.getPaintMode(), this.paintClip);
        }

        this.painted = false;
    }

    protected final Rect buildView() {
        // Covers all three labels, starting the union from null.
        return Rect.union(Rect.union(Rect.union(null, this.leftLabel.getClipBounds()), this.rightLabel.getClipBounds()), this.centerLabel.getClipBounds());
    }

    public final boolean handleKey(int key, int action) {
        return false;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    public final int getWidth() {
        return AppContext.getInstance().getWidth() - this.getLayout().getWidth();
    }
}
