/*
 * Singleton 240-by-18 status bar that shows a playback status icon, a track position such as
 * "3/10", an optional transfer icon and a right-aligned clock. buildView is polled to read state
 * from AudioPlayer, AppContext and LyricManager, copy any changes into cached fields and labels,
 * and call invalidate only when something changed. paintContent then draws from those cached
 * fields alone. The bar never takes selection and reports every key as unhandled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeaderBar extends BaseScreen {
    private ImageItem[] icons;
    private ImageItem currentIcon;
    private int iconIndex = 0;
    private ItemOwner clockLabel;
    private String clockText = "";

    private ItemOwner positionLabel;
    private int trackCount = 0;
    private int trackIndex = 0;
    private boolean onOnlineList = true;

    private boolean transferIconShown = false;
    private int tickCounter = 0;
    private ImageItem transferIcon;
    private boolean clockShifted = false;

    private static HeaderBar instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
     * bars.
     */
    public static synchronized HeaderBar getInstance() {
        if (instance == null) {
            instance = new HeaderBar();
        }
        return instance;
    }

    /**
     * Always returns null; its effect is the label and field updates plus the invalidate call.
     */
    public final Rect buildView() {
        boolean dirty = false;
        int size = AudioPlayer.getInstance().getPlayListSize();
        int index = AudioPlayer.getInstance().getIndex();
        // Reference comparison: true only when the player holds the very list object that AppState
        // returns as the online list.
        boolean playingOnline = AudioPlayer.getInstance().getPlayList() == AppState.getInstance().getOnlinePlayList();

        if (trackCount != size || trackIndex != index) {
            trackCount = size;
            trackIndex = index;
            // An empty list at index 0 shows nothing; otherwise the index is shown 1-based, so
            // index 2 of 10 reads "3/10".
            if (trackCount == 0 && trackIndex == 0) {
                positionLabel.setText("");
            } else {
                positionLabel.setText(new StringBuffer().append(trackIndex + 1).append("/").append(trackCount).toString());
            }
            dirty = true;
        }
        if (onOnlineList != playingOnline) {
            onOnlineList = playingOnline;
            // Switching to the online list blanks the label until the next count or index change
            // rewrites it.
            if (onOnlineList) {
                positionLabel.setText("");
                dirty = true;
            }
        }

        String time = AppContext.getInstance().getClockText();
        if (!time.equals(clockText)) {
            clockText = time;
            clockLabel.setText(clockText);
            dirty = true;
        }

        int statusIndex = AudioPlayer.getInstance().getStatusIndex();
        if (statusIndex != iconIndex) {
            iconIndex = statusIndex;
            // statusIndex must lie in 0..6, the range of icons, or this lookup throws.
            currentIcon = icons[iconIndex];
            dirty = true;
        }

        // The manager's ready state is only polled every 31 refreshes
        tickCounter++;
        if (tickCounter > 30) {
            tickCounter = 0;
            boolean transferring = LyricManager.getInstance().hasPendingTransfers();
            if (transferIconShown != transferring) {
                transferIconShown = transferring;
                // clockShifted is never cleared, so once the transfer icon has shown the clock keeps
                // its 22-pixel shift.
                if (transferIconShown) clockShifted = true;
                dirty = true;
            }
        }

        if (dirty) invalidate();
        return null;
    }

    protected final void paintContent(Graphics g, int baseX, int baseY, Rect clip) {
        // The left group is laid out from x=3 with 3-pixel gaps: status icon, then position label,
        // then the transfer icon when shown.
        int x = 3;
        currentIcon.paint(g, x, baseY, getPaintMode(), clip);
        x += currentIcon.getWidth() + 3;

        positionLabel.paint(g, x, baseY, getPaintMode(), clip);
        x += positionLabel.getPreferredHeight() + 3;

        if (transferIconShown) {
            transferIcon.paint(g, x, baseY, getPaintMode(), clip);
            x += transferIcon.getPreferredHeight();
        }

        int clockOffset = clockShifted ? 22 : 0;
        // The clock is right-aligned to the 240-pixel width with a 3-pixel margin; a 40-pixel-wide
        // clock lands at x=197, or x=175 once shifted.
        int clockX = 240 - clockOffset - 3 - clockLabel.getWidth();
        clockLabel.paint(g, clockX, baseY, getPaintMode(), clip);
    }

    public final int getHeight() {
        // Fixed height, matching the 18 set on the bar, icons and labels in the constructor.
        return 18;
    }

    public final int getWidth() {
        return 240;
    }

    protected final boolean canSelect(int change) {
        // The bar is never a selection target.
        return false;
    }

    public final boolean handleKey(int key, int action) {
        // Every key is reported as unhandled.
        return false;
    }

    private HeaderBar() {
        setHeight(18);

        TextStyle style = new TextStyle(null, ColorTheme.ROLE_29);

        icons = new ImageItem[7];
        for (int i = 0; i < 7; i++) {
            // Icon resources 02 and 03 are stored in swapped order
            int resIdx = i + 1;
            // Status index 1 loads icon 03 and index 2 loads icon 02; every other index i loads
            // icon 0(i+1), so index 6 loads the same 07 image as transferIcon.
            if (resIdx == 3) resIdx = 2;
            else if (resIdx == 2) resIdx = 3;

            icons[i] = IconFactory.loadIcon(new StringBuffer().append("main_title_icon_0").append(resIdx).toString(), true);
            icons[i].setHeight(18);
        }

        // The "00:00" placeholder is replaced on the first buildView call whose clock string
        // differs from it.
        clockLabel = new ItemOwner("00:00", style);
        clockLabel.setWrap(false);
        clockLabel.setWidth(clockLabel.getPreferredHeight());
        clockLabel.setHeight(18);

        positionLabel = new ItemOwner("", style);
        positionLabel.setWrap(false);
        positionLabel.setWidth(100);
        positionLabel.setHeight(18);

        // Matches the initial iconIndex of 0, so buildView swaps icons only once the player
        // reports another status.
        currentIcon = icons[0];

        // Loaded with false, unlike the status icons; drawn only while LyricManager reports
        // pending transfers.
        transferIcon = IconFactory.loadIcon("main_title_icon_07", false);
        transferIcon.setWidth(transferIcon.getPreferredHeight());
        transferIcon.setHeight(18);
    }
}
