package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class InfoScreensTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    static String lines(TextList list) throws Exception {
        java.lang.reflect.Field f = TextList.class.getDeclaredField("texts");
        f.setAccessible(true);
        Vector v = (Vector) f.get(list);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.size(); i++) b.append(i).append(": ").append(v.elementAt(i)).append("\n");
        return b.toString();
    }

    static void dump(String tag) throws Exception {
        AppContext c = AppContext.getInstance();
        BaseScreen s = c.getCurrentScreen();
        System.out.println("== " + tag + " top=" + c.getTopIndex() + " screen=" + s + " displayable=" + c.getDisplay().getCurrent());
        if (s instanceof Group) {
            Group g = (Group) s;
            for (int i = 0; i < g.getItemCount(); i++) {
                BaseScreen ch = g.getChild(i);
                System.out.println("   " + i + " " + ch);
                if (ch instanceof ListLayer) System.out.println(lines(((ListLayer) ch).getList()));
                if (ch instanceof TextContent) System.out.println("     text " + ((TextContent) ch).getContent2().getText());
            }
        }
        if (s instanceof NavigationScreen) {
            Group body = ((NavigationScreen) s).getBodyGroup();
            System.out.println(lines(((ListLayer) body.getChild(0)).getList()));
        }
    }

    @Test
    public void explore() throws Exception {
        dump("start");
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor("scan", new Emulator.Check() { public boolean ok() { return !DialogUtil.isShowing(); }});
        Thread.sleep(300);
        dump("after scan");
        Emulator.key(Emulator.SOFT_RIGHT);
        dump("home");
        int[] ids = {3195, 3175, 3185};
        for (int k = 0; k < ids.length; k++) {
            Emulator.select(HomeScreen.rebuild(), ids[k]);
            dump("id " + ids[k]);
            Emulator.key(Emulator.SOFT_RIGHT);
            dump("back");
        }
        for (int k = 3026; k <= 3028; k++) {
            Emulator.select(HomeScreen.rebuild(), k);
            javax.microedition.lcdui.Displayable d = AppContext.getInstance().getDisplay().getCurrent();
            System.out.println("page " + d + " " + d.getTitle());
            if (d instanceof javax.microedition.lcdui.Form) System.out.println("   " + ((javax.microedition.lcdui.StringItem) ((javax.microedition.lcdui.Form) d).get(0)).getText());
            AppContext.getInstance().goBack();
        }
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) { System.out.println("MSG " + level + " " + title + " " + text); }
        });
        Emulator.select(HomeScreen.rebuild(), 3185);
        for (int i = 0; i < 4; i++) { Emulator.gameKey(Canvas.FIRE); Emulator.gameKey(Canvas.DOWN); }
        System.out.println("direct:");
        com.tencent.mqqmusic.MQQMusic.openBrowser("http://127.0.0.1/x");
        Thread.sleep(500);
        Emulator.key(Emulator.SOFT_RIGHT);
        System.out.println("layout " + Config2.getInstance().getLayoutMode() + " color0 " + ColorTheme.getColor(0));
        Emulator.key(Canvas.KEY_NUM0);
        Thread.sleep(300);
        System.out.println("layout " + Config2.getInstance().getLayoutMode() + " color0 " + ColorTheme.getColor(0));
    }
}
