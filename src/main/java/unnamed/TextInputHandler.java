/*
 * Supplies the OK and cancel commands for a text box and handles them. OK passes the entered
 * string and caret position to the listener, if one is set, and then dismisses the box. Cancel
 * dismisses the box without notifying the listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

public final class TextInputHandler implements TextBoxHandler {

    private Command okCommand = new Command(Strings.get("m026"), Command.SCREEN, 0);
    private Command cancelCommand = new Command(Strings.get("m034"), Command.BACK, 1);
    private TextInputListener listener;
    /**
     * Field initializers run in declaration order, so this array must come after the two commands
     * or it would hold nulls.
     */
    private final Command[] commands = new Command[]{
            okCommand, cancelCommand
    };

    public final void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    public final Command[] getCommands() {
        return this.commands;
    }

    public final void handleCommand(Command command, TextBox box) {
        if (command == this.okCommand) {
            if (this.listener != null) {
                this.listener.onTextEntered(box.getString(), box.getCaretPosition());
            }

            AppContext.getInstance().dismissTextBox();
        } else if (command == this.cancelCommand) {
            // Commands other than these two are ignored.
            AppContext.getInstance().dismissTextBox();
        }
    }
}
