package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeaderBar extends BaseScreen {
    private ImageItem[] icons;
    private ImageItem currentIcon;
    private int iconIndex = 0;
    private ItemOwner clockLabel;
    private String clockText = "";

    private ItemOwner pageLabel;
    private int pageCount = 0;
    private int pageIndex = 0;
    private boolean stateFlag = true;

    private boolean alertVisible = false;
    private int tickCounter = 0;
    private ImageItem alertIcon;
    private boolean alertShifted = false;

    private static HeaderBar instance;

    public static synchronized HeaderBar getInstance() {
        if (instance == null) {
            instance = new HeaderBar();
        }
        return instance;
    }

    public final Rect buildView() {
        boolean dirty = false;
        int size = AudioPlayer.getInstance().getPlayListSize();
        int index = AudioPlayer.getInstance().getIndex();
        boolean queueActive = AudioPlayer.getInstance().getPlayList() == AppState.getInstance().getRadioPlayList();

        if (pageCount != size || pageIndex != index) {
            pageCount = size;
            pageIndex = index;
            // An empty queue shows nothing; otherwise the position is 1-based, so index 0 of 5
            // reads "1/5".
            if (pageCount == 0 && pageIndex == 0) {
                pageLabel.setText("");
            } else {
                pageLabel.setText(new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString());
            }
            dirty = true;
        }
        if (stateFlag != queueActive) {
            stateFlag = queueActive;
            // Becoming active blanks the label until the next count or index change rewrites it.
            if (stateFlag) {
                pageLabel.setText("");
                dirty = true;
            }
        }

        String time = AppContext.getInstance().getClockText();
        if (!time.equals(clockText)) {
            clockText = time;
            clockLabel.setText(clockText);
            dirty = true;
        }

        int idx = AudioPlayer.getInstance().getStatusIndex();
        if (idx != iconIndex) {
            iconIndex = idx;
            // The player's status index must stay within 0..6, the size of icons.
            currentIcon = icons[iconIndex];
            dirty = true;
        }

        // The manager's ready state is only polled every 31 refreshes
        tickCounter++;
        if (tickCounter > 30) {
            tickCounter = 0;
            boolean hasLyric = LyricManager.getInstance().isReady();
            if (alertVisible != hasLyric) {
                alertVisible = hasLyric;
                // alertShifted is never cleared, so once the alert has shown the clock keeps its
                // 22-pixel shift.
                if (alertVisible) alertShifted = true;
                dirty = true;
            }
        }

        if (dirty) invalidate();
        // Always returns null; repainting is requested only through invalidate().
        return null;
    }

    protected final void paintContent(Graphics g, int textCol, int baseY, Rect clip) {
        int x = 3;
        currentIcon.paint(g, x, baseY, getPaintMode(), clip);
        x += currentIcon.getWidth() + 3;

        pageLabel.paint(g, x, baseY, getPaintMode(), clip);
        // The label advances by its text width, not its fixed 100-pixel layout width.
        x += pageLabel.getPreferredHeight() + 3;

        if (alertVisible) {
            alertIcon.paint(g, x, baseY, getPaintMode(), clip);
            x += alertIcon.getPreferredHeight();
        }

        int clockOffset = alertShifted ? 22 : 0;
        // With a 30-pixel clock, x = 240 - 22 - 3 - 30 = 185. The clock's layout width is measured
        // only once, from "00:00".
        int clockX = 240 - clockOffset - 3 - clockLabel.getWidth();
        clockLabel.paint(g, clockX, baseY, getPaintMode(), clip);
    }

    public final int getHeight() {
        return 18;
    }

    public final int getWidth() {
        return 240;
    }

    protected final boolean canSelect(int y) {
        return false;
    }

    public final boolean handleKey(int type, int code) {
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
            // icon 0(i+1), so index 6 loads the same 07 image as alertIcon.
            if (resIdx == 3) resIdx = 2;
            else if (resIdx == 2) resIdx = 3;

            icons[i] = IconFactory.loadIcon(new StringBuffer().append("main_title_icon_0").append(resIdx).toString(), true);
            icons[i].setHeight(18);
        }

        clockLabel = new ItemOwner("00:00", style);
        clockLabel.setWrap(false);
        clockLabel.setWidth(clockLabel.getPreferredHeight());
        clockLabel.setHeight(18);

        pageLabel = new ItemOwner("", style);
        pageLabel.setWrap(false);
        pageLabel.setWidth(100);
        pageLabel.setHeight(18);

        currentIcon = icons[0];

        alertIcon = IconFactory.loadIcon("main_title_icon_07", false);
        alertIcon.setWidth(alertIcon.getPreferredHeight());
        alertIcon.setHeight(18);
    }
}
