package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class LocalMusicTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    static void copy(String name, String to) throws Exception {
        File dest = new File(Emulator.fileSystem(), to);
        dest.getParentFile().mkdirs();
        FileInputStream in = new FileInputStream("stubs/server/data/audio/" + name);
        FileOutputStream out = new FileOutputStream(dest);
        byte[] b = new byte[8192]; int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        in.close(); out.close();
    }

    static void dump(String tag) {
        AppContext c = AppContext.getInstance();
        BaseScreen s = c.getCurrentScreen();
        System.out.println("== " + tag + " top=" + c.getTopIndex() + " screen=" + s);
        if (s instanceof Group) {
            Group g = (Group) s;
            for (int i = 0; i < g.getItemCount(); i++) System.out.println("   " + i + " " + g.getChild(i) + " data=" + g.getChild(i).getData());
        }
    }

    static void dumpRows(String tag, MenuPanel p) {
        Group body = p.getBodyGroup();
        System.out.println("== " + tag + " " + body);
        for (int i = 0; i < body.getItemCount(); i++) System.out.println("   " + i + " " + ((CheckItem) body.getChild(i)).getText() + " data=" + body.getChild(i).getData() + (i == body.getSelectedIndex() ? " *" : ""));
    }

    @Test
    public void explore() throws Exception {
        System.out.println("fs " + java.util.Arrays.toString(Emulator.fileSystem().list()) + " root=" + FilePathManager.getRootPath());
        copy("morning.wav", "c/Music/morning.wav");
        copy("night.wav", "c/Music/sub/night.wav");
        copy("river.wav", "e/songs/river.wav");
        for (int i = 0; i < 15; i++) new File(Emulator.fileSystem(), "c/many/d" + i).mkdirs();
        dump("start");
        long t = System.currentTimeMillis();
        Emulator.key(Emulator.SOFT_LEFT);
        dump("after accept");
        Emulator.waitFor("scan", new Emulator.Check() { public boolean ok() { return !DialogUtil.isShowing(); }});
        System.out.println("scan ms " + (System.currentTimeMillis() - t) + " folders " + DialogUtil.primaryCount + " songs " + DialogUtil.secondaryCount);
        dump("after scan");
        Action l = AppState.getInstance().getDefaultPlayList();
        for (int i = 0; i < l.size(); i++) System.out.println(" track " + l.getItem(i).getDefaultName() + " / " + l.getItem(i).getTitleText() + " mode " + l.getItem(i).getListenMode());
        Emulator.key(Emulator.SOFT_RIGHT);
        dump("after close tip");
        Emulator.gameKey(javax.microedition.lcdui.Canvas.RIGHT);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.RIGHT);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.RIGHT);
        dump("tab? " + Playlist.getInstance().isActive());
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        dump("opened list " + Playlist.getInstance().getListType());
        Emulator.gameKey(javax.microedition.lcdui.Canvas.DOWN);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        for (int i = 0; i < 3; i++) {
            AudioPlayer a = AudioPlayer.getInstance();
            System.out.println("state " + a.getState() + " track " + (a.getCurrentTrack() == null ? null : a.getCurrentTrack().getDefaultName()) + " pos " + a.getPlayPosition() + " dur " + a.getDuration() + " top " + AppContext.getInstance().getTopIndex());
            Thread.sleep(300);
        }
        dump("playing");
        Emulator.key(Emulator.SOFT_LEFT);
        dump("after ok");
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        Thread.sleep(300);
        System.out.println("after fire state " + AudioPlayer.getInstance().getState()+ " pos " + AudioPlayer.getInstance().getPlayPosition());
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        Thread.sleep(300);
        System.out.println("after fire2 state " + AudioPlayer.getInstance().getState()+ " pos " + AudioPlayer.getInstance().getPlayPosition());
        DownloadManager2.getInstance().switchTo(0);
        dump("home");
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        Thread.sleep(300);
        System.out.println("home fire state " + AudioPlayer.getInstance().getState()+ " pos " + AudioPlayer.getInstance().getPlayPosition());
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        Thread.sleep(300);
        System.out.println("home fire2 state " + AudioPlayer.getInstance().getState()+ " pos " + AudioPlayer.getInstance().getPlayPosition());
        Emulator.gameKey(javax.microedition.lcdui.Canvas.RIGHT);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        Thread.sleep(500);
        AudioPlayer a = AudioPlayer.getInstance();
        System.out.println("next state " + a.getState() + " track " + a.getCurrentTrack().getDefaultName() + " pos " + a.getPlayPosition() + " idx " + a.getIndex());
        final FileBrowser fb = new FileBrowser(false);
        DownloadManager2.getInstance().show(fb);
        Thread.sleep(500);
        dumpRows("browser", fb);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.DOWN);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        dumpRows("browser Music", fb);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.DOWN);
        Emulator.gameKey(javax.microedition.lcdui.Canvas.FIRE);
        dumpRows("browser Music/x", fb);
        Emulator.key(Emulator.SOFT_RIGHT);
        dumpRows("browser back", fb);
        final FileBrowser fb2 = new FileBrowser(true);
        DownloadManager2.getInstance().show(fb2);
        Thread.sleep(500);
        dumpRows("browser alt", fb2);
    }
}
