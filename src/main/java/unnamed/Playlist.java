package unnamed;

import java.util.Vector;

/**
 * The play lists tab (tab 2). It shows the play lists (list type 0); opening one shows its songs
 * (list type 1), and selecting a song plays that list from there. Left and right step the tab
 * ring to the lyrics and the online tab.
 */
public final class Playlist extends MenuPanel {
    private static Playlist instance;
    private MenuController controller;
    private final ErrorInfo openCommand = new ErrorInfo(Strings.get("m050"), 2201);
    private final ErrorInfo playCommand = new ErrorInfo(Strings.get("m001"), 2202);
    private final ErrorInfo backCommand = new ErrorInfo(Strings.get("m035"), 2203);
    /**
     * The list whose songs are shown, or null while the play lists are shown.
     */
    private Action openedList;
    private Group rows;

    public static synchronized Playlist getInstance() {
        if (instance == null) {
            instance = new Playlist();
            instance.controller = MenuController.getInstance();
            instance.addHeader(HeaderBar.getInstance());
            instance.addFooter(instance.controller.footerBar);
            instance.setSoftKeyBar(instance.controller.sectionIcon);
            instance.showRows(0);
        }
        return instance;
    }

    private Playlist() {
    }

    public final int getListType() {
        return this.openedList == null ? 0 : 1;
    }

    /**
     * Leaves the open list and shows the play lists again.
     */
    public final void close() {
        this.openedList = null;
        this.showRows(0);
    }

    public final void openList(String name) {
        this.openListAt(AppState.getInstance().findPlayList(name), 0);
    }

    /**
     * Shows the songs of the list with the song at index selected.
     */
    public final void openListAt(Action list, int index) {
        this.openedList = list;
        this.showRows(index);
    }

    /**
     * Adds a song that became a local file (a finished download, a stream saved while listening)
     * to the named list, unless it is there already.
     */
    public final void add(String name, TrackInfo track) {
        Action list = AppState.getInstance().findPlayList(name);
        if (list != null && list.indexOf(track) == -1) {
            list.add(track);
            list.save();
            if (list == this.openedList) {
                this.showRows(this.rows.getSelectedIndex());
            }
        }
    }

    /**
     * Builds the rows again, so they follow the lists and the playing song. The playing song's
     * row shows the player state; the others show their listen mode.
     */
    private void showRows(int index) {
        Group group = MenuController.createList();
        if (this.openedList == null) {
            AppState store = AppState.getInstance();
            Vector lists = store.getLists();
            for (int i = 0; i < lists.size(); i++) {
                Action list = (Action) lists.elementAt(i);
                BaseScreen row = MenuController.createIconItem(store.getTitle(list), MenuController.list_icon06);
                row.setData(list);
                group.add(row);
            }
        } else {
            TrackInfo playing = AudioPlayer.getInstance().getCurrentTrack();
            for (int i = 0; i < this.openedList.size(); i++) {
                TrackInfo track = this.openedList.getItem(i);
                ImageItem icon = track.equals(playing) ? MenuController.getIconFor(AudioPlayer.getInstance().getState(), true, false) : MenuController.getIconForMode(track.getListenMode(), true, false);
                group.add(this.controller.buildSongRow(track, icon, false));
            }
        }
        group.setSelectedIndex(index < group.getItemCount() ? index : group.getItemCount() - 1);
        this.rows = group;
        this.setBodyGroup(group);
        if (this.isActive()) {
            this.refreshMenu();
        }
    }

    /**
     * Opens the selected list, or plays the open list from the selected song (message 109).
     */
    private void select() {
        BaseScreen row = this.rows.getSelectedItem();
        if (row == null) {
            return;
        }
        if (this.openedList == null) {
            this.openListAt((Action) row.getData(), 0);
        } else {
            ItemState message = new ItemState();
            message.type = 109;
            message.setPlayList(this.openedList);
            message.listenMode = 3;
            message.listName = this.openedList.getName();
            message.startIndex = this.rows.getSelectedIndex();
            MessageDispatcher.process(message);
        }
    }

    public final void onShow() {
        this.controller.footerBar.setSelected(4);
        this.showRows(this.rows.getSelectedIndex());
    }

    public final ErrorInfo[] createMenuItems() {
        return new ErrorInfo[]{this.openedList == null ? this.openCommand : this.playCommand, this.controller.playModeMenu, this.controller.exitItem};
    }

    public final ErrorInfo createRootItem() {
        return this.openedList == null ? this.controller.homeItem : this.backCommand;
    }

    public final void onSelect(int id) {
        if (!this.controller.handleMenuAction(id)) {
            switch (id) {
                case 2201:
                case 2202:
                    this.select();
                    break;
                case 2203:
                    this.close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keys the rows do not use: left and right switch tabs, fire selects, the rest go to the
     * menu controller.
     */
    public final boolean handleKey(int key, int action) {
        boolean handled = super.handleKey(key, action);
        if (!handled) {
            switch (key) {
                case 14:
                    if (isKeyActivated(action)) {
                        DownloadManager2.getInstance().switchTo(1);
                        return true;
                    }
                    break;
                case 16:
                    if (isKeyActivated(action)) {
                        DownloadManager2.getInstance().switchTo(3);
                        return true;
                    }
                    break;
                case 15:
                    if (action == 0) {
                        this.select();
                        return true;
                    }
                    break;
                default:
                    return this.controller.handleKey(MenuController.findIndex(key), action);
            }
        }
        return handled;
    }
}
