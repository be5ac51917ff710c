package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * One of the three help pages of the Help menu, shown as a native form with a Back command.
 */
public final class TaskFlags extends Form implements CommandListener {
    /**
     * Page titles, also the labels of the Help menu items.
     */
    public static String[] titles = {Strings.get("m106"), Strings.get("m107"), Strings.get("m108")};
    private static final String[] TEXT_KEYS = {"t179", "t180", "t181"};
    private final Command backCommand;

    public TaskFlags(int page) {
        super(titles[page]);
        append(Strings.get(TEXT_KEYS[page]));
        this.backCommand = new Command(Strings.get("m035"), Command.BACK, 1);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.backCommand) {
            AppContext.getInstance().goBack();
        }
    }
}
