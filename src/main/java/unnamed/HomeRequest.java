package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The row of the online main page while no page is cached: an icon and the refresh text (t175).
 * Selecting it loads the page (MainPageController.onItemSelected); its menu comes from
 * ScreenManager.buildCommands.
 */
public final class HomeRequest extends AbstractViewItem {
    private static final int GAP = 4;
    private static final int[] zeroInsets = new int[]{0, 0, 0, 0};
    private static final int[] defaultInsets = new int[]{10, 0, 10, 0};
    private static final LayoutItem plainStyle = new LayoutItem(zeroInsets, defaultInsets, null);
    private static final LayoutItem focusStyle = new LayoutItem(zeroInsets, defaultInsets, MenuController.listFocus01);
    private final ImageItem icon = IconFactory.loadIcon("panel_one_icon", false);
    private final ItemOwner label = new ItemOwner(Strings.get("t175"), MenuController.normalTextStyle);

    public HomeRequest() {
        this.label.setWrap(false);
        this.setLayouts(new LayoutItem[]{plainStyle, null, focusStyle});
        // The insets are zero, so the row is as high as the focus bar (its preferred width).
        this.setHeight(zeroInsets[1] + zeroInsets[3] + MenuController.listFocus01.getPreferredWidth());
    }

    /** Icon, gap, then the text width (the label's preferred height). */
    public final int getWidth() {
        return this.icon.getWidth() + GAP + this.label.getPreferredHeight();
    }

    public final int getHeight() {
        return Math.max(this.icon.getHeight(), this.label.getPreferredWidth());
    }

    protected final void updateWidth() {
        super.updateWidth();
        this.label.setWidth(Math.max(1, this.getCurrentWidth() - this.icon.getWidth() - GAP));
    }

    protected final void updateHeight() {
        super.updateHeight();
        this.label.setHeight(this.label.getPreferredWidth());
    }

    protected final Rect buildView() {
        return this.label.getClipBounds();
    }

    /** Both parts are centred vertically, the icon at the left. */
    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        int h = this.getCurrentHeight();
        if (this.getCurrentWidth() <= 0 || h <= 0) return;
        int mode = this.getPaintMode();
        this.icon.paint(g, x, y + (h - this.icon.getHeight()) / 2, mode, clip);
        this.label.paint(g, x + this.icon.getWidth() + GAP, y + (h - this.label.getHeight()) / 2, mode, clip);
    }

    protected final boolean canSelect(int change) {
        return true;
    }

    public final boolean handleKey(int key, int action) {
        return false;
    }
}
