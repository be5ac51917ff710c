/*
 * Plays songs in the running emulated app and checks lyric handling from outside: the emulated
 * server's request log, the lyric views on the home screen and the playback tab, and the .lrc
 * files in the emulated file system. Private state is read by reflection through get and line, and
 * waitFor polls until the app has caught up. Tests run in name order on one shared app, so they
 * build on each other: c reuses the River Song file a kept, d deletes it so h's play of River Song
 * asks the server a second time, and each test ends with stop() so the next play starts from a
 * stopped player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Lyrics of the playing song (cache first, then server cid 111), shown in time on the home
 * screen and the lyrics tab, kept as .lrc, offset, delete, on/off, the search form and "no lyrics".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LyricsTest {
    /**
     * Built once in start() and shared by every test; tests select menu ids on it and read its
     * hintBar field.
     */
    static PlaybackMenuScreen tab;

    @BeforeClass
    public static void start() throws Exception {
        // The app starts once for the class, so the server log and cache files keep growing across
        // tests and later counts include earlier requests.
        Emulator.start();
        tab = PlaybackMenuScreen.rebuild();
    }

    static Object get(Object o, Class c, String name) throws Exception {
        // getDeclaredField sees only fields declared on c itself, so c must be the declaring
        // class, not a relative of it.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static HintBar bar(boolean home) throws Exception {
        // Both fields are cast to HintBar; callers use its content field, the LyricView inside.
        return (HintBar) (home ? get(HomeScreen.rebuild(), HomeScreen.class, "lyricView") : get(tab, PlaybackMenuScreen.class, "hintBar"));
    }

    /** The text of line i of a lyric view, or of its current line when i is -1; null with no lyrics. */
    static String line(LyricView v, int i) throws Exception {
        Object[] lines = (Object[]) get(v, LyricView.class, "lines");
        // No lines array means nothing is loaded; returning null makes callers' equals checks
        // fail, so their waits keep polling.
        if (lines == null) return null;
        if (i < 0) i = ((Integer) get(v, LyricView.class, "currentLine")).intValue();
        // Only the first row is compared, so a line drawn over several rows matches on its first
        // row alone.
        return ((String[]) get(lines[i], LyricLine.class, "rows"))[0];
    }

    /** Waits until the view's current line is this text and returns the play time then, in ms. */
    static long timeOf(final LyricView v, final String text) throws Exception {
        Emulator.waitFor(text, () -> text.equals(line(v, -1)));
        // getPlayPosition is divided by 1000 to give ms and is read after the wait ends, so the
        // value lies at or a little after the moment the line became current; callers check it
        // against a window such as 3000 to 3999.
        return AudioPlayer.getInstance().getPlayPosition() / 1000L;
    }

    static File lrc(String name) {
        return new File(Emulator.fileSystem(), FilePathManager.getCachePath().replaceFirst("^file:///", "") + name + ".lrc");
    }

    static String read(File f) throws Exception {
        // A missing file gives null, which count treats as zero occurrences and the waits as not
        // yet written.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
    }

    /** How often part occurs in text, or in what the server received when text is null. */
    static int count(String part, String text) throws Exception {
        text = text != null ? text : read(Emulator.server.getLog());
        // Pattern.quote makes the part literal, since "[offset:" would otherwise be regex syntax,
        // and limit -1 keeps trailing empty pieces so a match at the very end counts: "x[offset:"
        // splits into 2 pieces, giving 1.
        return text == null ? 0 : text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Plays a song from the online tab's "All songs" list with the fire key and waits until it plays. */
    static void play(final String title, final String singer) throws Exception {
        Emulator.select(HomeScreen.rebuild(), 3045);
        DownloadManager2.getInstance().switchTo(3);
        // The lambda is polled until it returns true; each pass scans whatever list the tab shows
        // at that moment.
        Emulator.waitFor(title, () -> {
            Group list = MainPageController.getInstance().getCurrentPage().getCurrentPage();
            for (int i = 0; i < list.getItemCount(); i++) {
                Object d = list.getChild(i).getData();
                boolean song = list.getChild(i) instanceof ListRow && title.equals(((TrackInfo) d).getTitleText()) && singer.equals(((TrackInfo) d).getSinger());
                // When the wanted row is absent, fire goes on the sole item, or on a non-row item
                // whose TrackInfo has index 3; that opens another list and returns false, so the
                // next poll scans the list it opened.
                if (song || list.getItemCount() == 1 || !(list.getChild(i) instanceof ListRow) && d instanceof TrackInfo && ((TrackInfo) d).getIndex() == 3) {
                    list.setSelectedIndex(i);
                    Emulator.gameKey(Canvas.FIRE);
                    Thread.sleep(500);
                    return song;
                }
            }
            return false;
        });
        // Waits for state 102 with this track current, the state the wait names playing.
        Emulator.waitFor("playing", () -> AudioPlayer.getInstance().getState() == 102 && title.equals(AudioPlayer.getInstance().getCurrentTrack().getTitleText()));
    }

    static void stop() throws Exception {
        Emulator.select(HomeScreen.rebuild(), 3045);
        Emulator.waitFor("stopped", () -> AudioPlayer.getInstance().getState() == 100);
    }

    @Test
    public void a_fetchedFromServerShownInTimeOnBothScreensAndKept() throws Exception {
        play("River Song", "Ben Cole");
        // Exactly one cid 111 request for id 1002 shows the lyrics came from the server.
        assertEquals(1, count("<cid>111</cid><type>1</type><id>1002</id>", null));
        DownloadManager2.getInstance().switchTo(0);
        long t = timeOf(bar(true).content, "the water sings");
        assertTrue("line 2 starts at 3.0 s, shown at " + t, t >= 3000 && t < 4000);
        DownloadManager2.getInstance().switchTo(1);
        timeOf(bar(false).content, "the water sings");
        final HintBar b = bar(false);
        final Image shot = Image.createImage(240, 320);
        // Painting on the UI thread onto a black 240 by 320 image lets lit pixels be located.
        onUi(() -> {
            shot.getGraphics().setColor(0);
            shot.getGraphics().fillRect(0, 0, 240, 320);
            b.paint(shot.getGraphics(), new Rect(0, 0, 240, 320));
        });
        int[] rgb = new int[240 * 320];
        shot.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int left = 240, right = -1;
        // Finds the leftmost and rightmost columns holding any non-black pixel, with alpha masked
        // out.
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0) {
                left = Math.min(left, i % 240);
                right = Math.max(right, i % 240);
            }
        }
        // Centred text gives left + right near 239, the sum of mirror columns in a 240-wide image;
        // columns 40 to 200 sum to 240, within the 8-pixel tolerance.
        assertTrue("lines drawn centred: " + left + ".." + right, left > 0 && Math.abs(left + right - 239) <= 8);
        Emulator.waitFor(".lrc kept", () -> lrc("River Song-Ben Cole").exists());
        // The kept file must equal the server's lyric data with surrounding whitespace trimmed.
        assertEquals(read(new File("stubs/server/data/lyrics/1002.lrc")).trim(), read(lrc("River Song-Ben Cole")));
        stop();
        play("River Song", "Ben Cole");
        Emulator.waitFor("lyrics", () -> !LyricView.isPending());
        // The count stays at 1 because the second play reads the kept .lrc.
        assertEquals("the next play asks the server nothing", 1, count("<cid>111</cid><type>1</type><id>1002</id>", null));
        stop();
    }

    @Test
    public void b_cacheFileComesFirstAndItsLinesAreSortedWithTheOffset() throws Exception {
        // One line carries two time tags, one tag has a single decimal, and the offset tag follows
        // the lines; the app must list Roads at 1.0 s, Lights at 2.5 s and Roads at 4.0 s, and
        // still read the offset 250.
        Files.write(lrc("Night Drive-Anna Reed").toPath(), "[ti:x]\n[00:04.00][00:01.00]Roads\n[00:02.5]Lights\n[offset:+250]\n".getBytes("UTF-8"));
        play("Night Drive", "Anna Reed");
        Emulator.waitFor("lyrics", () -> !LyricView.isPending());
        assertEquals(0, count("<cid>111</cid><type>1</type><id>1003</id>", null));
        assertEquals(250L, PlaybackController.getInstance().getOffset());
        LyricView v = bar(false).content;
        assertEquals("Roads|Lights|Roads", line(v, 0) + "|" + line(v, 1) + "|" + line(v, 2));
        stop();
    }

    @Test
    public void c_offsetMovesTheLinesAndIsWrittenToTheFileResetGoesBack() throws Exception {
        play("River Song", "Ben Cole");
        DownloadManager2.getInstance().switchTo(1);
        Emulator.waitFor("lyrics", () -> !LyricView.isPending());
        // After these three selections the line timed at 3.0 s must show 0.5 s sooner, between
        // 2500 and 2999 ms.
        Emulator.select(tab, 2005);
        Emulator.select(tab, 2005);
        Emulator.select(tab, 2010);
        long t = timeOf(bar(false).content, "the water sings");
        assertTrue("0.5 s earlier, shown at " + t, t >= 2500 && t < 3000);
        stop();
        // The offset is written as the file's first line, ahead of the title tag the kept file
        // starts with.
        Emulator.waitFor("offset tag", () -> read(lrc("River Song-Ben Cole")).startsWith("[offset:500]\n[ti:River Song]"));
        play("River Song", "Ben Cole");
        DownloadManager2.getInstance().switchTo(1);
        Emulator.waitFor("offset read", () -> PlaybackController.getInstance().getOffset() == 500L);
        Emulator.select(tab, 2005);
        Emulator.select(tab, 2020);
        assertEquals(500L, PlaybackController.getInstance().getOffset());
        stop();
        // Saving again leaves exactly one offset tag, still on the first line.
        assertEquals(1, count("[offset:", read(lrc("River Song-Ben Cole"))));
        assertTrue(read(lrc("River Song-Ben Cole")).startsWith("[offset:500]\n"));
    }

    @Test
    public void d_deleteAfterConfirmRemovesTheFile() throws Exception {
        play("River Song", "Ben Cole");
        DownloadManager2.getInstance().switchTo(1);
        Emulator.waitFor("lyrics", () -> !LyricView.isPending());
        Emulator.select(tab, 2050);
        // The file remains until SOFT_LEFT confirms the delete; then the view unloads and shows
        // the t136 hint.
        assertTrue(lrc("River Song-Ben Cole").exists());
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor("deleted", () -> !lrc("River Song-Ben Cole").exists());
        assertTrue(LyricView.isPending());
        Emulator.waitFor("hint", () -> Strings.get("t136").equals(((ItemOwner) get(bar(false), HintBar.class, "hintView")).getText()));
        stop();
    }

    @Test
    public void e_lyricsOffAsksNoServerOnTurnsThemBack() throws Exception {
        DownloadManager2.getInstance().switchTo(1);
        // With lyrics off before playing, the lyric state is 3 and no request for id 1001 is sent.
        Emulator.select(tab, 2065);
        assertFalse(AudioPlayer.getInstance().isLyricsEnabled());
        play("Morning Light", "Anna Reed");
        assertEquals(3, PlaybackController.getLyricState());
        assertEquals(0, count("<cid>111</cid><type>1</type><id>1001</id>", null));
        assertTrue(LyricView.isPending());
        DownloadManager2.getInstance().switchTo(1);
        Emulator.select(tab, 2065);
        // Turning them on during play fetches them with one request and shows the server's first
        // line.
        assertTrue(AudioPlayer.getInstance().isLyricsEnabled());
        Emulator.waitFor("lyrics", () -> "Morning light".equals(line(bar(false).content, 0)));
        assertEquals(1, count("<cid>111</cid><type>1</type><id>1001</id>", null));
        stop();
    }

    static void onUi(final Runnable code) throws Exception {
        // The lock is taken before the code is queued, so the UI thread cannot notify before wait
        // releases it; if code throws, no notify comes and wait returns after 5 s.
        final Object done = new Object();
        synchronized (done) {
            AppContext.getInstance().getDisplay().callSerially(() -> {
                code.run();
                synchronized (done) {
                    done.notifyAll();
                }
            });
            done.wait(5000);
        }
        Thread.sleep(300);
    }

    static void command(final InputForm form, String field) throws Exception {
        // Reads the form's private Command field and delivers it on the UI thread, as a press of
        // that command would.
        final Command c = (Command) get(form, InputForm.class, field);
        onUi(() -> form.commandAction(c, form));
    }

    @Test
    public void f_searchFormRefusesEmptyFieldsAndPicksFromTheChoiceList() throws Exception {
        play("Morning Light", "Anna Reed");
        DownloadManager2.getInstance().switchTo(1);
        Emulator.select(tab, 2001);
        InputForm form = (InputForm) AppContext.getInstance().getDisplay().getCurrent();
        TextField name = (TextField) form.get(0);
        TextField singer = (TextField) form.get(1);
        assertEquals("Morning Light/Anna Reed", name.getString() + "/" + singer.getString());
        name.setString("");
        singer.setString("");
        int before = count("<cid>111</cid>", null);
        command(form, "okCommand");
        // With both fields empty, OK keeps the form and sends no cid 111 request.
        assertSame("both fields empty: the form stays", form, AppContext.getInstance().getDisplay().getCurrent());
        assertEquals(before, count("<cid>111</cid>", null));
        name.setString("Morning Light");
        // A title alone is accepted and yields a choice list of two CheckItems.
        command(form, "okCommand");
        Emulator.waitFor("choice list", () -> AppContext.getInstance().getCurrentScreen() instanceof Group
                && ((Group) AppContext.getInstance().getCurrentScreen()).getChild(0) instanceof CheckItem);
        Group list = (Group) AppContext.getInstance().getCurrentScreen();
        assertEquals(2, list.getItemCount());
        assertEquals("Morning Light-Dan Frost", ((CheckItem) list.getChild(1)).getText());
        // DOWN moves to the second choice and SOFT_LEFT takes it, loading lyric id 1005 with one
        // request.
        Emulator.gameKey(Canvas.DOWN);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor("chosen lyrics", () -> "Another morning light".equals(line(bar(false).content, 0)));
        assertEquals(1, count("<lid>1005</lid>", null));
        stop();
    }

    @Test
    public void g_songTheServerHasNoLyricsForShowsNoLyricsText() throws Exception {
        play("Quiet Room", "Cara Moss");
        DownloadManager2.getInstance().switchTo(1);
        // The server has no lyrics for id 1004: after one request the view stays unloaded and the
        // t138 hint shows.
        Emulator.waitFor("hint", () -> Strings.get("t138").equals(((ItemOwner) get(bar(false), HintBar.class, "hintView")).getText()));
        assertEquals(1, count("<cid>111</cid><type>1</type><id>1004</id>", null));
        assertTrue(LyricView.isPending());
        stop();
    }

    @Test
    public void h_replyForThePreviousSongIsNotLoadedForTheNextOne() throws Exception {
        String kept = "[00:01.00]Roads\n[00:02.50]Lights\n";
        Files.write(lrc("Night Drive-Anna Reed").toPath(), kept.getBytes("UTF-8"));
        // The delay holds River Song's reply until Night Drive has started from its cache file.
        Emulator.server.setGatewayDelay(2000);
        try {
            play("River Song", "Ben Cole");
            play("Night Drive", "Anna Reed");
            Emulator.waitFor("the cached lyrics", () -> "Roads".equals(line(bar(false).content, 0)));
            // The count reaches 2 once the held request is logged, the first being test a's; the
            // sleep lets its reply arrive and be handled.
            Emulator.waitFor("the held reply", () -> count("<cid>111</cid><type>1</type><id>1002</id>", null) == 2);
            Thread.sleep(1500);
        } finally {
            // Reset in finally so a failed wait does not leave the delay for later requests.
            Emulator.server.setGatewayDelay(0);
        }
        // The late reply neither replaced the shown lines nor overwrote Night Drive's file.
        assertEquals("Roads", line(bar(false).content, 0));
        assertEquals(kept, read(lrc("Night Drive-Anna Reed")));
        stop();
    }
}
