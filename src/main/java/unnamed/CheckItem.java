/*
 * Builds a one-line list row around a label, with behaviour chosen by type. Type 1 adds an icon
 * that stays visible only while the row is unchecked. Type 2 keeps the base text apart from a "
 * (n)" count suffix. Other types are plain rows. canSelect switches focus and the label marquee as
 * selection changes, and handleKey never consumes a key.
 */
package unnamed;

public final class CheckItem extends LabeledItem {

	private final ImageItem icon;
	private boolean checked;
	private ItemOwner label;
	private String baseLabel;
	private String countSuffix = "";

	private static final int[] zeroInsets = new int[] { 0, 0, 0, 0 };
	private static final int[] defaultInsets = new int[] { 10, 0, 10, 0 };
	private static final LayoutItem plainStyle = new LayoutItem(zeroInsets,
			defaultInsets, null);
	private static final LayoutItem iconStyle = new LayoutItem(zeroInsets,
			defaultInsets, MenuController.listFocus01);
	public final int type;

	public CheckItem(int type, int uid, LayoutItem[] labelStyles,
			ImageItem labelIcon, ItemOwner label) {
		super(0, null, labelIcon, label);
		this.icon = IconFactory.loadIcon("panel_three_icon_07", false);
		this.checked = false;
		// Of the three layouts, index 2 carries the focus image and index 1 is left empty.
		setLayouts(new LayoutItem[] { plainStyle, null, iconStyle });
		// With every inset zero, the row height equals the focus image's preferred width.
		int itemHeight = zeroInsets[1] + zeroInsets[3]
				+ MenuController.listFocus01.getPreferredWidth();
		setHeight(itemHeight);
		this.label = label;
		this.label.stopMarquee(true);
		this.type = type;
		switch (this.type) {
		case 1: {
			addImage(this.icon, 2, true, 3);
			this.icon.setHeight(itemHeight);
			// checked starts false, so the icon starts visible; setChecked keeps it hidden exactly
			// while checked.
			this.icon.setHidden(this.checked);
		}
			break;
		case 2:
			// The text is captured here so that getText can return the label without any count
			// suffix.
			this.baseLabel = super.getText();
			break;
		default:
			break;
		}
		setLines(1);
		showFocus();
	}

	public final boolean handleKey(int keycode, int state) {
		return false;
	}

	/**
	 * Change 0 focuses the row and starts the label marquee; any other value unfocuses it and
	 * stops the marquee. Both cases return true.
	 */
	protected final boolean canSelect(int change) {
		if (change == 0) {
			showFocus();
			label.startMarquee();
		} else {
			hideFocus();
			label.stopMarquee(true);
		}
		return true;
	}

	public final boolean getChecked() {
		return this.checked;
	}

	public final void setChecked(boolean check) {
		// Only type 1 rows toggle, and only on a real change, so repeating the same value skips
		// invalidate.
		if (this.type == 1 && this.checked != check) {
			this.checked = check;
			this.icon.setHidden(this.checked);
			invalidate();
		}
	}

	public final String getText() {
		// Type 2 returns the base text, e.g. "Songs" rather than the shown "Songs (3)".
		if (this.type == 2)
			return this.baseLabel;
		else
			return super.getText();
	}

	public final void setText(String text) {
		if (this.type == 2) {
			if (text == null)
				text = "";
			this.baseLabel = text;
			// Until setCount runs, countSuffix is empty and the label is the text alone.
			super.setText(new StringBuffer().append(this.baseLabel).append(
					this.countSuffix).toString());
		} else {
			super.setText(text);
		}
	}

	public final void setCount(int num) {
		if (this.type == 2) {
			// For num 3 the suffix is " (3)". It stays until the next setCount, and setText reuses
			// it.
			StringBuffer sb = new StringBuffer(" (");
			sb.append(num);
			sb.append(")");
			this.countSuffix = sb.toString();
			super.setText(new StringBuffer().append(this.baseLabel).append(
					this.countSuffix).toString());
		}
	}
}
