package unnamed;

/**
 * Two-line song row: a status icon beside the title line and a smaller info line below it.
 */
public final class ListRow extends LabeledItem {
    private static final int[] margins = new int[]{0, 0, 0, 0};
    private static final int[] paddings = new int[]{10, 0, 10, 0};
    private static final LayoutItem plainLayout = new LayoutItem(margins, paddings, null);
    private static final LayoutItem focusedLayout = new LayoutItem(margins, paddings, MenuController.listFocus01);

    public ListRow(String title, ImageItem icon, String subtitle) {
        super(0, null, icon, createLabel(title, subtitle));
        this.setLayouts(new LayoutItem[]{plainLayout, null, focusedLayout});
        this.setHeight(Math.max(MenuController.listFocus01.getPreferredWidth(), 2 * MenuController.normalTextStyle.font.getHeight() + 4));
    }

    /** The two lines are kept as they are, each clipped to the row width. */
    private static ItemOwner createLabel(String title, String subtitle) {
        ItemOwner label = new ItemOwner(title + "\n" + subtitle, MenuController.normalTextStyle);
        label.setWrap(false);
        return label;
    }

    protected final boolean canSelect(int change) {
        if (change == 0) {
            this.showFocus();
        } else {
            this.hideFocus();
        }
        return true;
    }
}
