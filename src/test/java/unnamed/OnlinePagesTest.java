/*
 * Drives the online tab by key presses and menu ids, then checks what the app built (row types,
 * pages, selections, player state) and what the emulated server logged. Helpers first bring the
 * tab to a known place: toOnlineTab moves onto it, mainPage backs out to level 0 and loads the
 * 9-row main page, row moves the selection, open enters a main-page item and waits for its list,
 * and search goes through the search row's text box. Tests run in name order on one app, so logged
 * requests are counted as differences from a value read just before the step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The online tab's pages, search, play, details and links against the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlinePagesTest {
    /**
     * The online tab's controller; its shown list is read through
     * getCurrentPage().getCurrentPage().
     */
    static MainPageController mp;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        mp = MainPageController.getInstance();
        Emulator.watchHost();
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.SOFT_RIGHT);
        // Start finishes only once getTopIndex is 0, the state the helper's wait names no dialog.
        waitTop0();
    }

    static void waitTop0() throws Exception {
        Emulator.waitFor("no dialog", () -> AppContext.getInstance().getTopIndex() == 0);
    }

    static Group list() {
        // Null after a cancelled or failed load, as b3 asserts.
        return mp.getCurrentPage().getCurrentPage();
    }

    static String log() throws Exception {
        return new String(Files.readAllBytes(Emulator.server.getLog().toPath()), "UTF-8");
    }

    static int count(String text, String part) {
        // Counts literal matches; limit -1 keeps a trailing match, so "a<b>" holds "<b>" once.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static void toOnlineTab() throws Exception {
        // At most 8 LEFT presses; a2 shows LEFT from home at level 0 reaching this tab.
        for (int i = 0; i < 8 && AppContext.getInstance().getCurrentScreen() != mp; i++) Emulator.gameKey(Canvas.LEFT);
    }

    /** Shows the online tab's main page (loading it when it is not there yet). */
    static void mainPage() throws Exception {
        // Then menu id 2013 is selected while the level is above 0; b1 shows each selection going
        // back one level.
        toOnlineTab();
        while (mp.getLastIndex() > 0) Emulator.select(mp, 2013);
        // A HomeRequest as first row means no main page is kept; fire loads it.
        if (list().getChild(0) instanceof HomeRequest) Emulator.gameKey(Canvas.FIRE);
        Emulator.waitFor("main page", () -> list().getItemCount() == 9);
        waitTop0();
    }

    static void row(int index) throws Exception {
        // Up to 40 presses toward the target; the assert fails here if the list cannot reach it.
        for (int i = 0; i < 40 && list().getSelectedIndex() != index; i++) Emulator.gameKey(list().getSelectedIndex() < index ? Canvas.DOWN : Canvas.UP);
        assertEquals(index, list().getSelectedIndex());
    }

    /** Opens the item of the main page at this row, and waits for its list. */
    static void open(int index, final int items) throws Exception {
        mainPage();
        row(index);
        Emulator.gameKey(Canvas.FIRE);
        Emulator.waitFor("list page", () -> mp.getLastIndex() == 1 && list() != null && list().getItemCount() == items);
        waitTop0();
    }

    static String title(int index) {
        return ((TrackInfo) list().getChild(index).getData()).getTitleText();
    }

    /** Types the text into the text box the search box opens, and confirms it with OK. */
    static void search(final String text) throws Exception {
        mainPage();
        // Row 0 is the SearchField; fire replaces the canvas with a TextBox titled t167.
        row(0);
        Emulator.gameKey(Canvas.FIRE);
        final TextBox box = (TextBox) AppContext.getInstance().getDisplay().getCurrent();
        // getCommands is not public, so it is reached by reflection on Displayable; the first
        // command on the box is taken as OK.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        final Command ok = (Command) ((Vector) commands.invoke(box)).elementAt(0);
        assertEquals(Strings.get("t167"), box.getTitle());
        // Text and command go in one UI-thread call; the wait lasts until the canvas is shown
        // again.
        AppContext.getInstance().getDisplay().callSerially(() -> {
            box.setString(text);
            AppContext.getInstance().commandAction(ok, box);
        });
        Emulator.waitFor("canvas", () -> AppContext.getInstance().getDisplay().getCurrent() == AppContext.getInstance());
    }

    @Test
    public void a1MainPageLoadsShowsItemsByTypeFetchesBannersAndIsKept() throws Exception {
        File music = new File(Emulator.fileSystem(), "c/MusicPlayer/music");
        // A one-byte old.png in the banner directory must be gone once banners are fetched.
        Files.write(new File(music, "old.png").toPath(), new byte[]{1});
        toOnlineTab();
        assertTrue("nothing kept yet: a refresh row", list().getChild(0) instanceof HomeRequest);
        // The delay keeps the load running long enough to see the loading dialog.
        Emulator.server.setGatewayDelay(800);
        Emulator.gameKey(Canvas.FIRE);
        assertTrue("loading dialog", AppContext.getInstance().getTopIndex() > 0);
        Emulator.server.setGatewayDelay(0);
        Emulator.waitFor("main page", () -> list().getItemCount() == 9);
        waitTop0();
        assertEquals(1, count(log(), "<cid>101</cid>"));
        Class[] types = {SearchField.class, LinkItem.class, BannerImageItem.class, LinkItem.class, CheckItem.class, ListRow.class, ListRow.class, LinkItem.class};
        // types has 8 entries for 9 rows; Math.min(i, 7) checks rows 7 and 8 both as LinkItem.
        for (int i = 0; i < 9; i++) assertSame("row " + i, types[Math.min(i, 7)], list().getChild(i).getClass());
        final File banner = new File(music, "banner1.png");
        Emulator.waitFor("banner cached", () -> banner.length() == new File("stubs/server/data/img/banner1.png").length());
        assertTrue("stale banner dropped", !new File(music, "old.png").exists());
        Emulator.waitFor("kept in NETLISTRMS", () -> {
            java.nio.file.Path file = Files.walk(Emulator.home.toPath()).filter(p -> p.endsWith("NETLISTRMS.rs")).findFirst().get();
            // ISO-8859-1 maps every byte to one char, so the search runs over the raw record
            // bytes.
            String rms = new String(Files.readAllBytes(file), "ISO-8859-1");
            return rms.contains("MAINPAGE") && rms.contains("<sum>9</sum>") && rms.contains(Preferences.now());
        });
        CachedRecord kept = mp.findNetList("MAINPAGE", 0);
        // A record saved today is used as is: 9 rows, no refresh row.
        assertEquals("kept today: no refresh row", 9, ScreenManager.getInstance().getRecord().getItemCount());
        // An earlier savedAt makes getRecord put a refresh row, data "REFULSH", first; the value
        // is restored before asserting so later tests see today's record.
        kept.savedAt = "2000-01-01";
        Group stale = ScreenManager.getInstance().getRecord();
        kept.savedAt = Preferences.now();
        assertEquals("kept another day: a refresh row first", "REFULSH", stale.getChild(0).getData());
    }

    @Test
    public void a1bRefreshedMainPageKeepsTheSearchIconWidth() throws Exception {
        mainPage();
        java.lang.reflect.Field field = MainPageController.class.getDeclaredField("iconBg");
        field.setAccessible(true);
        ImageItem icon = (ImageItem) field.get(null);
        int width = icon.getWidth();
        final Group before = list();
        Emulator.select(mp, 2015);
        // list() != before tells the rebuilt page apart from the old one.
        Emulator.waitFor("main page again", () -> list() != before && list().getItemCount() == 9);
        waitTop0();
        assertEquals(width, icon.getWidth());
    }

    @Test
    public void a2HomeKeysAtTheEndsSwitchToOnlineAndLyricsTabs() throws Exception {
        mainPage();
        // On the home screen RIGHT and LEFT move the footer level; only at the ends does a key
        // leave, LEFT at level 0 to this tab and RIGHT at level 2 to the playback tab.
        Emulator.gameKey(Canvas.RIGHT);
        assertSame(HomeScreen.rebuild(), AppContext.getInstance().getCurrentScreen());
        Emulator.gameKey(Canvas.LEFT);
        assertSame("left at level 0", mp, AppContext.getInstance().getCurrentScreen());
        Emulator.gameKey(Canvas.RIGHT);
        Emulator.gameKey(Canvas.RIGHT);
        Emulator.gameKey(Canvas.RIGHT);
        assertSame(HomeScreen.rebuild(), AppContext.getInstance().getCurrentScreen());
        Emulator.gameKey(Canvas.RIGHT);
        assertTrue("right at level 2", AppContext.getInstance().getCurrentScreen() instanceof PlaybackMenuScreen);
    }

    @Test
    public void b1ItemOpensItsListWithRefreshAndBack() throws Exception {
        mainPage();
        Group main = list();
        open(3, 5);
        // The first request asks for items 0 to 29, one page of 30.
        assertTrue(log().contains("<cid>201</cid><type>0</type><id>201</id><sin>0</sin><ein>29</ein>"));
        assertEquals("Night Drive", title(2));
        Group first = list();
        int sent = count(log(), "<cid>201</cid>");
        // 2015 reloads the list with exactly one more cid 201 request.
        Emulator.select(mp, 2015);
        Emulator.waitFor("refreshed", () -> list() != null && list() != first && list().getItemCount() == 5);
        assertEquals(sent + 1, count(log(), "<cid>201</cid>"));
        Emulator.select(mp, 2013);
        assertEquals(0, mp.getLastIndex());
        // Going back returns the same main page object with row 3 still selected.
        assertSame(main, list());
        assertEquals("selection kept", 3, list().getSelectedIndex());
        open(4, 2);
        // Item 4 shows its own two rows, not the list cached for item 3.
        assertEquals("its own list, not the cached one", "Night Drive", title(0));
        assertEquals("Quiet Room", title(1));
    }

    @Test
    public void b1bBackTwiceWithTheSoftKeyLeavesTheTabAnsweringKeys() throws Exception {
        open(4, 2);
        // The first SOFT_RIGHT returns to level 0, the second leaves the tab for the home screen.
        Emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(0, mp.getLastIndex());
        Emulator.key(Emulator.SOFT_RIGHT);
        assertSame("the main page's own root item", HomeScreen.rebuild(), AppContext.getInstance().getCurrentScreen());
        toOnlineTab();
        int selected = list().getSelectedIndex();
        Emulator.gameKey(Canvas.DOWN);
        assertTrue("keys still work", list().getSelectedIndex() != selected);
    }

    @Test
    public void b2PagingByThirty() throws Exception {
        open(7, 30);
        // 32 items in pages of 30: page 1 holds 30, page 2 holds 2 and is requested with sin 30
        // and ein 59.
        assertEquals("1/2页", mp.getCurrentPage().getPageLabel());
        Emulator.select(mp, 2018);
        Emulator.waitFor("page 2", () -> list().getItemCount() == 2 && mp.getCurrentPage().getPageIndex() == 2);
        assertTrue(log().contains("<cid>203</cid><type>0</type><id>203</id><sin>30</sin><ein>59</ein>"));
        assertEquals("2/2页", mp.getCurrentPage().getPageLabel());
        String before = log();
        Emulator.select(mp, 2018);
        // 2018 on the last page sends nothing, so the log is unchanged.
        assertEquals("no page after the last", before, log());
        Emulator.select(mp, 2017);
        Emulator.waitFor("page 1", () -> list().getItemCount() == 30 && mp.getCurrentPage().getPageIndex() == 1);
    }

    @Test
    public void b3CancelWhileLoadingDropsTheReplyAndAFailedLoadShowsTheError() throws Exception {
        open(3, 5);
        Emulator.server.setGatewayDelay(1500);
        int sent = count(log(), "<cid>201</cid>");
        Emulator.select(mp, 2015);
        assertTrue("loading dialog", AppContext.getInstance().getTopIndex() > 0);
        Emulator.key(Emulator.SOFT_RIGHT);
        assertEquals(0, AppContext.getInstance().getTopIndex());
        // The cancelled request still reaches the server; once it is logged and the delay is off,
        // the sleep gives its reply time to arrive.
        Emulator.waitFor("request answered", () -> count(log(), "<cid>201</cid>") == sent + 1);
        Emulator.server.setGatewayDelay(0);
        Thread.sleep(1000);
        assertNull("the late reply is not shown", list());
        // A 404 makes the refresh show a ListLayer as error screen.
        Emulator.server.setFailStatus(404);
        Emulator.select(mp, 2015);
        Emulator.waitFor("network error dialog", () -> ((Group) AppContext.getInstance().getCurrentScreen()).getChild(0) instanceof ListLayer);
        Emulator.server.setFailStatus(0);
        Emulator.key(Emulator.SOFT_LEFT);
        // SOFT_LEFT, then up to two SOFT_RIGHT presses, close the remaining layers.
        for (int i = 0; i < 2 && AppContext.getInstance().getTopIndex() > 0; i++) Emulator.key(Emulator.SOFT_RIGHT);
        assertNull(list());
        Emulator.select(mp, 2015);
        Emulator.waitFor("loaded again", () -> list() != null && list().getItemCount() == 5);
        Emulator.select(mp, 2013);
    }

    @Test
    public void c1SearchSendsCid110AndShowsResults() throws Exception {
        search("morning");
        Emulator.waitFor("results", () -> mp.getCurrentPage().sourceType == 30 && list() != null && list().getItemCount() == 2);
        assertTrue(log().contains("<cid>110</cid><name>bW9ybmluZw==</name>"));
        assertEquals("Morning Light", title(1));
        search("anna");
        // sourceType and row count match the first search too, so the title, the keyword, tells
        // the new results apart.
        Emulator.waitFor("results", () -> mp.getCurrentPage().title.equals("anna") && list() != null && list().getItemCount() == 2);
        assertEquals("Night Drive", title(1));
    }

    @Test
    public void c2SearchAgainAndEmptyKeyword() throws Exception {
        search("zzz");
        // No results: zero pages, and the menu holds only item 3238.
        Emulator.waitFor("no results", () -> mp.getCurrentPage().title.equals("zzz") && list() != null && mp.getCurrentPage().getPageCount() == 0);
        assertEquals("only search", 1, mp.createMenuItems().length);
        assertEquals(3238, mp.createMenuItems()[0].getId());
        int sent = count(log(), "<name>enp6</name>");
        Emulator.select(mp, 3238);
        // 3238 repeats the search with the same name tag and leaves the tab at level 2.
        Emulator.waitFor("searched again", () -> count(log(), "<name>enp6</name>") == sent + 1);
        assertEquals(2, mp.getLastIndex());
        mainPage();
        // Backing out through the results page reloads it, a second repeat.
        Emulator.waitFor("page left reloads on the way back", () -> count(log(), "<name>enp6</name>") == sent + 2);
        String before = log();
        // A keyword of spaces sends nothing and stays at level 0.
        search("   ");
        Thread.sleep(500);
        assertEquals("blank: nothing sent", before, log());
        assertEquals(0, mp.getLastIndex());
    }

    @Test
    public void d1SongDetailsShowSizes() throws Exception {
        open(3, 5);
        Emulator.select(mp, 2021);
        Group details = (Group) AppContext.getInstance().getCurrentScreen();
        // Children 1 and 2 of the details screen give the t170 and t171 labels with size 46K.
        assertEquals(Strings.get("t170") + " 46K", ((DotIcon) details.getChild(1)).getText());
        assertEquals(Strings.get("t171") + " 46K", ((DotIcon) details.getChild(2)).getText());
        Emulator.key(Emulator.SOFT_RIGHT);
        waitTop0();
    }

    @Test
    public void d2LinkOpensInBrowser() throws Exception {
        mainPage();
        row(8);
        assertEquals("details, browse first", 2036, mp.createMenuItems()[1].getId());
        Emulator.select(mp, 2036);
        // The platformRequest goes to the server's base URL plus /news.
        assertTrue(Emulator.hostCalls.contains("platformRequest " + Emulator.server.getBaseUrl() + "/news"));
    }

    @Test
    public void e0PlayAfterAStartOnTheEmptyOnlineList() throws Exception {
        // The start read a play info naming the online list, whose store held no song.
        Settings info = new Settings();
        // Play info naming only the online list is serialized and loaded; restore then leaves no
        // current track.
        info.listName = AppState.onlineList;
        AudioPlayer.getInstance().getPlayInfo().deserialize(info.toBytes());
        AudioPlayer.getInstance().restore();
        assertNull(AudioPlayer.getInstance().getCurrentTrack());
        open(3, 5);
        row(2);
        Emulator.gameKey(Canvas.FIRE);
        // Playing from a list must still work afterwards: Night Drive in state 102 with active
        // false.
        Emulator.waitFor("Night Drive plays", () -> AudioPlayer.getInstance().getCurrentTrack().getTitleText().equals("Night Drive")
                && AudioPlayer.getInstance().getState() == 102 && !AudioPlayer.getInstance().active);
        for (int i = 0; i < 3 && AppContext.getInstance().getTopIndex() > 0; i++) Emulator.key(Emulator.SOFT_LEFT);
    }

    @Test
    public void e1PlayFromPages() throws Exception {
        mainPage();
        row(4);
        // 2014 on row 4 opens its two-row list as fire does.
        Emulator.select(mp, 2014);
        Emulator.waitFor("list opened", () -> mp.getLastIndex() == 1 && list() != null && list().getItemCount() == 2);
        Emulator.select(mp, 2013);
        open(3, 5);
        row(1);
        // 2019 plays the selected row, River Song.
        Emulator.select(mp, 2019);
        Emulator.waitFor("River Song plays", () -> AudioPlayer.getInstance().getCurrentTrack().getTitleText().equals("River Song")
                && AudioPlayer.getInstance().getState() == 102);
        for (int i = 0; i < 3 && AppContext.getInstance().getTopIndex() > 0; i++) Emulator.key(Emulator.SOFT_LEFT);
        row(2);
        Emulator.gameKey(Canvas.FIRE);
        Emulator.waitFor("Night Drive plays", () -> AudioPlayer.getInstance().getCurrentTrack().getTitleText().equals("Night Drive")
                && AudioPlayer.getInstance().getState() == 102);
    }
}
