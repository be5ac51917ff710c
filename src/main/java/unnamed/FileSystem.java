package unnamed;

/**
 * Hands out file connections. Each call gives a new, unopened FileConnection, because threads and
 * downloads keep their own.
 */
public final class FileSystem {

    private FileSystem() {
    }

    public static FileConnection getFileConnection() {
        return new FileConnection();
    }
}
