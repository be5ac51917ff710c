/*
 * Lays out a one-line text row whose background is either the link image or nothing, with the
 * focus image as its third layout. In compact mode the label gets a fixed width, no wrapping and
 * one line, and the row refuses selection. Otherwise the row starts focused with its marquee
 * stopped, and canSelect switches focus and marquee on each selection change. Keys are never
 * consumed.
 */
package unnamed;

public final class LinkItem extends TextContent {

	private final boolean compact;
	private static final ImageItem background = IconFactory.loadIcon("link_bg",
			true);
	private static final int[] zeroInsets = new int[] { 0, 0, 0, 0 };
	private static final int[] defaultInsets = new int[] { 10, 0, 10, 0 };
	private static final LayoutItem plainStyle = new LayoutItem(zeroInsets,
			defaultInsets, null);
	private static final LayoutItem backgroundStyle = new LayoutItem(zeroInsets,
			defaultInsets, background);
	private static final LayoutItem iconStyle = new LayoutItem(zeroInsets,
			defaultInsets, MenuController.listFocus01);

	public LinkItem(ItemOwner label, boolean hasBackground, boolean compact) {
		super(label);
		setLayouts(new LayoutItem[] { hasBackground ? backgroundStyle
				: plainStyle, null, iconStyle });
		// The insets are zero, so compactWidth is the focus image width and height is its height.
		int compactWidth = zeroInsets[0] + zeroInsets[2]
				+ MenuController.listFocus01.getPreferredHeight();
		int height = zeroInsets[1] + zeroInsets[3]
				+ MenuController.listFocus01.getPreferredWidth();
		setLines(1);
		setHeight(height);
		this.compact = compact;
		if (this.compact) {
			getLabel().setWidth(compactWidth);
			getLabel().setWrap(false);
			getLabel().setMaxLines(1);
		} else {
			getLabel().stopMarquee(true);
			showFocus();
		}
	}

	public final boolean handleKey(int keycode, int state) {
		return false;
	}

	protected final boolean canSelect(int change) {
		// A compact link never takes selection, whatever the change.
		if (this.compact)
			return false;
		// Change 0 focuses the row and starts the label marquee; any other change unfocuses it and
		// stops the marquee.
		if (change == 0) {
			showFocus();
			getLabel().startMarquee();
		} else {
			hideFocus();
			getLabel().stopMarquee(true);
		}
		return true;
	}

}
