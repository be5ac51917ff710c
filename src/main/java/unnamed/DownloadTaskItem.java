package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the download page: the task's file name at the left and its state or progress at the
 * right, read again from the task every few ticks. Its data is the task's track.
 */
public final class DownloadTaskItem extends BaseScreen {
    private static final int GAP = 4;
    /** The task is read once in this many ticks, since the saved size comes from the file. */
    private static final int POLL_TICKS = 10;
    private static final int[] zeroInsets = new int[]{0, 0, 0, 0};
    private static final int[] defaultInsets = new int[]{10, 0, 10, 0};
    private static final LayoutItem plainStyle = new LayoutItem(zeroInsets, defaultInsets, null);
    private static final LayoutItem focusStyle = new LayoutItem(zeroInsets, defaultInsets, MenuController.listFocus01);
    public final DownloadTask task;
    private final ItemOwner name;
    private final ItemOwner status;
    private int ticks;

    public DownloadTaskItem(DownloadTask task) {
        this.task = task;
        this.name = new ItemOwner(task.getName(), MenuController.normalTextStyle);
        this.status = new ItemOwner(this.describe(), MenuController.normalTextStyle);
        this.name.setWrap(false);
        this.status.setWrap(false);
        this.setData(task.getInfo());
        this.setLayouts(new LayoutItem[]{plainStyle, null, focusStyle});
        this.setHeight(zeroInsets[1] + zeroInsets[3] + MenuController.listFocus01.getPreferredWidth());
    }

    /**
     * States: 1 waiting, 2 and 3 running, 4 and 5 paused or stopped, 6 finished, 7 failed. The
     * progress is the saved size over the track's file size, or the saved size alone while that
     * is unknown; for example 1,500,000 of 3,000,000 bytes gives "50%".
     */
    private String describe() {
        int state = this.task.getState();
        switch (state) {
            case 1:
                return Strings.get("t190");
            case 6:
                return Strings.get("t192");
            case 7:
                return Strings.get("t193");
            default:
                break;
        }
        StringBuffer sb = new StringBuffer();
        if (state == 4 || state == 5) {
            sb.append(Strings.get("t191"));
        }
        long saved = this.task.getSavedSize();
        long total = this.task.getInfo().getEffectiveFileSize();
        if (total > 0L) {
            sb.append(Math.min(99L, saved * 100L / total)).append('%');
        } else {
            sb.append(MenuController.formatSize(saved >> 10));
        }
        return sb.toString();
    }

    /** The status takes its text width at the right; the name gets the rest. */
    private void placeLabels() {
        int statusWidth = this.status.getPreferredHeight();
        this.status.setWidth(statusWidth);
        this.status.setHeight(this.status.getPreferredWidth());
        this.name.setWidth(Math.max(1, this.getCurrentWidth() - statusWidth - GAP));
        this.name.setHeight(this.name.getPreferredWidth());
    }

    public final int getWidth() {
        return this.name.getPreferredHeight() + GAP + this.status.getPreferredHeight();
    }

    public final int getHeight() {
        return Math.max(this.name.getPreferredWidth(), this.status.getPreferredWidth());
    }

    protected final void updateWidth() {
        super.updateWidth();
        this.placeLabels();
    }

    protected final void updateHeight() {
        super.updateHeight();
        this.placeLabels();
    }

    protected final Rect buildView() {
        if (++this.ticks >= POLL_TICKS) {
            this.ticks = 0;
            String text = this.describe();
            if (!text.equals(this.status.getText())) {
                this.status.setText(text);
                this.placeLabels();
                this.invalidate();
            }
        }
        return this.name.getClipBounds();
    }

    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        int w = this.getCurrentWidth();
        int h = this.getCurrentHeight();
        if (w <= 0 || h <= 0) return;
        int mode = this.getPaintMode();
        this.name.paint(g, x, y + (h - this.name.getHeight()) / 2, mode, clip);
        this.status.paint(g, x + w - this.status.getWidth(), y + (h - this.status.getHeight()) / 2, mode, clip);
    }

    /** A focused row scrolls a name too wide for it; losing the focus puts it back at its start. */
    protected final boolean canSelect(int change) {
        if (change == 0) {
            this.name.startMarquee();
        } else {
            this.name.stopMarquee(true);
        }
        return true;
    }

    public final boolean handleKey(int key, int action) {
        return false;
    }
}
