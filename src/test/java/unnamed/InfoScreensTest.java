/*
 * Drives the running MIDlet through its home menu with key presses and checks the first-run
 * notice, storage and hotkey screens, about page, help forms, skin switch and lyrics-tab tip.
 * Screen text is read from private widget fields by reflection, colours come from painting the
 * canvas into an image, and the saved skin is read from the "config" record store. start() reads
 * the notice before any key is pressed, then wraps the host so platform requests are recorded,
 * then goes online; home() resets the screen and download tab before each test. Name order runs
 * the skin test before the only test that plays a song.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Information screens, help and skins. Each screen is opened from the home menu as a user
 * does and its text read back from its widgets; the skin switch is seen in the painted screen.
 * The tests run in name order, so the skin is painted before any song plays.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InfoScreensTest {
    /**
     * Filled once in start(), while the notice is still the current screen.
     */
    private static String intro;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        // Must run before goOnline, whose first SOFT_LEFT accepts and closes the notice; read any
        // later, the current screen would no longer be the notice.
        intro = lines((ListLayer) ((Group) AppContext.getInstance().getCurrentScreen()).getChild(0));
        // Installed once before any test, so the about test only has to clear hostCalls to see the
        // calls its own key press causes.
        Emulator.watchHost();
        Emulator.goOnline();
    }

    @Before
    public void home() throws Exception {
        // Runs before every test, so each menu() walk starts from the home screen with download
        // tab 0, whatever the previous test left open.
        AppContext.getInstance().goBack();
        DownloadManager2.getInstance().switchTo(0);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The lines a text screen was given, joined by "|". */
    private static String lines(ListLayer layer) throws Exception {
        // Joining with "|" lets a whole screen be compared as one string: lines "A" and "B" give
        // "A|B".
        Vector texts = (Vector) field(layer.getList(), "texts");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < texts.size(); i++) b.append(i == 0 ? "" : "|").append(texts.elementAt(i));
        return b.toString();
    }

    /** Opens the home menu and picks the item of the group, as the soft key, down and fire do. */
    private static String menu(int group, int item) throws Exception {
        // Each key waits for the event thread and then 150 ms, so focus has moved before the next
        // key. group counts DOWN presses in the first menu level and item those in its submenu:
        // menu(4, 3) is DOWN ×4, FIRE, DOWN ×3, FIRE.
        Emulator.key(Emulator.SOFT_LEFT);
        for (int i = 0; i < group; i++) Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.FIRE);
        for (int i = 0; i < item; i++) Emulator.gameKey(Canvas.DOWN);
        Emulator.gameKey(Canvas.FIRE);
        BaseScreen page = AppContext.getInstance().getCurrentScreen();
        // Returns null when the item opens something other than a NavigationScreen, as the help
        // pages do; those are read from the Display instead.
        return page instanceof NavigationScreen ? lines((ListLayer) ((NavigationScreen) page).getBodyGroup().getChild(0)) : null;
    }

    @Test
    public void introDialogShowsTheFirstRunNotice() {
        // The "-" entries are separator lines held in the same list as the text lines.
        assertEquals(Strings.get("t124") + "|" + Strings.get("t125") + "|-|" + Strings.get("t126") + "|-|" + Strings.get("t128") + "|"
                + Strings.get("t129") + "|" + Strings.get("t130") + "|" + Strings.get("t131") + "|" + Strings.get("t132"), intro);
    }

    @Test
    public void storageInfoShowsTheSessionTraffic() throws Exception {
        String text = menu(2, 1);
        // The first figure must be exactly "0 K". The traffic figure only has to be a positive
        // count, since goOnline has already made HTTP requests this session; "(?s)" lets ".*" run
        // across the earlier lines.
        assertTrue(text, text.startsWith(Strings.get("t118") + "0 K\n" + Strings.get("t119")));
        assertTrue("this session's HTTP bytes, in K: " + text, text.matches("(?s).*\n" + Strings.get("t120") + "[1-9][0-9]* K\n\n" + Strings.get("t121")));
    }

    @Test
    public void hotkeyListLeavesOutUnmappedFunctions() throws Exception {
        String text = menu(4, 0);
        assertTrue(text, text.startsWith(Strings.get("t115") + "\n5" + Strings.get("t116") + Strings.get("t038") + "\n0" + Strings.get("t116") + Strings.get("t039")));
        // trim() drops the final newline so the split counts only real lines: one title plus eight
        // mapped keys gives 9.
        assertEquals("title and eight mapped keys", 9, text.trim().split("\n").length);
        assertFalse(text.contains(Strings.get("t042")));
        assertFalse(text.contains(Strings.get("t043")));
    }

    @Test
    public void aboutShowsHelpTextAndItsLicenceLinkOpensTheBrowser() throws Exception {
        // hostCalls is cleared just before FIRE, so the list holds only the request the licence
        // link makes.
        assertEquals(Strings.get("t117") + "|" + Strings.get("t176"), menu(4, 3));
        Emulator.hostCalls.clear();
        Emulator.gameKey(Canvas.FIRE);
        assertEquals("[platformRequest http://app.example/s?aid=licence]", Emulator.hostCalls.toString());
        // rebuild().isActive() is how the test sees that SOFT_RIGHT left the about page for the
        // home screen.
        Emulator.key(Emulator.SOFT_RIGHT);
        assertTrue("back home", HomeScreen.rebuild().isActive());
    }

    @Test
    public void helpPagesOpenAsFormsAndBackReturns() throws Exception {
        // Help items 0 to 2 each put a Form on the Display in place of the canvas, so each title
        // and first StringItem are checked against the matching entries.
        for (int page = 0; page < 3; page++) {
            menu(3, page);
            final Displayable shown = AppContext.getInstance().getDisplay().getCurrent();
            assertTrue(shown instanceof TaskFlags);
            assertEquals(TaskFlags.titles[page], shown.getTitle());
            assertEquals(Strings.get(new String[]{"t179", "t180", "t181"}[page]),
                    ((StringItem) ((Form) shown).get(0)).getText());
            // The back command is private, so it is fetched by reflection and fired on the event
            // thread. The wait for the canvas ensures the next menu() keys reach the canvas and
            // not the form.
            final Command back = (Command) field(shown, "backCommand");
            AppContext.getInstance().getDisplay().callSerially(new Runnable() {
                public void run() {
                    ((TaskFlags) shown).commandAction(back, shown);
                }
            });
            Emulator.waitFor("canvas again", new Emulator.Check() {
                public boolean ok() {
                    return AppContext.getInstance().getDisplay().getCurrent() == AppContext.getInstance();
                }
            });
        }
    }

    /** The painted screen: the atlas sheet's cover sprite at (60,120) and the progress bar's palette colour at (60,240). */
    private static int[] pixels() throws Exception {
        // Paints on the event thread through callSerially and waits up to 5 s for it. The masks
        // drop the alpha byte, so each value compares as 0xRRGGBB.
        final int[] rgb = new int[2];
        final Object done = new Object();
        synchronized (done) {
            AppContext.getInstance().getDisplay().callSerially(new Runnable() {
                public void run() {
                    Image image = Image.createImage(240, 320);
                    AppContext.getInstance().paint(image.getGraphics());
                    image.getRGB(rgb, 0, 1, 60, 120, 1, 1);
                    image.getRGB(rgb, 1, 1, 60, 240, 1, 1);
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            done.wait(5000);
        }
        return new int[]{rgb[0] & 0xFFFFFF, rgb[1] & 0xFFFFFF};
    }

    @Test
    public void skinKeySwitchesPaletteAndSheetAndIsSaved() throws Exception {
        // Each KEY_NUM0 flips the layout mode, here 0 to 1 and back to 0, so the test leaves the
        // skin as it found it. The cover pixel must change and then return to its first value.
        int[] dark = pixels();
        assertEquals(0x818181, dark[1]);
        Emulator.key(Canvas.KEY_NUM0);
        assertEquals(1, Config2.getInstance().getLayoutMode());
        int[] light = pixels();
        assertEquals("second palette", 0x35545C, light[1]);
        assertNotEquals("second sheet", dark[0], light[0]);
        // The save may land after the key returns, so it is polled: byte 3 of record 1 must become
        // the new mode, 1.
        Emulator.waitFor("skin saved", new Emulator.Check() {
            public boolean ok() throws Exception {
                javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("config", false);
                try {
                    return store.getRecord(1)[3] == 1;
                } finally {
                    store.closeRecordStore();
                }
            }
        });
        Emulator.key(Canvas.KEY_NUM0);
        assertEquals(0, Config2.getInstance().getLayoutMode());
        assertEquals(dark[0], pixels()[0]);
    }

    private static Object status() throws Exception {
        // currentText of the shared menu is the status text; the tests treat null as nothing
        // shown.
        return field(MenuPanel.getSharedMenu(), "currentText");
    }

    private static void toLyricsTab() throws Exception {
        while (MenuController.getInstance().footerBar.getSelected() < 2) Emulator.gameKey(Canvas.RIGHT);
        Emulator.gameKey(Canvas.RIGHT);
        assertTrue(PlaybackMenuScreen.rebuild().isActive());
    }

    @Test
    public void tipOnTheLyricsTabStopsOnceItsCounterIsFull() throws Exception {
        // Waiting for lyrics and an empty status makes sure the text later seen on the tab can
        // only be the tip.
        Emulator.playOnline(0);
        Emulator.waitFor("lyrics shown, no player status", new Emulator.Check() {
            public boolean ok() throws Exception {
                return !LyricView.isPending() && AudioPlayer.getInstance().getState() == 102 && status() == null;
            }
        });
        // Called by hand because playOnline left the player on screen.
        home();
        toLyricsTab();
        assertEquals(Strings.get("t161"), status());
        // Twelve alternating UP/DOWN presses on the tab leave the counter at 10, not 12, so it
        // stops counting at 10. After LEFT the tip clears, and reopening the tab must no longer
        // show it.
        for (int i = 0; i < 12; i++) Emulator.gameKey(i % 2 == 0 ? Canvas.UP : Canvas.DOWN);
        assertEquals(10, Config2.getInstance().tipCount);
        Emulator.gameKey(Canvas.LEFT);
        Emulator.waitFor("tip gone", new Emulator.Check() {
            public boolean ok() throws Exception {
                return status() == null;
            }
        });
        toLyricsTab();
        Thread.sleep(300);
        assertEquals(null, status());
        // Stops playback so no song keeps playing after the last test.
        AudioPlayer.getInstance().stopMusic2();
    }
}
