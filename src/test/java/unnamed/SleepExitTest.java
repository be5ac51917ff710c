/*
 * Drives the home menu's sleep timer, its update entry and exit on the emulator. watchHost records
 * host calls such as platformRequest and notifyDestroyed in Emulator.hostCalls. start goes online,
 * rebuilds the home screen and switches the download manager to view 0 before the menu is used.
 * setTimer opens the timer dialog, moves its minutes row with left or right keys and confirms;
 * tip() reads the text of the dialog on top. After exit, test d reads the playinfo store, the
 * online list, the dlTask store and the album index file.
 */
package unnamed;

import static org.junit.Assert.*;

import com.tencent.mqqmusic.ResourceKeys;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The sleep timer of the home menu, the update link and exit. The tests run in order;
 * exit ends the MIDlet, so it comes last and reads the stores back as the next start would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SleepExitTest {
    private static HomeScreen home;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.watchHost();
        Emulator.goOnline();
        home = HomeScreen.rebuild();
        DownloadManager2.getInstance().switchTo(0);
    }

    /** The text of the tip or question on top, or null when none is open. */
    private static String tip() {
        BaseScreen top = AppContext.getInstance().getCurrentScreen();
        // Returns null unless the top screen is a Group whose first child is a TextContent, which
        // is how tips and questions are built.
        if (!(top instanceof Group) || !(((Group) top).getChild(0) instanceof TextContent)) return null;
        return ((TextContent) ((Group) top).getChild(0)).getLabel().getText();
    }

    /** Opens the sleep-timer dialog, moves its minutes by steps (negative: down) and confirms. */
    private static IconRow setTimer(int steps) throws Exception {
        Emulator.select(home, 3125);
        assertEquals(Strings.get("t027"), tip());
        // Child 1 of the dialog is the minutes row; it is returned so the caller can read the
        // value that was chosen.
        IconRow minutes = (IconRow) ((Group) AppContext.getInstance().getCurrentScreen()).getChild(1);
        for (int i = 0; i < Math.abs(steps); i++) {
            Emulator.gameKey(steps > 0 ? Canvas.RIGHT : Canvas.LEFT);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        return minutes;
    }

    @Test
    public void a_zeroMinutesChangesNothing() throws Exception {
        // Three left steps reach 0 minutes; confirming 0 sets no deadline (-1 means none) and
        // shows no tip.
        assertEquals(0, setTimer(-3).getValue());
        assertEquals(-1L, MenuController.getInstance().getSleepDeadline());
        assertNull("no tip", tip());
    }

    @Test
    public void b_sleepTimerSetsTheDeadlineShowsItsTimeAndCancelsOnSecondChoice() throws Exception {
        long before = System.currentTimeMillis();
        // One right step reaches 40 minutes.
        assertEquals(40, setTimer(1).getValue());
        long deadline = MenuController.getInstance().getSleepDeadline();
        // The deadline must fall between the time before the call plus 40 minutes and the time now
        // plus 40 minutes, so it is counted from when the timer was set.
        assertTrue("deadline " + (deadline - before), deadline >= before + 40 * 60000L && deadline <= System.currentTimeMillis() + 40 * 60000L);
        // The code shows the time of day in GMT+8, with the next-day word when the date changes.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        time.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The next-day word is expected only when the GMT+8 date of the deadline differs from the
        // date of the start time, for example a timer set at 23:50 that ends at 00:30.
        boolean tomorrow = !day.format(new Date(before)).equals(day.format(new Date(deadline)));
        assertEquals(Strings.get("t122") + (tomorrow ? Strings.get("t123") : "") + time.format(new Date(deadline)) + Strings.get("m027"), tip());

        // Choosing the timer again while a deadline is set cancels it and shows tip t002.
        Emulator.select(home, 3125);
        assertEquals(-1L, MenuController.getInstance().getSleepDeadline());
        assertEquals(Strings.get("t002"), tip());
    }

    @Test
    public void c_updateAsksThePlatformToOpenTheUpdateAddressOfTheServerSetting() throws Exception {
        Emulator.select(home, 10025);
        assertTrue(ResourceKeys.serverUrl.startsWith(Emulator.server.getBaseUrl()));
        Emulator.waitFor("the platform request", new Emulator.Check() {
            public boolean ok() {
                // The request is ResourceKeys.serverUrl followed by "/update"; the assertion above
                // ties that URL to the test server.
                return Emulator.hostCalls.contains("platformRequest " + ResourceKeys.serverUrl + "/update");
            }
        });
        assertFalse("the host opens it at once, so the MIDlet stays", Emulator.hostCalls.contains("notifyDestroyed"));
    }

    @Test
    public void d_exitAsksThenQuitsSavingPlayInfoDownloadsAlbumIndexAndPlayLists() throws Exception {
        Emulator.playOnline(0);
        final TrackInfo second = Emulator.playOnline(1);
        Emulator.waitFor("the cover of the second song", new Emulator.Check() {
            public boolean ok() {
                // The entry for the second song's cover shows its download has finished; the album
                // index checked after exit should then include it.
                return LyricStore.getInstance().getValue("First Days-Ben Cole") != null;
            }
        });
        // The download store does not exist yet; exit must create it.
        assertFalse(RecordStoreHelper.exists("dlTask"));
        DownloadManager2.getInstance().switchTo(0);
        int volume = AudioPlayer.getInstance().getVolume();
        Emulator.gameKey(Canvas.DOWN);
        // With view 0 shown, the down key lowers the volume by 10; the saved play info must keep
        // the new value.
        assertEquals("the down key lowers the volume", volume - 10, AudioPlayer.getInstance().getVolume());

        Emulator.select(home, 10006);
        // Menu item 10006 first asks with t022; the soft-left key confirms and the MIDlet ends.
        assertEquals(Strings.get("t022"), tip());
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor("the end of the MIDlet", new Emulator.Check() {
            public boolean ok() {
                return Emulator.hostCalls.contains("notifyDestroyed");
            }
        });

        RecordStoreHelper store = new RecordStoreHelper();
        store.open("playinfo", false);
        Settings info = new Settings();
        info.deserialize((byte[]) store.readAll().elementAt(0));
        store.close();
        // The last list played was the online list, so the saved play info names it.
        assertEquals(AppState.onlineList, info.listName);
        assertEquals(volume - 10, info.getVolume());
        Action online = new Action(AppState.onlineList);
        online.load();
        assertTrue("the online play list", online.indexOf(second) >= 0);
        assertTrue("the download list", RecordStoreHelper.exists("dlTask"));
        String index = new String(java.nio.file.Files.readAllBytes(new java.io.File(Emulator.fileSystem(), "c/MusicPlayer/temp/album.db").toPath()), "UTF-8");
        // Each index entry holds the "title-singer" key, a NUL, a tab and the image file name.
        assertTrue("the album index", index.contains("First Days-Ben Cole\0\triver.jpg"));
    }
}
