package unnamed;

/**
 * Fallback handler shared as a synchronized singleton; it delegates commands to
 * MainPageController.
 */
public final class DefaultDelegate
implements ScreenItemSource {
    private static DefaultDelegate instance;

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

    public final ErrorInfo[] buildCommands(BaseScreen baseScreen, int n, int n2) {
        return MainPageController.getInstance().buildCommands(baseScreen, n, n2, false);
    }

    public final ErrorInfo getDefaultCommand() {
        return MainPageController.backCommand;
    }

    public final void handleCommand(int n) {
    }

    /**
     * Acts only on result 15 with code 0; everything else is left unhandled.
     */
    public final boolean onResult(Group group, int n, int n2) {
        if (n != 15) return false;
        if (n2 != 0) return false;
        return MainPageController.getInstance().onItemSelected(group);
    }

    /**
     * Builds the request body from table strings, page size, title and both numbers, then wraps it
     * for the page's song key.
     */
    public final String buildReport(int n, int n2, LyricPage page, Object object) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(Strings.get("d011"));
        stringBuffer.append(page.pageSize);
        stringBuffer.append(Strings.get("d012"));
        stringBuffer.append(Strings.get("d013"));
        stringBuffer.append(page.title);
        stringBuffer.append(Strings.get("d014"));
        stringBuffer.append(Strings.get("d007"));
        stringBuffer.append(n);
        stringBuffer.append(Strings.get("d008"));
        stringBuffer.append(Strings.get("d009"));
        stringBuffer.append(n2);
        stringBuffer.append(Strings.get("d010"));
        return MenuController.getInstance().buildRequestXml(page.songKey, stringBuffer);
    }

    /**
     * Fixed priority 1, 30-second timeout, and a request that is retryable and sticky.
     */
    public final int getPriority() {
        return 1;
    }

    public final int getTimeoutSeconds() {
        return 30;
    }

    public final boolean isRetryable() {
        return true;
    }

    public final boolean isSticky() {
        return true;
    }

    public final Widget createMessageView() {
        return null;
    }
}
