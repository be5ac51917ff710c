/*
 * Queues downloads from the online page of one emulated MIDlet and checks task states, the row
 * texts of the download page, the files on the emulated card and the stub server's log. The tests
 * use these states: 1 waiting, 2 or 3 running, 5 paused, 6 done and 7 failed. The tests run in
 * name order and share state. The third test plays a song the first test downloaded, the fifth
 * retries the task the fourth left failed through the static field, and the sixth cancels a task
 * from the first. Server settings changed by a test are reset in finally blocks so that later
 * tests start from defaults.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Downloads from an online page through the song details dialog, one at a time, shown
 * on the download page, kept as a .tmp file that resumes with a Range request, and played from
 * the phone once done.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
    /**
     * Rows of the song details dialog; a task's kind is the row minus one, so this row gives kind
     * 0 and NORMAL gives kind 1.
     */
    private static final int HIGH_QUALITY = 1;
    private static final int NORMAL = 2;
    /**
     * The online page returned by goOnline, used by every test to send commands and read rows.
     */
    private static MainPageController page;
    /**
     * Set by the fourth test only after it saw the failure; the fifth test reads it.
     */
    private static DownloadTask failed;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        page = Emulator.goOnline();
    }

    @Test
    public void a_downloadsRunOneAtATimeAndShowOnTheDownloadPage() throws Exception {
        // Slows the stub server's audio, so the first download is still running when the second is
        // queued.
        Emulator.server.setAudioPace(300);
        final DownloadTask first = queue("River Song", NORMAL);
        final DownloadTask second = queue("Morning Light", NORMAL);
        assertEquals("one download runs", 1, first.getKind());
        assertTrue("the first runs", first.getState() == 2 || first.getState() == 3);
        assertEquals("the second waits", 1, second.getState());
        // Round-trips the waiting task through its saved bytes before any byte is written; the
        // restored copy must keep the listen mode, so it is not taken for a local file.
        DownloadTask restored = new DownloadTask();
        restored.fromBytes(second.toBytes());
        assertEquals("read back before any byte, not a local file", second.getInfo().getListenMode(), restored.getInfo().getListenMode());
        assertEquals(Strings.get("t006"), tipText());
        // Command 2026 opens the download page, whose rows are read below.
        Emulator.select(page, 2026);
        assertEquals(Strings.get("t190"), status(row(second)));
        Emulator.waitFor("progress shown", new Emulator.Check() {
            public boolean ok() throws Exception {
                // The row shows a percentage; "0%" is excluded so that data is known to have
                // arrived.
                return status(row(first)).endsWith("%") && !status(row(first)).equals("0%");
            }
        });
        waitForState(second, 6);
        Emulator.waitFor("done shown", new Emulator.Check() {
            public boolean ok() throws Exception {
                return status(row(second)).equals(Strings.get("t192"));
            }
        });
        // Each finished task has a .wav path in the data folder named after the task, the server's
        // exact bytes, no leftover .tmp file, and an entry in the downloaded playlist.
        for (DownloadTask task : new DownloadTask[]{first, second}) {
            File file = new File(Emulator.fileSystem(), task.getPath());
            assertEquals("c/MusicPlayer/data/" + task.getName() + ".wav", task.getPath());
            assertArrayEquals(audio(task), Files.readAllBytes(file.toPath()));
            assertFalse(new File(file.getPath().replace(".wav", ".tmp")).exists());
            assertTrue("among the downloaded songs", AppState.getInstance().findPlayList(AppState.downloadList).indexOf(task.getInfo()) != -1);
        }
    }

    @Test
    public void b_pausedDownloadResumesFromItsTmpFileAfterARestart() throws Exception {
        // Slow enough that the task can be paused partway through.
        Emulator.server.setAudioPace(600);
        DownloadTask task = queue("River Song", HIGH_QUALITY);
        assertEquals("high quality", 0, task.getKind());
        File tmp = new File(Emulator.fileSystem(), task.getPath());
        // While unfinished, the task's path points at the .tmp part file; once done, it points at
        // the .wav.
        assertTrue(tmp.getName().endsWith(".tmp"));
        Emulator.select(page, 2026);
        pauseWithPartFile(task);
        // The same 32768 bytes are expected as the saved size after reloading and as the start of
        // the Range request.
        assertEquals(32768, tmp.length());
        // Quitting saves the tasks to "dlTask" and the next start reads them back; the stopped
        // task goes on from where it was.
        Emulator.server.setAudioPace(100);
        DownloadManager.getInstance().saveTasks();
        DownloadManager.getInstance().loadTasks();
        // Looks the task up again by song and kind 0, so the object read back from "dlTask" is
        // checked, not the one held before.
        DownloadTask kept = DownloadManager.getInstance().findTask(task.getInfo(), 0);
        assertEquals(5, kept.getState());
        assertEquals(32768, kept.getSavedSize());
        DownloadManager.getInstance().startTask(kept, false);
        waitForState(kept, 6);
        // The log must show the resumed request starting at the saved offset; the later byte
        // comparison proves the part and the rest join into the whole file.
        assertTrue(Emulator.server.getLog().exists()
                && new String(Files.readAllBytes(Emulator.server.getLog().toPath()), "UTF-8").contains("/audio/river.wav Range: bytes=32768-\n"));
        assertArrayEquals(audio(kept), Files.readAllBytes(new File(Emulator.fileSystem(), kept.getPath()).toPath()));
        assertFalse(tmp.exists());
    }

    @Test
    public void c_downloadedSongPlaysFromTheLocalFile() throws Exception {
        // Opens the details for the NORMAL row again; kind 1 finds the task the first test
        // finished.
        DownloadTask task = DownloadManager.getInstance().findTask(details("Morning Light", NORMAL), 1);
        assertEquals(6, task.getState());
        Emulator.key(Emulator.SOFT_LEFT);
        // For a song already downloaded, the first left soft key shows the t007 tip instead of
        // queuing; the second key press confirms it.
        assertEquals(Strings.get("t007"), tipText());
        Emulator.key(Emulator.SOFT_LEFT);
        final String path = task.getPath();
        Emulator.waitFor("the local file playing", new Emulator.Check() {
            public boolean ok() {
                TrackInfo playing = AudioPlayer.getInstance().getCurrentTrack();
                // State 102 and a default name equal to the task's path show that the local file,
                // not the stream, is playing.
                return playing != null && path.equals(playing.getDefaultName()) && AudioPlayer.getInstance().getState() == 102;
            }
        });
        AudioPlayer.getInstance().stopMusic2();
        // the one-time notes of a first play
        for (int i = 0; i < 3 && AppContext.getInstance().getCurrentScreen() != page; i++) {
            Emulator.key(Emulator.SOFT_LEFT);
        }
    }

    @Test
    public void d_tooLittleFreeSpaceShowsTheTipAndStopsTheTask() throws Exception {
        Emulator.server.setAudioPace(800);
        final DownloadTask task = queue("Morning Light", HIGH_QUALITY);
        Emulator.select(page, 2026);
        pauseWithPartFile(task);
        // The server now reports a total of 2^50 bytes (1,125,899,906,842,624), far beyond any
        // free space, for the request made when the task resumes.
        Emulator.server.setAudioTotal(1L << 50);
        try {
            // Command 3241 sets the paused task going again, and the free-space check then fails
            // it.
            Emulator.select(page, 3241);
            waitForState(task, 7);
            assertEquals(Strings.get("t001"), tipText());
            // Dismisses the free-space tip.
            Emulator.key(Emulator.SOFT_LEFT);
            failed = task;
        } finally {
            // Reset in finally, so later requests report the real size.
            Emulator.server.setAudioTotal(0);
        }
    }

    @Test
    public void e_failedDownloadIsRetriedFromTheStart() throws Exception {
        final DownloadTask task = failed;
        Emulator.waitFor("failed shown", new Emulator.Check() {
            public boolean ok() throws Exception {
                return status(row(task)).equals(Strings.get("t193"));
            }
        });
        final File tmp = new File(Emulator.fileSystem(), task.getPath());
        // The space failure left the 32768-byte part in place.
        assertEquals(32768, tmp.length());
        Emulator.server.setAudioPace(0);
        // Every request now fails with status 500, so the retry (3242) fails again; the check
        // shows the part was emptied, while the file still exists.
        Emulator.server.setFailStatus(500);
        try {
            // Moves the selection to the task's row, at most 20 steps, before the command acts on
            // it.
            for (int i = 0; i < 20 && page.getBodyGroup().getSelectedItem() != row(task); i++) {
                Emulator.gameKey(Canvas.DOWN);
            }
            Emulator.select(page, 3242);
            Emulator.waitFor("the part dropped and the task failed again", new Emulator.Check() {
                public boolean ok() {
                    return tmp.length() == 0 && tmp.exists() && task.getState() == 7;
                }
            });
        } finally {
            Emulator.server.setFailStatus(0);
        }
        // With the server back to normal, a second retry downloads the whole file.
        Emulator.select(page, 3242);
        waitForState(task, 6);
        assertArrayEquals(audio(task), Files.readAllBytes(new File(Emulator.fileSystem(), task.getPath()).toPath()));
    }

    @Test
    public void f_taskWhoseFileCannotBeMadeFails() throws Exception {
        TrackInfo song = details("River Song", NORMAL);
        // Cancels the NORMAL task from the first test while the details dialog is open, so
        // pressing Get below queues a new task for the same song.
        DownloadManager.getInstance().cancelTask(DownloadManager.getInstance().findTask(song, 1));
        // the data folder gone, as with the card taken out: the task fails instead of running on
        File data = new File(Emulator.fileSystem(), "c/MusicPlayer/data");
        File away = new File(data.getPath() + "-away");
        assertTrue(data.renameTo(away));
        try {
            Emulator.key(Emulator.SOFT_LEFT);
            waitForState(DownloadManager.getInstance().findTask(song, 1), 7);
        } finally {
            // Renamed back in finally, so the data folder exists for anything run afterwards.
            away.renameTo(data);
        }
    }

    /** Picks the song on the online page, opens its details (2021), chooses the row and presses Get (2027). */
    private static DownloadTask queue(String title, int row) throws Exception {
        TrackInfo song = details(title, row);
        Emulator.key(Emulator.SOFT_LEFT);
        // Kind is row minus one, so HIGH_QUALITY maps to kind 0 and NORMAL to kind 1.
        DownloadTask task = DownloadManager.getInstance().findTask(song, row - 1);
        assertNotNull(task);
        return task;
    }

    private static TrackInfo details(final String title, int row) throws Exception {
        Emulator.waitFor("the page", new Emulator.Check() {
            public boolean ok() {
                return AppContext.getInstance().getCurrentScreen() == page;
            }
        });
        // On a page with sourceType 40, command 2013 is selected before song rows are looked for.
        if (page.getCurrentPage().sourceType == 40) {
            Emulator.select(page, 2013);
        }
        Emulator.waitFor("the song rows", new Emulator.Check() {
            public boolean ok() {
                // Requires more than five rows before searching for the title.
                return page.getBodyGroup().getItemCount() > 5;
            }
        });
        // At most 20 DOWN presses, stopping once the selected row is the song with this title.
        for (int i = 0; i < 20 && !(selected() instanceof TrackInfo && ((TrackInfo) selected()).getTitleText().equals(title)); i++) {
            Emulator.gameKey(Canvas.DOWN);
        }
        TrackInfo song = (TrackInfo) selected();
        Emulator.select(page, 2021);
        Group dialog = (Group) AppContext.getInstance().getCurrentScreen();
        // Moves down at most three times until the dialog's selection is the wanted row.
        for (int i = 0; i < 3 && dialog.getSelectedIndex() != row; i++) {
            Emulator.gameKey(Canvas.DOWN);
        }
        assertEquals("the row chosen", row, dialog.getSelectedIndex());
        return song;
    }

    private static Object selected() {
        BaseScreen item = page.getBodyGroup().getSelectedItem();
        return item == null ? null : item.getData();
    }

    /** On the download page: waits until the row has shown some progress, then pauses it (3240). */
    private static void pauseWithPartFile(final DownloadTask task) throws Exception {
        Emulator.waitFor("a part saved", new Emulator.Check() {
            public boolean ok() throws Exception {
                // Waits until the row's percentage matches the saved size, so the pause comes
                // after the row shows the saved data; 32768 saved of a 65536-byte file must read
                // "50%".
                return saved(task) > 0 && status(row(task)).equals(saved(task) * 100 / task.getInfo().getEffectiveFileSize() + "%");
            }
        });
        for (int i = 0; i < 20 && page.getBodyGroup().getSelectedItem() != row(task); i++) {
            Emulator.gameKey(Canvas.DOWN);
        }
        Emulator.select(page, 3240);
        // The pause takes effect at once, with no waiting.
        assertEquals(5, task.getState());
    }

    /** The saved size the task keeps, as it writes it to "dlTask" (getSavedSize would read the file). */
    private static long saved(DownloadTask task) throws Exception {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(task.toBytes()));
        // The first long of the saved form is skipped; the second is the saved size.
        in.readLong();
        return in.readLong();
    }

    private static DownloadTaskItem row(DownloadTask task) {
        Group list = page.getBodyGroup();
        for (int i = 0; i < list.getItemCount(); i++) {
            // The row is matched by its task object, not by name.
            if (list.getChild(i) instanceof DownloadTaskItem && ((DownloadTaskItem) list.getChild(i)).task == task) {
                return (DownloadTaskItem) list.getChild(i);
            }
        }
        throw new AssertionError("no row for " + task.getName());
    }

    /** The progress text the row shows. */
    private static String status(DownloadTaskItem row) throws Exception {
        // The status label is private, so it is read by reflection.
        java.lang.reflect.Field field = DownloadTaskItem.class.getDeclaredField("status");
        field.setAccessible(true);
        return ((ItemOwner) field.get(row)).getText();
    }

    private static String tipText() {
        // The tip is the first child of the current screen, which is a Group, and that child is a
        // TextContent.
        BaseScreen tip = ((Group) AppContext.getInstance().getCurrentScreen()).getChild(0);
        return ((TextContent) tip).getLabel().getText();
    }

    private static byte[] audio(DownloadTask task) throws Exception {
        String url = task.getInfo().getPrimaryUrl();
        // The expected bytes are the stub server's file named after the last path segment of the
        // song's primary URL.
        return Files.readAllBytes(new File("stubs/server/data/audio", url.substring(url.lastIndexOf('/') + 1)).toPath());
    }

    private static void waitForState(final DownloadTask task, final int state) throws Exception {
        Emulator.waitFor("state " + state + " of " + task.getName(), new Emulator.Check() {
            public boolean ok() {
                return task.getState() == state;
            }
        });
    }
}
