package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

/**
 * One file or directory over JSR-75. The same object may be opened again on another path; the
 * previous connection is closed first. Paths without a scheme get "file:///" in front, and a path
 * ending in '/' names a directory.
 */
public final class FileConnection {
    private javax.microedition.io.file.FileConnection connection;
    private String url;

    FileConnection() {
    }

    /**
     * Turns a storage path such as "e:/music/a.mp3" into "file:///e:/music/a.mp3"; a path that
     * already has a scheme is returned as it is.
     */
    static String toUrl(String path) {
        if (path.indexOf("://") != -1) {
            return path;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new StringBuffer("file:///").append(path).toString();
    }

    /**
     * The mode is Connector's: 1 read, 3 read and write.
     */
    public final void open(String path, int mode) throws IOException {
        this.close();
        this.url = toUrl(path);
        this.connection = (javax.microedition.io.file.FileConnection) Connector.open(this.url, mode);
    }

    public final boolean isOpen() {
        return this.connection != null && this.connection.isOpen();
    }

    private javax.microedition.io.file.FileConnection file() throws FileException {
        if (this.connection == null) {
            throw new FileException("no file open");
        }
        return this.connection;
    }

    public final boolean exists() throws FileException {
        return this.file().exists();
    }

    /**
     * Creates the file, or the directory when the path ends in '/'.
     */
    public final void create() throws IOException, FileException {
        javax.microedition.io.file.FileConnection file = this.file();
        if (this.url.endsWith("/")) {
            file.mkdir();
        } else {
            file.create();
        }
    }

    public final void delete() throws IOException, FileException {
        this.file().delete();
    }

    public final long getFileSize() throws IOException, FileException {
        return this.file().fileSize();
    }

    /**
     * Free space on the file system that holds the file. For a file not yet created it is read on
     * its folder, since some hosts report 0 for a path that does not exist.
     */
    public final long getAvailableSize() throws FileException {
        if (!this.file().exists() && !this.url.endsWith("/")) {
            try {
                javax.microedition.io.file.FileConnection folder = (javax.microedition.io.file.FileConnection) Connector.open(this.url.substring(0, this.url.lastIndexOf('/') + 1), Connector.READ);
                try {
                    return folder.availableSize();
                } finally {
                    folder.close();
                }
            } catch (IOException e) {
                // no folder to ask: the file's own answer below
            }
        }
        return this.file().availableSize();
    }

    public final InputStream openInputStream() throws IOException, FileException {
        return this.file().openInputStream();
    }

    public final DataInputStream openDataInputStream() throws IOException, FileException {
        return this.file().openDataInputStream();
    }

    public final OutputStream openOutputStream() throws IOException, FileException {
        return this.file().openOutputStream();
    }

    /**
     * Writing starts at the given byte offset, so a partial file can be continued.
     */
    public final OutputStream openOutputStream(long offset) throws IOException, FileException {
        return this.file().openOutputStream(offset);
    }

    public final DataOutputStream openDataOutputStream() throws IOException, FileException {
        return this.file().openDataOutputStream();
    }

    public final boolean canRead() {
        return this.connection != null && this.connection.canRead();
    }

    public final boolean canWrite() {
        return this.connection != null && this.connection.canWrite();
    }

    public final boolean isDirectory() {
        return this.connection != null && this.connection.isDirectory();
    }

    public final void setWritable(boolean writable) throws IOException, FileException {
        this.file().setWritable(writable);
    }

    public final Enumeration list() throws IOException, FileException {
        return this.file().list();
    }

    /**
     * Renames the file within its directory; the connection then refers to the new name.
     */
    public final void renameTo(String newName) throws IOException, FileException {
        this.file().rename(newName);
    }

    /**
     * Reads the whole file into memory.
     */
    public final byte[] readAllBytes() throws IOException, FileException {
        InputStream in = this.file().openInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Does nothing when no file is open.
     */
    public final void close() throws IOException {
        if (this.connection != null) {
            javax.microedition.io.file.FileConnection old = this.connection;
            this.connection = null;
            old.close();
        }
    }
}
