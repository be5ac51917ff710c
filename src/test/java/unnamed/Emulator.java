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
