/*
 * Shows a banner image fetched from a URL in the background, and paints a loading or failure
 * placeholder over the banner background until an image is present. The constructor starts an
 * ImageLoader fetch. The SongListener callbacks either pass the response bytes to a second
 * ImageLoader for decoding or set loadFailed. setImage and markLoadFailed write those same fields
 * from outside an instance, and paintContent reads image and loadFailed on each repaint to decide
 * what to draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BannerImageItem extends SimpleScreen implements SongListener {
    /**
     * The icons and labels are static, so every banner shares one loaded copy of each.
     */
    private static final ImageItem bannerBg = IconFactory.loadIcon("banner_bg", true);
    private static final ImageItem bannerSelected = IconFactory.loadIcon("banner_selected", true);
    private static final ImageItem imageLoading = IconFactory.loadIcon("image_loading", true);
    private static final ImageItem imageLoadFail = IconFactory.loadIcon("image_load_fail", true);
    private static final ItemOwner loadingLabel = new ItemOwner(Strings.get("t177"), MenuController.normalTextStyle);
    private static final ItemOwner failLabel = new ItemOwner(Strings.get("t178"), MenuController.normalTextStyle);
    /**
     * Stays null until setImage stores an image; while it is null, paintContent draws a
     * placeholder instead.
     */
    private ImageItem image;
    private final String url;
    private static final LayoutItem padding = new LayoutItem(new int[]{3, 0, 3, 0}, null, null);
    private boolean loadFailed = false;
    /**
     * One lock object shared by every banner instance, handed out by getLock.
     */
    private static final Object lock = new Object();

    static {
        // Sizes the shared placeholders once, when the class loads, against the banner
        // background's preferred width.
        imageLoading.setWidth(bannerBg.getPreferredWidth());
        imageLoadFail.setWidth(bannerBg.getPreferredWidth());
        loadingLabel.setHidden(false);
        failLabel.setHidden(false);
        loadingLabel.setWidth(loadingLabel.getPreferredHeight());
        failLabel.setWidth(failLabel.getPreferredHeight());
        loadingLabel.setHeight(bannerBg.getPreferredWidth());
        failLabel.setHeight(bannerBg.getPreferredWidth());
    }

    public BannerImageItem(String url) {
        super(bannerBg);
        setLayout(padding);
        this.url = url;
        // With a null or empty url no fetch starts and loadFailed stays false, so the item keeps
        // painting the loading placeholder.
        if (this.url != null && this.url.length() > 0) {
            System.out.println(new StringBuffer().append("image url:").append(this.url).toString());
            new ImageLoader(this).startFetch(this.url);
        }
    }

    protected final void paintContent(Graphics graphics, int x, int y, Rect clip) {
        super.paintContent(graphics, x, y, clip);
        // The placeholder icon is drawn 53 pixels in, and its label a further 18 + 6 pixels, at x
        // + 77.
        if (this.image == null) {
            (this.loadFailed ? imageLoadFail : imageLoading).paint(graphics, x + 53, y, 0, clip);
            (this.loadFailed ? failLabel : loadingLabel).paint(graphics, x + 53 + 18 + 6, y, getPaintMode(), clip);
        } else {
            this.image.paint(graphics, x, y, 0, clip);
        }
        // Any nonzero paint mode draws the selection overlay on top of whatever was painted above.
        if (getPaintMode() != 0) {
            bannerSelected.paint(graphics, x, y, 0, clip);
        }
    }

    public final void onRequestDone(HttpRequest request, HttpRequest request2) {
        // A missing url or an empty or null body counts as a failure, so decoding only starts with
        // at least one byte.
        if (this.url == null || this.url.length() <= 0 || request2.getResponseBytes() == null || request2.getResponseBytes().length <= 0) {
            this.loadFailed = true;
        } else {
            new ImageLoader(this).startDecode(request2.getResponseBytes(), this.url);
        }
    }

    public final void onRequestFailed(HttpRequest request, HttpRequest request2) {
        this.loadFailed = true;
    }

    public final boolean onRequestPhase(HttpRequest request, HttpRequest request2, int phase) {
        return true;
    }

    public final void onRequestTimedOut(HttpRequest request, HttpRequest request2) {
        this.loadFailed = true;
    }

    static Object getLock() {
        return lock;
    }

    /**
     * setImage returns the image it stored; markLoadFailed always sets the flag and returns true,
     * whatever z is.
     */
    static ImageItem setImage(BannerImageItem bannerImageItem, ImageItem imageItem) {
        bannerImageItem.image = imageItem;
        return imageItem;
    }

    static boolean markLoadFailed(BannerImageItem bannerImageItem, boolean z) {
        bannerImageItem.loadFailed = true;
        return true;
    }
}
