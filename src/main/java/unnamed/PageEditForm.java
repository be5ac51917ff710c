/*
 * A form that collects a phone number and a message prefilled from the given text. On its OK
 * command it starts a SaveTask2 with both values and returns to the previous screen. Empty input
 * gets a short alert instead, and the cancel command just goes back.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PageEditForm extends Form implements CommandListener {
    private Command okCommand = new Command(Strings.get("m040"), Command.SCREEN, 0);
    private Command cancelCommand = new Command(Strings.get("m035"), Command.BACK, 1);
    /**
     * Phone numbers are limited to 20 characters, and the PHONENUMBER constraint limits what can be
     * typed.
     */
    private TextField phoneField = new TextField(Strings.get("t060"), "", 20, TextField.PHONENUMBER);
    private TextField messageField;

    public PageEditForm(String text) {
        super(Strings.get("m023"));
        this.append(this.phoneField);
        String initialMessage;
        // The message is cut to 255 characters because a TextField rejects initial text longer
        // than its maximum size, which is 255 here.
        if ((initialMessage = Strings.get("t061") + text).length() > 255) {
            initialMessage = initialMessage.substring(0, 255);
        }

        this.messageField = new TextField(Strings.get("t062"), initialMessage, 255, TextField.ANY);
        this.append(this.messageField);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        String message;
        if (command.equals(this.okCommand)) {
            String phoneNumber = this.phoneField.getString();
            message = this.messageField.getString();
            // An empty phone number or message shows an alert and keeps this form open, so nothing
            // is started.
            if (phoneNumber == null || phoneNumber.equals("")) {
                showAlert(Strings.get("t063"));
                return;
            }

            if (message == null || message.equals("")) {
                showAlert(Strings.get("t064"));
                return;
            }

            // the task takes its input from static fields
            SaveTask2 task = new SaveTask2();
            // The static fields are set after the task is constructed but before start(), so its
            // run can read them.
            SaveTask2.phoneNumber = phoneNumber;
            SaveTask2.message = message;
            task.start();
            // The form goes back right after start() and does not wait for the task to finish.
            AppContext.getInstance().goBack();
            return;
        }

        if (command.equals(this.cancelCommand)) {
            AppContext.getInstance().goBack();
        }

    }

    private static void showAlert(String message) {
        Alert alert = new Alert("");
        alert.setString(message);
        alert.setType(AlertType.CONFIRMATION);
        // The alert closes itself after 2000 ms. No next screen is given, so the display then
        // returns to whatever was current before, which is this form.
        alert.setTimeout(2000);
        AppContext.getInstance().getDisplay().setCurrent(alert);
    }
}
