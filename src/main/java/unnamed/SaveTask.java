package unnamed;

/**
 * Writes for LyricStore on a thread of their own. Mode 1 appends the key/value pair to album.db,
 * mode 2 rewrites album.db, mode 3 writes data to a file (a cover picture).
 */
public final class SaveTask extends Thread {
    private final LyricStore owner;
    private final byte mode;
    String key;
    String value;
    private byte[] data;
    private String path;

    public SaveTask(LyricStore owner, byte mode) {
        this.owner = owner;
        this.mode = mode;
    }

    final void setData(byte[] data) {
        this.data = data;
    }

    final void setPath(String path) {
        this.path = path;
    }

    public final void run() {
        switch (this.mode) {
            case 1:
                LyricStore.writeEntry(this.owner, this.key, this.value);
                break;
            case 2:
                LyricStore.flush(this.owner);
                break;
            case 3:
                LyricStore.writeFile(this.owner, this.data, this.path);
                break;
            default:
                break;
        }
    }
}
