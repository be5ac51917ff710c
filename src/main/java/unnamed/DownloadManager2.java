package unnamed;

/**
 * The main tab ring: 0 the player (HomeScreen), 1 the lyrics (PlaybackMenuScreen), 2 the play
 * lists (Playlist), 3 online music (MainPageController). The left and right keys of each tab step
 * round the ring. Info pages are shown in place of the current tab until attach returns to one.
 */
public final class DownloadManager2 {
    private static DownloadManager2 instance;
    private boolean switching;

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    private DownloadManager2() {
    }

    /**
     * Tab panels are built on first use.
     */
    public final void switchTo(int tab) {
        MenuPanel panel;
        switch (tab) {
            case 1:
                panel = PlaybackMenuScreen.rebuild();
                break;
            case 2:
                panel = Playlist.getInstance();
                break;
            case 3:
                panel = MainPageController.getInstance();
                break;
            default:
                panel = HomeScreen.rebuild();
                break;
        }
        this.show(panel);
    }

    /**
     * Makes the page the current screen. A call made while another switch runs is dropped.
     */
    public final void show(MenuPanel page) {
        synchronized (this) {
            if (this.switching) {
                return;
            }
            this.switching = true;
        }
        try {
            AppContext.getInstance().setScreen(page);
        } finally {
            this.switching = false;
        }
    }

    /**
     * Returns from an info page to a tab panel.
     */
    public final void attach(MenuPanel panel) {
        this.show(panel);
    }

    public final boolean isBusy() {
        return this.switching;
    }
}
