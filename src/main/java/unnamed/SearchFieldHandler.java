package unnamed;

/**
 * The input of the online search box: the hint used as the title of the native text box, whether
 * the row keeps the typed text, and the search run with the text entered.
 */
public final class SearchFieldHandler implements TextInputListener {
    private String hint = "";
    /** True: the row shows the text entered and offers it again; false: the row keeps its label. */
    public boolean editable = true;

    public final void setHint(String hint) {
        this.hint = hint;
    }

    final String getHint() {
        return this.hint;
    }

    /**
     * Opens a search page (source type 30, request "110") for the trimmed text; the text is the
     * page's title, caption and the payload ErrorReporter sends. Blank text starts nothing.
     */
    public final void onTextEntered(String text, int caretPosition) {
        if (text == null || text.trim().length() == 0) return;
        String query = text.trim();
        MainPageController.getInstance().openPage(30, "110", query, 0, query, query, "", false);
    }
}
