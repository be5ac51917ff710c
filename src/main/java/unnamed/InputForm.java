package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Two-field text entry; on OK it hands both values to the playback menu and goes back.
 */
public final class InputForm
extends Form
implements CommandListener {
    /**
     * In MIDP, command type 1 is SCREEN and type 2 is BACK; the last argument is priority.
     */
    private Command okCommand = new Command(Strings.get("m042"), 1, 0);
    private Command cancelCommand = new Command(Strings.get("m034"), 2, 1);
    private TextField firstField;
    private TextField secondField;
    private int maxLength = 30;

    public InputForm(String string, String string2) {
        super(Strings.get("t139"));
        // TextField throws IllegalArgumentException when its initial text is longer than maxSize,
        // so both values are cut to maxLength first.
        string = this.clampText(string);
        string2 = this.clampText(string2);
        this.firstField = new TextField(Strings.get("t140"), string, this.maxLength, 0);
        this.secondField = new TextField(Strings.get("t141"), string2, this.maxLength, 0);
        this.append(this.firstField);
        this.append(this.secondField);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    private String clampText(String string) {
        // A null value becomes an empty field.
        if (string == null) {
            return "";
        }
        if (string.length() <= this.maxLength) return string;
        return string.substring(0, this.maxLength);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            String string = this.firstField.getString();
            String string2 = this.secondField.getString();
            // When both fields are empty, OK does nothing and the form stays open.
            if ((string == null || string.length() <= 0) && (string2 == null || string2.length() <= 0)) return;
            PlaybackMenuScreen.rebuild().startSearch(string, string2);
            AppContext.getInstance().goBack();
            return;
        }
        if (command != this.cancelCommand) return;
        AppContext.getInstance().goBack();
    }
}
