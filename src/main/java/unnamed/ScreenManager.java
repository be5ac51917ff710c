package unnamed;

import java.util.Vector;

/**
 * Singleton that supplies the main page's list and its commands.
 */
public final class ScreenManager implements ScreenItemSource {
    private static ScreenManager instance;
    private ErrorInfo[] tabs;


    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }

        return instance;
    }


    private ScreenManager() {
    }

    public final Group getRecord() {
        CachedRecord rec;

        // Builds the list from the cached MAINPAGE record when it exists; otherwise falls through
        // to an empty list.
        if ((rec = MainPageController.getInstance().findNetList("MAINPAGE", 0)) != null) {
            Vector tags = new Vector();
            tags.addElement("root.body.item");
            tags.addElement("root.meta.dir");
            // results[0] is used as the items and results[1] as the directory name.
            Vector[] results = XmlReader.getInstance().parse(rec.content, tags);
            String pageName = "";

            if (results != null && results.length > 0) {
                LyricPage cp;

                if ((cp = MainPageController.getInstance().getCurrentPage()) != null && cp.sourceType == 0) {
                    // A missing directory element leaves the page name empty.
                    try {
                        pageName = (String) (String) results[1].elementAt(0);
                    } catch (Exception ignored) {
                    }

                    cp.setCustomName(pageName);
                }

                // The flag is true when the cached record was saved on another day than today,
                // so the list offers a refresh.
                return MainPageController.getInstance().createResultList(results[0], !Preferences.now().equals(rec.savedAt), pageName);
            }
        }

        // No cache or no parse result gives a list holding a single HomeRequest.
        Group g = MainPageController.getInstance().createEmptyList();
        HomeRequest instance = new HomeRequest();
        g.add(instance);

        return g;
    }


    public final ErrorInfo[] buildCommands(BaseScreen itemType, int position, int itemCount) {
        if (itemType instanceof HomeRequest) {
            // Built once on first use and reused afterwards.
            if (this.tabs == null) {
                this.tabs = new ErrorInfo[]{MainPageController.shuffleCommand, MainPageController.batchCommand, MainPageController.downloadCommand, MenuController.getInstance().shareItem};
            }

            return this.tabs;
        } else {
            MainPageController.getInstance();

            return MainPageController.buildCommands(itemType, position, itemCount, true);
        }
    }


    public final ErrorInfo getDefaultCommand() {
        return MenuController.getInstance().exitItem;
    }


    public final void handleCommand(int commandId) {
    }


    public final boolean onResult(Group currentItem, int resultCode, int messageCount) {
        // Only result code 15 with zero messages triggers selection; anything else returns false.
        return resultCode == 15 && messageCount == 0 ? MainPageController.getInstance().onItemSelected(currentItem) : false;
    }


    public final String buildReport(int exception, int itemType, LyricPage items, Object currentItem) {
        return MenuController.getInstance().buildRequestXml(items.songKey, (StringBuffer) null);
    }


    public final int getPriority() {
        return 3;
    }


    public final int getTimeoutSeconds() {
        return 1000;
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
