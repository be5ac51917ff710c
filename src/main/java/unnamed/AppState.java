package unnamed;

import java.util.Vector;

/**
 * The play lists: the default list (local music, filled by the scan), downloaded songs, songs
 * saved while listening and the online list that streamed songs are played from. Lists are found
 * by name; each saves itself to the record store of that name.
 */
public final class AppState {
    public static final String defaultList = "local";
    public static final String downloadList = "download";
    public static final String savedList = "saved";
    public static final String onlineList = "online";
    private static final String[] NAMES = {defaultList, downloadList, savedList, onlineList};
    /**
     * String keys of the list titles, in the order of NAMES.
     */
    private static final String[] TITLE_KEYS = {"m096", "m097", "m098", "m099"};
    private static AppState instance;
    private final Vector lists = new Vector();
    /**
     * What the last saveAll found to save besides the settings: the play position, and the list
     * being played.
     */
    private boolean hasPlayInfo = false;
    private Action playingList;

    /**
     * Loads every list from its store.
     */
    private AppState() {
        for (int i = 0; i < NAMES.length; i++) {
            Action list = new Action(NAMES[i]);
            list.load();
            this.lists.addElement(list);
        }
    }

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * The settings are saved by every saveAll.
     */
    static boolean checkReloadFlag(AppState store) {
        return true;
    }

    static boolean hasPlayInfo(AppState store) {
        return store.hasPlayInfo;
    }

    static boolean hasPlayingList(AppState store) {
        return store.playingList != null;
    }

    static Action getPlayingList(AppState store) {
        return store.playingList;
    }

    /**
     * Saves the settings, the play position and the list being played (if it changed) on a
     * background thread, which is returned so that a caller about to exit can wait for it.
     */
    public final Thread saveAll() {
        AudioPlayer player = AudioPlayer.getInstance();
        this.hasPlayInfo = player.getPlayInfo() != null;
        this.playingList = player.getPlayList();
        Thread saver = new DeferredActionThread(this);
        saver.start();
        return saver;
    }

    /**
     * The list with that name, or null.
     */
    public final Action findPlayList(String name) {
        for (int i = 0; i < this.lists.size(); i++) {
            Action list = (Action) this.lists.elementAt(i);
            if (list.getName().equals(name)) {
                return list;
            }
        }
        return null;
    }

    /**
     * All lists in display order: default, download, saved, online.
     */
    public final Vector getLists() {
        return this.lists;
    }

    public final String getTitle(Action list) {
        return Strings.get(TITLE_KEYS[this.lists.indexOf(list)]);
    }

    public final Action getDefaultPlayList() {
        return findPlayList(defaultList);
    }

    public final Action getOnlinePlayList() {
        return findPlayList(onlineList);
    }

    /**
     * Called after a track became a local file: every list that holds it is saved again in the
     * background.
     */
    public final void update(TrackInfo track) {
        new ListenerNotifier(this, track).start();
    }

    /**
     * Opens a dialog listing the lists a song can be added to, each row carrying its Action as
     * data. The OK command goes to the screen below, which reads the chosen row and passes it to
     * its listener.
     */
    public final void showPlaylistPicker(ErrorInfo ok, ErrorInfo cancel, PlayerListener listener) {
        MenuController ui = MenuController.getInstance();
        Group rows = ui.createSideMenu(true);
        for (int i = 0; i < this.lists.size(); i++) {
            Action list = (Action) this.lists.elementAt(i);
            if (list.getName().equals(onlineList)) {
                continue;
            }
            BaseScreen row = MenuController.createToggleItem(getTitle(list), MenuController.list_icon06, false);
            row.setData(list);
            rows.add(row);
        }
        ui.showSideDialog(true, 2, rows, ok, cancel);
    }
}
