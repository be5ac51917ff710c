package unnamed;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class CoverXTest {
    static MainPageController online;
    static int songRow(int n) {
        Group rows = online.getBodyGroup();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            if (rows.getChild(i) instanceof ListRow && n-- == 0) return i;
        }
        return -1;
    }
    @Test
    public void explore() throws Exception {
        Emulator.start();
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor("the go-online tip", new Emulator.Check() {
            public boolean ok() {
                return !HomeScreen.exitRequested && AppContext.getInstance().getTopIndex() > 0 && !DialogUtil.isShowing();
            }
        });
        Emulator.key(Emulator.SOFT_LEFT);
        online = MainPageController.getInstance();
        Emulator.waitFor("the online home page", new Emulator.Check() {
            public boolean ok() { return online.isActive() && online.getBodyGroup().getItemCount() > 0; }
        });
        if (online.getBodyGroup().getChild(0) instanceof HomeRequest) Emulator.gameKey(Canvas.FIRE);
        Emulator.waitFor("songs", new Emulator.Check() { public boolean ok() { return songRow(1) >= 0; } });
        online.getBodyGroup().setSelectedIndex(songRow(0));
        Emulator.gameKey(Canvas.FIRE);
        Thread.sleep(4000);
        System.out.println("track " + AudioPlayer.getInstance().getCurrentTrack() + " state " + AudioPlayer.getInstance().getState());
        System.out.println("scrobbling " + AudioPlayer.getInstance().isScrobbling());
        Object ov = LyricsTest.get(LyricsTest.get(HomeScreen.rebuild(), HomeScreen.class, "coverImage"), MainPicturePanel.class, "overlay");
        System.out.println("overlay " + ov);
        if (Emulator.server.getLog().exists()) System.out.println(new String(java.nio.file.Files.readAllBytes(Emulator.server.getLog().toPath())));
        java.nio.file.Files.walk(Emulator.fileSystem().toPath()).forEach(System.out::println);
    }
}
