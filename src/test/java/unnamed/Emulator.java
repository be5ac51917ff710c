package unnamed;

import java.io.File;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import server.MusicServer;

/**
 * Test fixture: the music-server stand-in on a free loopback port and the MIDlet in MicroEmulator's
 * headless host, started the way the README starts them, once per test JVM (each test class runs in
 * a JVM of its own), with a fresh home folder for its files and record stores.
 */
final class Emulator {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static MusicServer server;
    static File home;

    private Emulator() {
    }

    /** Starts the server and the MIDlet, and waits until its first screen is shown. */
    static synchronized void start() throws Exception {
        if (server != null) return;
        home = new File("target/home-" + System.nanoTime()).getAbsoluteFile();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        System.setProperty("server.log", new File(home, "received.log").getPath());
        server = new MusicServer(0, new File("stubs/server/data"));
        System.setProperty("server.url", server.getBaseUrl());
        org.microemu.app.Headless.main(new String[]{"--device", "org/microemu/device/resizable/device240x320.xml",
                "--impl", "org.microemu.cldc.file.FileSystem", "--rms", "file", "--appclassloader", "system",
                "com.tencent.mqqmusic.MQQMusic"});
        waitFor("home screen", new Check() {
            public boolean ok() {
                return AppContext.getInstance().getDisplay() != null && AppContext.getInstance().getCurrentScreen() != null;
            }
        });
    }

    /** The folder MicroEmulator maps the JSR-75 roots to. */
    static File fileSystem() {
        return new File(home, ".microemulator/filesystem");
    }

    /** Presses and releases a key on the canvas, on the event thread as a user's key would arrive. */
    static void key(final int keyCode) throws Exception {
        final AppContext canvas = AppContext.getInstance();
        final Object done = new Object();
        synchronized (done) {
            canvas.getDisplay().callSerially(new Runnable() {
                public void run() {
                    canvas.keyPressed(keyCode);
                    canvas.keyReleased(keyCode);
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            done.wait(5000);
        }
        Thread.sleep(150);
    }

    /** The key code of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static void gameKey(int action) throws Exception {
        key(AppContext.getInstance().getKeyCode(action));
    }

    /** Runs a menu or command id through the current panel, as picking it from a menu or dialog does. */
    static void select(final MenuPanel panel, final int id) throws Exception {
        final Object done = new Object();
        synchronized (done) {
            AppContext.getInstance().getDisplay().callSerially(new Runnable() {
                public void run() {
                    panel.onSelect(id);
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            done.wait(5000);
        }
        Thread.sleep(150);
    }

    /** What the MIDlet asked of its host since watchHost(): "platformRequest <url>", "notifyDestroyed". */
    static final java.util.List<String> hostCalls = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** Records the MIDlet's platform requests and its end in hostCalls, passing every call on to the host. */
    static void watchHost() {
        final org.microemu.MicroEmulator host = org.microemu.MIDletBridge.getMicroEmulator();
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                Emulator.class.getClassLoader(), new Class[]{org.microemu.MicroEmulator.class}, new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) hostCalls.add("platformRequest " + args[0]);
                        if (m.getName().equals("notifyDestroyed")) hostCalls.add("notifyDestroyed");
                        try {
                            return m.invoke(host, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
    }

    /**
     * First run as a user goes online: accepts the notice, lets the music scan end, takes its offer
     * to go online and loads the online home page; returns that page.
     */
    static MainPageController goOnline() throws Exception {
        key(SOFT_LEFT);
        waitFor("the go-online tip", new Check() {
            public boolean ok() {
                return !HomeScreen.exitRequested && AppContext.getInstance().getTopIndex() > 0 && !DialogUtil.isShowing();
            }
        });
        key(SOFT_LEFT);
        final MainPageController online = MainPageController.getInstance();
        waitFor("the online home page", new Check() {
            public boolean ok() {
                return online.isActive() && online.getBodyGroup().getItemCount() > 0;
            }
        });
        if (online.getBodyGroup().getChild(0) instanceof HomeRequest) {
            gameKey(Canvas.FIRE);
        }
        waitFor("the songs of the home page", new Check() {
            public boolean ok() {
                return songRow(0) >= 0;
            }
        });
        return online;
    }

    /** Index of the n-th song row of the online page's list, or -1. */
    static int songRow(int n) {
        Group rows = MainPageController.getInstance().getBodyGroup();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            if (rows.getChild(i) instanceof ListRow && n-- == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the n-th song of the online page and presses fire on it as a user does; waits until it
     * plays, then confirms the notices the first play may bring up.
     */
    static TrackInfo playOnline(int n) throws Exception {
        DownloadManager2.getInstance().switchTo(3);
        Group rows = MainPageController.getInstance().getBodyGroup();
        rows.setSelectedIndex(songRow(n));
        final TrackInfo song = (TrackInfo) rows.getSelectedItem().getData();
        gameKey(Canvas.FIRE);
        waitFor("playing " + song.getTitleText(), new Check() {
            public boolean ok() {
                return song.equals(AudioPlayer.getInstance().getCurrentTrack()) && !AudioPlayer.getInstance().active;
            }
        });
        for (int i = 0; i < 3 && AppContext.getInstance().getTopIndex() > 0; i++) {
            key(SOFT_LEFT);
        }
        return song;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000L;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) return;
            } catch (RuntimeException e) {
                // not there yet
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
