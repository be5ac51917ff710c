package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A two-part list item: an image on the left and a text label on the right,
 * built from an {@link unnamed.ErrorInfo}.
 *
 * @see unnamed.ErrorInfo
 * @see unnamed.ImageItem
 */
public final class ThumbnailItem extends LabeledItem {

    /** Model providing the label text. */
    private final ErrorInfo model;
    /** Default layout for the first slot. */
    private static final LayoutItem defaultStyle =
            new LayoutItem(
                    IntArrays.of(1),
                    IntArrays.of(2),
                    null);
    /** Default layout for the third slot, with an alignment of 0. */
    private static final LayoutItem altStyle =
            new LayoutItem(
                    IntArrays.of(1),
                    IntArrays.of(2),
                    new Alignment(0));
    /** Text style for the item's label. */
    private static TextStyle labelStyle =
            new TextStyle(
                    null,
                    new int[]{
                            ColorTheme.ROLE_2,
                            ColorTheme.ROLE_3,
                            ColorTheme.ROLE_3,
                    });

    /**
     * @param model    Display data
     * @param zIndex   Not used
     * @param config   Config for the image
     * @param layouts  Custom layouts or {@code null} for defaults
     */
    public ThumbnailItem(ErrorInfo model, int zIndex, Config config, LayoutItem[]
            layouts) {
        // createLabel is static because it runs inside the super call, before model is assigned.
        super(2, new ImageItem(config), ThumbnailItem.createLabel(model));
        this.model = model;
        // Null layouts give three slots, with the middle one left null.
        if (layouts == null) layouts = new LayoutItem[]{defaultStyle, null, altStyle};
        setLayouts(layouts);
    }

    private static ItemOwner createLabel(ErrorInfo model) {
        // A null model gives an empty label here. paintContent, however, needs a non-null model.
        ItemOwner label = new ItemOwner(model == null ? "" : model.getTitle(), labelStyle);
        label.setAlignment(0);
        return label;
    }

    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        // The image is shown only while the model reports isChecked() true. It is hidden
        // otherwise.
        getImage().setHiddenSilently(!this.model.isChecked());
        super.paintContent(g, x, y, clip);
    }

    public final ErrorInfo getModel() {
        return model;
    }
}
