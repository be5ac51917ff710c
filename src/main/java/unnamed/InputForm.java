/*
 * Form with title and artist fields that starts a search on OK, and returns to the previous screen
 * on OK or Cancel. Both prefilled values are cut to the 30-character field limit before the fields
 * are built. OK with both fields empty does nothing and leaves the form open.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm
extends Form
implements CommandListener {
    private Command okCommand = new Command(Strings.get("m042"), Command.SCREEN, 0);
    private Command cancelCommand = new Command(Strings.get("m034"), Command.BACK, 1);
    private TextField titleField;
    private TextField artistField;
    private int maxLength = 30;

    public InputForm(String title, String artist) {
        super(Strings.get("t139"));
        // Clamping must come first: a TextField rejects initial text longer than its maximum size
        // with IllegalArgumentException.
        title = this.clampText(title);
        artist = this.clampText(artist);
        this.titleField = new TextField(Strings.get("t140"), title, this.maxLength, TextField.ANY);
        this.artistField = new TextField(Strings.get("t141"), artist, this.maxLength, TextField.ANY);
        this.append(this.titleField);
        this.append(this.artistField);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    /**
     * Maps null to an empty string and keeps only the first maxLength characters; for example, 35
     * characters become 30.
     */
    private String clampText(String text) {
        if (text == null) {
            return "";
        }
        if (text.length() <= this.maxLength) return text;
        return text.substring(0, this.maxLength);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            String title = this.titleField.getString();
            String artist = this.artistField.getString();
            if ((title == null || title.length() <= 0) && (artist == null || artist.length() <= 0)) return;
            // The search is started on a freshly rebuilt PlaybackMenuScreen before this form is
            // left.
            PlaybackMenuScreen.rebuild().startSearch(title, artist);
            AppContext.getInstance().goBack();
            return;
        }
        if (command != this.cancelCommand) return;
        AppContext.getInstance().goBack();
    }
}
