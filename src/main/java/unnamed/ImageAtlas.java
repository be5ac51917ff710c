/*
 * Reads a binary atlas description from a class resource and cuts one image into sprite frames.
 * The constructor and setImagePath both run loadSheet. It parses a table of source rectangles and
 * then a list of sprites, where each frame names a rectangle by index along with a transform, an
 * alpha and offsets. cropFrame turns each such reference into an Image and memoizes it in
 * imageCache, so frames that share a rectangle, transform and alpha share one Image. Sprites are
 * kept by name in the sprites table and are looked up with getSprite.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 加载管理图集配置文件
 * 
 *
 */
public final class ImageAtlas {

    /**
     * Maps a sprite name to its Config. Entries survive reloads and are refilled in place.
     */
    private Hashtable sprites;
    private String dataPath;
    private String imagePath;
    /**
     * Holds cropped images keyed by "rectIndex transform alpha" strings. The entries are valid
     * only for the image currently at imagePath.
     */
    private Hashtable imageCache;

    public ImageAtlas(String dataFile, String imageFile) {
        imageCache = new Hashtable();
        dataPath = dataFile;
        imagePath = imageFile;
        sprites = new Hashtable();
        loadSheet(dataFile);
    }

    /**
     * Returns null for a name that the sheet did not define.
     */
    public final Config getSprite(String name) {
        return (Config)sprites.get(name);
    }

    /**
     * Cached crops come from the old image, so the cache is cleared. Existing Config entries are
     * reused through clearFrames() and their frames are overwritten by index.
     */
    public final void setImagePath(String path) {
        imagePath = path;
        imageCache.clear();
        loadSheet(dataPath);
    }

    /**
     * Stream layout: a UTF string that is read and skipped; a byte rectangle count; four shorts
     * (x, y, width, height) per rectangle; a byte sprite count. Each sprite then has a UTF name,
     * then width, height, origin x and origin y as shorts, then a byte frame count. Each frame has
     * a byte rectangle index followed by six shorts. An IOException partway through keeps whatever
     * sprites were already built.
     */
    private void loadSheet(String resPath) {
        System.gc();
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(getClass().getResourceAsStream(resPath));
        } catch (Exception e) {
            System.out.println("读入图片数据不存在" + imagePath);
            return;
        }

        try {
            inputStream.readUTF();

            Image atlasImage = null;
            if ((atlasImage = Image.createImage(imagePath)) == null) {
                System.out.println("读入图片不存在" + imagePath);
                return;
            }

            System.gc();

            int[][] rectData = null;
            int rectCount = 0;

            // Frames refer to this table by index, so it must be read in full before any sprite.
            rectCount = inputStream.readByte();
            rectData = new int[rectCount][];

            for (int i = 0; i < rectCount; i++) {
                short sx = inputStream.readShort();
                short sy = inputStream.readShort();
                short sw = inputStream.readShort();
                short sh = inputStream.readShort();

                rectData[i] = (new int[] { sx, sy, sw, sh });
            }

            int spriteCount = inputStream.readByte();

            for (int i = 0; i < spriteCount; i++) {

                String spriteName = inputStream.readUTF();
                short width = inputStream.readShort();
                short height = inputStream.readShort();
                short originX = inputStream.readShort();
                short originY = inputStream.readShort();
                byte frameCount = inputStream.readByte();
                // Reloading a known name keeps the same Config object, so anything holding that
                // reference sees the new frames.
                Object existing = sprites.get(spriteName);
                Config sprite;
                if (existing == null) {
                    sprite = new Config(spriteName, width, height, originX, originY, frameCount);
                } else {
                    sprite = (Config)existing;
                    sprite.clearFrames();
                }

                for (int j = 0; j < frameCount; j++) {
                    int rectIndex = inputStream.readByte();
                    short transform = inputStream.readShort();
                    short alpha = inputStream.readShort();
                    short w = inputStream.readShort();
                    short h = inputStream.readShort();
                    short dx = inputStream.readShort();
                    short dy = inputStream.readShort();

                    // The first two shorts of a frame are its transform and its alpha.
                    Image sourceRegion = cropFrame(atlasImage, transform, rectData, rectIndex, alpha);

                    sprite.setFrame(j, new Frame(sourceRegion, dx, dy));
                }

                if (existing == null) {
                    sprites.put(sprite.name, sprite);
                }

            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        System.gc();
    }

    /**
     * Example: rect 3, transform 0 and alpha 128 use the key "3 0 128". A hit returns the stored
     * Image without cropping again.
     */
    private Image cropFrame(Image sourceImage, int transformType, int[][] sourceRects, int rectIndex, int alpha) {
        String key = (new StringBuffer()).append(rectIndex).append(" ").append(transformType).append(" ").append(alpha).toString();
        Image cached = (Image)imageCache.get(key);
        if (cached != null) {
            return cached;
        }

        Image result = Image.createImage(sourceImage, sourceRects[rectIndex][0], sourceRects[rectIndex][1], sourceRects[rectIndex][2], sourceRects[rectIndex][3], transformType);
        int width = result.getWidth();
        int height = result.getHeight();

        // At alpha 255 or above, the crop stays as it was cut. Below that, each pixel whose alpha
        // exceeds the target gets alpha + 1 and keeps its RGB, so a target of 127 turns a fully
        // opaque pixel into alpha 128. Pixels already at or below the target are unchanged.
        if (alpha < 255) {
            // Only crops under 100000 pixels are blended. For example, 400 x 300 = 120000 pixels
            // stays as cut and is stored under the key that has 255 in place of the alpha.
            if (width * height < 100000) {
                System.gc();
                int argbPixels[] = new int[width * height];
                result.getRGB(argbPixels, 0, width, 0, 0, width, height);

                for (int i = 0; i < argbPixels.length; i++) {
                    int alphaChannel = (argbPixels[i] & 0xff000000) >>> 24;
                    if (alpha < alphaChannel) {
                        argbPixels[i] = ((alpha + 1) << 24 | argbPixels[i] & 0xffffff);
                    }
                }

                // processAlpha is true here so that the edited alpha channel is kept in the new
                // image.
                result = Image.createRGBImage(argbPixels, width, height, true);
                System.gc();
            } else {
                key = (new StringBuffer()).append(rectIndex).append(" ").append(transformType).append(" 255").toString();
            }
        }
        imageCache.put(key, result);
        return result;
    }
}
