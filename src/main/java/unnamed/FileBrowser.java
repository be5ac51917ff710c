package unnamed;

import java.io.IOException;
import java.util.Enumeration;

/**
 * A folder browser for local music. It lists the folders and music files of a folder under the
 * storage root (or the memory card root), opens a folder when it is selected and adds a selected
 * music file to the local music list. The first listing, "/" at level 0, runs on a LoaderThread;
 * Back goes up one level, and from the top returns to the play lists tab.
 */
public final class FileBrowser extends MenuPanel {
    private static final String[] MUSIC_TYPES = {".mp3", ".wav", ".aac", ".amr", ".mid", ".wma", ".m4a"};
    private static final String PARENT = "..";
    private final MenuController controller;
    private final String defaultRoot;
    private final String alternateRoot;
    private final ErrorInfo openCommand = new ErrorInfo(Strings.get("m050"), 2211);
    private final ErrorInfo backCommand = new ErrorInfo(Strings.get("m035"), 2212);
    private Group rows;
    private int level;
    private String path;
    private String root;

    FileBrowser(boolean useAlternate) {
        this.controller = MenuController.getInstance();
        this.defaultRoot = FilePathManager.getRootPath();
        String card = System.getProperty("fileconn.dir.memorycard");
        this.alternateRoot = card == null || card.length() == 0 ? this.defaultRoot : card;
        this.addHeader(HeaderBar.getInstance());
        this.setMenuDef(this.controller.sectionIcon);
        new LoaderThread(this, useAlternate).start();
    }

    static String getDefaultRoot(FileBrowser owner) {
        return owner.defaultRoot;
    }

    static String getAlternateRoot(FileBrowser owner) {
        return owner.alternateRoot;
    }

    /**
     * Shows the folders (names ending in '/') and music files of root + path. Below level 0 a ".."
     * row leads up. A folder that cannot be read shows only that row.
     */
    static void listDirectory(FileBrowser owner, int level, String path, String root) {
        Group group = MenuController.createEqualizerMenu();
        if (level > 0) {
            BaseScreen up = MenuController.createIconItem(PARENT, MenuController.list_icon06);
            up.setData(PARENT);
            group.add(up);
        }
        FileConnection folder = FileSystem.getFileConnection();
        try {
            folder.open(new StringBuffer(root).append(path.substring(1)).toString(), 1);
            Enumeration names = folder.list();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                BaseScreen row = null;
                if (name.endsWith("/")) {
                    row = MenuController.createIconItem(name.substring(0, name.length() - 1), MenuController.list_icon06);
                } else if (isMusic(name)) {
                    row = MenuController.createIconItem(name, MenuController.panelThreeIcon05);
                }
                if (row != null) {
                    row.setData(name);
                    group.add(row);
                }
            }
        } catch (Exception e) {
            Log.error(new StringBuffer("FileBrowser:").append(e.toString()).toString());
        } finally {
            try {
                folder.close();
            } catch (IOException e) {
            }
        }
        group.setSelectedIndex(group.getItemCount() > 0 ? 0 : -1);
        owner.level = level;
        owner.path = path;
        owner.root = root;
        owner.rows = group;
        owner.setBodyGroup(group);
        if (owner.isActive()) {
            owner.refreshMenu();
        }
    }

    private static boolean isMusic(String name) {
        String lower = name.toLowerCase();
        for (int i = 0; i < MUSIC_TYPES.length; i++) {
            if (lower.endsWith(MUSIC_TYPES[i])) {
                return true;
            }
        }
        return false;
    }

    private void goUp() {
        if (this.level == 0) {
            DownloadManager2.getInstance().switchTo(2);
        } else {
            listDirectory(this, this.level - 1, this.path.substring(0, this.path.lastIndexOf('/', this.path.length() - 2) + 1), this.root);
        }
    }

    private void select() {
        BaseScreen row = this.rows == null ? null : this.rows.getSelectedItem();
        if (row == null) {
            return;
        }
        String name = (String) row.getData();
        if (PARENT.equals(name)) {
            this.goUp();
        } else if (name.endsWith("/")) {
            listDirectory(this, this.level + 1, this.path + name, this.root);
        } else {
            TrackInfo track = new TrackInfo();
            int dot = name.lastIndexOf('.');
            track.setDisplayTitle(dot > 0 ? name.substring(0, dot) : name);
            track.setDefaultName(new StringBuffer(this.root).append(this.path.substring(1)).append(name).toString());
            Playlist.getInstance().add(AppState.defaultList, track);
        }
    }

    public final ErrorInfo[] createMenuItems() {
        return new ErrorInfo[]{this.openCommand};
    }

    public final ErrorInfo createRootItem() {
        return this.backCommand;
    }

    public final void onSelect(int id) {
        if (!this.controller.handleMenuAction(id)) {
            switch (id) {
                case 2211:
                    this.select();
                    break;
                case 2212:
                    this.goUp();
                    break;
                default:
                    break;
            }
        }
    }

    public final boolean handleKey(int key, int action) {
        boolean handled = super.handleKey(key, action);
        if (!handled && key == 15 && action == 0) {
            this.select();
            return true;
        }
        return handled;
    }
}
