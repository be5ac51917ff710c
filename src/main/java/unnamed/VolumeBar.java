/*
 * Singleton, 48 units wide, that draws a speaker image, a level fill cut to the current volume,
 * and a sound-on or muted icon. buildView polls AudioPlayer's volume and invalidates only when it
 * changes. It also eases slideOffset back toward zero by 6 per call, invalidating at each step.
 * The item is not interactive, cannot be selected and ignores keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VolumeBar
extends BaseScreen {
    private static VolumeBar instance;
    private ImageItem speakerIcon;
    private ImageItem levelFill;
    private ImageItem soundOnIcon;
    private ImageItem mutedIcon;
    private int volumeLevel;
    private int slideOffset;

    public static VolumeBar getInstance() {
        if (instance != null) return instance;
        instance = new VolumeBar();
        return instance;
    }

    private VolumeBar() {
        this.speakerIcon = IconFactory.loadIcon("main_volume_01", true);
        this.levelFill = IconFactory.loadIcon("main_volume_02", true);
        this.soundOnIcon = IconFactory.loadIcon("main_volume_03", true);
        this.mutedIcon = IconFactory.loadIcon("main_volume_04", true);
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

    protected final boolean canSelect(int change) {
        return false;
    }

    protected final void paintContent(Graphics graphics, int x, int y, Rect clip) {
        // Drawing starts 14 units left of the given x, shifted right by any remaining slideOffset.
        x -= 14;
        x += this.slideOffset;
        this.speakerIcon.paint(graphics, x, y, 0, clip);
        // The volume is taken as a percentage of the fill height. For example, height 60 at volume
        // 50 gives 30, clipped from y+59, so only the bottom half shows.
        int fillHeight = this.levelFill.getHeight() * this.volumeLevel / 100;
        Rect fillClip = new Rect(x + 43, y + 29 + this.levelFill.getHeight() - fillHeight, this.levelFill.getWidth(), fillHeight);
        this.levelFill.paint(graphics, x + 43, y + 29, 0, fillClip);
        (this.volumeLevel == 0 ? this.mutedIcon : this.soundOnIcon).paint(graphics, x + 45, y + 102, 0, clip);
    }

    protected final Rect buildView() {
        int level;
        if ((level = AudioPlayer.getInstance().getVolume()) != this.volumeLevel) {
            this.volumeLevel = level;
            this.invalidate();
        }
        if (this.slideOffset > 0) {
            // For example, 20 becomes 14, 8, 2 and then 0 instead of going negative.
            this.slideOffset -= 6;
            if (this.slideOffset < 0) {
                this.slideOffset = 0;
            }
            this.invalidate();
        }
        return null;
    }

    public final boolean handleKey(int key, int action) {
        return false;
    }
}
