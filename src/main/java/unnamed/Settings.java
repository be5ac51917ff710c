/*
 * Holds user preferences, playback position and account session fields, and turns them into bytes
 * and back with DataOutputStream and DataInputStream. The byte layout is purely positional:
 * toBytes and deserialize must write and read the same fields in the same order with the same
 * types, or every later field is misread. Null strings are written as empty strings, so they come
 * back empty rather than null. A read failure resets a subset of preferences to fallback values
 * and still rethrows. A legacy list name in otherwise good data is migrated to the current
 * default.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Settings
implements Encodable {
    /**
     * Listen mode of the saved position (1 = radio list), written and read back with the other
     * fields; forced to 2 when a legacy list name is migrated.
     */
    public int listenMode = 2;
    /**
     * Starts as Languages.defaultList; it may be null in memory but is stored as an empty string.
     */
    public String listName;
    private int trackIndex;
    private boolean saveNoticePending;
    private boolean dataNoticePending;
    private int volume;
    private boolean saveWhileListening;
    private int playMode;
    private boolean lyricsEnabled;
    private boolean albumCoversEnabled;
    public int retryLimit;
    private long syncTime;
    private long playTime;
    private long checkTime;
    private long updateTime;
    private long loginTime;
    private String token;
    private String nickname;
    private String avatarUrl;
    private String openId;
    private String sessionKey;

    /**
     * Timestamps stay 0 and session strings stay null until deserialize fills them.
     */
    Settings() {
        this.listName = Languages.defaultList;
        this.trackIndex = 0;
        this.saveNoticePending = true;
        this.dataNoticePending = true;
        this.volume = 50;
        this.saveWhileListening = true;
        this.playMode = 1;
        this.lyricsEnabled = true;
        this.albumCoversEnabled = true;
        this.retryLimit = 3;
    }

    public final void setSaveWhileListening(boolean saveWhileListening) {
        this.saveWhileListening = saveWhileListening;
    }

    public final boolean isSaveWhileListening() {
        return this.saveWhileListening;
    }

    public final void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public final int getTrackIndex() {
        return this.trackIndex;
    }

    public final void setSaveNoticePending(boolean saveNoticePending) {
        this.saveNoticePending = saveNoticePending;
    }

    public final boolean isSaveNoticePending() {
        return this.saveNoticePending;
    }

    public final void setDataNoticePending(boolean dataNoticePending) {
        this.dataNoticePending = dataNoticePending;
    }

    public final boolean isDataNoticePending() {
        return this.dataNoticePending;
    }

    public final int getPlayMode() {
        return this.playMode;
    }

    public final void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final void setLyricsEnabled(boolean lyricsEnabled) {
        this.lyricsEnabled = lyricsEnabled;
    }

    public final boolean isLyricsEnabled() {
        return this.lyricsEnabled;
    }

    public final boolean isAlbumCoversEnabled() {
        return this.albumCoversEnabled;
    }

    public final void setAlbumCoversEnabled(boolean albumCoversEnabled) {
        this.albumCoversEnabled = albumCoversEnabled;
    }

    /**
     * Returns the encoded settings. An IOException from the stream is rethrown unchecked through
     * rethrow; any other exception is printed and yields null.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Field order: four booleans, four ints, list name, covers flag, retry limit, five
            // longs, five strings. deserialize must mirror this exactly.
            dataOutputStream.writeBoolean(this.saveNoticePending);
            dataOutputStream.writeBoolean(this.dataNoticePending);
            dataOutputStream.writeBoolean(this.saveWhileListening);
            dataOutputStream.writeBoolean(this.lyricsEnabled);
            dataOutputStream.writeInt(this.volume);
            dataOutputStream.writeInt(this.playMode);
            dataOutputStream.writeInt(this.trackIndex);
            dataOutputStream.writeInt(this.listenMode);
            // writeUTF cannot take null, so a missing name is stored as an empty string, which
            // deserialize reads back as empty, not null.
            if (this.listName == null) {
                dataOutputStream.writeUTF("");
            } else {
                dataOutputStream.writeUTF(this.listName);
            }
            dataOutputStream.writeBoolean(this.albumCoversEnabled);
            dataOutputStream.writeInt(this.retryLimit);
            dataOutputStream.writeLong(this.syncTime);
            dataOutputStream.writeLong(this.playTime);
            dataOutputStream.writeLong(this.checkTime);
            dataOutputStream.writeLong(this.updateTime);
            dataOutputStream.writeLong(this.loginTime);
            // writeUTF throws UTFDataFormatException, an IOException, for any string whose encoded
            // form exceeds 65535 bytes.
            dataOutputStream.writeUTF(this.token == null ? "" : this.token);
            dataOutputStream.writeUTF(this.nickname == null ? "" : this.nickname);
            dataOutputStream.writeUTF(this.avatarUrl == null ? "" : this.avatarUrl);
            dataOutputStream.writeUTF(this.openId == null ? "" : this.openId);
            dataOutputStream.writeUTF(this.sessionKey == null ? "" : this.sessionKey);
            // The bytes are taken before the finally block closes the streams; closing byte-array
            // streams has no effect on the result.
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException iOException) {
            throw Settings.<RuntimeException>rethrow(iOException);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        finally {
            try {
                // Close failures are ignored. Each stream is closed in its own try, so one failure
                // does not skip the other.
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            }
            catch (Exception exception) {}
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            }
            catch (Exception exception) {}
        }
    }

    /**
     * Expects bytes laid out by toBytes. Truncated data ends in EOFException, which takes the
     * reset path below.
     */
    public final void deserialize(byte[] data)
    throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Fields are assigned as they are read, so a failure part-way leaves the earlier
            // fields already replaced.
            this.saveNoticePending = dataInputStream.readBoolean();
            this.dataNoticePending = dataInputStream.readBoolean();
            this.saveWhileListening = dataInputStream.readBoolean();
            this.lyricsEnabled = dataInputStream.readBoolean();
            this.volume = dataInputStream.readInt();
            this.playMode = dataInputStream.readInt();
            this.trackIndex = dataInputStream.readInt();
            this.listenMode = dataInputStream.readInt();
            this.listName = dataInputStream.readUTF();
            this.albumCoversEnabled = dataInputStream.readBoolean();
            this.retryLimit = dataInputStream.readInt();
            this.syncTime = dataInputStream.readLong();
            this.playTime = dataInputStream.readLong();
            this.checkTime = dataInputStream.readLong();
            this.updateTime = dataInputStream.readLong();
            this.loginTime = dataInputStream.readLong();
            this.token = dataInputStream.readUTF();
            this.nickname = dataInputStream.readUTF();
            this.avatarUrl = dataInputStream.readUTF();
            this.openId = dataInputStream.readUTF();
            this.sessionKey = dataInputStream.readUTF();
            // readUTF never returns null, so this comparison cannot throw; only the legacy
            // list name is remapped, together with the listen mode.
            if (!this.listName.equals(Languages.legacyDefaultList)) return;
            // Reached only after every field was read, so a failed read never migrates the name.
            this.listName = Languages.defaultList;
            this.listenMode = 2;
            return;
        }
        catch (IOException iOException) {
            // Only these fields are reset; list name, listen mode, times and session strings keep
            // whatever was read before the failure. The exception is still rethrown afterwards.
            this.trackIndex = 0;
            this.saveNoticePending = true;
            this.dataNoticePending = true;
            this.volume = 50;
            this.saveWhileListening = false;
            this.playMode = 1;
            this.lyricsEnabled = true;
            this.albumCoversEnabled = true;
            this.retryLimit = 5;
            throw iOException;
        }
        catch (Exception exception) {
            // Non-IO exceptions are swallowed after printing, without the reset applied to IO
            // failures.
            exception.printStackTrace();
            return;
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (Exception exception) {}
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            }
            catch (Exception exception) {}
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
