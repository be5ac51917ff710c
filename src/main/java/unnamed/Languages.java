package unnamed;

/**
 * Play-list names kept in the saved play info: the default list, and the name an older version
 * saved for it, which is read back as the default list.
 */
public final class Languages {
    public static final String defaultList = AppState.defaultList;
    public static final String legacyDefaultList = "default";
}
