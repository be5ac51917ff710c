package unnamed;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SleepXTest {
    static String top() {
        BaseScreen s = AppContext.getInstance().getCurrentScreen();
        if (!(s instanceof Group)) return "panel " + s;
        Group g = (Group) s;
        StringBuffer b = new StringBuffer("dlg[" + AppContext.getInstance().getTopIndex() + "]");
        for (int i = 0; i < g.getItemCount(); i++) {
            BaseScreen c = g.getChild(i);
            b.append(" ").append(c.getClass().getSimpleName());
            if (c instanceof TextContent) b.append("=").append(((TextContent) c).getContent2().getText());
            if (c instanceof IconRow) b.append("=").append(((IconRow) c).getValue());
        }
        return b.toString();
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
        System.out.println(top());
        Emulator.key(Emulator.SOFT_RIGHT);
        System.out.println(top());
        HomeScreen home = HomeScreen.rebuild();
        Emulator.select(home, 3125);
        System.out.println(top());
        Emulator.gameKey(Canvas.RIGHT);
        System.out.println(top());
        Emulator.key(Emulator.SOFT_LEFT);
        System.out.println(top() + " delay " + (MenuController.getInstance().getRefreshDelay() - System.currentTimeMillis()));
        Thread.sleep(3000);
        System.out.println(top());
        Emulator.select(home, 3125);
        System.out.println(top() + " delay " + MenuController.getInstance().getRefreshDelay());
        Thread.sleep(3000);
        Emulator.select(home, 10025);
        System.out.println(top());
        Thread.sleep(1000);
        Emulator.select(home, 10006);
        System.out.println(top());
        Emulator.key(Emulator.SOFT_LEFT);
        System.out.println(top());
        Thread.sleep(2000);
        java.nio.file.Files.walk(Emulator.home.toPath()).forEach(System.out::println);
    }
}
