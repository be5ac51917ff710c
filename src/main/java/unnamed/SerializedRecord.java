/*
 * Stores a nine-field record and converts it to and from bytes with DataOutputStream and
 * DataInputStream. toBytes writes three strings, three longs and three more strings, and readFrom
 * must read them back in exactly that order, since the bytes carry no field names or count. The
 * static accessors read and set the first three strings of a given record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A record of three strings, three longs and three more strings that can be
 * written to and read from a byte array.
 */
final class SerializedRecord implements Encodable {

    private String title;
    private String artist;
    private String album;
    private long size;
    private long timestamp;
    private long duration;
    private String url;
    private String localPath;
    private String etag;

    SerializedRecord(Counter counter) {
    }

    /**
     * Fills every field from bytes made by toBytes. A too-short array ends in an EOFException,
     * which is an IOException and is rethrown. Any other exception is only printed, so fields read
     * before it keep their new values.
     */
    public final void readFrom(byte[] data) throws IOException {
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            title = dataInputStream.readUTF();
            artist = dataInputStream.readUTF();
            album = dataInputStream.readUTF();
            size = dataInputStream.readLong();
            timestamp = dataInputStream.readLong();
            duration = dataInputStream.readLong();
            url = dataInputStream.readUTF();
            localPath = dataInputStream.readUTF();
            etag = dataInputStream.readUTF();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If a stream constructor threw, its variable is still null, and the
            // NullPointerException from close is absorbed by the empty catch.
            try {
                dataInputStream.close();
            } catch (Exception ignored) {
            }
            try {
                byteArrayInputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Serializes this record to a byte array.
     * Fields are written in a fixed order and read back in the same order.
     *
     * @return the serialized bytes, or null
     */
    public final byte[] toBytes() {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Null values in the first three strings are replaced in the fields themselves, so the
            // record holds "" afterwards. The last three are written as "" but stay null.
            if (title == null) {
                title = "";
            }
            if (artist == null) {
                artist = "";
            }
            if (album == null) {
                album = "";
            }
            // Each writeUTF writes a two-byte length and then modified UTF-8, and each writeLong
            // writes eight bytes. A record of empty strings and zero longs is therefore 6×2 + 3×8
            // = 36 bytes. A string over 65535 encoded bytes makes writeUTF throw, and that
            // exception is passed on below.
            dataOutputStream.writeUTF(title);
            dataOutputStream.writeUTF(artist);
            dataOutputStream.writeUTF(album);
            dataOutputStream.writeLong(size);
            dataOutputStream.writeLong(timestamp);
            dataOutputStream.writeLong(duration);
            dataOutputStream.writeUTF(url == null ? "" : url);
            dataOutputStream.writeUTF(localPath == null ? "" : localPath);
            dataOutputStream.writeUTF(etag == null ? "" : etag);
            // DataOutputStream writes straight through to the byte stream, so the array is
            // complete before close.
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // Passes the IOException on unchanged, without a throws clause on this method.
            throw SerializedRecord.<RuntimeException>rethrow(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dataOutputStream.close();
            } catch (Exception ignored) {
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception ignored) {
            }
        }
        // Reached only when a non-IO exception was caught.
        return null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static String getTitle(SerializedRecord serializedRecord) {
        return serializedRecord.title;
    }

    static String getArtist(SerializedRecord serializedRecord) {
        return serializedRecord.artist;
    }

    static String getAlbum(SerializedRecord serializedRecord) {
        return serializedRecord.album;
    }

    /**
     * Returns the value it stored, so a call can be used as an expression.
     */
    static String setTitle(SerializedRecord serializedRecord, String value) {
        serializedRecord.title = value;
        return value;
    }

    static String setArtist(SerializedRecord serializedRecord, String value) {
        serializedRecord.artist = value;
        return value;
    }

    static String setAlbum(SerializedRecord serializedRecord, String value) {
        serializedRecord.album = value;
        return value;
    }
}
