package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lazily created single instance; getInstance is not synchronized.
 */
public final class VolumeBar
extends BaseScreen {
    private static VolumeBar instance;
    private ImageItem speakerIcon;
    private ImageItem volumeBar;
    private ImageItem muteIconOn;
    private ImageItem muteIconOff;
    private int volumeLevel;
    private int slideOffset;

    public static VolumeBar getInstance() {
        if (instance != null) return instance;
        instance = new VolumeBar();
        return instance;
    }

    /**
     * Starts at full level with no slide offset, and is not interactive.
     */
    private VolumeBar() {
        this.speakerIcon = IconFactory.loadIcon("main_volume_01", true);
        this.volumeBar = IconFactory.loadIcon("main_volume_02", true);
        this.muteIconOn = IconFactory.loadIcon("main_volume_03", true);
        this.muteIconOff = IconFactory.loadIcon("main_volume_04", true);
        this.volumeLevel = 100;
        this.slideOffset = 0;
        this.interactive = false;
    }

    public final int getHeight() {
        return this.speakerIcon.getHeight();
    }

    public final int getWidth() {
        return 48;
    }

    protected final boolean canSelect(int n) {
        return false;
    }

    protected final void paintContent(Graphics graphics, int n, int n2, Rect rect) {
        // The drawing is shifted 14 pixels left, then right by the remaining slide offset.
        n -= 14;
        n += this.slideOffset;
        this.speakerIcon.paint(graphics, n, n2, 0, rect);
        // The fill height is scaled by level. For example, a bar 60 pixels high at level 50 shows
        // 30 pixels, clipped from the bottom so that the fill grows upward.
        int n3 = this.volumeBar.getHeight() * this.volumeLevel / 100;
        Rect rect2 = new Rect(n + 43, n2 + 29 + this.volumeBar.getHeight() - n3, this.volumeBar.getWidth(), n3);
        this.volumeBar.paint(graphics, n + 43, n2 + 29, 0, rect2);
        (this.volumeLevel == 0 ? this.muteIconOff : this.muteIconOn).paint(graphics, n + 45, n2 + 102, 0, rect);
    }

    /**
     * Follows the player's level and slides the bar back by 6 pixels per update until the offset
     * reaches 0.
     */
    protected final Rect buildView() {
        int n;
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        if ((n = audioPlayer.getTone()) != this.volumeLevel) {
            this.volumeLevel = n;
            this.invalidate();
        }
        if (this.slideOffset > 0) {
            this.slideOffset -= 6;
            if (this.slideOffset < 0) {
                this.slideOffset = 0;
            }
            this.invalidate();
        }
        return null;
    }

    public final boolean handleKey(int n, int n2) {
        return false;
    }
}
