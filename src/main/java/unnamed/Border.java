package unnamed;

/**
 * A widget shown beside a LayoutItem's content on one side (0 left, 1 top, 2 right, 3 bottom),
 * either inside the insets or outside them, moved along its side by offset.
 */
public final class Border {
    public final Widget content;
    public final int side;
    public final boolean inside;
    public final int offset;

    public Border(Widget content, int side, boolean inside, int offset) {
        this.content = content;
        this.side = side;
        this.inside = inside;
        this.offset = offset;
    }

    /** Room taken on side 0 or 2: the widget's width plus its offset. */
    public final int getHorizontalExtent() {
        return this.content.getWidth() + this.offset;
    }

    /** Room taken on side 1 or 3: the widget's height plus its offset. */
    public final int getVerticalExtent() {
        return this.content.getHeight() + this.offset;
    }
}
