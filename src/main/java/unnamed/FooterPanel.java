package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Playback progress row at the foot of the home screen: the elapsed time, a bar showing the part
 * held locally and the part played, and the total time. It follows the player on every tick.
 */
public final class FooterPanel extends BaseScreen {
    private static final TextStyle style = new TextStyle(null, ColorTheme.ROLE_9);
    private static final int BAR_HEIGHT = 4;
    private static final int GAP = 4;
    /** Elapsed and total time in seconds. */
    private int elapsed;
    private int total;
    /** Part of the media held locally, in thousandths. */
    private int buffered;

    public final int getWidth() {
        return 2 * (style.font.stringWidth("00:00") + GAP) + 2 * GAP;
    }

    public final int getHeight() {
        return style.font.getHeight();
    }

    /**
     * Positions and durations come in microseconds, -1 while there is no player; the local part
     * is the bytes held over the whole length, unknown (0) while the length is not known.
     */
    protected final Rect buildView() {
        AudioPlayer player = AudioPlayer.getInstance();
        long position = player.getPlayPosition();
        long duration = player.getDuration();
        long held = player.getBytesAvailable();
        long length = player.getContentLength();
        int newElapsed = position < 0L ? 0 : (int) (position / 1000000L);
        int newTotal = duration < 0L ? 0 : (int) (duration / 1000000L);
        int newBuffered = length > 0L && held > 0L ? (int) (Math.min(held, length) * 1000L / length) : 0;
        if (newElapsed != this.elapsed || newTotal != this.total || newBuffered != this.buffered) {
            this.elapsed = newElapsed;
            this.total = newTotal;
            this.buffered = newBuffered;
            this.invalidate();
        }
        return null;
    }

    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        int w = this.getCurrentWidth();
        int h = this.getCurrentHeight();
        if (w <= 0 || h <= 0) return;
        String left = formatTime(this.elapsed);
        String right = formatTime(this.total);
        int leftWidth = style.font.stringWidth(left);
        int rightWidth = style.font.stringWidth(right);
        int textY = y + (h - style.font.getHeight()) / 2;
        style.drawText(g, left, x, textY, 0);
        style.drawText(g, right, x + w - rightWidth, textY, 0);
        int barX = x + leftWidth + GAP;
        int barWidth = w - leftWidth - rightWidth - 2 * GAP;
        if (barWidth <= 0) return;
        int barY = y + (h - BAR_HEIGHT) / 2;
        g.setColor(ColorTheme.getColor(ColorTheme.ROLE_28));
        g.fillRect(barX, barY, barWidth, BAR_HEIGHT);
        g.setColor(ColorTheme.getColor(ColorTheme.ROLE_24));
        g.fillRect(barX, barY, barWidth * this.buffered / 1000, BAR_HEIGHT);
        if (this.total > 0) {
            g.setColor(ColorTheme.getColor(ColorTheme.ROLE_25));
            g.fillRect(barX, barY, barWidth * Math.min(this.elapsed, this.total) / this.total, BAR_HEIGHT);
        }
    }

    /**
     * seconds / 60 and seconds % 60 with at least two digits each: 75 seconds give "01:15", and
     * so do 75 minutes of the day as a clock time.
     */
    static String formatTime(int seconds) {
        StringBuffer sb = new StringBuffer();
        int minutes = seconds / 60;
        int rest = seconds % 60;
        if (minutes < 10) sb.append('0');
        sb.append(minutes).append(':');
        if (rest < 10) sb.append('0');
        sb.append(rest);
        return sb.toString();
    }

    protected final boolean canSelect(int change) {
        return false;
    }

    public final boolean handleKey(int key, int action) {
        return false;
    }
}
