package unnamed;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class LyricsTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    static Object get(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static LyricView homeView() throws Exception {
        return ((HintBar) get(HomeScreen.rebuild(), HomeScreen.class, "playlistView")).content;
    }

    static LyricView tabView() throws Exception {
        return ((HintBar) get(PlaybackMenuScreen.rebuild(), PlaybackMenuScreen.class, "hintBar")).content;
    }

    static String line(LyricView v) throws Exception {
        Object[] lines = (Object[]) get(v, LyricView.class, "lines");
        if (lines == null) return null;
        int i = ((Integer) get(v, LyricView.class, "currentLine")).intValue();
        String[] rows = (String[]) get(lines[i], LyricLine.class, "rows");
        return i + ":" + rows[0];
    }

    static void play(int row) throws Exception {
        DownloadManager2.getInstance().switchTo(3);
        Group g = null;
        for (int k = 0; k < 50; k++) {
            g = (Group) get(MainPageController.getInstance(), MainPageController.class, "currentList");
            if (g != null && g.getItemCount() > 1) break;
            if (k == 5) Emulator.gameKey(Canvas.FIRE);
            Thread.sleep(200);
        }
        g.setSelectedIndex(row);
        ((TrackInfo) g.getChild(row).getData()).setListenMode(1);
        Emulator.gameKey(Canvas.FIRE);
    }

    static java.io.File lrc(String name) {
        return new java.io.File(Emulator.fileSystem(), "c/MusicPlayer/cache/" + name + ".lrc");
    }

    static String read(java.io.File f) throws Exception {
        return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : null;
    }

    static int count111() throws Exception {
        String log = read(Emulator.server.getLog());
        int n = 0;
        for (int i = log.indexOf("<cid>111<"); i >= 0; i = log.indexOf("<cid>111<", i + 1)) n++;
        return n;
    }

    static void onUi(final Runnable code) throws Exception {
        final Object done = new Object();
        synchronized (done) {
            AppContext.getInstance().getDisplay().callSerially(new Runnable() {
                public void run() {
                    code.run();
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            done.wait(5000);
        }
        Thread.sleep(150);
    }

    @Test
    public void explore() throws Exception {
        final AppContext app = AppContext.getInstance();
        DownloadManager2.getInstance().switchTo(3);
        Group g = null;
        for (int k = 0; k < 50; k++) {
            g = (Group) get(MainPageController.getInstance(), MainPageController.class, "currentList");
            if (g != null && g.getItemCount() > 1) break;
            if (k == 5) Emulator.gameKey(Canvas.FIRE);
            Thread.sleep(200);
        }
        g.setSelectedIndex(3);
        Emulator.gameKey(Canvas.FIRE);
        Thread.sleep(1500);
        g = (Group) get(MainPageController.getInstance(), MainPageController.class, "currentList");
        for (int i = 0; i < g.getItemCount(); i++) {
            Object d = g.getChild(i).getData();
            System.out.println(i + " " + g.getChild(i) + " data=" + d + (d instanceof TrackInfo ? " " + ((TrackInfo) d).getTitleText() : ""));
        }
        g.setSelectedIndex(3);
        ((TrackInfo) g.getChild(3).getData()).setListenMode(1);
        Emulator.gameKey(Canvas.FIRE);
        DownloadManager2.getInstance().switchTo(1);
        for (int k = 0; k < 10; k++) {
            Thread.sleep(300);
            HintBar hb = (HintBar) get(PlaybackMenuScreen.rebuild(), PlaybackMenuScreen.class, "hintBar");
            Object hv = get(hb, HintBar.class, "hintView");
            System.out.println("state=" + AudioPlayer.getInstance().getState() + " mode=" + PlaybackController.getMode() + " pending=" + LyricView.isPending() + " hint=" + (hv == null ? null : ((ItemOwner) hv).getText()));
        }
        System.out.println(read(Emulator.server.getLog()));
    }
}
