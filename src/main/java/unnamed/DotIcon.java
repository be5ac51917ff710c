package unnamed;

/**
 * A one-line list item with a text label and a dot image that switches between two icons when its
 * selected state changes. The icons and both layouts are static, so they are built once and shared
 * by every instance.
 */
public final class DotIcon extends LabeledItem {
    private boolean selected = false;
    private static final ImageItem selectedIcon = IconFactory.loadIcon("dot_02", false);
    private static final ImageItem normalIcon = IconFactory.loadIcon("dot_01", false);
    /**
     * Both layouts share these arrays, so changing one changes both. Index 1 and 3 also feed the
     * row height.
     */
    private static final int[] margins = new int[] {0, 0, 0, 0};
    private static final int[] paddings = new int[] {10, 0, 10, 0};
    private static final LayoutItem plainLayout;
    private static final LayoutItem focusedLayout;

    public DotIcon(String label) {
        super(0, null, normalIcon, new ItemOwner(label, MenuController.normalTextStyle));
        this.setLayouts(new LayoutItem[] {plainLayout, null, focusedLayout});
        this.setHeight(MenuController.listFocus01.getPreferredWidth() + margins[1] + margins[3]);
        this.setLines(1);
    }

    protected final boolean canSelect(int change) {
        return true;
    }

    /**
     * The image is replaced only when the state actually changes, so repeated calls with the same
     * value do nothing.
     */
    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            this.setImage(this.selected ? selectedIcon : normalIcon);
        }

    }

    static {
        // Static initialisers run in source order, so margins and paddings already exist here. The
        // two layouts differ only in the focused one's listFocus01 image.
        plainLayout = new LayoutItem(margins, paddings, null);
        focusedLayout = new LayoutItem(margins, paddings, MenuController.listFocus01);
    }
}
