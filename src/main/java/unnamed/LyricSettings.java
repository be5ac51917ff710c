package unnamed;

/**
 * First step of DeferredActionThread: saves the application settings.
 */
final class LyricSettings {
    private LyricSettings() {
    }

    static void apply(boolean save) {
        if (save) {
            Config2.getInstance().syncData();
        }
    }
}
