/*
 * Runs the playback menu screen as a lazily built singleton. The screen has a header, the shared
 * footer and a HintBar for the lyrics, and its menu items route lyric actions to
 * PlaybackController. A lyric search follows a fixed order: startSearch opens a wait dialog and
 * sets awaitingResults, addItemsToList builds the results into a side dialog, and that dialog's
 * confirm id 2040 requests the chosen lyric. isWaitDialogShown gates that step and also the
 * refresh and notice callbacks, so results or errors that arrive after the wait dialog is left
 * change nothing on screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Singleton playback menu. It offers a short item list while LyricView.isPending() (no lyric) and a
 * full list otherwise, and routes a search's results into a side dialog.
 */
public final class PlaybackMenuScreen extends MenuPanel {
    /**
     * The toast is assembled from these pieces in order: prefix, the piece for a positive change,
     * the piece for a negative change, the decimal point, then the suffix.
     */
    private static final String[] offsetParts = {"", Strings.get("t133"), Strings.get("t134"), ".", Strings.get("t135")};
    private MenuController menuController;
    private static PlaybackMenuScreen instance;
    private ErrorInfo lyricsItem = new ErrorInfo(Strings.get("m004"), 2065);
    private AppContext appContext = AppContext.getInstance();
    private HintBar hintBar;
    /**
     * Seeded with the offset at construction, so buildView raises no toast until the offset
     * actually moves.
     */
    private int lastOffsetChange = (int)PlaybackController.getInstance().getOffsetChange();
    private ErrorInfo[] fullMenuItems;
    private ErrorInfo[] shortMenuItems;
    /**
     * Index that showInfoDialog returned for the search's wait dialog; it is -1 before any search.
     */
    private int waitDialogIndex = -1;
    /**
     * Set by startSearch and cleared by the 2040 confirm. addItemsToList builds a result list only
     * while it is set.
     */
    private boolean awaitingResults = false;

    /**
     * Builds the screen on the first call only and returns the same instance afterwards. The
     * method is synchronized, so two callers cannot both build it.
     */
    public static synchronized PlaybackMenuScreen rebuild() {
        if (instance == null) {
            instance = new PlaybackMenuScreen();
            instance.menuController = MenuController.getInstance();
            instance.addHeader(HeaderBar.getInstance());
            instance.addFooter(instance.menuController.footerBar);
            // The HintBar takes the screen height left between the header and the footer, for
            // example 320 - 30 - 40 = 250.
            instance.hintBar = new HintBar(instance.getWidth(), instance.getHeight() - HeaderBar.getInstance().getHeight() - instance.menuController.footerBar.getHeight(), (byte) 8, null, null);
            instance.hintBar.setLayout(new LayoutItem(new int[]{0, 4, 0, 4}, null, null));
            Group group = new Group();
            group.add(instance.hintBar);
            instance.setSoftKeyBar(instance.menuController.sectionIcon);
            instance.setBodyGroup(group);
            instance.lyricsItem.setIcon(instance.menuController.menuIcon14);
            group.focusable = true;
        }
        return instance;
    }

    private PlaybackMenuScreen() {
    }

    /**
     * Passes the lines to the HintBar content. The menu is rebuilt only while this screen is
     * active, so the short or full item list is chosen again against the current LyricView state.
     */
    public final void setLyrics(Vector lyrics) {
        this.hintBar.content.setLyrics(lyrics);
        if (isActive()) {
            refreshMenu();
        }
    }

    /**
     * Each update polls the lyric offset change, and a toast is raised only when the value has
     * changed since the last poll.
     */
    public final Rect buildView() {
        int offsetChange = (int) PlaybackController.getInstance().getOffsetChange();
        if (this.lastOffsetChange != offsetChange) {
            this.lastOffsetChange = offsetChange;
            int change = this.lastOffsetChange;
            // Shows the changed offset as a signed seconds.tenths toast
            StringBuffer toast = new StringBuffer("");
            // When the new offset is 0, nothing is appended and the toast text stays empty.
            if (change != 0) {
                toast.append(offsetParts[0]);
                if (change > 0) {
                    toast.append(offsetParts[1]);
                } else {
                    toast.append(offsetParts[2]);
                    change = -change;
                }
                // With change -1250 the sign is flipped to 1250, giving the prefix, the negative
                // piece, "1", ".", "2" and the suffix. The hundredths are dropped, so 1999 shows 1
                // and 9.
                toast.append(change / 1000).append(offsetParts[3]).append((change % 1000) / 100).append(offsetParts[4]);
            }
            MenuController.showToastDuration(toast.toString(), 2, 3000);
        }
        return super.buildView();
    }

    public final void onShow() {
        if (Config2.getInstance().tipEnabled) {
            this.appContext.setBacklight(true);
        }
        this.menuController.footerBar.setSelected(3);
        this.hintBar.content.refresh();
        // The tip toast appears only while tipCount is under 10. handleKey raises tipCount for
        // qualifying key presses, so the toast stops once ten presses have been counted.
        if (Config2.getInstance().tipCount < 10 && !LyricView.isPending()) {
            MenuController.showToastDuration(Strings.get("t161"), 2, 3000);
        }
    }

    public final void onHide() {
        // Refreshes the hint content only if isActive still reports true while the screen is
        // hiding.
        if (isActive()) {
            this.hintBar.content.refresh();
        }
    }

    /**
     * Both arrays are built once and cached. lyricsItem sits in both, so its check mark is
     * refreshed on every call from the player's state. The ids here are the ones onSelect switches
     * on.
     */
    public final ErrorInfo[] createMenuItems() {
        this.lyricsItem.setChecked(AudioPlayer.getInstance().isLyricsEnabled());
        if (LyricView.isPending()) {
            if (this.shortMenuItems == null) {
                this.shortMenuItems = new ErrorInfo[3];
                this.shortMenuItems[0] = new ErrorInfo(Strings.get("m082"), 2001);
                this.shortMenuItems[1] = this.lyricsItem;
                this.shortMenuItems[2] = this.menuController.exitItem;
            }
            return this.shortMenuItems;
        } else if (this.fullMenuItems != null) {
            return this.fullMenuItems;
        } else {
            // The full list places ids 2005, 2010, 2020 and 2050 between the search item 2001 and
            // lyricsItem. Items 1 and 2 get icons and a fixed check mark.
            this.fullMenuItems = new ErrorInfo[7];
            this.fullMenuItems[0] = new ErrorInfo(Strings.get("m082"), 2001);
            this.fullMenuItems[1] = new ErrorInfo(Strings.get("m084"), 2005);
            this.fullMenuItems[1].setIcon(IconFactory.loadIcon("menu_icon_17"));
            this.fullMenuItems[1].setChecked(true);
            this.fullMenuItems[2] = new ErrorInfo(Strings.get("m085"), 2010);
            this.fullMenuItems[2].setIcon(IconFactory.loadIcon("menu_icon_16"));
            this.fullMenuItems[2].setChecked(true);
            this.fullMenuItems[3] = new ErrorInfo(Strings.get("m086"), 2020);
            this.fullMenuItems[4] = new ErrorInfo(Strings.get("m087"), 2050);
            this.fullMenuItems[5] = this.lyricsItem;
            this.fullMenuItems[6] = this.menuController.exitItem;
            return this.fullMenuItems;
        }
    }

    public final ErrorInfo createRootItem() {
        return MenuController.getInstance().homeItem;
    }

    /**
     * MenuController gets the first chance at every id; only ids it does not handle reach the
     * switch, and unknown ids do nothing.
     */
    public final void onSelect(int itemId) {
        if (!this.menuController.handleMenuAction(itemId)) {
            Display display;
            TrackInfo songInfo;
            BaseScreen currentScreen;
            String href;
            switch (itemId) {
                case 2001:
                    // Each counted action bumps its own Counter.menuCounts slot, from 51 for 2001
                    // up to 56 for 2065. Ids 2030 and 2040 are not counted.
                    Counter.getInstance().menuCounts[51]++;
                    display = this.appContext.getDisplay();
                    if (display != null) {
                        songInfo = AudioPlayer.getInstance().getCurrentTrack();
                        // Opens the search form prefilled with the current track's title and
                        // singer, or with empty strings when there is no track. Nothing happens
                        // without a display.
                        display.setCurrent(new InputForm(songInfo == null ? "" : songInfo.getTitleText(), songInfo == null ? "" : songInfo.getSinger()));
                        return;
                    }
                    return;
                case 2005:
                    Counter.getInstance().menuCounts[52]++;
                    PlaybackController.getInstance().shiftLyricsEarlier();
                    return;
                case 2010:
                    Counter.getInstance().menuCounts[53]++;
                    PlaybackController.getInstance().shiftLyricsLater();
                    return;
                case 2020:
                    Counter.getInstance().menuCounts[54]++;
                    PlaybackController.getInstance().resetOffset();
                    return;
                // 2030 is the id of the confirm item that the 2050 prompt offers alongside cancel.
                case 2030:
                    PlaybackController.getInstance().deleteLyrics();
                    MenuController.refreshScreen();
                    return;
                case 2040:
                    // Reads the selected entry of the current result group; its data is the tag
                    // that addItemsToList attached, cast to a String. The screen is refreshed
                    // before the lookup, and nothing is requested when the screen is not a Group
                    // or the tag is null.
                    currentScreen = AppContext.getInstance().getCurrentScreen();
                    MenuController.refreshScreen();
                    if (currentScreen != null && (currentScreen instanceof Group)) {
                        BaseScreen content = ((Group) currentScreen).getSelectedItem();
                        Object tag = content.getData();
                        if (tag != null) {
                            href = (String) tag;
                            this.awaitingResults = false;
                            PlaybackController controller = PlaybackController.getInstance();
                            controller.reset();
                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.setSource(AudioPlayer.getInstance().getCurrentTrack());
                            shareInfo.setText(href);
                            // Unlike startSearch, this request passes the chosen tag as text and
                            // true as its last flag.
                            controller.requestLyrics(shareInfo, 103, true);
                            return;
                        }
                        return;
                    }
                    return;
                case 2050:
                    Counter.getInstance().menuCounts[55]++;
                    this.menuController.showTip(1, false, Strings.get("t023"), new ErrorInfo(Strings.get("m026"), 2030), this.menuController.cancelItem);
                    return;
                case 2065:
                    Counter.getInstance().menuCounts[56]++;
                    // The toggle is based on the player's live state, not on lyricsItem's check
                    // mark.
                    boolean lyricsOn = !AudioPlayer.getInstance().isLyricsEnabled();
                    PlaybackController.getInstance().setLyricsEnabled(lyricsOn);
                    // The tip text joins the m004 label, then t003, then t004 or t005 according to
                    // the new state. startPlayInfoSave runs after the change.
                    this.menuController.showTip(0, false, new StringBuffer().append(Strings.get("m004")).append(Strings.get("t003")).append(lyricsOn ? Strings.get("t004") : Strings.get("t005")).toString(), null, null);
                    this.menuController.startPlayInfoSave();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Records the wait dialog's index so that isWaitDialogShown can tell whether that dialog is still
     * the current screen. The flag lets addItemsToList turn the next results into a list.
     */
    public final void startSearch(String text, String extra) {
        this.waitDialogIndex = this.menuController.showInfoDialog(Strings.get("t067"), null, this.menuController.cancelItem);
        this.awaitingResults = true;
        PlaybackController controller = PlaybackController.getInstance();
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setSource(AudioPlayer.getInstance().getCurrentTrack());
        shareInfo.setTitleArtist(text, extra);
        // The typed text and extra go in as the title and artist pair, with false as the last
        // flag.
        controller.requestLyrics(shareInfo, 103, false);
    }

    public final boolean handleKey(int key, int action) {
        // Keys 12 and 18 with action equal to 0 count toward the tip limit before any other handling,
        // and each counted press starts a WorkerThread2 to save the count.
        if (!LyricView.isPending() && action == 0 && (key == 12 || key == 18) && Config2.getInstance().tipCount < 10) {
            Config2.getInstance().tipCount++;
            new WorkerThread2(this).start();
        }
        // Super gets the key next, and only keys it leaves unhandled reach the switch. Keys 14 and
        // 16 switch DownloadManager2 to 0 or 2 when isKeyActivated(action), and otherwise return
        // false; any other key goes to MenuController with its findIndex position.
        boolean handled = super.handleKey(key, action);
        if (!handled) {
            switch (key) {
                case 14:
                    if (isKeyActivated(action)) {
                        DownloadManager2.getInstance().switchTo(0);
                        return true;
                    }
                    break;
                case 16:
                    if (isKeyActivated(action)) {
                        DownloadManager2.getInstance().switchTo(2);
                        return true;
                    }
                    break;
                default:
                    return this.menuController.handleKey(MenuController.findIndex(key), action);
            }
        }
        return handled;
    }

    /**
     * True only when the top screen index still equals the saved wait dialog index and the current
     * screen exists and is not closed.
     */
    private boolean isWaitDialogShown() {
        boolean shown = false;
        BaseScreen currentScreen = this.appContext.getCurrentScreen();
        if (this.appContext.getTopIndex() == this.waitDialogIndex && currentScreen != null && !currentScreen.isClosed()) {
            shown = true;
        }
        return shown;
    }

    /**
     * Returns true when the wait dialog is no longer current or when the result dialog was shown,
     * and false otherwise. Each entry joins vector and vector2 at the same index as "a-b" and
     * carries tags at that index. A shorter vector2 or tags throws inside the try, and the entries
     * added before the throw are kept.
     */
    public final boolean addItemsToList(Vector vector, Vector vector2, Vector tags) {
        if (isWaitDialogShown()) {
            if (this.awaitingResults) {
                Group resultGroup = this.menuController.createSideMenu(true);
                try {
                    for (int i = 0; i < vector.size(); i++) {
                        CheckItem resultItem = MenuController.createToggleItem(new StringBuffer().append((String) vector.elementAt(i)).append("-").append((String) vector2.elementAt(i)).toString(), IconFactory.loadIcon("list_icon_19", true), false);
                        resultItem.setData(tags.elementAt(i));
                        resultGroup.add(resultItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog opens only when the group holds more than one item; otherwise false
                // is returned and no list appears.
                if (resultGroup.getItemCount() > 1) {
                    this.menuController.showSideDialog(true, 2, resultGroup, new ErrorInfo(Strings.get("m026"), 2040), this.menuController.cancelItem);
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Refreshes only while the search's wait dialog is the current screen.
     */
    public final void refreshIfActive() {
        if (isWaitDialogShown()) {
            MenuController.refreshScreen();
        }
    }

    /**
     * Both notice methods below end here, showing the t050 dialog with an OK item, and only while
     * the wait dialog is current.
     */
    private void showNoticeDialog() {
        this.menuController.showSingleItemDialog(1, Strings.get("t050"), this.menuController.okItem, null);
    }

    public final void showTimeoutNotice() {
        if (isWaitDialogShown()) {
            Strings.get("t097");
            showNoticeDialog();
        }
    }

    public final void showNetworkErrorNotice() {
        if (isWaitDialogShown()) {
            Strings.get("t050");
            showNoticeDialog();
        }
    }
}
