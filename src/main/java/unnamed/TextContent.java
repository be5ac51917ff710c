package unnamed;

/**
 * Screen showing one text label (an ItemOwner) that fills its content box.
 */
public class TextContent extends DelegatingItem {

    public TextContent(String text) {
        this(new ItemOwner(text));
    }

    public TextContent(ItemOwner label) {
        super(label);
    }

    public final ItemOwner getLabel() {
        return (ItemOwner) this.getContent();
    }

    /** Limits the label to the given number of lines. */
    public final void setLines(int lines) {
        this.getLabel().setMaxLines(lines);
    }
}
