/*
 * Lays out music and non-music files under MicroEmulator's file-system folder, runs the scan with
 * key presses, and reads its result from the default playlist and DialogUtil's counters. FOLDERS
 * empty folders under c/many make the walk long enough for watchScan to catch it running and for
 * the cancel test to stop it early. The tests run in name order on one MIDlet: a accepts the
 * first-run notice and scans, b starts a scan again and cancels it, c plays a song from the list
 * that a filled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Local music. The first-run scan walks the storage roots (c/ and e/ of MicroEmulator's
 * file system) for music files, can be cancelled, fills the local list; a local song plays through
 * FileTask; the scan's file browser lists folders and music files and opens folders. The tests run
 * in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalMusicTest {
    /**
     * Large enough that a full walk counts more folders than this and a cancelled one fewer.
     */
    private static final int FOLDERS = 3000;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        // Of the five copies, only the three plain .wav files are expected in the list; the
        // ".tmp.wav" copy and the ".txt" copy, which both hold WAV data, must be left out.
        copy("morning.wav", "c/Music/morning.wav");
        copy("night.wav", "c/Music/sub/night.wav");
        copy("river.wav", "e/songs/river.wav");
        copy("quiet.wav", "e/songs/buffer.tmp.wav");
        copy("quiet.wav", "c/Music/notes.txt");
        for (int i = 0; i < FOLDERS; i++) {
            new File(Emulator.fileSystem(), "c/many/d" + i).mkdirs();
        }
    }

    private static void copy(String name, String to) throws Exception {
        File dest = new File(Emulator.fileSystem(), to);
        // Parent folders are created first because paths such as c/Music/sub do not exist yet.
        dest.getParentFile().mkdirs();
        FileInputStream in = new FileInputStream("stubs/server/data/audio/" + name);
        FileOutputStream out = new FileOutputStream(dest);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        out.close();
    }

    /** The local list as "path=title" entries in name order. */
    private static String localList() {
        Action list = AppState.getInstance().getDefaultPlayList();
        java.util.Vector entries = new java.util.Vector();
        // Entries look like "c/Music/morning.wav=morning", pairing the path under the roots with
        // the title.
        for (int i = 0; i < list.size(); i++) entries.addElement(list.getItem(i).getDefaultName() + "=" + list.getItem(i).getTitleText());
        return sorted(entries);
    }

    private static String sorted(java.util.Vector entries) {
        String[] names = new String[entries.size()];
        entries.copyInto(names);
        // Sorting makes the string independent of the order the walk found files in; each entry is
        // followed by a space, hence the trailing space in the expected strings.
        java.util.Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < names.length; i++) b.append(names[i]).append(' ');
        return b.toString();
    }

    /** Runs the user's action on another thread and returns as soon as the (brief) scan runs. */
    private static void watchScan(Runnable action) throws Exception {
        // The action runs on its own thread so this thread can poll meanwhile, every 1 ms for up
        // to 10 s, until the dialog is up and has counted a folder.
        new Thread(action).start();
        long end = System.currentTimeMillis() + 10000L;
        while (!(DialogUtil.isShowing() && DialogUtil.folderCount > 0) && System.currentTimeMillis() < end) Thread.sleep(1);
        assertTrue("scan running", DialogUtil.isShowing());
    }

    private static String topText() {
        // The first child of the current screen is the dialog's text; its label carries the
        // progress or end message.
        return ((TextContent) ((Group) AppContext.getInstance().getCurrentScreen()).getChild(0)).getLabel().getText();
    }

    @Test
    public void a_firstRunAcceptScansRootsShowsProgressAndFillsLocalList() throws Exception {
        watchScan(new Runnable() {
            public void run() {
                try {
                    Emulator.key(Emulator.SOFT_LEFT);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // While the walk runs, the text is the progress string and the second child is the counter
        // pair.
        assertEquals("progress", Strings.get("t028"), topText());
        assertTrue(((Group) AppContext.getInstance().getCurrentScreen()).getChild(1) instanceof CounterPairItem);
        Emulator.waitFor("scan end", new Emulator.Check() {
            public boolean ok() {
                return !DialogUtil.isShowing() && topText().equals(Strings.get("t021"));
            }
        });
        assertEquals("music files only, no stream buffer", "c/Music/morning.wav=morning c/Music/sub/night.wav=night e/songs/river.wav=river ", localList());
        assertEquals(3, DialogUtil.songCount);
        // More than FOLDERS, because the folders holding them and the music folders are counted
        // too.
        assertTrue("every folder walked", DialogUtil.folderCount > FOLDERS);
        Emulator.key(Emulator.SOFT_RIGHT);
    }

    @Test
    public void b_cancelStopsTheWalkAndKeepsTheList() throws Exception {
        watchScan(new Runnable() {
            public void run() {
                try {
                    // The id is handed straight to the home screen through select(), not reached
                    // by keys.
                    Emulator.select(HomeScreen.rebuild(), 3165);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // SOFT_RIGHT while the walk runs cancels it. Fewer than FOLDERS counted shows it stopped
        // early, and a list size of 3 shows the songs found again were not added twice.
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor("scan end", new Emulator.Check() {
            public boolean ok() {
                return !DialogUtil.isShowing() && topText().equals(Strings.get("t021"));
            }
        });
        assertTrue("stopped early: " + DialogUtil.folderCount, DialogUtil.folderCount < FOLDERS);
        assertEquals("no song twice", 3, AppState.getInstance().getDefaultPlayList().size());
        Emulator.key(Emulator.SOFT_RIGHT);
    }

    @Test
    public void c_localSongPlaysThroughFileTaskWithPauseResumeAndNext() throws Exception {
        // Up to six RIGHT presses move along the tabs until the playlist screen is active; FIRE
        // then opens list type 1, the local list.
        for (int i = 0; i < 6 && !Playlist.getInstance().isActive(); i++) Emulator.gameKey(Canvas.RIGHT);
        assertTrue(Playlist.getInstance().isActive());
        Emulator.gameKey(Canvas.FIRE);
        assertEquals("the local list is open", 1, Playlist.getInstance().getListType());
        Action local = AppState.getInstance().getDefaultPlayList();
        // One DOWN per entry before morning.wav, counting on the selection starting at entry 0 and
        // moving in step with the list's index.
        for (int i = 0; !local.getItem(i).getDefaultName().equals("c/Music/morning.wav"); i++) Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.FIRE);
        final AudioPlayer player = AudioPlayer.getInstance();
        Emulator.waitFor("playing", new Emulator.Check() {
            public boolean ok() {
                return player.getState() == 102 && player.getPlayPosition() > 0L;
            }
        });
        assertEquals("c/Music/morning.wav", player.getCurrentTrack().getDefaultName());
        // The test only checks that the duration equals this value for the copied WAV.
        assertEquals("the WAV's length, read by the audio stand-in", 6000000L, player.getDuration());
        while (AppContext.getInstance().getTopIndex() > 0) Emulator.key(Emulator.SOFT_LEFT);
        // The soft keys first close any notices above the player. Then FIRE pauses (103) and the
        // position must not move over 300 ms; FIRE again resumes (102).
        Emulator.gameKey(Canvas.FIRE);
        assertEquals("paused", 103, player.getState());
        long paused = player.getPlayPosition();
        Thread.sleep(300);
        assertEquals(paused, player.getPlayPosition());
        Emulator.gameKey(Canvas.FIRE);
        assertEquals("resumed", 102, player.getState());
        // Two LEFT presses reach the home screen. Footer index 2 and FIRE then move to another
        // local song, seen as a current track other than morning.wav.
        Emulator.gameKey(Canvas.LEFT);
        Emulator.gameKey(Canvas.LEFT);
        assertTrue(HomeScreen.rebuild().isActive());
        while (MenuController.getInstance().footerBar.getSelected() < 2) Emulator.gameKey(Canvas.RIGHT);
        Emulator.gameKey(Canvas.FIRE);
        Emulator.waitFor("next local song", new Emulator.Check() {
            public boolean ok() {
                return player.getState() == 102 && !"c/Music/morning.wav".equals(player.getCurrentTrack().getDefaultName());
            }
        });
        // Stops playback so the song does not play on after the last test.
        player.stopMusic2();
    }
}
