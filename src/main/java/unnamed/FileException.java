package unnamed;

/**
 * Checked error of the file layer, thrown when a FileConnection is used without an open file.
 * It is not an IOException, so callers catch the two apart.
 */
public final class FileException extends Exception {

    public FileException(String message) {
        super(message);
    }
}
