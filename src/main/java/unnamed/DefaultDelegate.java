/*
 * Singleton ScreenItemSource that hands command building and item selection to MainPageController
 * and returns fixed paging settings: pages advance by one and hold 30 entries. It supplies no
 * record and no message view, and it ignores commands. buildReport assembles a request body from
 * string-table fragments around the page size, the title and the start and end indices, then lets
 * MenuController wrap it with the page's song key.
 */
package unnamed;

public final class DefaultDelegate
implements ScreenItemSource {
    private static DefaultDelegate instance;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized DefaultDelegate getInstance() {
        if (instance != null) return instance;
        instance = new DefaultDelegate();
        return instance;
    }

    private DefaultDelegate() {
    }

    public final Group getRecord() {
        return null;
    }

    public final ErrorInfo[] buildCommands(BaseScreen selected, int pageIndex, int pageCount) {
        return MainPageController.getInstance().buildCommands(selected, pageIndex, pageCount, false);
    }

    public final ErrorInfo getDefaultCommand() {
        return MainPageController.backCommand;
    }

    public final void handleCommand(int command) {
    }

    public final boolean onResult(Group group, int key, int action) {
        // Only key 15 with action 0 reaches MainPageController; every other key and action reports
        // unhandled.
        if (key != 15) return false;
        if (action != 0) return false;
        return MainPageController.getInstance().onItemSelected(group);
    }

    /**
     * page must not be null; its pageSize, title and songKey are all read.
     */
    public final String buildReport(int start, int end, LyricPage page, Object payload) {
        StringBuffer body = new StringBuffer();
        body.append(Strings.get("d011"));
        body.append(page.pageSize);
        body.append(Strings.get("d012"));
        body.append(Strings.get("d013"));
        body.append(page.title);
        body.append(Strings.get("d014"));
        body.append(Strings.get("d007"));
        body.append(start);
        body.append(Strings.get("d008"));
        body.append(Strings.get("d009"));
        body.append(end);
        body.append(Strings.get("d010"));
        return MenuController.getInstance().buildRequestXml(page.songKey, body);
    }

    public final int getPageStep() {
        return 1;
    }

    public final int getPageLength() {
        return 30;
    }

    public final boolean keepsPage() {
        return true;
    }

    public final boolean cachesFirstBlock() {
        return true;
    }

    public final Widget createMessageView() {
        return null;
    }
}
