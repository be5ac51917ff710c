package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.tencent.mqqmusic.ResourceKeys;

/**
 * Track record that is serialized field by field. Null strings are written as "" and are also
 * replaced by "" in the object itself.
 */
public final class TrackInfo implements Encodable {
    private String category = "";
    private String path;
    private String artist;
    private String title;
    private String subtitle;
    private String displayName;
    private long durationMs;
    private long altDurationMs;
    private String primaryUrl;
    private String secondaryUrl;
    private boolean localOnly = false;
    private boolean favorite = false;
    private int listenMode = 3;
    private String songKey;
    private String displayTitle;
    private String albumArt;
    private String thumbnail;
    private String defaultName;
    private SongInfo extraInfo;
    public byte flags = 0;
    private String tag;
    private String extraA;
    private String extraB;
    private String extraC;
    private int quality;
    private String extraD;
    private String extraE;
    private int index;
    private int sourceType;
    private String mediaId;
    private int score;
    private int rank;
    private int playCount;
    private int skipCount;
    private int lastPlayed;
    private String shortName;
    private String favoriteFlag;

    /**
     * Field-by-field copy; extraInfo is assigned, so both tracks refer to the same SongInfo
     * object.
     */
    public final void copyTo(TrackInfo newTrack) {
        newTrack.index = this.index;
        newTrack.sourceType = this.sourceType;
        newTrack.category = this.category;
        newTrack.mediaId = this.mediaId;
        newTrack.path = this.path;
        newTrack.quality = this.quality;
        newTrack.artist = this.artist;
        newTrack.title = this.title;
        newTrack.subtitle = this.subtitle;
        newTrack.displayName = this.displayName;
        newTrack.durationMs = this.durationMs;
        newTrack.altDurationMs = this.altDurationMs;
        newTrack.primaryUrl = this.primaryUrl;
        newTrack.secondaryUrl = this.secondaryUrl;
        newTrack.shortName = this.shortName;
        newTrack.listenMode = this.listenMode;
        newTrack.songKey = this.songKey;
        newTrack.displayTitle = this.displayTitle;
        newTrack.albumArt = this.albumArt;
        newTrack.thumbnail = this.thumbnail;
        newTrack.defaultName = this.defaultName;
        newTrack.extraInfo = this.extraInfo;
        newTrack.flags = this.flags;
        newTrack.tag = this.tag;
        newTrack.favoriteFlag = this.favoriteFlag;
        newTrack.localOnly = this.localOnly;
        newTrack.favorite = this.favorite;
        newTrack.extraA = this.extraA;
        newTrack.extraB = this.extraB;
        newTrack.extraC = this.extraC;
        newTrack.extraD = this.extraD;
        newTrack.extraE = this.extraE;
        newTrack.score = this.score;
        newTrack.rank = this.rank;
        newTrack.playCount = this.playCount;
        newTrack.skipCount = this.skipCount;
        newTrack.lastPlayed = this.lastPlayed;
    }

    public final int getQuality() {
        return this.quality;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setName(String str) {
        this.shortName = str;
    }

    public final String getName() {
        return this.shortName;
    }

    public final void setQuality(String str) {
        // A null or non-numeric string gives quality 0.
        int i = 0;
        if (str != null) {
            try {
                i = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }
        this.quality = i;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final int getSourceType() {
        return this.sourceType;
    }

    public final void setSourceType(String str) {
        if (str != null) {
            try {
                this.sourceType = Integer.parseInt(str);
                // Source types 1 and 3 force listen mode 1. An unparseable string leaves both
                // sourceType and listenMode as they were.
                if (this.sourceType == 1 || this.sourceType == 3) {
                    this.listenMode = 1;
                }
            } catch (Exception e) {
            }
        }
    }

    public final void setMediaId(String str) {
        this.mediaId = str;
    }

    public final String getMediaId() {
        return this.mediaId;
    }

    public final void setPathOrKey(String str, boolean z) {
        if (z) {
            this.songKey = str;
        } else {
            this.path = str;
        }
    }

    public final void setArtist(String str, boolean z) {
        this.artist = str;
        if (z) {
            this.displayTitle = this.artist;
        }
    }

    public final String getArtist() {
        return this.artist;
    }

    /**
     * Builds "artist - title". A null artist gives " - title", and if both are null the result is
     * "".
     */
    public final String getDisplayText() {
        StringBuffer stringBuffer = new StringBuffer();
        if (this.artist != null) {
            stringBuffer.append(this.artist);
        }
        if (this.title != null) {
            stringBuffer.append(" - ");
            stringBuffer.append(this.title);
        }
        return stringBuffer.toString();
    }

    public final void setTitle(String str, boolean z) {
        this.title = str;
        if (z) {
            this.albumArt = this.title;
        }
    }

    public final void setSubtitle(String str, boolean z) {
        this.subtitle = str;
        if (z) {
            this.thumbnail = this.subtitle;
        }
    }

    public final String getSubtitle() {
        return this.subtitle == null ? "" : this.subtitle;
    }

    public final String getDisplayName() {
        // An empty or null display name falls back to the artist, which may itself be null.
        return (this.displayName == null || this.displayName.length() == 0) ? this.artist : this.displayName;
    }

    public final boolean isLocal() {
        return this.localOnly;
    }

    public final void setFavorite(boolean z) {
        this.favorite = z;
        this.favoriteFlag = this.favorite ? "1" : "0";
    }

    public final void setDuration(long j) {
        this.durationMs = j;
    }

    public final void setAltDuration(long j) {
        this.altDurationMs = j;
    }

    private void refreshFlags() {
        // A track is local-only when the primary URL is null or shorter than 2 chars and the
        // secondary URL has at least 2; tag is then set to "1". favorite is true only for the flag
        // "1". localOnly and favorite are never serialized; they are rebuilt here after setUrls
        // and readFrom.
        if ((this.primaryUrl == null || this.primaryUrl.length() < 2) && this.secondaryUrl != null && this.secondaryUrl.length() > 1) {
            this.tag = "1";
            this.localOnly = true;
        } else {
            this.localOnly = false;
        }
        if (this.favoriteFlag == null) {
            this.favoriteFlag = "";
        }
        this.favorite = this.favoriteFlag.equals("1");
    }

    public final void setUrls(String str, String str2) {
        this.primaryUrl = str;
        this.secondaryUrl = str2;
        refreshFlags();
    }

    public final void setDisplayName(String str) {
        this.displayName = str;
    }

    public final void setListenMode(int i) {
        this.listenMode = i;
    }

    public final void setCategory(String str) {
        this.category = str;
    }

    public final String getCategory() {
        return this.category;
    }

    public final boolean isModeOne() {
        return this.listenMode == 1;
    }

    public final boolean isDefaultMode() {
        return this.listenMode == 3;
    }

    public final boolean isModeTwo() {
        return this.listenMode == 2;
    }

    public final boolean isModeFive() {
        return this.listenMode == 5;
    }

    public final void setSongKey(String str) {
        this.songKey = str;
    }

    public final void setCoverUrl(String str) {
        // A null or empty cover falls back to ResourceKeys.keyFive; any other value is trimmed.
        this.albumArt = (str == null || str.equals("")) ? ResourceKeys.keyFive : str.trim();
    }

    public final void setExtraInfo(SongInfo songInfo) {
        this.extraInfo = songInfo;
    }

    /**
     * Reads the layout in the order below. The SongInfo block, a boolean followed by its fields
     * when the boolean is true, is present only when the listenMode just read is 3; in every other
     * mode extraInfo is null.
     */
    public final void readFrom(DataInputStream reader) throws IOException {
        this.songKey = reader.readUTF();
        this.displayTitle = reader.readUTF();
        this.primaryUrl = reader.readUTF();
        this.albumArt = reader.readUTF();
        this.thumbnail = reader.readUTF();
        this.defaultName = reader.readUTF();
        this.durationMs = reader.readLong();
        this.listenMode = reader.readInt();
        this.category = reader.readUTF();
        if (isDefaultMode()) {
            if (reader.readBoolean()) {
                this.extraInfo = new SongInfo();
                this.extraInfo.readFrom(reader);
            } else {
                this.extraInfo = null;
            }
        } else {
            this.extraInfo = null;
        }
        this.secondaryUrl = reader.readUTF();
        this.tag = reader.readUTF();
        this.altDurationMs = reader.readLong();
        this.favoriteFlag = reader.readUTF();
        this.extraA = reader.readUTF();
        this.extraB = reader.readUTF();
        this.extraC = reader.readUTF();
        this.quality = reader.readInt();
        this.path = reader.readUTF();
        this.extraD = reader.readUTF();
        this.extraE = reader.readUTF();
        this.index = reader.readInt();
        this.sourceType = reader.readInt();
        this.mediaId = reader.readUTF();
        this.score = reader.readInt();
        this.rank = reader.readInt();
        this.playCount = reader.readInt();
        this.skipCount = reader.readInt();
        this.lastPlayed = reader.readInt();
        this.artist = reader.readUTF();
        this.title = reader.readUTF();
        this.subtitle = reader.readUTF();
        this.displayName = reader.readUTF();
        this.shortName = reader.readUTF();
        // Recomputes the derived flags from the URLs and flag string just read.
        refreshFlags();
    }

    /**
     * Returns null if writing fails; both streams are closed in finally, and errors from closing
     * are ignored.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            writeTo(dataOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * writeUTF throws on null, hence the "" replacement for each field. Each string needs an
     * encoded length of at most 65535 bytes. listenMode goes before the optional SongInfo block so
     * a reader can decide whether to expect it. flags is not written.
     */
    public final void writeTo(DataOutputStream writer) throws IOException {
        if (this.songKey == null) {
            this.songKey = "";
        }
        writer.writeUTF(this.songKey);
        if (this.displayTitle == null) {
            this.displayTitle = "";
        }
        writer.writeUTF(this.displayTitle);
        if (this.primaryUrl == null) {
            this.primaryUrl = "";
        }
        writer.writeUTF(this.primaryUrl);
        if (this.albumArt == null) {
            this.albumArt = "";
        }
        writer.writeUTF(this.albumArt);
        if (this.thumbnail == null) {
            this.thumbnail = "";
        }
        writer.writeUTF(this.thumbnail);
        if (this.defaultName == null) {
            this.defaultName = "";
        }
        writer.writeUTF(this.defaultName);
        writer.writeLong(this.durationMs);
        writer.writeInt(this.listenMode);
        if (this.category == null) {
            this.category = "";
        }
        writer.writeUTF(this.category);
        if (isDefaultMode()) {
            writer.writeBoolean(this.extraInfo != null);
            if (this.extraInfo != null) {
                this.extraInfo.writeTo(writer);
            }
        }
        if (this.secondaryUrl == null) {
            this.secondaryUrl = "";
        }
        writer.writeUTF(this.secondaryUrl);
        if (this.tag == null) {
            this.tag = "";
        }
        writer.writeUTF(this.tag);
        writer.writeLong(this.altDurationMs);
        if (this.favoriteFlag == null) {
            this.favoriteFlag = "";
        }
        writer.writeUTF(this.favoriteFlag);
        if (this.extraA == null) {
            this.extraA = "";
        }
        writer.writeUTF(this.extraA);
        if (this.extraB == null) {
            this.extraB = "";
        }
        writer.writeUTF(this.extraB);
        if (this.extraC == null) {
            this.extraC = "";
        }
        writer.writeUTF(this.extraC);
        writer.writeInt(this.quality);
        if (this.path == null) {
            this.path = "";
        }
        writer.writeUTF(this.path);
        if (this.extraD == null) {
            this.extraD = "";
        }
        writer.writeUTF(this.extraD);
        if (this.extraE == null) {
            this.extraE = "";
        }
        writer.writeUTF(this.extraE);
        writer.writeInt(this.index);
        writer.writeInt(this.sourceType);
        if (this.mediaId == null) {
            this.mediaId = "";
        }
        writer.writeUTF(this.mediaId);
        writer.writeInt(this.score);
        writer.writeInt(this.rank);
        writer.writeInt(this.playCount);
        writer.writeInt(this.skipCount);
        writer.writeInt(this.lastPlayed);
        if (this.artist == null) {
            this.artist = "";
        }
        writer.writeUTF(this.artist);
        if (this.title == null) {
            this.title = "";
        }
        writer.writeUTF(this.title);
        if (this.subtitle == null) {
            this.subtitle = "";
        }
        writer.writeUTF(this.subtitle);
        if (this.displayName == null) {
            this.displayName = "";
        }
        writer.writeUTF(this.displayName);
        if (this.shortName == null) {
            this.shortName = "";
        }
        writer.writeUTF(this.shortName);
    }

    public final int hashCode() {
        // Hashes the playback key that equals compares, so equal tracks hash alike; no key gives 0.
        String key = getPlaybackKey(false);
        return key != null ? key.hashCode() : 0;
    }

    public final boolean equals(Object obj) {
        // Two tracks are equal when their playback keys match, with the favorite preference
        // applied on both sides. A track without a key equals only itself.
        String key = getPlaybackKey(false);
        return (obj == null || !(obj instanceof TrackInfo)) ? false : (key == null ? obj == this : key.equals(((TrackInfo) obj).getPlaybackKey(false)));
    }

    public final int getListenMode() {
        return this.listenMode;
    }

    public final String getSongKey() {
        return this.songKey == null ? "" : this.songKey;
    }

    /**
     * Title fallback: the SongInfo title in default mode, then the trimmed displayTitle, then
     * ResourceKeys.keySeven. A null displayTitle throws inside the try and also ends at keySeven.
     */
    public final String getTitleText() {
        String str = null;
        try {
            if (isDefaultMode() && this.extraInfo != null) {
                str = this.extraInfo.getTitle();
            }
            if (str == null || "".equals(str.trim())) {
                str = this.displayTitle.trim();
            }
            if (str == null || str.equals("")) {
                str = ResourceKeys.keySeven;
            }
        } catch (Exception e) {
            str = ResourceKeys.keySeven;
        }
        return str == null ? "" : str;
    }

    public final void setDisplayTitle(String str) {
        // An empty or null value becomes ResourceKeys.keySeven; any other value is trimmed.
        this.displayTitle = (str == null || str.equals("")) ? ResourceKeys.keySeven : str.trim();
    }

    public final long getEffectiveDuration() {
        // Local or favorite tracks report the alternate duration.
        return (this.localOnly || this.favorite) ? this.altDurationMs : this.durationMs;
    }

    public final long getAltDuration() {
        return this.altDurationMs;
    }

    public final String getAlbumArt() {
        // In default mode with extraInfo present, this overwrites the stored albumArt with the
        // SongInfo artist on every call. A blank result is stored as a single space.
        if (isDefaultMode() && this.extraInfo != null) {
            this.albumArt = this.extraInfo.getArtist();
        }
        if (this.albumArt == null || this.albumArt.trim().equals("")) {
            this.albumArt = " ";
        }
        return this.albumArt;
    }

    public final String getThumbnail() {
        // Same overwrite as getAlbumArt, using the SongInfo album; a blank result becomes
        // ResourceKeys.keySix.
        if (isDefaultMode() && this.extraInfo != null) {
            this.thumbnail = this.extraInfo.getAlbum();
        }
        if (this.thumbnail == null || this.thumbnail.trim().equals("")) {
            this.thumbnail = ResourceKeys.keySix;
        }
        return this.thumbnail;
    }

    public final void setDefaultName(String str) {
        this.defaultName = str;
    }

    public final String getSecondaryUrl() {
        return this.secondaryUrl;
    }

    public final String getPrimaryUrl() {
        // Returns the secondary URL for local or favorite tracks.
        return (this.localOnly || this.favorite) ? this.secondaryUrl : this.primaryUrl;
    }

    public final String getDefaultName() {
        return this.defaultName;
    }

    public final SongInfo getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Picks the secondary URL when the track is local, or when it is a favorite and z is false. A
     * blank URL falls back to defaultName, which may be null. With a songKey, the key plus the
     * text from the last '.' onward is returned: "k1" with ".../b.mp3" gives "k1.mp3". A URL
     * without a dot yields just "k1", and an empty songKey returns the URL unchanged.
     */
    public final String getPlaybackKey(boolean z) {
        String str = (this.localOnly || (!z && this.favorite)) ? this.secondaryUrl : this.primaryUrl;
        String str2 = "";
        String songKey = getSongKey();
        if (str == null || str.trim().equals("")) {
            str = this.defaultName;
        } else if (songKey.length() > 0) {
            int lastIndexOf = str.lastIndexOf(46);
            if (lastIndexOf != -1) {
                str2 = str.substring(lastIndexOf);
            }
            str = new StringBuffer().append(songKey).append(str2).toString();
        }
        return str;
    }
}
