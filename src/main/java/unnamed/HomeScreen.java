/*
 * Builds and drives the singleton home panel. rebuild() creates it once and wires in the
 * AudioPlayer, the MenuController and a fixed, non-scrolling group of header, info lines, cover,
 * lyric bar and footer. Menu selections arrive in onSelect, and key presses arrive in handleKey.
 * In handleKey, key codes 14 and 16 step a level from 0 to 2, and key 15 goes to handleButton for
 * the current level. Player actions go out as typed messages through dispatch, and player events
 * come back through onEvent as toasts. updateNowPlaying, updateTrackInfo and setLyrics push track
 * data into the views and into PlaybackMenuScreen.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Singleton home panel showing header, info lines, cover, playlist and footer. It sends player
 * requests through one shared message, playerRequest.
 */
public final class HomeScreen extends MenuPanel implements Listener2 {
    /**
     * Assigned in rebuild(). Most methods below use it without a null check; only the next-track
     * branch of handleButton tests it.
     */
    private AudioPlayer player = null;
    /**
     * Its type field is overwritten before each send. rebuild registers this panel with it.
     */
    private ItemState playerRequest = new ItemState();
    private MenuController dialogs;
    private static final String defaultTitle = Strings.get("t112");
    private static final String albumPrefix = Strings.get("t036");
    private static final String nextPrefix = Strings.get("t113");
    private static final String defaultName = Strings.get("t114");
    private MainPicturePanel coverImage;
    private InfoListPanel infoList;
    private HintBar lyricView;
    private FooterPanel footerView;
    private TextContent headerView = new TextContent(defaultTitle);
    /**
     * Selected footer level. handleKey keeps it within 0 to 2, and a further step past either end
     * switches screens through DownloadManager2 instead.
     */
    private int level = 1;
    private static HomeScreen instance;
    /**
     * The static exit flags are set together by onSelect for menu id 3165.
     */
    public static boolean exitRequested = false;
    public static boolean exitConfirmed = false;
    /**
     * Each item's numeric id matches a case in onSelect; for example, the sleep timer item's 3125
     * is handled by case 3125.
     */
    private ErrorInfo playItem = new ErrorInfo(Strings.get("m001"), 3040);
    private ErrorInfo sleepTimerItem = new ErrorInfo(Strings.get("m002"), 3125);
    private ErrorInfo saveWhileListeningItem = new ErrorInfo(Strings.get("m003"), 3130);
    private ErrorInfo lyricsItem = new ErrorInfo(Strings.get("m004"), 3132);
    private ErrorInfo albumCoversItem = new ErrorInfo(Strings.get("m005"), 3134);
    private ErrorInfo[] cachedMenuItems;
    /**
     * Level recorded when key 15 gets action 0; reset to -1 once action 1 or 3 consumes it.
     */
    private int pressedLevel = -1;
    /**
     * These caches start empty while their defaults are never blank, so the first update always
     * writes its text.
     */
    private String nextTrackName = "";
    private String headerText = "";
    private String albumName = "";

    /**
     * Synchronized so two threads cannot each build an instance. Only the first call builds; later
     * calls return the same panel unchanged.
     */
    public static synchronized HomeScreen rebuild() {
        if (instance == null) {
            instance = new HomeScreen();
            
            // Collaborators are taken before any view is built, because the soft key bar and
            // footer set below come from dialogs.
            instance.player = AudioPlayer.getInstance();
            instance.playerRequest.register(instance);
            instance.dialogs = MenuController.getInstance();
            instance.headerView.setHeight(20);
            instance.headerView.getLabel().setStyle(new TextStyle(null, ColorTheme.ROLE_8));
            instance.headerView.getLabel().setAlignment(1);
            instance.headerView.getLabel().setScrolling(true);
            
            LayoutItem headerLayout = new LayoutItem(null, new int[]{10, 0, 10, 0}, null);
            instance.headerView.setLayout(headerLayout);
            instance.infoList = new InfoListPanel(1, new TextStyle(null, ColorTheme.ROLE_9), 1);
            instance.infoList.setHeight(20);
            // Fixed order: index 0 is the album line and index 1 the next-track line, which
            // updateNowPlaying and updateTrackInfo rewrite by those indexes.
            instance.infoList.getLines().addItem(albumPrefix + defaultName);
            instance.infoList.getLines().addItem(nextPrefix + defaultName);
            instance.infoList.getLines().resetPause(5000);
            instance.coverImage = new MainPicturePanel();
            instance.lyricView = new HintBar(instance.getWidth(), 45, 3, null, null);
            
            LayoutItem lyricLayout = new LayoutItem(new int[]{0, 1, 0, 4}, null, null);
            instance.lyricView.setLayout(lyricLayout);
            instance.footerView = new FooterPanel();
            Group section = new Group();
            section.setScrollable(false);
            section.add(instance.headerView);
            section.add(instance.infoList);
            section.add(instance.coverImage);
            section.add(instance.lyricView);
            section.add(instance.footerView);
            instance.setSoftKeyBar(instance.dialogs.sectionIcon);
            instance.addFooter(instance.dialogs.footerBar);
            instance.addHeader(HeaderBar.getInstance());
            instance.setBodyGroup(section);
            // Set only after every child is added; focus would wrap, though no child here takes focus.
            section.cyclic = true;
        }
        return instance;
    }

    /**
     * Private so the panel is only obtained through rebuild(), which also does all the wiring.
     */
    private HomeScreen() {
    }

    /**
     * Labels and check marks are refreshed on every call. The tree itself is built once and cached
     * in cachedMenuItems. The cached tree holds these same item objects, so later updates still reach
     * it.
     */
    public ErrorInfo[] createMenuItems() {
        playItem.setLabel(player.isIdle() ? Strings.get("m001") : Strings.get("m008"));
        // A negative deadline means no sleep timer is set; case 3125 in onSelect uses the same
        // test.
        sleepTimerItem.setChecked(dialogs.getSleepDeadline() >= 0L);
        saveWhileListeningItem.setChecked(player.isSaveWhileListening());
        lyricsItem.setChecked(player.isLyricsEnabled());
        albumCoversItem.setChecked(player.isAlbumCoversEnabled());
        if (cachedMenuItems == null) {
            // Icons are assigned once, on the first build only.
            sleepTimerItem.setIcon(dialogs.menuIcon14);
            saveWhileListeningItem.setIcon(dialogs.menuIcon14);
            lyricsItem.setIcon(dialogs.menuIcon14);
            albumCoversItem.setIcon(dialogs.menuIcon14);
            
            // The settings subtree ids 3125, 3195, 3130, 3132 and 3134 are all handled in
            // onSelect.
            ErrorInfo[] settingsMenuItems = new ErrorInfo[5];
            settingsMenuItems[0] = sleepTimerItem;
            settingsMenuItems[1] = new ErrorInfo(Strings.get("m016"), 3195);
            settingsMenuItems[2] = saveWhileListeningItem;
            settingsMenuItems[3] = lyricsItem;
            settingsMenuItems[4] = albumCoversItem;
            
            ErrorInfo[] helpMenuItems = new ErrorInfo[3];
            // Help ids 3026 to 3028 open TaskFlags pages 0 to 2 through showPage, and their labels
            // come from TaskFlags.titles at the same index.
            helpMenuItems[0] = new ErrorInfo(TaskFlags.titles[0], 3026);
            helpMenuItems[1] = new ErrorInfo(TaskFlags.titles[1], 3027);
            helpMenuItems[2] = new ErrorInfo(TaskFlags.titles[2], 3028);
            cachedMenuItems = new ErrorInfo[6];
            cachedMenuItems[0] = playItem;
            // The play mode, update and exit items belong to MenuController and are shared, so
            // their state is not refreshed here.
            cachedMenuItems[1] = dialogs.playModeMenu;
            cachedMenuItems[2] = new ErrorInfo(Strings.get("m018"), 3020, settingsMenuItems);
            cachedMenuItems[3] = new ErrorInfo(Strings.get("m020"), 3025, helpMenuItems);
            
            ErrorInfo[] moreMenuItems = {new ErrorInfo(Strings.get("m021"), 3175), new ErrorInfo(Strings.get("m022"), 3190), new ErrorInfo(Strings.get("m023"), 3180), new ErrorInfo(Strings.get("m024"), 3185), dialogs.updateItem};
            ErrorInfo moreMenuGroup = new ErrorInfo(Strings.get("m025"), 3170, moreMenuItems);
            cachedMenuItems[4] = moreMenuGroup;
            cachedMenuItems[5] = dialogs.exitItem;
        }
        return cachedMenuItems;
    }

    public ErrorInfo createRootItem() {
        return dialogs.exitItem;
    }

    /**
     * Shows a new TaskFlags screen for the given page index, and does nothing while AppContext has
     * no display.
     */
    private static void showPage(int pageType) {
        Display display = AppContext.getInstance().getDisplay();
        if (display != null) {
            TaskFlags screen = new TaskFlags(pageType);
            display.setCurrent(screen);
        }
    }

    /**
     * The UI manager gets the first chance at every id. When it handles one, the usage counter and
     * refresh below are skipped. Every other id, known or not, ends with refreshMenu().
     */
    public void onSelect(int menuId) {
        if (dialogs.handleMenuAction(menuId)) {
            return;
        }
        switch (menuId) {
            case 3026:
                // Each case first adds one to its own slot in Counter.menuCounts and then performs
                // the action.
                Counter.getInstance().menuCounts[32] = Counter.getInstance().menuCounts[32] + 1;
                showPage(0);
                break;
            case 3027:
                Counter.getInstance().menuCounts[34] = Counter.getInstance().menuCounts[34] + 1;
                showPage(1);
                break;
            case 3028:
                Counter.getInstance().menuCounts[36] = Counter.getInstance().menuCounts[36] + 1;
                showPage(2);
                break;
            case 3040:
                Counter.getInstance().menuCounts[1] = Counter.getInstance().menuCounts[1] + 1;
                requestPlay();
                break;
            case 3045:
                Counter.getInstance().menuCounts[3] = Counter.getInstance().menuCounts[3] + 1;
                // Message 101 is not sent while the player's state is 100.
                if (player.getState() != 100) {
                    dispatch(playerRequest, 101, null);
                }
                break;
            case 3050:
                Counter.getInstance().menuCounts[4] = Counter.getInstance().menuCounts[4] + 1;
                dispatch(playerRequest, 102, null);
                break;
            case 3055:
                Counter.getInstance().menuCounts[5] = Counter.getInstance().menuCounts[5] + 1;
                dispatch(playerRequest, 103, null);
                break;
            case 3060:
                Counter.getInstance().menuCounts[7] = Counter.getInstance().menuCounts[7] + 1;
                // Ids 3060 and 3065 take the same path as key 15 with action 1 on level 2 and on
                // level 0.
                handleButton(1, 2);
                break;
            case 3065:
                Counter.getInstance().menuCounts[6] = Counter.getInstance().menuCounts[6] + 1;
                handleButton(1, 0);
                break;
            case 3070:
                Counter.getInstance().menuCounts[8] = Counter.getInstance().menuCounts[8] + 1;
                increaseVolume();
                break;
            case 3075:
                Counter.getInstance().menuCounts[9] = Counter.getInstance().menuCounts[9] + 1;
                decreaseVolume();
                break;
            case 3125:
                Counter.getInstance().menuCounts[17] = Counter.getInstance().menuCounts[17] + 1;
                // A running timer is cancelled at once. Otherwise a confirm dialog opens whose OK
                // item carries id 3160, handled below.
                if (dialogs.getSleepDeadline() >= 0L) {
                    dialogs.cancelSleepTimer();
                    dialogs.showTip(0, false, Strings.get("t002"), null, null);
                } else {
                    dialogs.showConfirmDialog(new ErrorInfo(Strings.get("m026"), 3160), dialogs.cancelItem);
                }
                break;
            case 3130:
                Counter.getInstance().menuCounts[19] = Counter.getInstance().menuCounts[19] + 1;
                // Each toggle here reads the current flag, flips it, shows the new value in a tip
                // and then calls startPlayInfoSave.
                boolean newSaveWhileListening = !player.isSaveWhileListening();
                player.setSaveWhileListening(newSaveWhileListening);
                dialogs.showTip(0, false, Strings.get("m003") + Strings.get("t003") + (newSaveWhileListening ? Strings.get("t004") : Strings.get("t005")), null, null);
                dialogs.startPlayInfoSave();
                break;
            case 3132:
                Counter.getInstance().menuCounts[20] = Counter.getInstance().menuCounts[20] + 1;
                boolean newLyrics = !player.isLyricsEnabled();
                // Lyrics are changed through PlaybackController, not through player directly.
                PlaybackController.getInstance().setLyricsEnabled(newLyrics);
                dialogs.showTip(0, false, Strings.get("m004") + Strings.get("t003") + (newLyrics ? Strings.get("t004") : Strings.get("t005")), null, null);
                dialogs.startPlayInfoSave();
                break;
            case 3134:
                Counter.getInstance().menuCounts[21] = Counter.getInstance().menuCounts[21] + 1;
                boolean newAlbumCovers = !player.isAlbumCoversEnabled();
                // This flag is changed through LyricStore, not through player directly.
                LyricStore.getInstance().setSyncEnabled(newAlbumCovers);
                dialogs.showTip(0, false, Strings.get("m005") + Strings.get("t003") + (newAlbumCovers ? Strings.get("t004") : Strings.get("t005")), null, null);
                dialogs.startPlayInfoSave();
                break;
            case 3160:
                // Expects the confirm dialog from case 3125 to be the current screen, with an
                // IconRow as its second child. A count of zero or less sets nothing and shows no
                // tip.
                int minutes = ((IconRow) ((Group) AppContext.getInstance().getCurrentScreen()).getChild(1)).getValue();
                if (minutes > 0) {
                    long quitTime = System.currentTimeMillis() + ((long) (minutes * 60 * 1000));
                    dialogs.setSleepDeadline(quitTime);
                    
                    // Times are shown in GMT+8, so the local day starts at 16:00 GMT
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    cal.setTime(new Date());
                    // Adding a day at 16:00 GMT or later turns the GMT date into the GMT+8 date.
                    // Example: at 15:30 GMT with a 60-minute timer, the quit hour is 16, so
                    // quitDay is one more than currentDay and t123 is added.
                    int currentDay = cal.get(Calendar.DAY_OF_MONTH) + (cal.get(Calendar.HOUR_OF_DAY) >= 16 ? 1 : 0);
                    cal.setTime(new Date(quitTime));
                    int quitDay = cal.get(Calendar.DAY_OF_MONTH) + (cal.get(Calendar.HOUR_OF_DAY) >= 16 ? 1 : 0);
                    // Example: a quit time of 16:30 GMT gives (16 + 8) % 24 = 0, so 00:30 is
                    // shown.
                    int hour = (cal.get(Calendar.HOUR_OF_DAY) + 8) % 24;
                    int min = cal.get(Calendar.MINUTE);
                    
                    StringBuffer timeMsg = new StringBuffer(Strings.get("t122"));
                    if (currentDay != quitDay) {
                        timeMsg.append(Strings.get("t123"));
                    }
                    // Pads hour and minute to two digits, so 9 and 5 print as 09:05.
                    if (hour < 10) timeMsg.append("0");
                    timeMsg.append(hour).append(":");
                    if (min < 10) timeMsg.append("0");
                    timeMsg.append(min).append(Strings.get("m027"));
                    dialogs.showTip(0, false, timeMsg.toString(), null, null);
                }
                break;
            case 3165:
                // The OK item of showOptionsDialog carries this id. A WorkerThread2 is started,
                // which runs Config2.syncData(), before the about screen opens.
                exitRequested = true;
                exitConfirmed = true;
                Config2.getInstance().exiting = true;
                startBackgroundTask();
                MenuController.showAbout();
                break;
            case 3175:
                Counter.getInstance().menuCounts[37] = Counter.getInstance().menuCounts[37] + 1;
                NavigationScreen hotkeysScreen = new NavigationScreen();
                StringBuffer hotkeysText = new StringBuffer(Strings.get("t115"));
                int[] keyMap = Config2.getInstance().getKeyMap();
                // Loops over the hotkey name list, so getKeyMap() must return at least that
                // many entries. Negative counts are left out.
                for (int i = 0; i < MenuController.hotkeyNames.length; i++) {
                    if (keyMap[i] >= 0) {
                        // Each line is the key number, the t116 text and then the hotkey name.
                        hotkeysText.append("\n").append(keyMap[i] + Strings.get("t116")).append(MenuController.hotkeyNames[i]);
                    }
                }
                hotkeysText.append("\n");
                hotkeysScreen.setTitleAndText(Strings.get("m021"), hotkeysText.toString());
                DownloadManager2.getInstance().show(hotkeysScreen);
                break;
            case 3180:
                Counter.getInstance().menuCounts[39] = Counter.getInstance().menuCounts[39] + 1;
                PageEditForm tellFriendForm = new PageEditForm(SessionInfo.getInstance().userUrl);
                AppContext.getInstance().getDisplay().setCurrent(tellFriendForm);
                break;
            case 3185:
                TextStyle aboutTextStyle = new TextStyle(null, ColorTheme.ROLE_16);
                TextStyle aboutHintStyle = new TextStyle(null, ColorTheme.ROLE_17);
                Counter.getInstance().menuCounts[40] = Counter.getInstance().menuCounts[40] + 1;
                NavigationScreen aboutScreen = new NavigationScreen();
                aboutScreen.enableLicenceLink();
                aboutScreen.setItems(Strings.get("m024"), new String[]{Strings.get("t117"), Strings.get("t176")}, new TextStyle[]{aboutTextStyle, aboutHintStyle});
                DownloadManager2.getInstance().show(aboutScreen);
                break;
            case 3190:
                Counter.getInstance().menuCounts[38] = Counter.getInstance().menuCounts[38] + 1;
                FeedbackForm feedbackForm = new FeedbackForm();
                AppContext.getInstance().getDisplay().setCurrent(feedbackForm);
                break;
            case 3195:
                Counter.getInstance().menuCounts[18] = Counter.getInstance().menuCounts[18] + 1;
                NavigationScreen trafficScreen = new NavigationScreen();
                StringBuffer trafficText = new StringBuffer(Strings.get("t118"));
                // The three figures are the last session's traffic, the earlier sessions' traffic
                // plus LruCache.getTrafficBytes(), and that LruCache figure alone, each passed
                // through formatSize with 0.
                trafficText.append(StringUtils.formatSize(Config2.getInstance().getLastSessionTraffic(), 0));
                trafficText.append("\n");
                trafficText.append(Strings.get("t119"));
                trafficText.append(StringUtils.formatSize(Config2.getInstance().getEarlierSessionsTraffic() + LruCache.getTrafficBytes(), 0));
                trafficText.append("\n");
                trafficText.append(Strings.get("t120"));
                trafficText.append(StringUtils.formatSize(LruCache.getTrafficBytes(), 0));
                trafficText.append("\n\n");
                trafficText.append(Strings.get("t121"));
                trafficScreen.setTitleAndText(Strings.get("m016"), trafficText.toString());
                DownloadManager2.getInstance().show(trafficScreen);
                break;
        }
        refreshMenu();
    }

    /**
     * Starts a new WorkerThread2 on each call; handleButton calls it only while retryCount is
     * below 5.
     */
    private void startBackgroundTask() {
        new WorkerThread2(this).start();
    }

    public void showOptionsDialog() {
        // Both arrays hold ten entries, and the styles alternate between the default and hint
        // fonts.
        String[] lines = {Strings.get("t124"), Strings.get("t125"), "-", Strings.get("t126"), "-", Strings.get("t128"), Strings.get("t129"), Strings.get("t130"), Strings.get("t131"), Strings.get("t132")};
        TextStyle[] styles = {dialogs.defaultFont, dialogs.hintFont, dialogs.defaultFont, dialogs.hintFont, dialogs.defaultFont, dialogs.hintFont, dialogs.defaultFont, dialogs.hintFont, dialogs.defaultFont, dialogs.hintFont};
        ErrorInfo okItem = new ErrorInfo(Strings.get("m026"), 3165);
        // Id 10004 has no case in onSelect's switch.
        ErrorInfo exitItem = new ErrorInfo(Strings.get("m027"), 10004);
        dialogs.showDialog(2, lines, styles, okItem, exitItem);
    }

    public boolean handleKey(int keyCode, int action) {
        // The base panel gets the key first. Anything neither it nor the switch below consumes
        // goes to MenuController.handleKey with the index from findIndex.
        if (super.handleKey(keyCode, action)) {
            return true;
        }
        switch (keyCode) {
            case 12:
                // For keys 12, 14, 16 and 18, an action that isKeyActivated rejects returns false
                // without passing the key on to MenuController.
                if (!isKeyActivated(action)) {
                    return false;
                }
                increaseVolume();
                return true;
            case 14:
                if (!isKeyActivated(action)) {
                    return false;
                }
                // Steps the level down; at level 0 it switches DownloadManager2 to 3 instead.
                if (this.level <= 0) {
                    DownloadManager2.getInstance().switchTo(3);
                } else {
                    setLevel(this.level - 1);
                }
                return true;
            case 16:
                if (!isKeyActivated(action)) {
                    return false;
                }
                // Steps the level up; at level 2 it switches DownloadManager2 to 1 instead.
                if (this.level >= 2) {
                    DownloadManager2.getInstance().switchTo(1);
                } else {
                    setLevel(this.level + 1);
                }
                return true;
            case 18:
                if (!isKeyActivated(action)) {
                    return false;
                }
                decreaseVolume();
                return true;
            case 15:
                // A release only counts when the press started on the same level
                boolean pressMatched;
                if (action == 0) {
                    this.pressedLevel = this.level;
                    pressMatched = true;
                } else if (action == 3 || action == 1) {
                    if (this.pressedLevel == this.level) {
                        pressMatched = true;
                    } else {
                        pressMatched = false;
                    }
                    this.pressedLevel = -1;
                } else {
                    pressMatched = true;
                }
                if (!pressMatched) {
                    // A mismatched release breaks out of the switch, so it reaches
                    // MenuController.handleKey instead of handleButton.
                    break;
                } else {
                    // These counters only record usage. The action itself always goes to
                    // handleButton.
                    switch (this.level) {
                        // Level 0 counts action 1 in slot 14 and action 3 in slot 15; level 1
                        // counts action 0 in slot 13; level 2 counts action 1 in slot 16 and
                        // action 3 in slot 17.
                        case 0:
                            if (action != 1) {
                                if (action != 3) {
                                    break;
                                } else {
                                    Counter.getInstance().keyCounts[15] = Counter.getInstance().keyCounts[15] + 1;
                                    break;
                                }
                            } else {
                                Counter.getInstance().keyCounts[14] = Counter.getInstance().keyCounts[14] + 1;
                                break;
                            }
                        case 1:
                            if (action != 0) {
                                break;
                            } else {
                                Counter.getInstance().keyCounts[13] = Counter.getInstance().keyCounts[13] + 1;
                                break;
                            }
                        case 2:
                            if (action != 1) {
                                if (action != 3) {
                                    break;
                                } else {
                                    Counter.getInstance().keyCounts[17] = Counter.getInstance().keyCounts[17] + 1;
                                    break;
                                }
                            } else {
                                Counter.getInstance().keyCounts[16] = Counter.getInstance().keyCounts[16] + 1;
                                break;
                            }
                    }
                    return handleButton(action, this.level);
                }
        }
        return dialogs.handleKey(MenuController.findIndex(keyCode), action);
    }

    /**
     * Action 0 hovers the footer on this level, actions 1 and 3 clear the hover, and action 2
     * presses the button. Levels 0 and 2 send 104 or 105 on action 1, 114 or 115 on action 2, and
     * a reload on action 3. Level 1 only plays. Other levels, and action 2 on level 1, return
     * false.
     */
    public boolean handleButton(int action, int currentLevel) {
        switch (currentLevel) {
            case 0:
                if (action == 0) {
                    dialogs.footerBar.setHover(currentLevel);
                } else if (action == 1) {
                    dialogs.footerBar.setHover(-1);
                    dispatch(playerRequest, 104, null);
                } else if (action == 2) {
                    dialogs.footerBar.pressLeft();
                    dispatch(playerRequest, 114, null);
                    lyricView.content.syncToClock();
                    PlaybackMenuScreen.rebuild().refreshMenu();
                } else if (action == 3) {
                    dialogs.footerBar.setHover(-1);
                    // Action 3 always sends the reload. While retryCount is below 5, each call
                    // also increments it and starts a WorkerThread2, so counting from 0 at most
                    // five start.
                    requestReload();
                    if (Config2.getInstance().retryCount < 5) {
                        Config2.getInstance().retryCount++;
                        startBackgroundTask();
                    }
                }
                refreshMenu();
                return true;
            case 2:
                if (action == 0) {
                    dialogs.footerBar.setHover(currentLevel);
                } else if (action == 1) {
                    dialogs.footerBar.setHover(-1);
                    // Before asking for the next track, player.nextTrack is preset. With no next
                    // track found it becomes item 0; in play mode 0 it becomes the item after
                    // getIndex(), wrapping to 0 past the end. Example: index 4 in a 5-item list
                    // gives 5, which wraps to item 0.
                    if (!(player == null || player.getPlayList() == null || player.getPlayList().size() <= 0)) {
                        if (player.findNextTrack() == null) {
                            player.nextTrack = player.getPlayList().getItem(0);
                        } else if (player.getPlayMode() == 0) {
                            int index = player.getIndex() + 1;
                            // A getIndex() of -1 gives 0 here, which skips the preset.
                            if (index > 0) {
                                int nextIndex = index < player.getPlayList().size() ? index : 0;
                                player.nextTrack = player.getPlayList().getItem(nextIndex);
                            }
                        }
                    }
                    // Sent whether or not the playlist had items.
                    requestNextTrack();
                } else if (action == 2) {
                    dialogs.footerBar.pressCenter();
                    dispatch(playerRequest, 115, null);
                    lyricView.content.syncToClock();
                    PlaybackMenuScreen.rebuild().refreshMenu();
                } else if (action == 3) {
                    dialogs.footerBar.setHover(-1);
                    requestReload();
                    if (Config2.getInstance().retryCount < 5) {
                        Config2.getInstance().retryCount++;
                        startBackgroundTask();
                    }
                }
                refreshMenu();
                return true;
            case 1:
                if (action == 0) {
                    dialogs.footerBar.setHover(currentLevel);
                    refreshMenu();
                    return true;
                } else if (action == 1 || action == 3) {
                    dialogs.footerBar.setHover(-1);
                    requestPlay();
                    refreshMenu();
                    return true;
                }
        }
        return false;
    }

    /**
     * Mirrors the level on the footer bar and expands the info list only at level 2. Toast 2 is
     * cleared first, so an old hint never stays when the level changes.
     */
    public void setLevel(int level) {
        this.level = level;
        dialogs.footerBar.setSelected(this.level);
        if (this.level == 2) {
            infoList.expand();
            infoList.getLines().resetScroll(1);
        } else {
            infoList.collapse();
        }
        MenuController.clearToast(2);
        // A hint is shown only at levels 0 and 2, only while retryCount is below 5 and only when
        // the player is not idle.
        if (Config2.getInstance().retryCount < 5 && !player.isIdle()) {
            if (this.level == 2) {
                MenuController.showToastDuration(Strings.get("t160"), 2, 3000);
            } else if (this.level == 0) {
                MenuController.showToastDuration(Strings.get("t159"), 2, 3000);
            }
        }
        refreshMenu();
    }

    private void requestNextTrack() {
        dispatch(playerRequest, 105, null);
    }

    public void increaseVolume() {
        int volume = player.getVolume();
        // Steps by 10 and clamps at 100, so 95 becomes 100. The volume bar is shown before the new
        // value is set.
        volume = volume + 10 > 100 ? 100 : volume + 10;
        dialogs.showVolumeBar();
        player.setVolume(volume);
    }

    public void decreaseVolume() {
        int volume = player.getVolume();
        // Steps by 10 and clamps at 0, so 5 becomes 0.
        volume = volume - 10 < 0 ? 0 : volume - 10;
        dialogs.showVolumeBar();
        player.setVolume(volume);
    }

    /**
     * Unlike dispatch, this neither checks nor sets player.active. A reload is therefore sent
     * even while another request is pending.
     */
    private void requestReload() {
        // Releases every footer button first. The message's listener is left as it was.
        dialogs.footerBar.releaseAll();
        playerRequest.type = 116;
        MessageDispatcher.process(playerRequest);
        lyricView.content.syncToClock();
        PlaybackMenuScreen.rebuild().refreshMenu();
    }

    private void requestPlay() {
        dispatch(playerRequest, 100, null);
    }

    /**
     * Only one request can be pending at a time. While player.active is set, new requests are
     * dropped. The flag is set before processing, and the listener is always cleared to null.
     */
    private void dispatch(Message message, int messageType, Listener listener) {
        // Every caller in this file passes null for listener, and the parameter is never read.
        if (player.active) {
            return;
        }
        player.active = true;
        message.type = messageType;
        message.setListener(null);
        MessageDispatcher.process(message);
    }

    public void onEvent(int notifyType, Object extra) {
        // Types 0, 2, 3 and 12 only clear toast 50, and 4 also asks for the next track. Types 5
        // and 6 append extra's text, and 5 shows nothing when extra is null. Types 7 and 11 stay
        // up for 5000 ms. Any other type is ignored.
        switch (notifyType) {
            case 0:
            case 12:
                MenuController.clearToast(50);
                break;
            case 2:
                MenuController.clearToast(50);
                break;
            case 3:
                MenuController.clearToast(50);
                break;
            case 4:
                MenuController.clearToast(50);
                requestNextTrack();
                break;
            case 5:
                if (extra != null) {
                    MenuController.showToast(Strings.get("t093") + extra.toString(), 50);
                    break;
                }
                break;
            case 6:
                if (extra != null) {
                    MenuController.showToast(Strings.get("t095") + extra.toString(), 50);
                    break;
                } else {
                    MenuController.showToast(Strings.get("t095"), 50);
                    break;
                }
            case 7:
                MenuController.showToastDuration(Strings.get("t098"), 50, 5000);
                break;
            case 9:
                MenuController.showToast(Strings.get("t094"), 50);
                break;
            case 11:
                MenuController.showToastDuration(Strings.get("t097"), 50, 5000);
                break;
        }
    }

    public void onShow() {
        // Reapplying the current level redoes footer selection, info list state and hint toasts
        // each time the panel is shown.
        lyricView.content.syncToClock();
        setLevel(level);
    }

    public void setCoverImage(Image image) {
        // A null image clears the overlay instead of wrapping null.
        coverImage.setOverlay(image == null ? null : new ImageItem(image));
    }

    /**
     * The albumName field caches the thumbnail text shown on info line 0. The headerText field caches
     * the combined text shown in the header. Each is rewritten only when its value changes.
     */
    public void updateNowPlaying(TrackInfo entry) {
        String newAlbum = "";
        String newTitle = "";
        if (entry != null) {
            newAlbum = entry.getAlbum();
            String titleText = entry.getTitleText();
            StringBuffer sb = new StringBuffer(titleText);
            String artist = entry.getSinger();
            // Artist text is appended only when it is non-blank and not already inside the title.
            // Example: "Song" and "Band" give "Song-Band".
            if (!(artist == null || "".equals(artist.trim()) || titleText.indexOf(artist) != -1)) {
                sb.append("-").append(artist);
            }
            newTitle = sb.toString();
            // An empty title with no artist falls back to defaultTitle. A null entry also ends
            // with defaultTitle through the blank check below.
            if (newTitle.length() == 0) {
                newTitle = defaultTitle;
            }
        }
        // A title of only spaces also becomes defaultTitle.
        if (newTitle == null || "".equals(newTitle.trim())) {
            newTitle = defaultTitle;
        }
        // A null entry or a blank album shows defaultName after albumPrefix.
        if (newAlbum == null || "".equals(newAlbum.trim())) {
            newAlbum = defaultName;
        }
        if (!albumName.equals(newAlbum)) {
            albumName = newAlbum;
            infoList.getLines().setItemText(0, albumPrefix + albumName);
        }
        if (!headerText.equals(newTitle)) {
            headerText = newTitle;
            headerView.getLabel().setText(headerText);
        }
        refreshMenu();
    }

    public void updateTrackInfo(TrackInfo entry) {
        String newNextName = "";
        if (entry != null) {
            newNextName = entry.getTitleText();
        }
        if (newNextName == null || "".equals(newNextName.trim())) {
            newNextName = defaultName;
        }
        if (!nextTrackName.equals(newNextName)) {
            nextTrackName = newNextName;
            infoList.getLines().setItemText(1, nextPrefix + nextTrackName);
        }
    }

    /**
     * The menu screen always gets the lyrics. This panel refreshes its menu only while active.
     */
    public void setLyrics(Vector lyrics) {
        // lyricView is null until rebuild builds it; the menu screen is updated either way.
        if (lyricView != null) {
            lyricView.content.setLyrics(lyrics);
            if (isActive()) {
                refreshMenu();
            }
        }
        PlaybackMenuScreen.rebuild().setLyrics(lyrics);
    }

}
