/*
 * Turns a color role number into a packed color int for the current layout mode. On the first call
 * it fills a two-row cache, one row per entry of PALETTES, mapping each role to one of that row's
 * entries. After that, every call indexes the cache row picked by Config2's layout mode.
 */
package unnamed;

public final class ColorTheme {

    /**
     * There is one row per theme, and the row index is the layout mode (skin) from Config2, so that
     * index must be 0 or 1. Each row needs at least 17 entries.
     */
    private static final int[][] PALETTES = new int[][]{
            {13158600, 35039, 0, 8487297, 16777215,
                    3517454, 7723350, 0, 13158600, 13158600,
                    16777215, 16777215, 16777215, 35039, 0,
                    16777215, 16777215},
            {7509925, 11985903, 0, 3495004, 16777215,
                    3517454, 7723350, 0, 3495004, 7509925,
                    8961483, 8961483, 8961483, 8961483, 0,
                    8961483, 10204104}};
    /**
     * Built lazily by the first getColor call as [layout mode][role]. After that it is never
     * rebuilt, so later changes to PALETTES or to the ROLE_ fields do not reach it.
     */
    private static int[][] paletteCache;
    public static int ROLE_0 = 0;
    public static int ROLE_1 = 1;
    public static int ROLE_2 = 2;
    public static int ROLE_3 = 3;
    public static int ROLE_4 = 4;
    public static int ROLE_5 = 5;
    public static int ROLE_6 = 6;
    public static int ROLE_7 = 7;
    public static int ROLE_8 = 8;
    public static int ROLE_9 = 9;
    public static int ROLE_10 = 10;
    public static int ROLE_11 = 11;
    public static int ROLE_12 = 12;
    public static int ROLE_13 = 13;
    public static int ROLE_14 = 14;
    public static int ROLE_15 = 15;
    public static int ROLE_16 = 16;
    public static int ROLE_17 = 17;
    public static int ROLE_18 = 18;
    public static int ROLE_19 = 19;
    public static int ROLE_20 = 20;
    public static int ROLE_21 = 21;
    public static int ROLE_22 = 22;
    public static int ROLE_23 = 23;
    public static int ROLE_24 = 24;
    public static int ROLE_25 = 25;
    public static int ROLE_26 = 26;
    public static int ROLE_27 = 27;
    public static int ROLE_28 = 28;
    public static int ROLE_29 = 29;
    public static int ROLE_30 = 30;
    public static int ROLE_31 = 31;
    public static int ROLE_32 = 32;
    /**
     * Width of each cache row. Every role from ROLE_0 to ROLE_32 must stay below it.
     */
    private static int ROLE_COUNT = 33;

    public static int getColor(int role) {
        if (paletteCache == null) {
            // Rows start zero-filled. Each of the 33 roles is then written once in the loop below.
            paletteCache = new int[2][ROLE_COUNT];

            // map each color role to an entry of the base palettes
            for (int palette = 0; palette < 2; ++palette) {
                // Many roles share one palette entry: roles 10, 11, 12 and 18 all take entry 0, so
                // editing that entry recolors all four. Entry 8 feeds role 0 and seven others.
                paletteCache[palette][ROLE_0] = PALETTES[palette][8];
                paletteCache[palette][ROLE_1] = PALETTES[palette][10];
                paletteCache[palette][ROLE_11] = PALETTES[palette][0];
                paletteCache[palette][ROLE_10] = PALETTES[palette][0];
                paletteCache[palette][ROLE_18] = PALETTES[palette][0];
                paletteCache[palette][ROLE_12] = PALETTES[palette][0];
                paletteCache[palette][ROLE_17] = PALETTES[palette][1];
                paletteCache[palette][ROLE_20] = PALETTES[palette][1];
                paletteCache[palette][ROLE_27] = PALETTES[palette][2];
                paletteCache[palette][ROLE_28] = PALETTES[palette][3];
                paletteCache[palette][ROLE_23] = PALETTES[palette][4];
                paletteCache[palette][ROLE_15] = PALETTES[palette][4];
                paletteCache[palette][ROLE_25] = PALETTES[palette][5];
                paletteCache[palette][ROLE_14] = PALETTES[palette][5];
                paletteCache[palette][ROLE_24] = PALETTES[palette][6];
                paletteCache[palette][ROLE_26] = PALETTES[palette][7];
                paletteCache[palette][ROLE_19] = PALETTES[palette][8];
                paletteCache[palette][ROLE_9] = PALETTES[palette][8];
                paletteCache[palette][ROLE_4] = PALETTES[palette][8];
                paletteCache[palette][ROLE_6] = PALETTES[palette][8];
                paletteCache[palette][ROLE_2] = PALETTES[palette][8];
                paletteCache[palette][ROLE_16] = PALETTES[palette][8];
                paletteCache[palette][ROLE_13] = PALETTES[palette][8];
                paletteCache[palette][ROLE_21] = PALETTES[palette][9];
                paletteCache[palette][ROLE_22] = PALETTES[palette][9];
                paletteCache[palette][ROLE_3] = PALETTES[palette][10];
                paletteCache[palette][ROLE_7] = PALETTES[palette][10];
                paletteCache[palette][ROLE_8] = PALETTES[palette][11];
                paletteCache[palette][ROLE_29] = PALETTES[palette][12];
                paletteCache[palette][ROLE_5] = PALETTES[palette][13];
                // Role 30 gets the same literal in both rows instead of a palette entry, so it
                // does not change with the layout mode.
                paletteCache[palette][ROLE_30] = 16777215;
                paletteCache[palette][ROLE_31] = PALETTES[palette][15];
                paletteCache[palette][ROLE_32] = PALETTES[palette][16];
            }
        }

        // Any out-of-range role falls back to role 0. For example, role 40 in layout mode 1
        // returns the value copied from PALETTES[1][8].
        if (role < 0 || role >= ROLE_COUNT) {
            role = 0;
        }

        // A layout mode outside 0..1 has no row here and throws ArrayIndexOutOfBoundsException.
        return paletteCache[Config2.getInstance().getLayoutMode()][role];
    }
}
