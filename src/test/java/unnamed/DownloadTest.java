package unnamed;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 16 (draft). */
public class DownloadTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void explore() throws Exception {
        Emulator.key(Emulator.SOFT_LEFT);
        for (int i = 0; i < 10; i++) {
        System.out.println("screen " + AppContext.getInstance().getCurrentScreen() + " top " + AppContext.getInstance().getTopIndex());
        Thread.sleep(300);
        }
        while (!(AppContext.getInstance().getCurrentScreen() instanceof MainPageController)) Emulator.gameKey(Canvas.LEFT);
        final MainPageController page = MainPageController.getInstance();
        Emulator.gameKey(Canvas.FIRE);
        Thread.sleep(3000);
        System.out.println("body " + page.getBodyGroup() + " " + page.getBodyGroup().getItemCount());
        Emulator.waitFor("songs", new Emulator.Check() {
            public boolean ok() {
                return page.getBodyGroup() != null && page.getBodyGroup().getItemCount() > 5;
            }
        });
        Group list = page.getBodyGroup();
        for (int i = 0; i < list.getItemCount(); i++) System.out.println(i + " " + list.getChild(i) + " " + list.getChild(i).getData());
        System.out.println("sel " + list.getSelectedIndex());
        for (int i = 0; i < 3; i++) Emulator.gameKey(Canvas.DOWN);
        System.out.println("sel " + list.getSelectedIndex() + " cmds " + java.util.Arrays.toString(labels(page.createMenuItems())));
        Emulator.select(page, 2021);
        BaseScreen dlg = AppContext.getInstance().getCurrentScreen();
        System.out.println("dialog " + dlg + " top " + AppContext.getInstance().getTopIndex() + " sel " + ((Group) dlg).getSelectedIndex());
        Thread.sleep(500);
        System.out.println("dialog sel " + ((Group) dlg).getSelectedIndex() + " storage " + Config2.getInstance().storageIndex);
        Emulator.key(Emulator.SOFT_LEFT);
        System.out.println("storage " + Config2.getInstance().storageIndex + " kind " + ((DownloadTask) DownloadManager.getInstance().getTaskList().get(0)).getKind());
        System.out.println("after get " + AppContext.getInstance().getCurrentScreen() + " tasks " + DownloadManager.getInstance().getTaskList().size());
        for (int i = 0; i < 3; i++) {
            TaskQueue q = DownloadManager.getInstance().getTaskList();
            for (int j = 0; j < q.size(); j++) { DownloadTask t = (DownloadTask) q.get(j); System.out.println(t.getName() + " " + t.getPath() + " st " + t.getState() + " saved " + t.getSavedSize() + " dl " + t.getDownloadedSize()); }
            Thread.sleep(300);
        }
        java.io.File[] fs = Emulator.fileSystem().listFiles();
        print(Emulator.fileSystem(), "");
    }

    static void print(java.io.File f, String ind) {
        System.out.println(ind + f.getName() + " " + f.length());
        if (f.isDirectory()) for (java.io.File c : f.listFiles()) print(c, ind + "  ");
    }

    static String[] labels(ErrorInfo[] e) {
        if (e == null) return null;
        String[] s = new String[e.length];
        for (int i = 0; i < e.length; i++) s[i] = e[i] == null ? null : e[i].getTitle() + ":" + e[i].getId();
        return s;
    }
}
