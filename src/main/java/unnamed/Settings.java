package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds the user's settings and session fields, and converts them to and from a fixed binary
 * layout.
 */
public final class Settings
implements Encodable {
    /**
     * Listen mode of the saved position (1 = radio list), written and read back with the other
     * fields; forced to 2 when a legacy language is migrated.
     */
    public int version = 2;
    public String language;
    private int trackIndex;
    private boolean saveNoticePending;
    private boolean dataNoticePending;
    private int volume;
    private boolean saveWhileListening;
    private int playMode;
    private boolean lyricsEnabled;
    private boolean albumCoversEnabled;
    public int cacheDays;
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
     * These defaults apply only to a fresh instance; a failed deserialize applies its own set.
     */
    Settings() {
        this.language = Languages.defaultList;
        this.trackIndex = 0;
        this.saveNoticePending = true;
        this.dataNoticePending = true;
        this.volume = 50;
        this.saveWhileListening = true;
        this.playMode = 1;
        this.lyricsEnabled = true;
        this.albumCoversEnabled = true;
        this.cacheDays = 3;
    }

    public final void setShowLyrics(boolean saveWhileListening) {
        this.saveWhileListening = saveWhileListening;
    }

    public final boolean getShowLyrics() {
        return this.saveWhileListening;
    }

    public final void setSortMode(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public final int getSortMode() {
        return this.trackIndex;
    }

    public final void setSoundEnabled(boolean saveNoticePending) {
        this.saveNoticePending = saveNoticePending;
    }

    public final boolean getSoundEnabled() {
        return this.saveNoticePending;
    }

    public final void setVibrateEnabled(boolean dataNoticePending) {
        this.dataNoticePending = dataNoticePending;
    }

    public final boolean getVibrateEnabled() {
        return this.dataNoticePending;
    }

    public final int getQuality() {
        return this.playMode;
    }

    public final void setQuality(int playMode) {
        this.playMode = playMode;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final void setAutoPlay(boolean lyricsEnabled) {
        this.lyricsEnabled = lyricsEnabled;
    }

    public final boolean getAutoPlay() {
        return this.lyricsEnabled;
    }

    public final boolean getShuffle() {
        return this.albumCoversEnabled;
    }

    public final void setShuffle(boolean albumCoversEnabled) {
        this.albumCoversEnabled = albumCoversEnabled;
    }

    /**
     * Field order here is the wire format and must match deserialize exactly; adding or moving a
     * field breaks every stored record.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(this.saveNoticePending);
            dataOutputStream.writeBoolean(this.dataNoticePending);
            dataOutputStream.writeBoolean(this.saveWhileListening);
            dataOutputStream.writeBoolean(this.lyricsEnabled);
            dataOutputStream.writeInt(this.volume);
            dataOutputStream.writeInt(this.playMode);
            dataOutputStream.writeInt(this.trackIndex);
            dataOutputStream.writeInt(this.version);
            // writeUTF cannot take null, so a missing value is written as an empty string and
            // reads back as "" rather than null.
            if (this.language == null) {
                dataOutputStream.writeUTF("");
            } else {
                dataOutputStream.writeUTF(this.language);
            }
            dataOutputStream.writeBoolean(this.albumCoversEnabled);
            dataOutputStream.writeInt(this.cacheDays);
            dataOutputStream.writeLong(this.syncTime);
            dataOutputStream.writeLong(this.playTime);
            dataOutputStream.writeLong(this.checkTime);
            dataOutputStream.writeLong(this.updateTime);
            dataOutputStream.writeLong(this.loginTime);
            // Each string is limited to 65535 encoded bytes by writeUTF; a longer value raises an
            // IOException, which leaves through rethrow unchecked.
            dataOutputStream.writeUTF(this.token == null ? "" : this.token);
            dataOutputStream.writeUTF(this.nickname == null ? "" : this.nickname);
            dataOutputStream.writeUTF(this.avatarUrl == null ? "" : this.avatarUrl);
            dataOutputStream.writeUTF(this.openId == null ? "" : this.openId);
            dataOutputStream.writeUTF(this.sessionKey == null ? "" : this.sessionKey);
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException iOException) {
            // This passes the IOException on unchanged, without adding a throws clause to this
            // method.
            throw Settings.<RuntimeException>rethrow(iOException);
        }
        catch (Exception exception) {
            // Any other failure is printed and yields null, so callers must handle a null array.
            exception.printStackTrace();
            return null;
        }
        finally {
            try {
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
     * Reads fields in the same order toBytes wrote them; a short or truncated array ends in an
     * EOFException.
     */
    public final void deserialize(byte[] data)
    throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            this.saveNoticePending = dataInputStream.readBoolean();
            this.dataNoticePending = dataInputStream.readBoolean();
            this.saveWhileListening = dataInputStream.readBoolean();
            this.lyricsEnabled = dataInputStream.readBoolean();
            this.volume = dataInputStream.readInt();
            this.playMode = dataInputStream.readInt();
            this.trackIndex = dataInputStream.readInt();
            this.version = dataInputStream.readInt();
            this.language = dataInputStream.readUTF();
            this.albumCoversEnabled = dataInputStream.readBoolean();
            this.cacheDays = dataInputStream.readInt();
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
            // language is remapped, together with the version.
            if (!this.language.equals(Languages.legacyLanguage)) return;
            this.language = Languages.defaultList;
            this.version = 2;
            return;
        }
        catch (IOException iOException) {
            // Only these fields are reset; language, version, times and session strings keep
            // whatever was read before the failure. The exception is still rethrown afterwards.
            this.trackIndex = 0;
            this.saveNoticePending = true;
            this.dataNoticePending = true;
            this.volume = 50;
            this.saveWhileListening = false;
            this.playMode = 1;
            this.lyricsEnabled = true;
            this.albumCoversEnabled = true;
            this.cacheDays = 5;
            throw iOException;
        }
        catch (Exception exception) {
            // Non-IO failures are printed and swallowed, leaving a partly updated object.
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
        throw (T) thrown;
    }
}
