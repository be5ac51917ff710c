package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

/**
 * Gives the commands of a native text box opened through AppContext.showTextBox and acts on them.
 */
public interface TextBoxHandler {
    Command[] getCommands();

    void handleCommand(Command command, TextBox box);
}
