package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Small static helpers: four-side int arrays and a character width.
 */
public final class IntArrays {
    private IntArrays() {
    }

    /** The same value for all four sides. */
    public static int[] of(int value) {
        return new int[]{value, value, value, value};
    }

    /** Width of one wide character in the font: a CJK one, or 'W' if that is wider. */
    public static int getCharWidth(Font font) {
        return Math.max(font.charWidth('\u4e2d'), font.charWidth('W'));
    }
}
