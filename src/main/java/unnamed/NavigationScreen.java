/*
 * A menu panel with a title header over a scrolling text list. handleKey lets the superclass act
 * first, then opens the licence link when it is enabled and in view. Mapped page and end keys
 * scroll the list and count presses, and all other keys go to the menu controller.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

public final class NavigationScreen extends MenuPanel {
	private MenuController controller;
	private final TextContent title;
	private final ListLayer list;
	private static final TextStyle lineStyle = new TextStyle(null,
			ColorTheme.ROLE_13);
	private boolean licenceRequested = false;
	
	public NavigationScreen() {
		this.controller = MenuController.getInstance();
		ImageItem titleBg = IconFactory.loadIcon("navigation_01", false);
		this.title = new TextContent("");
		// The sizes give side spans only; offsets and background stay unset.
		int[] sizes = { 5, 5, 1, 5 };
		LayoutItem layout = new LayoutItem(null, sizes, null);
		Adapter adapter = new Adapter(MenuController.listScroll, 2);
		this.list = new ListLayer(adapter);
		this.list.setLayout(layout);
		this.title.setBackground(titleBg);
		// The title's height is taken from the icon's preferred width.
		this.title.setHeight(titleBg.getPreferredWidth());
		this.title.getLabel().setAlignment(1);
		this.addHeader(HeaderBar.getInstance());
		this.addHeader(title);
		Group body = new Group();
		body.add(list);
		this.setSoftKeyBar(controller.sectionIcon);
		this.setBodyGroup(body);
		// The list is sized after the body is attached, from the body's current size.
		this.list.setWidth(body.getCurrentWidth());
		this.list.setHeight(body.getCurrentHeight());
	}
	
	/**
	 * The line is appended; earlier lines stay.
	 */
	public final void setTitleAndText(String titleText, String listText) {
		this.title.getLabel().setText(titleText);
		this.list.getList().addLine(listText, lineStyle);
	}
	
	/**
	 * styles is indexed with each item, so it must be at least as long as items. Lines are
	 * appended to any already shown.
	 */
	public final void setItems(String primaryTitle, String[] items,
	                          TextStyle[] styles) {
		this.title.getLabel().setText(primaryTitle);
		
		for (int i = 0; i < items.length; i++) {
			this.list.getList().addLine(items[i], styles[i]);
		}
		
	}
	
	/**
	 * Only enables the licence link on the entry at index 1 (the second of setItems).
	 */
	public final void enableLicenceLink() {
		this.licenceRequested = true;
	}
	
	public final ErrorInfo[] createMenuItems() {
		return null;
	}
	
	public final ErrorInfo createRootItem() {
		return this.controller.backItem;
	}
	
	public final void onSelect(int select) {
		controller.handleMenuAction(select);
	}
	
	public final boolean handleKey(int keyCode, int keyEvent) {
		boolean processed;
		if (!(processed = super.handleKey(keyCode, keyEvent))) {
			if (this.licenceRequested && keyEvent == 0
					&& keyCode == 15 && this.list.getList()
					.isLineInView(1)) {
				MQQMusic.openBrowser("http://app.example/s?aid=licence");

				return true;
			}

			int action = MenuController.findIndex(keyCode);
			switch (action) {
			// Counters increase only for keyEvent 0. Focus moves are further gated by isKeyActivated.
			case 8:
				if (keyEvent == 0) {
					++Counter.getInstance().keyCounts[1];
				}

				if (!isKeyActivated(keyEvent)) {
					return false;
				}

				// Page keys move only when isKeyActivated allows the event. The result says
				// whether the list moved.
				return this.list.getList().scrollPage(false);
			case 9:
				if (keyEvent == 0) {
					++Counter.getInstance().keyCounts[4];
				}

				if (!isKeyActivated(keyEvent)) {
					return false;
				}

				return this.list.getList().scrollPage(true);
			// Action codes 10 and 11 and any unmapped code fall through to the controller.
			case 10:
			case 11:
			default:
				return this.controller.handleKey(action, keyEvent);
			case 12:
				if (keyEvent != 0) {
					return false;
				}

				++Counter.getInstance().keyCounts[3];
				return this.list.getList().scrollToEnd(false);
			case 13:
				if (keyEvent != 0) {
					return false;
				}

				++Counter.getInstance().keyCounts[6];
				return this.list.getList().scrollToEnd(true);
			}
		} else {
			return processed;
		}
	}
}
