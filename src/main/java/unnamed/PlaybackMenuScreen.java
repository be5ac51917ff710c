package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Singleton playback menu. It offers a short item list while LyricView.isPending() (no lyric) and a
 * full list otherwise, and routes a search's results into a side dialog.
 */
public final class PlaybackMenuScreen extends MenuPanel {
    private static final String[] offsetParts = {"", Strings.get("t133"), Strings.get("t134"), ".", Strings.get("t135")};
    private MenuController menuController;
    private static PlaybackMenuScreen instance;
    private ErrorInfo repeatItem = new ErrorInfo(Strings.get("m004"), 2065);
    private AppContext appContext = AppContext.getInstance();
    private HintBar hintBar;
    private int lastDuration = (int)PlaybackController.getInstance().getDuration();
    private ErrorInfo[] fullMenuItems;
    private ErrorInfo[] shortMenuItems;
    private int dialogIndex = -1;
    private boolean awaitingResults = false;

    /**
     * Builds the screen only on the first call, under the class lock; later calls return the same
     * instance and do not redo the layout.
     */
    public static synchronized PlaybackMenuScreen rebuild() {
        if (instance == null) {
            instance = new PlaybackMenuScreen();
            PlaybackMenuScreen playbackMenuScreen = instance;
            playbackMenuScreen.menuController = MenuController.getInstance();
            playbackMenuScreen.addHeader(HeaderBar.getInstance());
            playbackMenuScreen.addFooter(playbackMenuScreen.menuController.stats);
            // The hint bar fills the space between the header and the stats footer, so both of
            // them must exist before this height is taken.
            playbackMenuScreen.hintBar = new HintBar(playbackMenuScreen.getWidth(), playbackMenuScreen.getHeight() - HeaderBar.getInstance().getHeight() - playbackMenuScreen.menuController.stats.getHeight(), (byte) 8, null, null);
            playbackMenuScreen.hintBar.setLayout(new LayoutItem(new int[]{0, 4, 0, 4}, null, null));
            Group group = new Group();
            group.add(playbackMenuScreen.hintBar);
            playbackMenuScreen.setMenuDef(playbackMenuScreen.menuController.sectionIcon);
            playbackMenuScreen.setBodyGroup(group);
            playbackMenuScreen.repeatItem.setIcon(playbackMenuScreen.menuController.menuIcon14);
            group.focusable = true;
        }
        return instance;
    }

    private PlaybackMenuScreen() {
    }

    public final void setItems(Vector vector) {
        this.hintBar.content.setLyrics(vector);
        if (isActive()) {
            refreshMenu();
        }
    }

    /**
     * Each update polls the playback duration, and a toast is raised only when the value has
     * changed since the last poll.
     */
    public final Rect buildView() {
        int duration = (int) PlaybackController.getInstance().getDuration();
        if (this.lastDuration != duration) {
            this.lastDuration = duration;
            int i = this.lastDuration;
            // Shows the changed offset as a signed seconds.tenths toast
            StringBuffer stringBuffer = new StringBuffer("");
            // A zero value skips the digits, but the toast below still shows, with an empty
            // message.
            if (i != 0) {
                stringBuffer.append(offsetParts[0]);
                if (i > 0) {
                    stringBuffer.append(offsetParts[1]);
                } else {
                    stringBuffer.append(offsetParts[2]);
                    // Negating makes / and % yield non-negative digits; the sign was already
                    // appended.
                    i = -i;
                }
                // Tenths are truncated, not rounded: 1299 gives 1.2 and -1250 gives the negative
                // prefix, then 1.2.
                stringBuffer.append(i / 1000).append(offsetParts[3]).append((i % 1000) / 100).append(offsetParts[4]);
            }
            MenuController.showToastDuration(stringBuffer.toString(), 2, 3000);
        }
        return super.buildView();
    }

    public final void onShow() {
        if (Config2.getInstance().tipEnabled) {
            this.appContext.setEnabled(true);
        }
        this.menuController.stats.setSelected(3);
        this.hintBar.content.refresh();
        // The tip appears only while tipCount is under 10; handleKey raises the count.
        if (Config2.getInstance().tipCount < 10 && !LyricView.isPending()) {
            MenuController.showToastDuration(Strings.get("t161"), 2, 3000);
        }
    }

    public final void onHide() {
        if (isActive()) {
            this.hintBar.content.refresh();
        }
    }

    /**
     * Both arrays are built once and cached. repeatItem sits in both, so its check mark is
     * refreshed on every call from the player's state. The ids here are the ones onSelect switches
     * on.
     */
    public final ErrorInfo[] createMenuItems() {
        this.repeatItem.setChecked(AudioPlayer.getInstance().isRepeating());
        if (LyricView.isPending()) {
            if (this.shortMenuItems == null) {
                this.shortMenuItems = new ErrorInfo[3];
                this.shortMenuItems[0] = new ErrorInfo(Strings.get("m082"), 2001);
                this.shortMenuItems[1] = this.repeatItem;
                this.shortMenuItems[2] = this.menuController.shareItem;
            }
            return this.shortMenuItems;
        } else if (this.fullMenuItems != null) {
            return this.fullMenuItems;
        } else {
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
            this.fullMenuItems[5] = this.repeatItem;
            this.fullMenuItems[6] = this.menuController.shareItem;
            return this.fullMenuItems;
        }
    }

    public final ErrorInfo createRootItem() {
        return MenuController.getInstance().exitItem;
    }

    /**
     * menuController gets the id first, and only ids it does not handle reach this switch. Each
     * user action bumps its own Counter slot, 51 to 56.
     */
    public final void onSelect(int i) {
        if (!this.menuController.handleMenuAction(i)) {
            Display display;
            TrackInfo songInfo;
            BaseScreen currentScreen;
            String str;
            switch (i) {
                case 2001:
                    Counter.getInstance().menuCounts[51]++;
                    display = this.appContext.getDisplay();
                    if (display != null) {
                        songInfo = AudioPlayer.getInstance().getCurrentTrack();
                        // With no current track, both form fields start empty.
                        display.setCurrent(new InputForm(songInfo == null ? "" : songInfo.getTitleText(), songInfo == null ? "" : songInfo.getAlbumArt()));
                        return;
                    }
                    return;
                case 2005:
                    Counter.getInstance().menuCounts[52]++;
                    PlaybackController.getInstance().seekForward();
                    return;
                case 2010:
                    Counter.getInstance().menuCounts[53]++;
                    PlaybackController.getInstance().seekBackward();
                    return;
                case 2020:
                    Counter.getInstance().menuCounts[54]++;
                    PlaybackController.getInstance().markStart();
                    return;
                // Reached from the confirm item of the tip shown for 2050.
                case 2030:
                    PlaybackController.getInstance().playFromStart();
                    MenuController.refreshScreen();
                    return;
                // Reached from the confirm item of the results dialog built in addItemsToList. The
                // tag is the value set on the chosen toggle item, taken from the third results
                // vector, so that vector must hold Strings.
                case 2040:
                    currentScreen = AppContext.getInstance().getCurrentScreen();
                    MenuController.refreshScreen();
                    if (currentScreen != null && (currentScreen instanceof Group)) {
                        BaseScreen content = ((Group) currentScreen).getSelectedItem();
                        Object tag = content.getData();
                        if (tag != null) {
                            str = (String) tag;
                            // Cleared before playback so that later result deliveries no longer
                            // build a results dialog.
                            this.awaitingResults = false;
                            PlaybackController controller = PlaybackController.getInstance();
                            controller.reset();
                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.setSource(AudioPlayer.getInstance().getCurrentTrack());
                            shareInfo.setText(str);
                            controller.play(shareInfo, 103, true);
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
                    // The toggle is based on the player's live state, not on repeatItem's check
                    // mark.
                    boolean z = !AudioPlayer.getInstance().isRepeating();
                    PlaybackController.getInstance().setEnabled(z);
                    this.menuController.showTip(0, false, new StringBuffer().append(Strings.get("m004")).append(Strings.get("t003")).append(z ? Strings.get("t004") : Strings.get("t005")).toString(), null, null);
                    this.menuController.startRefreshTask();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Records the wait dialog's index so that isMenuActive can tell whether that dialog is still
     * the current screen. The flag lets addItemsToList turn the next results into a list.
     */
    public final void startSearch(String text, String extra) {
        this.dialogIndex = this.menuController.showInfoDialog(Strings.get("t067"), null, this.menuController.cancelItem);
        this.awaitingResults = true;
        PlaybackController controller = PlaybackController.getInstance();
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setSource(AudioPlayer.getInstance().getCurrentTrack());
        shareInfo.setTitleArtist(text, extra);
        controller.play(shareInfo, 103, false);
    }

    public final boolean handleKey(int i, int i2) {
        // Keys 12 and 18 with i2 equal to 0 count toward the tip limit before any other handling,
        // and each counted press starts a WorkerThread2 to save the count.
        if (!LyricView.isPending() && i2 == 0 && (i == 12 || i == 18) && Config2.getInstance().tipCount < 10) {
            Config2.getInstance().tipCount++;
            new WorkerThread2(this).start();
        }
        boolean handleKey = super.handleKey(i, i2);
        if (!handleKey) {
            switch (i) {
                // Keys 14 and 16 act only when the superclass did not consume them, and only on a
                // press; otherwise this returns false.
                case 14:
                    if (isKeyActivated(i2)) {
                        DownloadManager2.getInstance().switchTo(0);
                        return true;
                    }
                    break;
                case 16:
                    if (isKeyActivated(i2)) {
                        DownloadManager2.getInstance().switchTo(2);
                        return true;
                    }
                    break;
                default:
                    // All other keys are mapped through findIndex and passed to menuController.
                    return this.menuController.handleKey(MenuController.findIndex(i), i2);
            }
        }
        return handleKey;
    }

    /**
     * True only while the current screen index equals the recorded wait-dialog index and that
     * screen is not closed.
     */
    private boolean isMenuActive() {
        boolean z = false;
        BaseScreen currentScreen = this.appContext.getCurrentScreen();
        if (this.appContext.getTopIndex() == this.dialogIndex && currentScreen != null && !currentScreen.isClosed()) {
            z = true;
        }
        return z;
    }

    /**
     * The three vectors are parallel, and item i is built from entry i of each. Returns true when
     * the wait dialog is no longer current or the results dialog was shown, and false otherwise.
     */
    public final boolean addItemsToList(Vector vector, Vector vector2, Vector vector3) {
        if (isMenuActive()) {
            if (this.awaitingResults) {
                Group createSideMenu = this.menuController.createSideMenu(true);
                try {
                    for (int i = 0; i < vector.size(); i++) {
                        // Each label is "first-second". A shorter second or third vector throws
                        // here; the catch keeps the items added so far.
                        CheckItem createToggleItem = MenuController.createToggleItem(new StringBuffer().append((String) vector.elementAt(i)).append("-").append((String) vector2.elementAt(i)).toString(), IconFactory.loadIcon("list_icon_19", true), false);
                        createToggleItem.setData(vector3.elementAt(i));
                        createSideMenu.add(createToggleItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog opens only when the group holds more than one entry.
                if (createSideMenu.getItemCount() > 1) {
                    this.menuController.showSideDialog(true, 2, createSideMenu, new ErrorInfo(Strings.get("m026"), 2040), this.menuController.cancelItem);
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final void refreshIfActive() {
        // Refreshes only while the wait dialog is still current.
        if (isMenuActive()) {
            MenuController.refreshScreen();
        }
    }

    private void showNoticeDialog() {
        this.menuController.showSingleItemDialog(1, Strings.get("t050"), this.menuController.defaultMenuItem, null);
    }

    public final void stopMusic2() {
        // The notice is shown only while the wait dialog is current.
        if (isMenuActive()) {
            Strings.get("t097");
            showNoticeDialog();
        }
    }

    public final void requestReload() {
        if (isMenuActive()) {
            Strings.get("t050");
            showNoticeDialog();
        }
    }
}
