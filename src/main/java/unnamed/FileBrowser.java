package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Walks the storage for the music scan: it lists the folders and music files of a folder under the
 * phone's root or the memory card's root and opens each folder in turn, collecting the songs. A
 * LoaderThread lists "/" at level 0 under one of the two roots; the scan stops once cancelled.
 */
final class FileBrowser {
    private final String defaultRoot;
    private final String alternateRoot;
    final Vector songs = new Vector();

    FileBrowser() {
        Enumeration roots = FileSystemRegistry.listRoots();
        String first = roots.hasMoreElements() ? roots.nextElement().toString() : FilePathManager.getRootPath();
        this.defaultRoot = first;
        this.alternateRoot = roots.hasMoreElements() ? roots.nextElement().toString() : first;
    }

    static String getDefaultRoot(FileBrowser owner) {
        return owner.defaultRoot;
    }

    static String getAlternateRoot(FileBrowser owner) {
        return owner.alternateRoot;
    }

    /**
     * Lists root + path, counting the folder, adds its music files to the songs and opens its
     * folders one level down. A folder that cannot be read is skipped.
     */
    static void listDirectory(FileBrowser owner, int level, String path, String root) {
        Vector names = new Vector();
        FileConnection folder = FileSystem.getFileConnection();
        try {
            folder.open(new StringBuffer(root).append(path.substring(1)).toString(), Connector.READ);
            Enumeration entries = folder.list();
            while (entries.hasMoreElements()) {
                names.addElement(entries.nextElement().toString());
            }
        } catch (Exception e) {
            Log.error(new StringBuffer("FileBrowser:").append(e.toString()).toString());
        } finally {
            try {
                folder.close();
            } catch (IOException e) {
            }
        }
        DialogUtil.folderCount++;
        for (int i = 0; i < names.size() && !DialogUtil.isCancelled(); i++) {
            String name = (String) names.elementAt(i);
            if (name.endsWith("/")) {
                listDirectory(owner, level + 1, path + name, root);
            } else if (DialogUtil.isMusic(name)) {
                owner.songs.addElement(DialogUtil.createTrack(new StringBuffer(root).append(path.substring(1)).append(name).toString(), name));
                DialogUtil.songCount++;
            }
        }
    }
}
