/*
 * A lazily created singleton that supplies the main page as a ScreenItemSource. getRecord reads
 * the cached MAINPAGE record, parses its body items and directory name, names the current page and
 * builds a result list. With no record or no parse result, it returns an empty list holding one
 * HomeRequest. buildCommands gives that HomeRequest a fixed command array, built once and reused,
 * and hands every other item to MainPageController. The remaining methods return fixed paging and
 * caching settings.
 */
package unnamed;

import java.util.Vector;

public final class ScreenManager implements ScreenItemSource {
    private static ScreenManager instance;
    private ErrorInfo[] homeRequestCommands;


    /**
     * Synchronized so that concurrent first calls create only one instance.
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
        CachedRecord record;

        if ((record = MainPageController.getInstance().findNetList("MAINPAGE", 0)) != null) {
            Vector tags = new Vector();
            tags.addElement("root.body.item");
            tags.addElement("root.meta.dir");
            // Results follow the tag order: index 0 holds the body items and index 1 the directory
            // name.
            Vector[] results = XmlReader.getInstance().parse(record.content, tags);
            String pageName = "";

            if (results != null && results.length > 0) {
                LyricPage page;

                // Only a current page with sourceType 0 is renamed.
                if ((page = MainPageController.getInstance().getCurrentPage()) != null && page.sourceType == 0) {
                    // A missing or empty directory result throws here and leaves pageName empty.
                    try {
                        pageName = (String) results[1].elementAt(0);
                    } catch (Exception ignored) {
                    }

                    page.setCustomName(pageName);
                }

                // The flag is true when the cached record was saved on another day than today,
                // so the list offers a refresh.
                return MainPageController.getInstance().createResultList(results[0], !Preferences.now().equals(record.savedAt), pageName);
            }
        }

        // Fallback when nothing is cached or parsing yields nothing: a list with a single
        // HomeRequest entry.
        Group list = MainPageController.getInstance().createEmptyList();
        list.add(new HomeRequest());

        return list;
    }


    public final ErrorInfo[] buildCommands(BaseScreen selected, int pageIndex, int pageCount) {
        if (selected instanceof HomeRequest) {
            // Built on the first request and returned as the same array afterwards.
            if (this.homeRequestCommands == null) {
                this.homeRequestCommands = new ErrorInfo[]{MainPageController.refreshCommand, MainPageController.historyCommand, MainPageController.downloadsPageCommand, MenuController.getInstance().exitItem};
            }

            return this.homeRequestCommands;
        } else {
            MainPageController.getInstance();

            return MainPageController.buildCommands(selected, pageIndex, pageCount, true);
        }
    }


    public final ErrorInfo getDefaultCommand() {
        return MenuController.getInstance().homeItem;
    }


    public final void handleCommand(int commandId) {
    }


    public final boolean onResult(Group list, int key, int state) {
        // Only key 15 in state 0 triggers selection; anything else returns false.
        return key == 15 && state == 0 ? MainPageController.getInstance().onItemSelected(list) : false;
    }


    /**
     * Only page.songKey is used; the code, subCode and payload are ignored.
     */
    public final String buildReport(int code, int subCode, LyricPage page, Object payload) {
        return MenuController.getInstance().buildRequestXml(page.songKey, null);
    }


    /**
     * Fixed settings: page step 3, page length 1000, page kept and first block cached.
     */
    public final int getPageStep() {
        return 3;
    }


    public final int getPageLength() {
        return 1000;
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
