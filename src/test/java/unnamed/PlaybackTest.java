/*
 * Plays songs through the home screen, the playlist tab and the online tab, checking player state,
 * position, volume, mode, the home screen's text lines, what the emulated server logged, and the
 * toasts the soft-key bar showed. start opens the online tab's five-song list and puts songs 0 and
 * 1 into the saved list; a daemon thread then records every change of the shared menu's
 * currentText into toasts, so waits find a toast after it has gone. Tests run in name order on one
 * player, so each starts from the song, mode and volume the previous one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playback from the home screen against the server and MMAPI stand-ins. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaybackTest {
    static MainPageController online;
    static HomeScreen home;
    static AudioPlayer player;
    static Action saved;
    /** Every text the soft-key bar showed, in order. */
    static final Vector toasts = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        online = Emulator.goOnline();
        home = HomeScreen.rebuild();
        player = AudioPlayer.getInstance();
        // Row 3 of the online tab opens the five-song list the tests play from.
        online.getBodyGroup().setSelectedIndex(3);
        Emulator.gameKey(Canvas.FIRE);
        Emulator.waitFor("all songs", () -> online.getBodyGroup().getItemCount() == 5);
        saved = AppState.getInstance().findPlayList(AppState.savedList);
        saved.add(song(0));
        saved.add(song(1));
        Thread watch = new Thread(() -> {
            // Polls every 5 ms and adds a text only when it differs from the last one seen;
            // Vector's methods are synchronized, so the test thread can read while this thread
            // appends. Any exception ends the loop.
            for (Object last = null; ; ) {
                try {
                    Object now = field(MenuPanel.getSharedMenu(), "currentText");
                    if (now != null && !now.equals(last)) toasts.addElement(now);
                    last = now;
                    Thread.sleep(5);
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so the endless loop does not keep the JVM alive.
        watch.setDaemon(true);
        watch.start();
    }

    static TrackInfo song(int row) {
        return (TrackInfo) online.getBodyGroup().getChild(row).getData();
    }

    static Object field(Object o, String name) throws Exception {
        // The lookup uses o's runtime class, so it finds only fields declared there, not in a
        // superclass.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** MusicStreamPlayer or FileTask. */
    static Media media() throws Exception {
        // Two private fields deep: the player's player field, then that object's player field.
        return (Media) field(field(player, "player"), "player");
    }

    static String lines() throws Exception {
        // Joins the header label with the first two info lines, e.g. "Morning Light-Anna Reed |
        // Album: First Days | Next: River Song".
        Vector info = (Vector) field(((InfoListPanel) field(home, "infoList")).getLines(), "items");
        return ((TextContent) field(home, "headerView")).getLabel().getText() + " | " + ((ItemOwner) info.elementAt(0)).getText()
                + " | " + ((ItemOwner) info.elementAt(1)).getText();
    }

    static String log() throws Exception {
        return new String(Files.readAllBytes(Emulator.server.getLog().toPath()), "UTF-8");
    }

    static void waitState(final String title, final int state) throws Exception {
        // active must be false besides the state matching; a null title accepts any track.
        Emulator.waitFor(title + " in state " + state, () -> player.getState() == state && !player.active
                && (title == null || title.equals(player.getCurrentTrack().getTitleText())));
    }

    static void waitToast(final String text) throws Exception {
        // Checks the whole recorded history, so a toast that came and went before this call still
        // counts.
        Emulator.waitFor("toast " + text, () -> toasts.contains(text));
    }

    static ImageItem icon(BaseScreen rows, int row) {
        return ((ListRow) ((Group) rows).getChild(row)).getImage();
    }

    /** Home screen with this footer button (0 previous, 1 play, 2 next). */
    static void level(int level) throws Exception {
        DownloadManager2.getInstance().switchTo(0);
        home.setLevel(level);
    }

    static void holdFire() throws Exception {
        final AppContext canvas = AppContext.getInstance();
        // Press and release are queued on the UI thread one second apart so the key is held.
        final int fire = canvas.getKeyCode(Canvas.FIRE);
        canvas.getDisplay().callSerially(() -> canvas.keyPressed(fire));
        Thread.sleep(1000);
        canvas.getDisplay().callSerially(() -> canvas.keyReleased(fire));
        Thread.sleep(200);
    }

    static String said(String name, boolean on) {
        // The setting name, then t003, then t004 when on or t005 when off.
        return Strings.get(name) + Strings.get("t003") + Strings.get(on ? "t004" : "t005");
    }

    static String tip(int id) throws Exception {
        Emulator.select(home, id);
        return ((TextContent) ((Group) AppContext.getInstance().getCurrentScreen()).getChild(0)).getLabel().getText();
    }

    @Test
    public void a_listStreamsWithRangeShowsTheSongAndMovesOnAtItsEnd() throws Exception {
        DownloadManager2.getInstance().switchTo(2);
        Playlist tab = Playlist.getInstance();
        tab.openList(AppState.savedList);
        Emulator.gameKey(Canvas.FIRE);
        waitState("Morning Light", 102);
        // the one-time data-use notes
        for (int i = 0; i < 3 && AppContext.getInstance().getTopIndex() > 0; i++) Emulator.key(Emulator.SOFT_LEFT);
        // Streams ask for the file from byte 0 with a Range header.
        assertTrue(log().contains("/audio/morning.wav Range: bytes=0-"));
        waitToast(Strings.get("t094"));
        assertEquals("Morning Light-Anna Reed | Album: First Days | Next: River Song", lines());
        Emulator.waitFor("time runs", () -> player.getPlayPosition() > 0L);
        // Times are in microseconds, so 6000000 is six seconds.
        assertEquals(6000000L, player.getDuration());
        DownloadManager2.getInstance().switchTo(2);
        assertSame(MenuController.getIconFor(102, true, false), icon(tab.getBodyGroup(), 0));
        // At the first song's end the player moves to index 1 by itself.
        waitState("River Song", 102);
        assertEquals(1, player.getIndex());
        assertTrue(log().contains("/audio/river.wav Range: bytes=0-"));
        assertEquals("River Song-Ben Cole | Album: First Days | Next: none", lines());
    }

    @Test
    public void b_pauseHoldsTheTimeCentreButtonGoesOnStopEnds() throws Exception {
        DownloadManager2.getInstance().switchTo(0);
        Emulator.select(home, 3040);
        // 3040 pauses: state 103, and the position stays put for 1.2 s.
        waitState(null, 103);
        long at = player.getPlayPosition();
        Thread.sleep(1200);
        assertEquals(at, player.getPlayPosition());
        DownloadManager2.getInstance().switchTo(2);
        assertSame(MenuController.getIconFor(103, true, false), icon(Playlist.getInstance().getBodyGroup(), 1));
        level(1);
        // Fire at level 1 resumes; the position moves on from the pause point, by less than 2 s.
        Emulator.gameKey(Canvas.FIRE);
        waitState(null, 102);
        Emulator.waitFor("time goes on", () -> player.getPlayPosition() > at);
        assertTrue(player.getPlayPosition() < at + 2000000L);
        Emulator.select(home, 3045);
        waitState(null, 100);
        // 3045 stops: state 100 and position -1; 3040 then starts the current song again.
        assertEquals(-1L, player.getPlayPosition());
        Emulator.select(home, 3040);
        waitState("River Song", 102);
    }

    @Test
    public void c_nextPreviousAndTrackEndFollowThePlayMode() throws Exception {
        // Both songs were heard whole, so they were kept as files.
        Emulator.select(home, 10017);
        level(2);
        // Fire at level 2 moves next; from index 1 the mode set by 10017 wraps to index 0.
        Emulator.gameKey(Canvas.FIRE);
        waitState("Morning Light", 102);
        assertEquals("repeat all wraps to the first song", 0, player.getIndex());
        level(0);
        Emulator.gameKey(Canvas.FIRE);
        waitState("River Song", 102);
        Emulator.select(home, 10015);
        assertEquals("River Song-Ben Cole | Album: First Days | Next: River Song", lines());
        // With 10015 set, 3050 restarts the song: a new Media object and a position under 3 s.
        final Media first = media();
        Emulator.select(home, 3050);
        Emulator.waitFor("played again", () -> media() != first);
        waitState("River Song", 102);
        assertTrue(player.getPlayPosition() < 3000000L);
        Emulator.select(home, 10018);
        assertEquals("River Song-Ben Cole | Album: First Days | Next: Morning Light", lines());
        // shuffle picked again while the song stays: the only other song, not a hang
        Emulator.select(home, 10018);
        assertEquals("River Song-Ben Cole | Album: First Days | Next: Morning Light", lines());
        Emulator.select(home, 10016);
        assertEquals("River Song-Ben Cole | Album: First Days | Next: none", lines());
        // With Next none, 3050 at the last song stops the player there, at index 1.
        Emulator.select(home, 3050);
        waitState("River Song", 100);
        assertEquals(1, player.getIndex());
    }

    @Test
    public void d_oneSongJumps10SecondsAndStepsWhileHeld() throws Exception {
        // The search runs on the UI thread and leaves the online tab with one result.
        AppContext.getInstance().getDisplay().callSerially(() -> new SearchFieldHandler().onTextEntered("long road", 0));
        Emulator.waitFor("found", () -> online.getBodyGroup().getItemCount() == 1 && song(0) != null);
        DownloadManager2.getInstance().switchTo(3);
        Emulator.gameKey(Canvas.FIRE);
        waitState("Long Road", 102);
        assertSame(MenuController.getIconFor(102, true, true), icon(online.getBodyGroup(), 0));
        Emulator.waitFor("download done", () -> media().getBytesAvailable() == 320044L);
        level(1);
        long at = player.getPlayPosition();
        // At level 1, 3050 jumps at least 10 s ahead and 3055 back to under 3 s past the start
        // point.
        Emulator.select(home, 3050);
        assertTrue(player.getPlayPosition() >= at + 10000000L);
        Emulator.select(home, 3055);
        assertTrue(player.getPlayPosition() < at + 3000000L);
        long before = player.getPlayPosition();
        level(2);
        // A one-second hold at level 2 steps forward at least 4 s; a hold at level 0 steps back at
        // least 2 s.
        holdFire();
        long stepped = player.getPlayPosition();
        assertTrue("held right steps on in 2 s steps", stepped >= before + 4000000L);
        waitState(null, 102);
        level(0);
        holdFire();
        assertTrue("held left steps back", player.getPlayPosition() <= stepped - 2000000L);
        waitState(null, 102);
    }

    @Test
    public void e_volumeStaysWithin0And100AndReachesThePlayer() throws Exception {
        level(1);
        Emulator.select(home, 3070);
        assertSame(VolumeBar.getInstance(), AppContext.getInstance().getPopup());
        assertEquals(60, player.getVolume());
        // Steps are 10, so six UP presses from 60 would pass 100; the value holds at 100, and the
        // Media's VolumeControl gets the same level.
        for (int i = 0; i < 6; i++) Emulator.gameKey(Canvas.UP);
        assertEquals(100, player.getVolume());
        assertEquals(100, media().volumeControl.getLevel());
        // Eleven 3075 selections hold at 0; DOWN then stays at 0 and UP gives 10 on the Media.
        for (int i = 0; i < 11; i++) Emulator.select(home, 3075);
        assertEquals(0, player.getVolume());
        Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.UP);
        assertEquals(10, media().volumeControl.getLevel());
    }

    @Test
    public void f_saveWhileListeningAndLyricsToggleWithTips() throws Exception {
        File data = new File(Emulator.fileSystem(), "c/MusicPlayer/data");
        assertTrue("heard with saving on", new File(data, "Morning Light-Anna Reed.wav").exists());
        // Each 3130 selection flips saving and returns a tip naming the new state: off first, and
        // on again after Long Road stopped without being kept.
        assertEquals(said("m003", false), tip(3130));
        assertFalse(player.isSaveWhileListening());
        Emulator.select(home, 3045);
        waitState(null, 100);
        assertFalse("a whole stream is not kept with saving off", new File(data, "Long Road-Eve Stone.wav").exists());
        assertEquals(said("m003", true), tip(3130));
        assertTrue(player.isSaveWhileListening());
        assertEquals(said("m004", false), tip(3132));
        assertFalse(player.isLyricsEnabled());
        assertEquals(said("m004", true), tip(3132));
        assertTrue(player.isLyricsEnabled());
    }

    @Test
    public void g_playInfoKeepsListIndexModeAndVolume() throws Exception {
        Emulator.select(home, 10017);
        DownloadManager2.getInstance().switchTo(2);
        Playlist.getInstance().openList(AppState.savedList);
        Emulator.gameKey(Canvas.FIRE);
        waitState("Morning Light", 102);
        // From the 10 left by e, 3070 brings the volume to the 20 the saved record must hold.
        Emulator.select(home, 3070);
        // saveAll returns a thread; join waits for it so the playinfo store is written before it
        // is read.
        AppState.getInstance().saveAll().join();
        RecordStoreHelper store = new RecordStoreHelper();
        store.open("playinfo", false);
        byte[] record = (byte[]) store.readAll().elementAt(0);
        store.close();
        // Mode, volume and playback change after the record is read, so restoring it must undo
        // them.
        Emulator.select(home, 10016);
        Emulator.select(home, 3075);
        Emulator.select(home, 3075);
        Emulator.select(home, 3045);
        player.getPlayInfo().deserialize(record);
        player.restore();
        assertSame(saved, player.getPlayList());
        assertEquals(0, player.getIndex());
        assertEquals(2, player.getPlayMode());
        assertEquals(20, player.getVolume());
        assertEquals("Morning Light-Anna Reed | Album: First Days | Next: River Song", lines());
    }

    @Test
    public void h_slowCutOrFailingStreamShowsItsToasts() throws Exception {
        DownloadManager2.getInstance().switchTo(3);
        online.goBack();
        Emulator.waitFor("all songs", () -> online.getBodyGroup().getItemCount() == 5);
        // Cleared so only this test's toasts are matched.
        toasts.removeAllElements();
        // Slowed audio must bring the t093 toast with a one- or two-digit percentage in brackets.
        Emulator.server.setAudioPace(300);
        online.getBodyGroup().setSelectedIndex(2);
        Emulator.gameKey(Canvas.FIRE);
        waitState("Night Drive", 102);
        Emulator.server.setAudioPace(0);
        assertTrue(toasts.toString(), toasts.toString().matches(".*" + Strings.get("t093") + "\\(\\d\\d?%\\).*"));

        // A cut at 20000 bytes brings a t095 toast with count 1 and a retry from byte 20000.
        Emulator.server.setAudioCut(20000);
        online.getBodyGroup().setSelectedIndex(3);
        Emulator.gameKey(Canvas.FIRE);
        waitState("Quiet Room", 102);
        waitToast(Strings.get("t095") + "(1)...");
        assertTrue("resumed where the cut came", log().contains("/audio/quiet.wav Range: bytes=20000-"));

        // With every request failing the count reaches 3, the t098 toast shows and the player
        // stops.
        Emulator.server.setFailStatus(404);
        online.getBodyGroup().setSelectedIndex(4);
        Emulator.gameKey(Canvas.FIRE);
        waitToast(Strings.get("t098"));
        assertTrue(toasts.contains(Strings.get("t095") + "(3)..."));
        waitState(null, 100);
        Emulator.server.setFailStatus(0);
    }
}
