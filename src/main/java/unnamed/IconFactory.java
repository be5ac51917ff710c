package unnamed;

import java.util.Hashtable;

/**
 * Loads the UI sprites by name from the one image atlas (/atlas.dat) and keeps shared instances.
 * Each skin has its own sheet image; switching the skin reloads the frames into the existing
 * sprites, so items already built repaint with the new sheet.
 */
public final class IconFactory {
    private static final String DATA_PATH = "/atlas.dat";
    private static final String[] SHEET_PATHS = {"/atlas0.png", "/atlas1.png"};
    private static ImageAtlas atlas;
    private static int theme;
    private static final Hashtable sharedItems = new Hashtable();

    private IconFactory() {
    }

    private static synchronized ImageAtlas getAtlas() {
        if (atlas == null) {
            theme = sheetIndex(Config2.getInstance().getLayoutMode());
            atlas = new ImageAtlas(DATA_PATH, SHEET_PATHS[theme]);
        }
        return atlas;
    }

    private static int sheetIndex(int mode) {
        return mode == 1 ? 1 : 0;
    }

    /**
     * Switches to the sheet of the given skin (0 or 1) and repaints the screen with it.
     */
    public static synchronized void setTheme(int mode) {
        int index = sheetIndex(mode);
        if (atlas == null) {
            return;
        }
        if (index != theme) {
            theme = index;
            atlas.setImagePath(SHEET_PATHS[index]);
            AppContext.getInstance().repaint();
        }
    }

    /**
     * The raw sprite, as used for menu-item icons.
     */
    public static Config loadIcon(String name) {
        Config sprite = getAtlas().getSprite(name);
        if (sprite == null) {
            System.out.println("icon missing: " + name);
        }
        return sprite;
    }

    /**
     * With shared set, every caller gets the same item for a name; otherwise a fresh item that
     * the caller may resize or hide on its own.
     */
    public static synchronized ImageItem loadIcon(String name, boolean shared) {
        if (shared) {
            ImageItem item = (ImageItem) sharedItems.get(name);
            if (item == null) {
                item = new ImageItem(loadIcon(name));
                sharedItems.put(name, item);
            }
            return item;
        }
        return new ImageItem(loadIcon(name));
    }

    /**
     * The default album cover of the home picture.
     */
    public static ImageItem getOverlayImage() {
        return loadIcon("main_cover", true);
    }
}
