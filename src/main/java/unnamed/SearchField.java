package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * The search box row of the online main page. Selecting it opens the native text box (through
 * AppContext) titled with its input's hint; the text confirmed there goes to the input, which runs
 * the search.
 */
public final class SearchField extends LabeledItem implements TextInputListener {
    private final int maxLength;
    private final SearchFieldHandler input;
    /** Selecting the row opens the full-screen text box. */
    public boolean expandable;

    public SearchField(ImageItem icon, int layout, int maxLength, SearchFieldHandler input) {
        super(layout, null, icon, new ItemOwner("", MenuController.normalTextStyle));
        this.maxLength = maxLength;
        this.input = input;
    }

    public final SearchFieldHandler getInput() {
        return this.input;
    }

    /**
     * The text box starts with the row's text when the input is editable, otherwise empty; it
     * takes at most maxLength characters.
     */
    public final void open() {
        if (!this.expandable) return;
        String text = this.input.editable ? this.getText() : "";
        if (text.length() > this.maxLength) {
            text = text.substring(0, this.maxLength);
        }
        TextInputHandler handler = new TextInputHandler();
        handler.setListener(this);
        AppContext.getInstance().showTextBox(this.input.getHint(), text, this.maxLength, TextField.ANY, handler);
    }

    /** Runs the search again for the given text, as if it had been typed. */
    public final void submitText(String text) {
        if (text != null) {
            this.onTextEntered(text, text.length());
        }
    }

    public final void onTextEntered(String text, int caretPosition) {
        if (this.input.editable) {
            this.setText(text);
        }
        this.input.onTextEntered(text, caretPosition);
    }

    protected final boolean canSelect(int change) {
        return true;
    }
}
