package unnamed;

import java.util.Vector;

/**
 * The local music library. A plain Message of type 103 (sent once the first-run notice is
 * accepted) starts the scan: the phone's and the memory card's roots are walked by a FileBrowser
 * on LoaderThreads for music files while the
 * progress dialog shows the folder and song counts and offers Cancel. The songs found are added
 * to the default play list, which also receives songs that become local files later. Playback is
 * refused while a scan runs.
 */
public final class DialogUtil extends BaseHandler implements Runnable {
    private static final String[] EXTENSIONS = {".mp3", ".wav", ".amr", ".aac", ".m4a", ".wma", ".mid", ".midi"};
    /**
     * Name of the stream buffer file (MusicStreamPlayer), which is not a song.
     */
    private static final String BUFFER_NAME = "buffer.tmp";
    private static DialogUtil instance;
    private static boolean active = false;
    private static boolean cancelled = false;
    /**
     * Folders searched and songs found by the running scan.
     */
    public static int folderCount = 0;
    public static int songCount = 0;

    private DialogUtil() {
    }

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    public static boolean isShowing() {
        return active;
    }

    public static void setActive(boolean showing) {
        active = showing;
    }

    public static void cancel() {
        cancelled = true;
    }

    public final Message process(Message message) {
        if (message == null || message.getClass() != Message.class || message.type != 103 || active) {
            return null;
        }
        active = true;
        cancelled = false;
        folderCount = 0;
        songCount = 0;
        MenuController.getInstance().showInfoWithMore();
        new Thread(this).start();
        return message;
    }

    /**
     * Scans, stores the songs found (also after Cancel) and ends with the scan-finished action
     * 10022, which closes the dialog and clears the active flag.
     */
    public final void run() {
        FileBrowser browser = new FileBrowser();
        try {
            LoaderThread walker = new LoaderThread(browser, false);
            walker.start();
            walker.join();
            if (!cancelled && !FileBrowser.getAlternateRoot(browser).equals(FileBrowser.getDefaultRoot(browser))) {
                walker = new LoaderThread(browser, true);
                walker.start();
                walker.join();
            }
        } catch (Throwable t) {
            Log.error("DialogUtil:scan:" + t.toString());
        }
        Vector songs = browser.songs;
        Action list = AppState.getInstance().getDefaultPlayList();
        for (int i = 0; i < songs.size(); i++) {
            TrackInfo song = (TrackInfo) songs.elementAt(i);
            if (list.indexOf(song) == -1) {
                list.add(song);
            }
        }
        list.saveIfChanged();
        MenuController.getInstance().handleMenuAction(10022);
    }

    static boolean isCancelled() {
        return cancelled;
    }

    static boolean isMusic(String name) {
        String lower = name.toLowerCase();
        if (lower.startsWith(BUFFER_NAME)) {
            return false;
        }
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (lower.endsWith(EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * A local song: listen mode 3 (the default) with the file path as its name; the title is the
     * file name without its extension.
     */
    static TrackInfo createTrack(String path, String name) {
        String title = name.substring(0, name.lastIndexOf('.'));
        SongInfo info = new SongInfo();
        info.setTitle(title);
        TrackInfo track = new TrackInfo();
        track.setExtraInfo(info);
        track.setDisplayTitle(title);
        track.setDefaultName(path);
        return track;
    }

    /**
     * Adds a song that has become a local file to the default play list unless the list holds it
     * already. Returns its index there, whether it was known before or has just been added.
     */
    public final int findOrAdd(TrackInfo track) {
        Action list = AppState.getInstance().getDefaultPlayList();
        int index = list.indexOf(track);
        if (index != -1) {
            return index;
        }
        index = list.add(track);
        list.save();
        return index;
    }
}
