/*
 * Drives the emulated MIDlet with key presses to check three things: collecting songs into play
 * lists, the bounded play history of online songs, and restoring the saved list and position.
 * start() seeds a full history store, steps through the first-run dialogs to the online page, and
 * waits for at least two song rows. The helpers find song rows by counting ListRow children,
 * select them and send keys. The tests share one emulator and run in name order: b opens the list
 * that a filled, and d restores that same list. Stores are checked by loading a new Action under
 * the same name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The play-list tab, collecting online songs into a list, the play history and the
 * lists restored at start. Each test reads the record stores back through a fresh Action, as the
 * next start would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistTest {
    /**
     * Fetched once in start after the online page is reached; every helper reads song rows from
     * its body group, so the tests depend on that page staying loaded.
     */
    private static MainPageController online;
    /**
     * Left on the entry the seeding loop adds last ("Old 19"); test c expects exactly this entry
     * to be dropped once two new plays exceed the bound.
     */
    private static TrackInfo oldest;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        // A history left by earlier runs, full to the code's bound of 20, newest first.
        Action saved = new Action("nethistory");
        // Twenty entries fill the history to its bound, so any new play must push one out.
        for (int i = 0; i < 20; i++) {
            TrackInfo old = new TrackInfo();
            old.setDisplayTitle("Old " + i);
            old.setUrls(Emulator.server.getBaseUrl() + "/audio/old" + i + ".wav", null);
            saved.add(old);
            oldest = old;
        }
        // Written before any song is played, so the first online play meets a history that is
        // already full.
        saved.save();
        // First run: accept the notice; the music scan ends with the offer to go online.
        Emulator.key(Emulator.SOFT_LEFT);
        // The tip counts as shown when the app is not exiting, a screen sits above the base one
        // (top index above 0) and no modal dialog is up.
        Emulator.waitFor("the go-online tip", new Emulator.Check() {
            public boolean ok() {
                return !HomeScreen.exitRequested && AppContext.getInstance().getTopIndex() > 0 && !DialogUtil.isShowing();
            }
        });
        // Accepts the go-online offer, which leads to the online home page.
        Emulator.key(Emulator.SOFT_LEFT);
        online = MainPageController.getInstance();
        Emulator.waitFor("the online home page", new Emulator.Check() {
            public boolean ok() {
                return online.isActive() && online.getBodyGroup().getItemCount() > 0;
            }
        });
        // When the first row is a HomeRequest rather than songs, fire is pressed on it; the wait
        // below needs two ListRow children either way.
        if (online.getBodyGroup().getChild(0) instanceof HomeRequest) {
            Emulator.gameKey(Canvas.FIRE);
        }
        // Two rows are needed because the tests use song(0) and song(1).
        Emulator.waitFor("the songs of the home page", new Emulator.Check() {
            public boolean ok() {
                return songRow(0) >= 0 && songRow(1) >= 0;
            }
        });
    }

    /** Index of the n-th song row of the online page, or -1. */
    private static int songRow(int n) {
        // Only ListRow children count as songs; n is decremented on each one and compared before
        // the decrement, so with children [header, row, label, row], n = 1 returns index 3.
        Group rows = online.getBodyGroup();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            if (rows.getChild(i) instanceof ListRow && n-- == 0) {
                return i;
            }
        }
        return -1;
    }

    private static TrackInfo song(int n) {
        // The TrackInfo is the row's data object, so it is the same object the page uses when the
        // row is played or collected.
        return (TrackInfo) online.getBodyGroup().getChild(songRow(n)).getData();
    }

    /** Selects the n-th song of the online page and presses fire on it, as a user plays it. */
    private static void playOnline(int n) throws Exception {
        DownloadManager2.getInstance().switchTo(3);
        online.getBodyGroup().setSelectedIndex(songRow(n));
        // Read before the key press so the wait compares the player against the track of the row
        // that was selected.
        final TrackInfo song = song(n);
        Emulator.gameKey(Canvas.FIRE);
        waitPlaying(song);
    }

    private static void waitPlaying(final TrackInfo song) throws Exception {
        Emulator.waitFor("playing " + song.getTitleText(), new Emulator.Check() {
            public boolean ok() {
                // The song has started once the player's current track equals it and the player's
                // active flag is clear.
                return song.equals(AudioPlayer.getInstance().getCurrentTrack()) && !AudioPlayer.getInstance().active;
            }
        });
    }

    /**
     * Collects the n-th online song into the picker's row (0 local, 1 download, 2 saved): the
     * menu of a song row has "add to list" (2016) second.
     */
    private static void collect(int n, int pickerRow) throws Exception {
        // The key steps are: soft-left opens the row menu, down moves to its second entry,
        // soft-left opens the picker, down pickerRow times, soft-left confirms. For example,
        // pickerRow 2 takes two downs and lands on the saved list.
        online.getBodyGroup().setSelectedIndex(songRow(n));
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.gameKey(Canvas.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        Group picker = (Group) AppContext.getInstance().getCurrentScreen();
        assertEquals("the picker offers every list but the online one", 3, picker.getItemCount());
        for (int i = 0; i < pickerRow; i++) {
            Emulator.gameKey(Canvas.DOWN);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue("the picker closed", AppContext.getInstance().getCurrentScreen() != picker);
    }

    private static Action stored(String name) {
        // A new Action loaded from the record store, kept apart from the instance AppState holds
        // in memory.
        Action list = new Action(name);
        list.load();
        return list;
    }

    @Test
    public void a_collectedSongIsSavedInTheChosenListOnce() throws Exception {
        collect(0, 2);
        collect(1, 2);
        // Collecting song 0 a second time must not add a second copy.
        collect(0, 2);
        Action saved = stored(AppState.savedList);
        assertEquals("the same song twice is kept once", 2, saved.size());
        assertEquals(song(0), saved.getItem(0));
        assertEquals(song(1), saved.getItem(1));
        // The list held in memory matches the store, so the two stay in step.
        assertEquals(2, AppState.getInstance().findPlayList(AppState.savedList).size());
        assertEquals("the other lists are untouched", 0, stored(AppState.downloadList).size());
    }

    @Test
    public void b_playlistTabOpensAListAndPlaysFromTheChosenSong() throws Exception {
        // Left from the online page moves to the play-list tab.
        Emulator.gameKey(Canvas.LEFT);
        Playlist tab = Playlist.getInstance();
        assertSame(tab, AppContext.getInstance().getCurrentScreen());
        Group rows = tab.getBodyGroup();
        assertEquals("the four stored lists", 4, rows.getItemCount());
        assertEquals(Strings.get("m098"), ((LabeledItem) rows.getChild(2)).getText());
        // Two downs from the first row reach row 2, the saved list checked above.
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.FIRE);
        // List type 1 means a list's songs are shown instead of the four lists.
        assertEquals("the list is open", 1, tab.getListType());
        assertEquals(2, tab.getBodyGroup().getItemCount());
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.FIRE);
        Action list = AppState.getInstance().findPlayList(AppState.savedList);
        waitPlaying(list.getItem(1));
        // The player plays from the AppState instance itself, not a copy, so later changes to the
        // list reach the player.
        assertSame(list, AudioPlayer.getInstance().getPlayList());
    }

    @Test
    public void c_playedOnlineSongsEnterTheHistoryNewestFirstAndPlayFromIt() throws Exception {
        playOnline(0);
        playOnline(1);
        Action history = stored("nethistory");
        // 20 seeded entries plus two plays still give 20, so one entry was dropped for each new
        // song.
        assertEquals("bounded to 20: the oldest entry went", 20, history.size());
        assertEquals(song(1), history.getItem(0));
        assertEquals(song(0), history.getItem(1));
        assertEquals(-1, history.indexOf(oldest));
        // Playing song 0 again moves its entry to the front instead of adding a new one; song 1
        // drops back to second.
        playOnline(0);
        history = stored("nethistory");
        assertEquals("played again: moved to the front", song(0), history.getItem(0));
        assertEquals(song(1), history.getItem(1));
        for (int i = 1; i < history.size(); i++) {
            assertTrue("no second entry of the song", !song(0).equals(history.getItem(i)));
        }
        assertTrue(history.size() <= 20);

        // Menu item 2024 opens the history as a list; each row shows "title-singer".
        Emulator.select(online, 2024);
        Group shown = (Group) AppContext.getInstance().getCurrentScreen();
        assertEquals(history.size(), shown.getItemCount());
        assertEquals(song(0).getTitleText() + "-" + song(0).getSinger(), ((LabeledItem) shown.getChild(0)).getText());
        // Picks the second history row, song 1, and plays it; the history order must stay as it
        // was.
        Emulator.gameKey(Canvas.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        waitPlaying(song(1));
        assertEquals("playing from the history leaves it as it was", song(0), stored("nethistory").getItem(0));
    }

    @Test
    public void d_theSavedListAndPositionAreRestoredAtStartAndAMissingListGivesTheDefaultList() throws Exception {
        final Action saved = AppState.getInstance().findPlayList(AppState.savedList);
        ItemState play = new ItemState();
        // The message asks the player to play the saved list from index 1;
        // MessageDispatcher.process hands it on as the app's own code would.
        play.type = 109;
        play.setPlayList(saved);
        play.listenMode = 3;
        play.listName = saved.getName();
        play.startIndex = 1;
        MessageDispatcher.process(play);
        Emulator.waitFor("the saved list playing", new Emulator.Check() {
            public boolean ok() {
                return AudioPlayer.getInstance().getPlayList() == saved;
            }
        });
        waitPlaying(saved.getItem(1));
        // What the exit saves, and what the next start reads first.
        AppState.getInstance().saveAll().join();
        RecordStoreHelper store = new RecordStoreHelper();
        store.open("playinfo", false);
        // The first record of playinfo holds the serialized play info.
        byte[] record = (byte[]) store.readAll().elementAt(0);
        store.close();
        // Playing an online song changes the current list, so the restore below has to bring the
        // saved list back.
        playOnline(0);

        AudioPlayer player = AudioPlayer.getInstance();
        // Loads the stored bytes into the player's play info; restore() then looks up the named
        // list and track index.
        player.getPlayInfo().deserialize(record);
        player.restore();
        assertSame(saved, player.getPlayList());
        assertEquals(saved.getItem(1), player.getCurrentTrack());

        // The name an older version saved, and a list that is gone, both give the default list.
        String[] names = {Languages.legacyDefaultList, "gone"};
        for (int i = 0; i < names.length; i++) {
            Settings old = new Settings();
            old.listName = names[i];
            old.setTrackIndex(1);
            // A Settings naming a legacy or missing list, serialized and restored; the player
            // falls back to AppState's default list.
            player.getPlayInfo().deserialize(old.toBytes());
            player.restore();
            // names[i] is the assertion message, so a failure shows which name went wrong.
            assertSame(names[i], AppState.getInstance().getDefaultPlayList(), player.getPlayList());
        }
    }

    @Test
    public void e_aStoredTrackReadsBackWithItsQualityAndPath() throws Exception {
        Action list = new Action("kept");
        TrackInfo track = new TrackInfo();
        // Starts from a copy of a real online song so that equality with it can be checked after
        // the read.
        song(0).copyTo(track);
        // Quality is set as the string "2" and must read back as the int 2.
        track.setQuality("2");
        // The path or key "201" is set with the false flag and must come back from getPath().
        track.setPathOrKey("201", false);
        list.add(track);
        list.save();
        Action read = stored("kept");
        assertEquals("the record reads back", 1, read.size());
        assertEquals(2, read.getItem(0).getQuality());
        assertEquals("201", read.getItem(0).getPath());
        assertEquals(song(0), read.getItem(0));
    }
}
