/*
 * Central singleton that builds the app's dialogs, list rows and menu items, maps menu ids and
 * key-map slots to the player, playlist, download manager and home screen, and assembles the XML
 * prefix for server requests. Dialog builders go through showDialog, showSideDialog or the private
 * showItems. These size the content against one of three panel images, hand it to
 * AppContext.openDialog and return the dialog id it gives. State kept across calls includes the
 * play-mode submenu, whose checks refreshMenuChecks keeps in step with AudioPlayer, and the sleep
 * deadline set before each IdleWatchdog thread starts. It also keeps the cached XML prefix and the
 * last pressed key, which pairs press and release events.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

public final class MenuController {
    /**
     * Several images are loaded twice under separate fields (list_icon_11, list_icon_07,
     * list_icon_17, list_icon_20, panel_three_icon_05). getIconFor and getIconForMode use their
     * flag argument to choose between the two fields of each pair.
     */
    public static final ImageItem listIcon11 = IconFactory.loadIcon("list_icon_11", false);
    public static final ImageItem listIcon08 = IconFactory.loadIcon("list_icon_08", false);
    public static final ImageItem list_icon06 = IconFactory.loadIcon("list_icon_06", true);
    public static final ImageItem list_focus02 = IconFactory.loadIcon("list_focus_02", true);
    public static final ImageItem listFocus01 = IconFactory.loadIcon("list_focus_01", true);
    /**
     * Padding only, with no background image. It is used by the lists that createList builds.
     */
    private static final LayoutItem defaultBorder = new LayoutItem(null, new int[]{0, 2, 0, 1}, null);
    public static final ImageItem listScroll = IconFactory.loadIcon("list_Scroll", true);
    public static final ImageItem panelThreeIcon01 = IconFactory.loadIcon("panel_three_icon_01", false);
    public static final ImageItem panelThreeIcon02 = IconFactory.loadIcon("panel_three_icon_02", false);
    public static final ImageItem panelThreeIcon05 = IconFactory.loadIcon("panel_three_icon_05", false);
    /**
     * Second load of list_icon_11. The icon getters return this one instead of listIcon11 when
     * their flag argument is false.
     */
    public static final ImageItem listIcon11Alt = IconFactory.loadIcon("list_icon_11", false);
    public static final ImageItem listIcon08Alt = IconFactory.loadIcon("list_icon_08", false);
    /**
     * The three Pressed fields are returned when the icon getters' flag is true; their plain twins
     * below are returned when it is false.
     */
    private static ImageItem listIcon07Pressed = IconFactory.loadIcon("list_icon_07", false);
    private static ImageItem listIcon17Pressed = IconFactory.loadIcon("list_icon_17", false);
    private static ImageItem listIcon20Pressed = IconFactory.loadIcon("list_icon_20", false);
    private static ImageItem panelThreeIcon05Alt = IconFactory.loadIcon("panel_three_icon_05", false);
    private static ImageItem listIcon07 = IconFactory.loadIcon("list_icon_07", false);
    private static ImageItem listIcon17 = IconFactory.loadIcon("list_icon_17", false);
    private static ImageItem listIcon20 = IconFactory.loadIcon("list_icon_20", false);
    /**
     * Label style for rows from createToggleItem and createIconItem. createTextItem uses
     * smallTextStyle instead.
     */
    public static TextStyle normalTextStyle = new TextStyle(null, new int[]{ColorTheme.ROLE_6, ColorTheme.ROLE_7, ColorTheme.ROLE_7});
    /**
     * Static accessor for the sleep deadline of a given controller.
     */
    static long readSleepDeadline(MenuController controller) {
        return controller.sleepDeadline;
    }

    private static TextStyle smallTextStyle = new TextStyle(null, new int[]{ColorTheme.ROLE_21, ColorTheme.ROLE_21, ColorTheme.ROLE_21});
    /**
     * Case 10006 of handleMenuAction reads its selected index to choose which counter slot to
     * bump.
     */
    public final ButtonBar footerBar = new ButtonBar();
    public final Config menuIcon14;
    /**
     * Each item pairs a localized label with a menu id that handleMenuAction switches on. okItem
     * and cancelItem both carry 10002, which closes the top layer and refreshes the menus.
     */
    public ErrorInfo okItem = new ErrorInfo(Strings.get("m026"), 10002);
    public ErrorInfo cancelItem = new ErrorInfo(Strings.get("m034"), 10002);
    /**
     * 10006 makes handleMenuAction show the exit confirmation tip. The ids of backItem (10020),
     * updateItem (10025) and homeItem (10026) also have cases there.
     */
    public ErrorInfo exitItem = new ErrorInfo(Strings.get("m027"), 10006);
    public ErrorInfo backItem = new ErrorInfo(Strings.get("m035"), 10020);
    public ErrorInfo updateItem = new ErrorInfo(Strings.get("m071"), 10025);
    public ErrorInfo homeItem = new ErrorInfo(Strings.get("m094"), 10026);
    public final SoftKeyBar sectionIcon;
    public static final String[] hotkeyNames = {
            Strings.get("t038"), Strings.get("t039"), Strings.get("t040"), Strings.get("t041"), Strings.get("t042"), Strings.get("t043"), Strings.get("t044"), Strings.get("t045"), Strings.get("t046"), Strings.get("t047")
    };
    /**
     * Indexed by panelId 0 to 2, in step with panels. Any other panelId throws
     * ArrayIndexOutOfBoundsException in showDialog and showItems.
     */
    private final LayoutItem[] panelBorders;
    public TextStyle defaultFont;
    public ErrorInfo playModeMenu;
    public TextStyle hintFont;
    public LayoutItem panelThreeBorder;
    /**
     * Id returned by AppContext.showPopup for the volume bar, or -1 before the first show.
     * showVolumeBar compares it with the top index to decide whether the bar is still open.
     */
    private int volumePopupId;
    /**
     * Written by setSleepDeadline; any negative value means no timer, and the constructor starts
     * it at -1.
     */
    private long sleepDeadline;
    private ImageItem panelOneIcon;
    /**
     * 当前xml xml接口 保存缓存
     */
    private String xmlCache;
    private LayoutItem panelOneBorder;
    private LayoutItem panelTwoBorder;
    /**
     * Panel images indexed by panelId. Their width and height set the row width and vertical
     * padding in showItems, and their preferred size sets each dialog's size.
     */
    private final ImageItem[] panels;
    /**
     * Key recorded by handleStateChange on a press (action 0), and reset to -1 on action 1 or 3. A
     * release is therefore matched only against the key that was pressed.
     */
    private int pressedKey;
    private ImageItem panelOne;
    private ImageItem panelTwo;
    private ImageItem panelThree;
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static MenuController instance;

    /**
     * Synchronized, so two threads making the first call cannot build two controllers.
     */
    public static synchronized MenuController getInstance() {
        if (instance == null) {
            instance = new MenuController();
        }
        return instance;
    }

    /**
     * A negative value turns the sleep timer off. Each non-negative call starts a new IdleWatchdog
     * thread, so repeated calls run several at once.
     */
    public final void setSleepDeadline(long timeout) {
        sleepDeadline = timeout;
        if (sleepDeadline >= 0L) {
            new IdleWatchdog(this).start();
        }
    }

    /**
     * Goes through setSleepDeadline with -1, which stores the value and skips starting a watchdog.
     */
    public final void cancelSleepTimer() {
        setSleepDeadline(-1L);
    }

    public final long getSleepDeadline() {
        return sleepDeadline;
    }

    /**
     * Minus one marks both the sleep deadline and the volume popup id as unset.
     */
    private MenuController() {
        sleepDeadline = -1L;
        volumePopupId = -1;
        panelOneIcon = IconFactory.loadIcon("panel_one_icon", true);
        defaultFont = new TextStyle(null, ColorTheme.ROLE_16);
        hintFont = new TextStyle(null, ColorTheme.ROLE_17);
        panelOne = IconFactory.loadIcon("panel_one", true);
        panelTwo = IconFactory.loadIcon("panel_two", true);
        panelThree = IconFactory.loadIcon("panel_three", true);
        // panelOneBorder wraps its image with the one-argument LayoutItem constructor. The other
        // two borders pass explicit four-value arrays together with their images.
        panelOneBorder = new LayoutItem(panelOne);
        panelTwoBorder = new LayoutItem(null, new int[]{1, 5, 1, 5}, panelTwo);
        panelThreeBorder = new LayoutItem(null, new int[]{3, 10, 3, 10}, panelThree);
        // Both arrays run in the order one, two, three, so panelId 0, 1 and 2 pick a matching
        // image and border.
        panels = (new ImageItem[]{
                panelOne, panelTwo, panelThree});
        panelBorders = (new LayoutItem[]{
                panelOneBorder, panelTwoBorder, panelThreeBorder});
        xmlCache = null;
        pressedKey = -1;
        menuIcon14 = IconFactory.loadIcon("menu_icon_14");
        // Passed to MenuPanel.setSoftKeyBar, which then drops the panel's own bar row; AppContext draws
        // the shared soft-key bar over the bottom of the screen instead.
        sectionIcon = null;

        // The four children carry ids 10015 to 10018, which handleMenuAction maps to
        // AudioPlayer.setMode 0 to 3. Child index therefore equals play mode, and
        // refreshMenuChecks relies on that.
        ErrorInfo playModeItems[] = new ErrorInfo[4];
        playModeItems[0] = new ErrorInfo(Strings.get("m077"), 10015);
        playModeItems[1] = new ErrorInfo(Strings.get("m073"), 10016);
        playModeItems[2] = new ErrorInfo(Strings.get("m078"), 10017);
        playModeItems[3] = new ErrorInfo(Strings.get("m079"), 10018);
        playModeMenu = new ErrorInfo(Strings.get("m080"), 10019, playModeItems);
        for (int index = 0; index < playModeMenu.getChildren().length; index++) {
            playModeMenu.getChildren()[index].setIcon(menuIcon14);
        }
        // Must run after playModeMenu is built, because it walks its children. It also calls
        // AudioPlayer.getInstance the first time the controller is created.
        refreshMenuChecks();
    }

    /**
     * The first CheckItem argument is 2 when enabled and 0 otherwise; createIconItem passes 1.
     */
    public static CheckItem createToggleItem(String name, ImageItem icon, boolean enabled) {
        ItemOwner textBlock = new ItemOwner(name, normalTextStyle);
        return new CheckItem(enabled ? 2 : 0, 0, null, icon, textBlock);
    }
    /**
     * Same shape as the check-item builders, but it uses smallTextStyle and passes enabled and
     * visible straight to LinkItem.
     */
    public static LinkItem createTextItem(String bodyText, boolean enabled, boolean visible) {
        ItemOwner title = new ItemOwner(bodyText, smallTextStyle);
        return new LinkItem(title, enabled, visible);
    }
    public static CheckItem createIconItem(String name, ImageItem icon) {
        ItemOwner textBlock = new ItemOwner(name, normalTextStyle);
        return new CheckItem(1, 0, null, icon, textBlock);
    }
    /**
     * Builds a list row. With onlyTitle the display text and subtitle are used as they are.
     * Otherwise the title text is used, with a dash and getSinger appended when that value is
     * non-blank.
     */
    public final ListRow buildSongRow(TrackInfo trackInfo, ImageItem icon, boolean onlyTitle) {
        // requiredInfo becomes the row's main text and extraInfo its second line.
        StringBuffer requiredInfo = new StringBuffer();
        StringBuffer extraInfo = new StringBuffer();


            if (onlyTitle) {
                requiredInfo.append(trackInfo.getDisplayText());
                extraInfo.append(trackInfo.getSubtitle());
            }
            else {
                // 歌曲名
                requiredInfo.append(trackInfo.getTitleText());

                final String performer = trackInfo.getSinger();
                // A singer that is null or only whitespace leaves just the title. For example,
                // title "Song" with singer "Ann" gives "Song-Ann", and with singer " " gives
                // "Song".
                if (performer != null && !performer.trim().equals("")) {
                    requiredInfo.append("-").append(performer);
                }

                // 文件大小
                if (onlyTitle) {
                    requiredInfo.append("（");
                    long fileLength = 0;
                    if (trackInfo.isLocal()) {
                        fileLength = trackInfo.getAltFileSize() >> 10;
                    }
                    else {
                        fileLength = trackInfo.getEffectiveFileSize() >> 10;
                    }
                    requiredInfo.append(formatSize(fileLength));
                    requiredInfo.append("）");
                }

                // The second line is the "t036" prefix followed by getAlbum, or "t037" when
                // that value is null or blank.
                extraInfo.append(Strings.get("t036"));
                final String albumName = trackInfo.getAlbum();

                if (albumName != null && !albumName.trim().equals("")) {
                    extraInfo.append(albumName);
                }
                else {
                    extraInfo.append(Strings.get("t037"));
                }

            }
            // The TrackInfo is attached as the row's data, so the track object travels with the
            // row.
            ListRow listRow = new ListRow(requiredInfo.toString(), icon, extraInfo.toString());
            listRow.setData(trackInfo);
            return listRow;
    }

    /**
     * Dispatches a Message of type 103 with a null listener through MessageDispatcher.process.
     */
    public static void showAbout() {
        Message message = new Message();
        message.type = 103;
        message.setListener(null);
        MessageDispatcher.process(message);
    }

    /**
     * Every call, whether it opens the bar or reuses it, asks AppContext to close the popup 700 ms
     * later. The bar is placed right-aligned at y 55; a 240-wide screen and a 100-wide bar put it
     * at x 140.
     */
    public final void showVolumeBar() {
        // A new popup is opened when nothing is showing or when the top layer is not the bar's id;
        // otherwise the open bar is reused.
        if (AppContext.getInstance().getPopup() == null || AppContext.getInstance().getTopIndex() != volumePopupId) {
            VolumeBar volumebar = VolumeBar.getInstance();
            volumePopupId = AppContext.getInstance().showPopup(true, false, volumebar, 2, 1, AppContext.getInstance().getWidth() - volumebar.getWidth(), 55, null, null);
        }
        AppContext.getInstance().scheduleClose(true, volumePopupId, 700);
    }

    /**
     * Passes the priority to clearIfPriority on the one SoftKeyBar shared by every MenuPanel.
     */
    public static void clearToast(int priority) {
        MenuPanel.getSharedMenu().clearIfPriority(priority);
    }

    /**
     * Passes a timeout of -1, where showToastDuration passes the caller's value.
     */
    public static void showToast(String text, int priority) {
        MenuPanel.getSharedMenu().showText(text, priority, -1);
    }

    public static void showToastDuration(String text, int priority, int timeoutMs) {
        MenuPanel.getSharedMenu().showText(text, priority, timeoutMs);
    }

    /**
     * Returns true only for 10002, 10004 and 10006. Every other id, including unknown ones,
     * returns false after its action runs.
     */
    public final boolean handleMenuAction(int menuId) {
        switch (menuId) {
            default:
                break;

            case 10002:
                refreshScreen();
                return true;

            // Closes the top layer, then checks two one-shot HomeScreen flags in order. A pending
            // exit request shows a tip whose confirm item carries 10023. An exit confirmation
            // calls switchTo(2) and reopens the default list at position 0. With neither flag set,
            // the default list is simply reopened.
            case 10022:
                refreshScreen();
                DialogUtil.setActive(false);
                if (Playlist.getInstance().isActive()) {
                    Playlist.getInstance().close();
                }
                // Each flag is cleared before acting so it takes effect only once.
                if (HomeScreen.exitRequested) {
                    HomeScreen.exitRequested = false;
                    showTip(1, false, Strings.get("t021"), new ErrorInfo(Strings.get("m026"), 10023), cancelItem);
                    return false;
                }
                if (HomeScreen.exitConfirmed) {
                    HomeScreen.exitConfirmed = false;
                    DownloadManager2.getInstance().switchTo(2);
                    Playlist.getInstance().openListAt(AppState.getInstance().findPlayList(AppState.defaultList), 0);
                    return false;
                }
                // The position moves to track 0 only when the list being played is the active
                // list.
                if (AudioPlayer.getInstance().getPlayList() == AppState.getInstance().getDefaultPlayList()) {
                    AudioPlayer.getInstance().setIndex(0);
                    AudioPlayer.getInstance().refresh();
                }
                Playlist.getInstance().openList(AppState.defaultList);
                return false;

            case 10024:
                DialogUtil.cancel();
                return false;

            // Where the change came from decides the counter slot. An active home screen bumps one
            // slot, an active playlist of type 1 another, and any other active playlist a third;
            // nothing is counted if none is active. Cases 10015 to 10018 then set modes 0 to 3 in
            // that order.
            case 10015:
                if (HomeScreen.rebuild().isActive()) {
                    Counter.getInstance().menuCounts[10]++;
                }
                else if(Playlist.getInstance().isActive()) {
                    if (Playlist.getInstance().getListType() == 1) {
                        Counter.getInstance().menuCounts[65]++;
                    }
                    else {
                        Counter.getInstance().menuCounts[86]++;
                    }
                }
                AudioPlayer.getInstance().setMode(0);
                return false;

            case 10016:
                if (HomeScreen.rebuild().isActive()) {
                    Counter.getInstance().menuCounts[11]++;
                }
                else if(Playlist.getInstance().isActive()) {
                    if (Playlist.getInstance().getListType() == 1) {
                        Counter.getInstance().menuCounts[66]++;
                    }
                    else {
                        Counter.getInstance().menuCounts[87]++;
                    }
                }
                AudioPlayer.getInstance().setMode(1);
                return false;

            case 10017:
                if (HomeScreen.rebuild().isActive()) {
                    Counter.getInstance().menuCounts[12]++;
                }
                else if(Playlist.getInstance().isActive()) {
                    if (Playlist.getInstance().getListType() == 1) {
                        Counter.getInstance().menuCounts[67]++;
                    }
                    else {
                        Counter.getInstance().menuCounts[88]++;
                    }
                }
                AudioPlayer.getInstance().setMode(2);
                return false;

            case 10018:
                if (HomeScreen.rebuild().isActive()) {
                    Counter.getInstance().menuCounts[13]++;
                }
                else  if(Playlist.getInstance().isActive()){
                    if (Playlist.getInstance().getListType() == 1) {
                        Counter.getInstance().menuCounts[68]++;
                    }
                    else {
                        Counter.getInstance().menuCounts[89]++;
                    }
                }
                AudioPlayer.getInstance().setMode(3);
                return false;

            case 10020:
                // The home screen is attached only when the download manager is not busy;
                // otherwise the id has no effect.
                if (!DownloadManager2.getInstance().isBusy()) {
                    DownloadManager2.getInstance().attach(HomeScreen.rebuild());
                }
                return false;

            // Reached from the confirm item of showPlayModeMenu(false). It shows the three-line
            // notice only when a current track exists, is not in default mode, and AudioPlayer
            // still has a save notice pending. That call clears the flag, so the notice is not
            // repeated.
            case 10021:
                refreshScreen();
                // Stays 0 when there is no current track, which skips the notice.
                int notDefaultMode = 0;
                TrackInfo trackInfo = AudioPlayer.getInstance().getCurrentTrack();
                if (trackInfo != null) {
                    notDefaultMode = !trackInfo.isDefaultMode() ? 1 : 0;
                }
                if (notDefaultMode != 0 && AudioPlayer.getInstance().isSaveNoticePending()) {
                    showPlayModeMenu(true);
                }
                return false;

            case 10023:
                refreshScreen();
                DownloadManager2.getInstance().switchTo(3);
                return false;

            case 10025:
                MQQMusic.doUpdate();
                return false;

            case 10026:
                HomeScreen.rebuild().setLevel(1);
                DownloadManager2.getInstance().switchTo(0);
                return false;

            case 10004:
                // In this class, the only item carrying 10004 is the confirm item built by case
                // 10006.
                MQQMusic.quitApp();
                return true;

            case 10006:
            {
                // The footer's selected index picks the counter: 3, 4 and 5 each have their own
                // slot, and any other index shares slot 41.
                int selected = footerBar.getSelected();
                switch (selected) {
                    default:
                        Counter.getInstance().menuCounts[41]++;
                        break;
                    case 3:
                        Counter.getInstance().menuCounts[57]++;
                        break;
                    case 4:
                        Counter.getInstance().menuCounts[70]++;
                        break;
                    case 5:
                        Counter.getInstance().menuCounts[125]++;
                        break;
                }
                showTip(1, false, Strings.get("t022"), new ErrorInfo(Strings.get("m026"), 10004), cancelItem);
                return true;

            }
        }
        return false;
    }
    /**
     * Ticks only the child whose index equals the player's mode and clears the rest. A mode
     * outside 0 to 3 leaves all four unticked.
     */
    public final void refreshMenuChecks() {
        int mode = AudioPlayer.getInstance().getPlayMode();
        for (int i = 0; i < this.playModeMenu.getChildren().length; i++) {
            if (mode != i) {
                this.playModeMenu.getChildren()[i].setChecked(false);
            }
            else {
                this.playModeMenu.getChildren()[i].setChecked(true);
            }

        }
    }

    /**
     * Uses the padding-only defaultBorder, a scrollbar drawn with listScroll, and cyclic set to
     * true.
     */
    public static Group createList() {
        Group list = new Group();
        list.setLayout(defaultBorder);
        list.setScrollbar(new Adapter(listScroll, 1));
        list.cyclic = true;
        return list;
    }

    /**
     * Same as createList except that the layout is panelThreeBorder, which carries the panel-three
     * image.
     */
    public final Group createSideMenu(boolean flag) {
        Group sideMenuGroup = new Group();
        sideMenuGroup.setScrollbar(new Adapter(listScroll, 1));
        sideMenuGroup.cyclic = true;
        sideMenuGroup.setLayout(panelThreeBorder);
        return sideMenuGroup;
    }

    /**
     * Wraps the text in a one-element array with null styles, so showDialog draws it in
     * defaultFont.
     */
    public final int showSingleItemDialog(int panelId, String content, ErrorInfo option1, ErrorInfo option2) {
        String texts[] = new String[1];
        texts[0] = content;
        return showDialog(panelId, texts, null, option1, option2);
    }

    /**
     * The first string goes to the ListLayer constructor, or an empty string when contents is
     * empty, and the remaining strings are added as lines. Per-line styles apply only when styles
     * has exactly one entry per string. Otherwise the first string uses styles[0] if present and
     * later lines use defaultFont. For example, three strings with two styles give styles[0],
     * defaultFont, defaultFont.
     */
    public final int showDialog(int panelId, String contents[], TextStyle styles[], ErrorInfo option1, ErrorInfo option2) {
        Group dialogGroup = new Group();
        dialogGroup.setLayout(panelBorders[panelId]);
        Adapter adapter = new Adapter(listScroll, 1);
        ListLayer listLayer = new ListLayer(contents.length != 0 ? contents[0] : "", styles != null && styles.length != 0 ? styles[0] : defaultFont, adapter);
        listLayer.setLayout(new LayoutItem(new int[]{
                3, 3, 3, 3
        }, new int[]{
                3, 3, 3, 3
        }, null));
        boolean useDefaultFont = styles == null || styles.length == 0 || styles.length != contents.length;
        for (int line = 1; line < contents.length; line++)
            listLayer.getList().addLine(contents[line], useDefaultFont ? defaultFont : styles[line]);

        dialogGroup.add(listLayer);
        int height = panels[panelId].getPreferredWidth();
        int width = panels[panelId].getPreferredHeight();
        // The dialog is sized from the panel image's preferred dimensions, and the id from
        // openDialog is returned to the caller.
        return AppContext.getInstance().openDialog(false, true, height, width, dialogGroup, 1, 2, option1, option2);
    }
    /**
     * Binds the group's scroll-up, scroll-down, first and last keys to key-map entries 8, 9, 12
     * and 13, then opens it at panel-three size. flag goes to openDialog where the other builders
     * pass a fixed value.
     */
    public final int showSideDialog(boolean flag, int index, Group content, ErrorInfo option1, ErrorInfo option2) {
        int keyMap[];
        keyMap = Config2.getInstance().getKeyMap();
        content.setScrollUpKey(keyMap[8]);
        content.setScrollDownKey(keyMap[9]);
        content.setFirstKey(keyMap[12]);
        content.setLastKey(keyMap[13]);
        int height = panels[2].getPreferredWidth();
        int width = panels[2].getPreferredHeight();
        return AppContext.getInstance().openDialog(false, flag, height, width, content, 1, 2, option1, option2);
    }

    /**
     * Shows a single non-focusable line, with the panel-one icon when withIcon is set. The row height
     * is the larger of the font height and the icon height.
     */
    public final int showTip(int panelId, boolean withIcon, String content, ErrorInfo option1, ErrorInfo option2) {
        ItemOwner tip = new ItemOwner(content, defaultFont);
        tip.setWrap(false);
        int imageHeight;
        // Both start at the plain font height; only the icon branch can raise biggestHeight.
        int biggestHeight = imageHeight = TextStyle.plainFont.getHeight();
        BaseScreen listRow;

        if (withIcon) {
            LabeledItem labeledItem = new LabeledItem(0, null, panelOneIcon, tip);
            labeledItem.getList().setAlignment(3);
            listRow = labeledItem;
            imageHeight = panelOneIcon.getHeight();
            biggestHeight = Math.max(biggestHeight, imageHeight);
        }
        else {
            listRow = new TextContent(tip);
        }

        listRow.setFocusable(false);
        boolean noOptions = option1 == null && option2 == null;
        // On panel 0 the tip is dismissible only if it has an option; on other panels it is always
        // dismissible.
        boolean dismissible = panelId == 0 ? !noOptions : true;
        int dialogId = showItems(panelId, new BaseScreen[]{listRow}, new int[]{biggestHeight}, option1, option2, false, dismissible, true);
        // Only panel-0 tips get a 2500 ms close. The first argument to scheduleClose is true only
        // when the tip has no options.
        if (panelId == 0) {
            AppContext.getInstance().scheduleClose(noOptions, dialogId, 2500);
        }
        return dialogId;
    }

    /**
     * Stacks the text above a ProgressAnimation on panel 1. Only option2 is passed on, and the
     * first option slot is null.
     */
    public final int showInfoDialog(String content, ErrorInfo option1, ErrorInfo option2) {
        ItemOwner tipBlock = new ItemOwner(content, defaultFont);
        tipBlock.setWrap(false);
        BaseScreen contentScreen = new TextContent(tipBlock);
        ProgressAnimation waitScreen = new ProgressAnimation();
        int height = TextStyle.plainFont.getHeight();
        int waitHeight = waitScreen.getHeight();
        return showItems(1, new BaseScreen[]{
                contentScreen, waitScreen
        }, new int[]{
                height, waitHeight
        }, null, option2, false, true, false);
    }

    /**
     * One line of text on panel 1 with only okItem, whose id 10002 closes it through
     * handleMenuAction.
     */
    public final void showNoticeDialog() {
        showSingleItemDialog(1, Strings.get("t168"), okItem, null);
    }

    /**
     * With playlistModeOnly, shows a three-line notice confirmed by okItem and clears the
     * save-notice flag. Otherwise shows a four-line notice whose confirm item carries 10021 and
     * clears the data-notice flag. Confirming that item can chain into the three-line notice
     * through handleMenuAction. Styles alternate between hintFont and defaultFont line by line.
     */
    public final int showPlayModeMenu(boolean playlistModeOnly) {
        int modeDialogId = 0;
        if (playlistModeOnly) {
            String itemTexts[] = new String[3];
            itemTexts[0] = Strings.get("m003");
            itemTexts[1] = Strings.get("t034");
            itemTexts[2] = Strings.get("m020");
            TextStyle textStyles[] = new TextStyle[3];
            textStyles[0] = hintFont;
            textStyles[1] = defaultFont;
            textStyles[2] = hintFont;
            modeDialogId = showDialog(1, itemTexts, textStyles, okItem, null);
            // Cleared right after showing, so case 10021 will not bring this notice up again.
            AudioPlayer.getInstance().clearSaveNoticePending(false);
        } else {
            String itemTexts[] = new String[4];
            itemTexts[0] = Strings.get("t029");
            itemTexts[1] = Strings.get("t030");
            itemTexts[2] = Strings.get("t031");
            itemTexts[3] = Strings.get("m020");
            TextStyle textStyles[] = new TextStyle[4];
            textStyles[0] = defaultFont;
            textStyles[1] = hintFont;
            textStyles[2] = defaultFont;
            textStyles[3] = hintFont;
            modeDialogId = showDialog(1, itemTexts, textStyles, new ErrorInfo(Strings.get("m026"), 10021), null);
            AudioPlayer.getInstance().clearDataNoticePending(false);
        }
        // Runs in both branches, after the relevant pending flag has been cleared.
        startPlayInfoSave();

        return modeDialogId;
    }

    /**
     * 开启刷新任务
     */
    public final void startPlayInfoSave() {
        // Each call starts a separate DbFlushThread bound to this controller.
        new DbFlushThread(this).start();
    }

    /**
     * Three rows on panel 1: the text, a CounterPairItem and a progress animation. The only item
     * carries 10024, which handleMenuAction answers with DialogUtil.cancel.
     */
    public final int showInfoWithMore() {
        ItemOwner tipBlock = new ItemOwner(Strings.get("t028"), defaultFont);
        tipBlock.setWrap(false);
        int height = TextStyle.plainFont.getHeight();
        BaseScreen contentScreen = new TextContent(tipBlock);
        CounterPairItem counterScreen = new CounterPairItem(defaultFont);
        ProgressAnimation waitScreen = new ProgressAnimation();
        return showItems(1, new BaseScreen[]{
                contentScreen, counterScreen, waitScreen
        }, new int[]{
                height, counterScreen.getHeight(), waitScreen.getHeight()
        }, null, new ErrorInfo(Strings.get("m034"), 10024), false, true, false);
    }

    /**
     * The text row is made non-focusable while the group is created focusable, unlike the other
     * showItems callers. That leaves the IconRow as the row that can take focus.
     */
    public final int showConfirmDialog(ErrorInfo option1, ErrorInfo option2) {
        ItemOwner tipBlock = new ItemOwner(Strings.get("t027"), defaultFont);
        tipBlock.setWrap(false);
        BaseScreen contentScreen = new TextContent(tipBlock);
        contentScreen.setFocusable(false);
        IconRow minutesPicker = new IconRow();
        return showItems(1, new BaseScreen[]{
                contentScreen, minutesPicker
        }, new int[]{
                TextStyle.plainFont.getHeight(), minutesPicker.getHeight()
        }, option1, option2, true, true, false);
    }

    /**
     * Returns -1 without opening anything when contents is empty or heights does not pair up with
     * it. Each row is set to the panel width, centred with side margins if it ends up narrower,
     * and grown by 4 in height. The leftover panel height is split into top and bottom padding.
     * For example, panel height 100 with rows of 20 and 30 gives content 58 and padding
     * (100-58)>>1 = 21 on each side.
     */
    private int showItems(int panelId, BaseScreen contents[], int heights[], ErrorInfo option1, ErrorInfo option2, boolean focusable, boolean dismissible, boolean flag3) {
        if (contents.length == 0 || contents.length != heights.length) {
            return -1;
        }
        Group contentGroup = new Group();
        contentGroup.setFocusable(focusable);
        contentGroup.dismissible = dismissible;
        int contentHeight = 0;
        for (int i = 0; i < contents.length; i++) {
            contents[i].setWidth(panels[panelId].getWidth());
            // Shift binds looser than minus, so this is (panelWidth - rowWidth) halved, rounded
            // down. It is 0 when setWidth took the panel width exactly.
            int margin = panels[panelId].getWidth() - contents[i].getWidth() >> 1;
            // Keeps the row's existing sizes and background; only the first array is replaced, by
            // {margin, 2, margin, 2}.
            contents[i].setLayout(new LayoutItem(new int[]{
                    margin, 2, margin, 2
            }, contents[i].getLayout().sizes, contents[i].getLayout().background));
            contents[i].setHeight(heights[i] + 4);
            contentHeight += heights[i] + 4;
            contentGroup.add(contents[i]);
        }

        // Clamped at 0, so content taller than the panel gets no negative padding.
        int padding = Math.max(0, panels[panelId].getHeight() - contentHeight) >> 1;
        contentGroup.setLayout(new LayoutItem(null, new int[]{
                0, padding, 0, padding
        }, panels[panelId]));
        int height = panels[panelId].getPreferredWidth();
        int width = panels[panelId].getPreferredHeight();
        return AppContext.getInstance().openDialog(false, flag3, height, width, contentGroup, 1, 2, option1, option2);
    }

    /**
     * Used by actions 10002, 10021, 10022 and 10023 to drop the dialog that raised them before
     * anything else runs.
     */
    public static void refreshScreen() {
        AppContext.getInstance().closeTopLayer();
        AppContext.getInstance().refreshMenus();
    }

    /**
     * Takes kilobytes, since callers shift byte counts right by 10. At 1000 or more it prints
     * whole megabytes, a dot and one tenths digit; below that it prints the value followed by K.
     * Examples: 1536 gives 1 and (512*10)>>10 = 5, so "1.5M"; 1000 gives "0.9M"; 999 gives "999K".
     */
    public static StringBuffer formatSize(long sizeKb) {
        StringBuffer result = new StringBuffer("");
        if (sizeKb >= 1000L) {
            result.append(sizeKb >> 10);
            result.append(".");
            // 小数点后一位
            long tenths = sizeKb % 1024L * 10L >> 10;
            // tenths is at most (1023*10)>>10 = 9, so charAt(0) takes its only digit.
            result.append((new StringBuffer()).append(tenths).append("").toString().charAt(0));
            result.append("M");
        } else {
            result.append(sizeKb);
            result.append("K");
        }
        return result;
    }

    /**
     * Queues an HTTP request and returns its task id.
     *
     * @param request the request
     */
    public static int sendRequest(HttpRequest request) {
        // Setup runs before the request is queued when the report state is 0.
        if (DeviceInfoReporter.reportState == 0) {
            Setup setup = new Setup();
            MessageDispatcher.process(setup);
        }

        // The id from LyricManager.addRequest is returned unchanged, and Counter.record runs on
        // every call after queuing.
        final int result = LyricManager.getInstance().addRequest(request);
        Counter.getInstance().record();
        return result;
    }

    /**
     * 获取xml接口
     */
    public final synchronized String buildRequestXml(String cid, StringBuffer body) {
        // consumeDirty is evaluated first on every call, so its flag is consumed even when it is
        // true. The uid, sid and v prefix is rebuilt only then or when nothing is cached. The
        // method is synchronized, so concurrent callers never rebuild the cache at the same time.
        if (SessionInfo.getInstance().consumeDirty() || this.xmlCache == null) {
            StringBuffer xmlBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xmlBuffer.append("<root>");
            xmlBuffer.append("<uid>");
            xmlBuffer.append(SessionInfo.getInstance().getUserId());
            xmlBuffer.append("</uid>");
            xmlBuffer.append("<sid>");
            xmlBuffer.append(SessionInfo.getInstance().getSessionId());
            xmlBuffer.append("</sid>");
            xmlBuffer.append("<v>");
            xmlBuffer.append(134);
            xmlBuffer.append("</v>");
            this.xmlCache = xmlBuffer.toString();
        }
        // Each call copies the cached prefix and appends the cid element, the caller's body if
        // any, and the closing root tag. For example, cid "5" with a null body gives the prefix
        // plus <cid>5</cid></root>.
        StringBuffer xmlBuffer = new StringBuffer(this.xmlCache);
        xmlBuffer.append("<cid>");
        xmlBuffer.append(cid);
        xmlBuffer.append("</cid>");
        if (body != null) {
            xmlBuffer.append(body);
        }
        xmlBuffer.append("</root>");
        return xmlBuffer.toString();
    }

    /**
     * True for every state from 101 to 106 inclusive and false for any other state.
     */
    public static boolean isPlayingState() {
        int state = AudioPlayer.getInstance().getState();
        if (state == 101 || state == 104 || state == 103 || state == 102 || state == 105 || state == 106) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Actions 0 and 2 count; actions 1 and 3 do not.
     */
    private static boolean isPressOrRepeat(int action) {
        return action == 0 || action == 2;
    }

    /**
     * Action 0 records the key and always matches. Actions 1 and 3 match only if the same key was
     * recorded, and then reset pressedKey. Other actions match and leave the state alone. For
     * example, press 1 then release 1 gives true, while press 0 then release 1 gives false and
     * resets pressedKey to -1.
     */
    private boolean handleStateChange(int key, int action) {
        boolean matched = true;
        if (action == 0) {
            pressedKey = key;
        }
        else if (action == 3 || action == 1) {
            if (pressedKey != key) {
                matched = false;
            }
            pressedKey = -1;
        }
        return matched;
    }

    /**
     * Slots 0, 2 and 3 forward to HomeScreen.handleButton as buttons 1, 0 and 2, but only when
     * handleStateChange pairs the event with its press. Slot 1 toggles the layout mode on press.
     * Slots 6 and 7 open the menu or close on action 0 or 2. Every other slot or action returns
     * false.
     */
    public final boolean handleKey(int slot, int action) {
        switch (slot) {
            default:
                return false;

            case 0:
                // handleStateChange runs for every action, so a press here also records pressedKey
                // before it is forwarded.
                if (handleStateChange(1, action)) {
                    if (action == 0) {
                        Counter.getInstance().keyCounts[12]++;
                    }
                    return HomeScreen.rebuild().handleButton(action, 1);
                }
                break;

            case 1:
                if (action == 0) {
                    boolean changed;
                    // Any layout mode other than 1 is switched to 1.
                    if (Config2.getInstance().getLayoutMode() == 1) {
                        changed = Config2.getInstance().setLayoutMode(0);
                    }
                    else {
                        changed = Config2.getInstance().setLayoutMode(1);
                    }
                    // WorkerThread2 starts only when setLayoutMode reports a change, but the key
                    // is reported as handled either way.
                    if (changed) {
                        Counter.getInstance().keyCounts[18]++;
                        new WorkerThread2(this).start();
                    }
                    return true;
                }
                break;

            case 2:
                if (handleStateChange(0, action)) {
                    // Slots 2 and 3 count actions 1 and 3 separately, whereas slot 0 counts only
                    // the press.
                    if (action == 1) {
                        Counter.getInstance().keyCounts[7]++;
                    }
                    else if (action == 3) {
                        Counter.getInstance().keyCounts[8]++;
                    }
                    return HomeScreen.rebuild().handleButton(action, 0);
                }
                break;

            case 3:
                if (handleStateChange(2, action)) {
                    if (action == 1) {
                        Counter.getInstance().keyCounts[10]++;
                    }
                    else if (action == 3) {
                        Counter.getInstance().keyCounts[11]++;
                    }
                    return HomeScreen.rebuild().handleButton(action, 2);
                }
                break;

            case 6:
                if (action == 0) {
                    Counter.getInstance().keyCounts[2]++;
                }
                if (isPressOrRepeat(action)) {
                    HomeScreen.rebuild().openMenu();
                    return true;
                }
                break;

            case 7:
                if (action == 0) {
                    Counter.getInstance().keyCounts[9]++;
                }
                if (isPressOrRepeat(action)) {
                    HomeScreen.rebuild().close();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Only key codes 0 to 9, 23 and 24 are looked up; anything else returns -1 at once. Otherwise
     * it returns the lowest slot in the key map holding that code, or -1 if there is none.
     */
    public static int findIndex(int key) {
        if ((key < 0 || key > 9) && key != 23 && key != 24) {
            return -1;
        }
        int keyMap[] = Config2.getInstance().getKeyMap();
        for (int slot = 0; slot < keyMap.length; slot++) {
            if (key == keyMap[slot]) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * States 101, 102, 104, 105 and 106 use the list_icon_17 pair, and 103 uses the list_icon_20
     * pair. For -1 or any other state, flag1 selects the list_icon_11 pair. Without flag1, -1 uses
     * the list_icon_07 pair and other states the panel_three_icon_05 pair. flag picks the
     * first-loaded image of each pair, and its twin otherwise.
     */
    public static ImageItem getIconFor(int state, boolean flag, boolean flag1) {
        ImageItem icon = null;
        switch (state) {
            case 101:
            case 102:
            case 104:
            case 105:
            case 106:
                if (flag) {
                    icon = listIcon17Pressed;
                }
                else {
                    icon = listIcon17;
                }
                break;

            case -1:

                if (flag1) {
                    if (flag) {
                        icon = listIcon11;
                    }
                    else {
                        icon = listIcon11Alt;
                    }
                }
                else {
                    if (flag) {
                        icon = listIcon07Pressed;
                    }
                    else {
                        icon = listIcon07;
                    }
                }
                break;

            case 103:
                if (flag) {
                    icon = listIcon20Pressed;
                }
                else {
                    icon = listIcon20;
                }
                break;

            default:
                if (flag1) {
                    if (flag) {
                        icon = listIcon11;
                    }
                    else {
                        icon = listIcon11Alt;
                    }
                }
                else {
                    if (flag) {
                        icon = panelThreeIcon05;
                    }
                    else {
                        icon = panelThreeIcon05Alt;
                    }
                }
                break;
        }
        return icon;
    }

    /**
     * With flag1 set, the mode is ignored and the list_icon_11 pair is used. Otherwise modes 1 and
     * 2 use that pair, mode 5 the list_icon_07 pair, and every other mode the panel_three_icon_05
     * pair; flag chooses within the pair.
     */
    public static ImageItem getIconForMode(int mode, boolean flag, boolean flag1) {
        ImageItem icon = null;
        if (!flag1) {
            switch (mode) {
                case 1:
                case 2:
                    if (flag) {
                        icon = listIcon11;
                    }
                    else {
                        icon = listIcon11Alt;
                    }
                    break;

                case 5:
                    if (flag) {
                        icon = listIcon07Pressed;
                    }
                    else {
                        icon = listIcon07;
                    }
                    break;

                default:
                    if (flag) {
                        icon = panelThreeIcon05;
                    }
                    else {
                        icon = panelThreeIcon05Alt;
                    }
                    break;
            }
        }
        else {
            if (flag) {
                icon = listIcon11;
            }
            else {
                icon = listIcon11Alt;
            }
        }
        return icon;
    }
}
