package unnamed;

/**
 * Diagnostic output to the console, one line per call with its level.
 */
public final class Log {

    private Log() {
    }

    public static void error(String text) {
        print("ERROR ", text);
    }

    public static void warn(String text) {
        print("WARN ", text);
    }

    public static void debug(String text) {
        print("DEBUG ", text);
    }

    private static void print(String level, String text) {
        try {
            System.out.println(level + text);
        } catch (Throwable t) {
        }
    }
}
