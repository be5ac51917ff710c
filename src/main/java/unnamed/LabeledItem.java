/*
 * Pairs an image with a text item in a two-entry list and orders them by a layout direction:
 * directions 2 and 3 put the text first, and any other value puts the image first. Every
 * constructor calls initialize once, which fills the list. The image setter, the text setter and
 * the image getter work out their index from the same direction. Both setters call refreshLayout
 * after changing the list.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class LabeledItem extends ItemList2 {
    private final int layout;
    private ImageItem image;
    private ItemOwner text;


    public LabeledItem(Image graphic, String text) {
        this(graphic, text, 0);
    }

    /**
     * The image-and-string constructors build with direction 0 and no layout pairs, so the image
     * comes first.
     */
    private LabeledItem(Image graphic, String text, int layoutDirection) {
        this(graphic, text, 0, null);
    }

    private LabeledItem(Image graphic, String text, int layoutDirection, LayoutItem[] layoutPairs) {
        // Directions 0 and 2 pass 2 to the superclass, and 1 and 3 pass 1.
        super(layoutDirection != 0 && layoutDirection != 2 ? 1 : 2);
        this.layout = layoutDirection;
        // Wraps the raw Image and String in new ImageItem and ItemOwner objects.
        this.initialize(new ImageItem(graphic), new ItemOwner(text), null);
    }

    public LabeledItem(int layoutDirection, ImageItem graphic, ItemOwner text) {
        this(layoutDirection, (LayoutItem[]) null, graphic, text);
    }

    public LabeledItem(int layoutDirection, LayoutItem[] layoutPairs, ImageItem graphic, ItemOwner text) {
        super(layoutDirection != 0 && layoutDirection != 2 ? 1 : 2);
        this.layout = layoutDirection;
        this.initialize(graphic, text, layoutPairs);
    }

    private void initialize(ImageItem graphic, ItemOwner text, LayoutItem[] layoutPairs) {
        this.setLayouts(layoutPairs);
        this.text = text;
        this.image = graphic;
        TextList items = this.getList();

        // Adding order decides the position: index 0 holds the text for directions 2 and 3, and
        // the image otherwise.
        if (this.layout == 2 || this.layout == 3) {
            items.add(this.text);
            items.add(this.image);
        } else {
            items.add(this.image);
            items.add(this.text);
        }

    }


    public final void setImage(ImageItem image) {
        this.image = image;
        // Uses index 0 for image-first directions and 1 for text-first ones, matching initialize.
        this.getList().add(this.image, this.layout != 2 && this.layout != 3 ? 0 : 1);
        this.refreshLayout();
    }


    public void setText(String newLabel) {
        // When no text item exists yet, one is created and placed at the text index for this
        // direction.
        if (this.text != null) {
            this.text.setText(newLabel);
        } else {
            this.text = new ItemOwner(newLabel);
            this.getList().add(this.text, this.layout == 2 || this.layout == 3 ? 0 : 1);
        }

        this.refreshLayout();
    }


    public final ImageItem getImage() {
        // Reads the image back from the list at its direction-based index, not from the field.
        return (ImageItem) this.getList().get(this.layout == 2 || this.layout == 3 ? 1 : 0);
    }


    /**
     * Returns false for every change, so this item never takes selection.
     */
    protected boolean canSelect(int change) {
        return false;
    }

    public String getText() {
        return this.text.getText();
    }

    /**
     * Limits the label to the given number of lines.
     */
    public final void setLines(int lines) {
        this.text.setMaxLines(lines);
    }
}
