/*
 * Plays online songs in one emulated MIDlet and checks where the home picture's cover comes from:
 * the album index file, a cover request counted in the stub server's log, or the image saved in
 * the temp folder. The tests run in name order and build on each other. The first test fills the
 * index for song 1001, the third relies on that entry to send no second request, and the last
 * deletes that saved image so the song is fetched again while a delayed reply races the next song.
 * Request counts are cumulative over the whole class, since the server log is never cleared here.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The cover of the playing song, looked up in the album index (album.db in the temp
 * folder), else asked of the server (cid 112) and fetched; shown on the home picture, saved and
 * indexed. Songs 1001/1002 have covers on the server, 1003 none. The tests run in order on one
 * MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoverTest {
    @BeforeClass
    public static void start() throws Exception {
        // Started once for the class; going online first gives playOnline a page of songs to play.
        Emulator.start();
        Emulator.goOnline();
    }

    /** The picture the home panel shows over its frame; null shows the default one. */
    private static Object cover() throws Exception {
        // Both fields are private, so they are read by reflection: the home screen's coverImage
        // panel, then that panel's overlay. HomeScreen.rebuild() is called on each read, so the
        // current home screen is inspected.
        Field panel = HomeScreen.class.getDeclaredField("coverImage");
        panel.setAccessible(true);
        Field overlay = MainPicturePanel.class.getDeclaredField("overlay");
        overlay.setAccessible(true);
        return overlay.get(panel.get(HomeScreen.rebuild()));
    }

    private static void waitCover() throws Exception {
        Emulator.waitFor("the cover on the home picture", new Emulator.Check() {
            public boolean ok() throws Exception {
                // A non-null overlay means a cover has replaced the default picture.
                return cover() != null;
            }
        });
    }

    private static File temp(String name) {
        // Relative to the emulator's file-system root, on drive c.
        return new File(Emulator.fileSystem(), "c/MusicPlayer/temp/" + name);
    }

    /** album.db read the way LyricStore.load reads it: UTF key/value pairs, later ones win. */
    private static Map<String, String> index() throws Exception {
        Map<String, String> pairs = new HashMap<String, String>();
        File db = temp("album.db");
        // A missing file gives an empty map, so absence can be asserted before anything was
        // indexed.
        if (!db.exists()) return pairs;
        DataInputStream in = new DataInputStream(new FileInputStream(db));
        // Pairs are read until EOFException ends the loop; each put replaces an earlier value for
        // the same key.
        try {
            while (true) pairs.put(in.readUTF(), in.readUTF());
        } catch (EOFException e) {
            return pairs;
        } finally {
            in.close();
        }
    }

    /** Cover requests (cid 112) the server received for the song id. */
    private static int requests(String id) throws Exception {
        String log = new String(Files.readAllBytes(Emulator.server.getLog().toPath()), "UTF-8");
        int n = 0;
        for (String line : log.split("\n")) {
            // A request counts only when the cid and the id element are on the same log line.
            if (line.contains("<cid>112</cid>") && line.contains("<id>" + id + "</id>")) n++;
        }
        return n;
    }

    private static byte[] serverImage(String name) throws Exception {
        // The stub server's copy, used as the expected bytes of the saved cover.
        return Files.readAllBytes(new File("stubs/server/data/img/" + name).toPath());
    }

    @Test
    public void a_coverIsFetchedShownSavedAndIndexed() throws Exception {
        // Row 0 plays song 1001.
        Emulator.playOnline(0);
        waitCover();
        Emulator.waitFor("the index entry", new Emulator.Check() {
            public boolean ok() throws Exception {
                // Index keys join the song title and the artist with a hyphen; the value is the
                // saved file name.
                return "morning.jpg".equals(index().get("First Days-Anna Reed"));
            }
        });
        // The saved file must match the server's image byte for byte, and exactly one request
        // proves the cover was fetched once.
        assertArrayEquals(serverImage("morning.jpg"), Files.readAllBytes(temp("morning.jpg").toPath()));
        assertEquals(1, requests("1001"));
    }

    @Test
    public void b_songWithoutCoverKeepsDefaultPictureAndIsNotIndexed() throws Exception {
        // Selects the "All songs" row in the online page's body, and FIRE opens it.
        Group rows = MainPageController.getInstance().getBodyGroup();
        for (int i = 0; i < rows.getItemCount(); i++) {
            Object data = rows.getChild(i).getData();
            if (data instanceof TrackInfo && "All songs".equals(((TrackInfo) data).getDisplayText())) rows.setSelectedIndex(i);
        }
        Emulator.gameKey(Canvas.FIRE);
        Emulator.waitFor("the list of all songs", new Emulator.Check() {
            public boolean ok() {
                return Emulator.songRow(4) >= 0;
            }
        });
        Emulator.playOnline(2);
        Emulator.waitFor("the cover request of song 1003", new Emulator.Check() {
            public boolean ok() throws Exception {
                return requests("1003") == 1;
            }
        });
        // Gives the app time to handle the reply before checking that nothing changed.
        Thread.sleep(1000);
        assertNull("the default picture stays", cover());
        assertFalse(index().containsKey("Late Hours-Anna Reed"));
    }

    @Test
    public void c_nextPlayTakesTheCoverFromTheIndexWithoutRequest() throws Exception {
        // Same song as the first test, so the index entry written there must serve it.
        Emulator.playOnline(0);
        waitCover();
        assertEquals("no second request", 1, requests("1001"));
    }

    @Test
    public void d_toggleTurnsLookupsOffAndOn() throws Exception {
        HomeScreen home = HomeScreen.rebuild();
        // Selecting 3134 on the home screen flips the album-cover option; the assertion checks it
        // is now off.
        Emulator.select(home, 3134);
        assertFalse(AudioPlayer.getInstance().isAlbumCoversEnabled());
        Emulator.playOnline(1);
        // With lookups off, song 1002 gets no cover and no request.
        assertNull(cover());
        Emulator.select(home, 3134);
        assertTrue(AudioPlayer.getInstance().isAlbumCoversEnabled());
        waitCover();
        // Turning lookups back on starts one lookup for the song already playing, without playing
        // it again.
        assertEquals("only the lookup after turning it on", 1, requests("1002"));
        // The cover may be shown before the file is fully written, so its length is polled until
        // it matches.
        Emulator.waitFor("the cover file", new Emulator.Check() {
            public boolean ok() throws Exception {
                return temp("river.jpg").length() == serverImage("river.jpg").length;
            }
        });
        assertNotNull(index().get("First Days-Ben Cole"));
    }

    @Test
    public void e_replyForThePreviousSongIsNotShownOrIndexedForTheNextOne() throws Exception {
        // Without the saved image, the index entry for song 1001 no longer serves it, so playing
        // it sends a second request.
        assertTrue(temp("morning.jpg").delete());
        // Server replies are held back, so the reply for song 1001 arrives after song 1002 has
        // started.
        Emulator.server.setGatewayDelay(2000);
        try {
            Emulator.playOnline(0);
            Emulator.playOnline(1);
            waitCover();
            Object shown = cover();
            Emulator.waitFor("the held reply", new Emulator.Check() {
                public boolean ok() throws Exception {
                    return requests("1001") == 2;
                }
            });
            // Allows the held reply for the previous song to be handled before checking that the
            // cover of the song playing is unchanged.
            Thread.sleep(1500);
            assertSame("the cover of the song playing stays", shown, cover());
        } finally {
            // Reset in finally, so a failed assertion does not leave replies delayed.
            Emulator.server.setGatewayDelay(0);
        }
        // The playing song's index entry still names its own file, not the previous song's.
        assertEquals("river.jpg", index().get("First Days-Ben Cole"));
    }
}
