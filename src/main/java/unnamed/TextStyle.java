package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Pairs a font with a color role for each state, used to draw one line of text. drawText looks up
 * colors[state] through ColorTheme and draws the text anchored at its top-left corner, so state
 * must be a valid index; every constructor shown fills three entries.
 */
public final class TextStyle {
    public final Font font;
    public int[] colors;
    public static final Font plainFont;
    public static final Font boldFont;

    public TextStyle() {
        this(null);
    }

    private TextStyle(Font font) {
        this(null, new int[]{ColorTheme.ROLE_0, ColorTheme.ROLE_1, ColorTheme.ROLE_1});
    }

    /**
     * The single color is used for all three states.
     */
    public TextStyle(Font font, int color) {
        this(font, new int[]{color, color, color});
    }

    public TextStyle(Font font, int[] colors) {
        // A null font falls back to the small plain system font.
        if (font == null) {
            this.font = plainFont;
        } else {
            this.font = font;
        }

        this.colors = colors;
    }

    public final void drawText(Graphics graphics, String text, int x, int y, int state) {
        graphics.setColor(ColorTheme.getColor(this.colors[state]));
        graphics.setFont(this.font);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    static {
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
}
