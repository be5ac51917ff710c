package unnamed;

/**
 * A menu or soft-key command: a label, the id handed to the panel's onSelect, optional child
 * commands (a submenu), and an icon that is shown while the item is checked.
 */
public final class ErrorInfo {
    private String label;
    private final int id;
    private final ErrorInfo[] children;
    private Config icon;
    private boolean checked;

    public ErrorInfo(String label, int id) {
        this(label, id, null);
    }

    public ErrorInfo(String label, int id, ErrorInfo[] children) {
        this.label = label;
        this.id = id;
        this.children = children;
    }

    public final String getTitle() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getId() {
        return this.id;
    }

    /**
     * Null for a leaf command.
     */
    public final ErrorInfo[] getChildren() {
        return this.children;
    }

    public final Config getIcon() {
        return this.icon;
    }

    public final void setIcon(Config icon) {
        this.icon = icon;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * True while the item is checked; the menu then shows its icon.
     */
    public final boolean isChecked() {
        return this.checked;
    }
}
