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
    private int sortMode;
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private int volume;
    private boolean showLyrics;
    private int quality;
    private boolean autoPlay;
    private boolean shuffle;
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
        this.language = Languages.defaultLanguage;
        this.sortMode = 0;
        this.soundEnabled = true;
        this.vibrateEnabled = true;
        this.volume = 50;
        this.showLyrics = true;
        this.quality = 1;
        this.autoPlay = true;
        this.shuffle = true;
        this.cacheDays = 3;
    }

    public final void setShowLyrics(boolean b) {
        this.showLyrics = b;
    }

    public final boolean getShowLyrics() {
        return this.showLyrics;
    }

    public final void setSortMode(int n) {
        this.sortMode = n;
    }

    public final int getSortMode() {
        return this.sortMode;
    }

    public final void setSoundEnabled(boolean b) {
        this.soundEnabled = b;
    }

    public final boolean getSoundEnabled() {
        return this.soundEnabled;
    }

    public final void setVibrateEnabled(boolean b) {
        this.vibrateEnabled = b;
    }

    public final boolean getVibrateEnabled() {
        return this.vibrateEnabled;
    }

    public final int getQuality() {
        return this.quality;
    }

    public final void setQuality(int n) {
        this.quality = n;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final void setVolume(int n) {
        this.volume = n;
    }

    public final void setAutoPlay(boolean b) {
        this.autoPlay = b;
    }

    public final boolean getAutoPlay() {
        return this.autoPlay;
    }

    public final boolean getShuffle() {
        return this.shuffle;
    }

    public final void setShuffle(boolean b) {
        this.shuffle = b;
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
            dataOutputStream.writeBoolean(this.soundEnabled);
            dataOutputStream.writeBoolean(this.vibrateEnabled);
            dataOutputStream.writeBoolean(this.showLyrics);
            dataOutputStream.writeBoolean(this.autoPlay);
            dataOutputStream.writeInt(this.volume);
            dataOutputStream.writeInt(this.quality);
            dataOutputStream.writeInt(this.sortMode);
            dataOutputStream.writeInt(this.version);
            // writeUTF cannot take null, so a missing value is written as an empty string and
            // reads back as "" rather than null.
            if (this.language == null) {
                dataOutputStream.writeUTF("");
            } else {
                dataOutputStream.writeUTF(this.language);
            }
            dataOutputStream.writeBoolean(this.shuffle);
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
    public final void deserialize(byte[] byArray)
    throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(byArray);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            this.soundEnabled = dataInputStream.readBoolean();
            this.vibrateEnabled = dataInputStream.readBoolean();
            this.showLyrics = dataInputStream.readBoolean();
            this.autoPlay = dataInputStream.readBoolean();
            this.volume = dataInputStream.readInt();
            this.quality = dataInputStream.readInt();
            this.sortMode = dataInputStream.readInt();
            this.version = dataInputStream.readInt();
            this.language = dataInputStream.readUTF();
            this.shuffle = dataInputStream.readBoolean();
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
            this.language = Languages.defaultLanguage;
            this.version = 2;
            return;
        }
        catch (IOException iOException) {
            // Only these fields are reset; language, version, times and session strings keep
            // whatever was read before the failure. The exception is still rethrown afterwards.
            this.sortMode = 0;
            this.soundEnabled = true;
            this.vibrateEnabled = true;
            this.volume = 50;
            this.showLyrics = false;
            this.quality = 1;
            this.autoPlay = true;
            this.shuffle = true;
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
