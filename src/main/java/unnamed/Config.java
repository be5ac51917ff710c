package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An atlas sprite: a named width x height picture made of frames, each drawn at its own offset.
 */
public final class Config {
    public final String name;
    public final int width;
    public final int height;
    private Frame[] frames;

    public Config(String name, int width, int height, int originX, int originY, int frameCount) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.frames = new Frame[frameCount];
    }

    /** Drops the frames of the old atlas image; the reload then sets new ones. */
    public final void clearFrames() {
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = null;
        }
    }

    public final void setFrame(int index, Frame frame) {
        if (index >= this.frames.length) {
            Frame[] grown = new Frame[index + 1];
            System.arraycopy(this.frames, 0, grown, 0, this.frames.length);
            this.frames = grown;
        }
        this.frames[index] = frame;
    }

    public final void draw(Graphics g, int x, int y) {
        for (int i = 0; i < this.frames.length; i++) {
            Frame f = this.frames[i];
            if (f != null && f.image != null) {
                g.drawImage(f.image, x + f.dx, y + f.dy, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
