/*
 * Full-screen scrollable group stacked top to bottom as an optional header, a body that always
 * exists, an optional footer and a soft-key bar. rebuild re-adds them in that order and gives the
 * body whatever height the others leave. Each panel starts with the single SoftKeyBar from
 * getSharedMenu, which MenuController's toast helpers also write to. Subclasses supply menu
 * content by overriding createMenuItems and createRootItem, which refreshMenu hands to AppContext
 * while the panel is current. They may also override onSelect, onHide and close.
 */
package unnamed;

public class MenuPanel extends Group {
    /**
     * One bar for all panels, created lazily by getSharedMenu with argument 21.
     */
    private static SoftKeyBar sharedMenu;
    private Group bodyGroup;
    private SoftKeyBar softKeyBar;
    private Group headerGroup;
    private Group footerGroup;
    private ErrorInfo menuItems[];
    private ErrorInfo rootItem;

    public MenuPanel() {
        this(null, null, null, null);
    }

    /**
     * Starts with no header, body or footer and with the shared soft-key bar. rebuild then creates
     * an empty body sized to the screen height minus the bar.
     */
    private MenuPanel(Group bodyGroup, Group headerGroup, SoftKeyBar softKeyBar, Group footerGroup) {
        setBounds(0, 0, AppContext.getInstance().getWidth(), AppContext.getInstance().getHeight());
        setScrollable(true);
        SoftKeyBar shared = getSharedMenu();
        this.headerGroup = null;
        this.footerGroup = null;
        this.softKeyBar = shared;
        this.bodyGroup = null;
        rebuild();
    }

    public static SoftKeyBar getSharedMenu() {
        if (sharedMenu == null) {
            sharedMenu = new SoftKeyBar(21);
        }
        return sharedMenu;
    }
    public final Group getBodyGroup() {
        return bodyGroup;
    }
    public final int getSoftKeyBarHeight() {
        if (softKeyBar == null) {
            return 0;
        }
        else {
            return softKeyBar.getHeight();
        }
    }
    public final void addHeader(BaseScreen item) {
        if (headerGroup == null) {
            headerGroup = new Group();
            headerGroup.setFocusable(false);
        }
        headerGroup.add(item);
        rebuild();
    }

    /**
     * Unlike addHeader and addFooter, no rebuild follows; the item goes into the body group.
     */
    public final void add(BaseScreen item) {
        if (bodyGroup == null) {
            bodyGroup = new Group();
        }

        bodyGroup.add(item);
    }

    public final void setBodyGroup(Group group) {
        // Nothing changes when ObjectUtil.equal reports the groups equal. Passing null makes
        // rebuild create a fresh empty body.
        if (!ObjectUtil.equal(group, bodyGroup)) {
            bodyGroup = null;
            bodyGroup = group;
            rebuild();
        }
    }

    public final void addFooter(BaseScreen item) {
        if (footerGroup == null) {
            footerGroup = new Group();
            footerGroup.setFocusable(false);
        }
        footerGroup.add(item);
        rebuild();
    }
    public final void setSoftKeyBar(SoftKeyBar softKeyBar) {
        if (!ObjectUtil.equal(softKeyBar, this.softKeyBar)) {
            this.softKeyBar = softKeyBar;
            rebuild();
        }
    }


    /**
     * Removes every child and re-adds them in display order, resetting header and footer heights
     * to content plus layout height. The body gets the rest of the screen; for example, screen
     * 320, bar 30, header 40 and no footer give a body of 250. When nothing is left, the body
     * keeps its old height and layoutChildren is skipped, but applyChanges still runs.
     */
    private void rebuild() {
        int spaceLeft = 0;
        removeAllChildren();
        if (headerGroup != null) {
            headerGroup.setFocusable(false);
            headerGroup.setHeight(headerGroup.getContentHeight() + headerGroup.getLayout().getHeight());
            super.add(headerGroup);
        }

        if (bodyGroup == null) {
            bodyGroup = new Group();
        }

        super.add(bodyGroup);

        if (footerGroup != null) {
            footerGroup.setFocusable(false);
            footerGroup.setHeight(footerGroup.getContentHeight() + footerGroup.getLayout().getHeight());
            super.add(footerGroup);
        }

        if (softKeyBar != null) {
            super.add(softKeyBar);
        }

        spaceLeft = getHeight() - getSoftKeyBarHeight() - (headerGroup == null ? 0 : headerGroup.getTotalHeight()) - (footerGroup == null ? 0 : footerGroup.getTotalHeight());
        if (spaceLeft > 0) {
            bodyGroup.setHeight(spaceLeft);
            layoutChildren();
        }
        applyChanges();
    }


    public final boolean isActive() {
        return (AppContext.getInstance().getCurrentScreen().equals(this));
    }

    /**
     * Menu items are rebuilt on every call (the host calls this whenever the panel is shown), but
     * are handed to the app context only while this panel is the current screen.
     */
    public final void refreshMenu() {
        menuItems = createMenuItems();
        rootItem = createRootItem();
        if (isActive()) {
            AppContext.getInstance().setMenuItems(menuItems);
            AppContext.getInstance().setRootItem(rootItem);
        }
    }

    /**
     * Returns null by default; refreshMenu then hands null items to AppContext unless a subclass
     * overrides this.
     */
    public ErrorInfo[] createMenuItems() {
        return null;
    }

    public ErrorInfo createRootItem() {
        return null;
    }

    /**
     * Opens this panel's menu, as the left soft key does.
     */
    public final void openMenu() {
        if (isActive()) {
            AppContext.getInstance().openMenu();
        }
    }

    /**
     * Takes the panel off the screen by sending the application to the background; playback goes
     * on.
     */
    public void close() {
        AppContext.getInstance().getDisplay().setCurrent(null);
    }

    public void onHide() {
    }

    public void onSelect(int menuId) {

    }
}
