package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One cropped piece of an atlas sprite and its offset inside the sprite.
 */
public final class Frame {
    public final Image image;
    public final int dx;
    public final int dy;

    public Frame(Image image, int dx, int dy) {
        this.image = image;
        this.dx = dx;
        this.dy = dy;
    }
}
