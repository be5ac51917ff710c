package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Keeps the banner image cache to the banners of the main page: cached files whose names are not
 * in the given list are deleted. The banners load their own images (ImageLoader).
 */
final class BannerFetchThread extends Thread {
    private final Vector fileNames;

    BannerFetchThread(MainPageController controller, Vector fileNames) {
        this.fileNames = fileNames;
    }

    public final void run() {
        String dir = FilePathManager.getMusicPath();
        FileConnection fc = FileSystem.getFileConnection();
        try {
            fc.open(dir, Connector.READ);
            if (!fc.exists()) {
                return;
            }
            Enumeration names = fc.list();
            Vector stale = new Vector();
            while (names.hasMoreElements()) {
                String name = names.nextElement().toString();
                if (!name.endsWith("/") && !this.fileNames.contains(name)) {
                    stale.addElement(name);
                }
            }
            for (int i = 0; i < stale.size(); i++) {
                fc.open(dir + stale.elementAt(i), Connector.READ_WRITE);
                if (fc.exists()) {
                    fc.delete();
                }
            }
        } catch (Exception e) {
            Log.error(new StringBuffer().append("banner cache:").append(e.toString()).toString());
        } finally {
            try {
                fc.close();
            } catch (Exception e) {
            }
        }
    }
}
