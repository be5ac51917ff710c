package unnamed;

/**
 * Receives the text typed into the native text box when the user confirms it with OK.
 */
public interface TextInputListener {
    void onTextEntered(String text, int caretPosition);
}
