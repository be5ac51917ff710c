/*
 * Holds one track's metadata, sources and play statistics, and serializes them to and from data
 * streams in a fixed field order. Several setters derive a second field as well: listenMode from
 * sourceType, displayTitle from artist, singer from title and album from subtitle. refreshFlags,
 * run by setUrls and readFrom, derives localOnly, tag and favorite from the URLs and favoriteFlag.
 * Those flags steer which URL and size the getters report and feed getPlaybackKey, the identity
 * that equals and hashCode compare. In listenMode 3 a SongInfo can override the title, singer and
 * album.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.tencent.mqqmusic.ResourceKeys;

public final class TrackInfo implements Encodable {
    private String category = "";
    private String path;
    private String artist;
    private String title;
    private String subtitle;
    private String displayName;
    private long fileSize;
    private long altFileSize;
    private String primaryUrl;
    private String secondaryUrl;
    /**
     * Derived by refreshFlags: true when the primary URL is shorter than 2 characters and the
     * secondary URL is longer than 1.
     */
    private boolean localOnly = false;
    /**
     * favorite and favoriteFlag mirror each other: setFavorite writes "1" or "0", and refreshFlags
     * sets favorite back from whether favoriteFlag equals "1".
     */
    private boolean favorite = false;
    /**
     * Mode 3, tested by isDefaultMode, is the default. setSourceType sets mode 1 for source types
     * 1 and 3, and the stream carries extraInfo only in mode 3.
     */
    private int listenMode = 3;
    private String songKey;
    private String displayTitle;
    private String singer;
    private String album;
    private String defaultName;
    private SongInfo extraInfo;
    /**
     * Public and copied by copyTo, but neither readFrom nor writeTo includes it, so a deserialized
     * track has flags 0.
     */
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
     * Assigns every field, including the derived localOnly and favorite, so the target needs no
     * refreshFlags. extraInfo is assigned by reference, so both tracks share one SongInfo.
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
        newTrack.fileSize = this.fileSize;
        newTrack.altFileSize = this.altFileSize;
        newTrack.primaryUrl = this.primaryUrl;
        newTrack.secondaryUrl = this.secondaryUrl;
        newTrack.shortName = this.shortName;
        newTrack.listenMode = this.listenMode;
        newTrack.songKey = this.songKey;
        newTrack.displayTitle = this.displayTitle;
        newTrack.singer = this.singer;
        newTrack.album = this.album;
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

    public final void setName(String name) {
        this.shortName = name;
    }

    public final String getName() {
        return this.shortName;
    }

    /**
     * A null or non-numeric string stores 0: "320" gives 320, "hq" gives 0.
     */
    public final void setQuality(String quality) {
        int value = 0;
        if (quality != null) {
            try {
                value = Integer.parseInt(quality);
            } catch (Exception e) {
            }
        }
        this.quality = value;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getSourceType() {
        return this.sourceType;
    }

    /**
     * Unlike setQuality, a null or unparsable value leaves sourceType and listenMode unchanged.
     * "1" or "3" also switch listenMode to 1, and other numbers keep the current mode.
     */
    public final void setSourceType(String sourceType) {
        if (sourceType != null) {
            try {
                this.sourceType = Integer.parseInt(sourceType);
                if (this.sourceType == 1 || this.sourceType == 3) {
                    this.listenMode = 1;
                }
            } catch (Exception e) {
            }
        }
    }

    public final void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public final String getMediaId() {
        return this.mediaId;
    }

    public final void setPathOrKey(String value, boolean asSongKey) {
        if (asSongKey) {
            this.songKey = value;
        } else {
            this.path = value;
        }
    }

    public final void setArtist(String artist, boolean alsoDisplayTitle) {
        this.artist = artist;
        if (alsoDisplayTitle) {
            this.displayTitle = this.artist;
        }
    }

    public final String getArtist() {
        return this.artist;
    }

    /**
     * Joins artist and title with " - ". The separator appears only when there is a title, so a
     * null artist gives " - T" and a null title gives the artist alone.
     */
    public final String getDisplayText() {
        StringBuffer text = new StringBuffer();
        if (this.artist != null) {
            text.append(this.artist);
        }
        if (this.title != null) {
            text.append(" - ");
            text.append(this.title);
        }
        return text.toString();
    }

    public final void setTitle(String title, boolean alsoSinger) {
        this.title = title;
        if (alsoSinger) {
            this.singer = this.title;
        }
    }

    public final void setSubtitle(String subtitle, boolean alsoAlbum) {
        this.subtitle = subtitle;
        if (alsoAlbum) {
            this.album = this.subtitle;
        }
    }

    public final String getSubtitle() {
        return this.subtitle == null ? "" : this.subtitle;
    }

    /**
     * A null or empty displayName falls back to artist, which may itself be null.
     */
    public final String getDisplayName() {
        return (this.displayName == null || this.displayName.length() == 0) ? this.artist : this.displayName;
    }

    public final boolean isLocal() {
        return this.localOnly;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
        this.favoriteFlag = this.favorite ? "1" : "0";
    }

    public final void setFileSize(long size) {
        this.fileSize = size;
    }

    public final void setAltFileSize(long size) {
        this.altFileSize = size;
    }

    /**
     * Example: with primary null or "x" and secondary "ab", tag becomes "1" and localOnly true;
     * otherwise localOnly is false and tag keeps its value. A null favoriteFlag is replaced by "",
     * which makes favorite false.
     */
    private void refreshFlags() {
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

    /**
     * Reruns refreshFlags, so localOnly and favorite follow the new pair of URLs.
     */
    public final void setUrls(String primaryUrl, String secondaryUrl) {
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
        refreshFlags();
    }

    public final void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public final void setListenMode(int listenMode) {
        this.listenMode = listenMode;
    }

    public final void setCategory(String category) {
        this.category = category;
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

    public final void setSongKey(String songKey) {
        this.songKey = songKey;
    }

    public final void setSinger(String singer) {
        // A null or empty singer falls back to ResourceKeys.defaultArtist; any other value is trimmed.
        this.singer = (singer == null || singer.equals("")) ? ResourceKeys.defaultArtist : singer.trim();
    }

    public final void setExtraInfo(SongInfo songInfo) {
        this.extraInfo = songInfo;
    }

    /**
     * Reads fields in exactly writeTo's order. The extraInfo presence boolean is read only when
     * the listenMode just read is 3, matching writeTo. localOnly, favorite and flags are not in
     * the stream; refreshFlags at the end derives the first two again.
     */
    public final void readFrom(DataInputStream reader) throws IOException {
        this.songKey = reader.readUTF();
        this.displayTitle = reader.readUTF();
        this.primaryUrl = reader.readUTF();
        this.singer = reader.readUTF();
        this.album = reader.readUTF();
        this.defaultName = reader.readUTF();
        this.fileSize = reader.readLong();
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
        this.altFileSize = reader.readLong();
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
        refreshFlags();
    }

    /**
     * Returns the bytes written by writeTo, or null when writing throws. Both streams are closed
     * in finally, with close errors ignored.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream bytes = null;
        DataOutputStream out = null;
        try {
            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            writeTo(out);
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            try {
                if (bytes != null) {
                    bytes.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each null String field is replaced by "" in place before it is written, so after a write
     * those fields read back as "" rather than null. The order must stay identical to readFrom's.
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
        if (this.singer == null) {
            this.singer = "";
        }
        writer.writeUTF(this.singer);
        if (this.album == null) {
            this.album = "";
        }
        writer.writeUTF(this.album);
        if (this.defaultName == null) {
            this.defaultName = "";
        }
        writer.writeUTF(this.defaultName);
        writer.writeLong(this.fileSize);
        writer.writeInt(this.listenMode);
        if (this.category == null) {
            this.category = "";
        }
        writer.writeUTF(this.category);
        // Only mode 3 writes a presence flag, and then the SongInfo when one is present. Other
        // modes write nothing here, so readFrom stays aligned only if it reads the same listenMode
        // first.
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
        writer.writeLong(this.altFileSize);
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

    /**
     * Never returns null, so getPlaybackKey can test the key's length directly.
     */
    public final String getSongKey() {
        return this.songKey == null ? "" : this.songKey;
    }

    /**
     * Title fallback: the SongInfo title in default mode, then the trimmed displayTitle, then
     * ResourceKeys.defaultTitle. A null displayTitle throws inside the try and also ends at
     * defaultTitle.
     */
    public final String getTitleText() {
        String title = null;
        try {
            if (isDefaultMode() && this.extraInfo != null) {
                title = this.extraInfo.getTitle();
            }
            if (title == null || "".equals(title.trim())) {
                title = this.displayTitle.trim();
            }
            if (title == null || title.equals("")) {
                title = ResourceKeys.defaultTitle;
            }
        } catch (Exception e) {
            title = ResourceKeys.defaultTitle;
        }
        return title == null ? "" : title;
    }

    public final void setDisplayTitle(String title) {
        // An empty or null value becomes ResourceKeys.defaultTitle; any other value is trimmed.
        this.displayTitle = (title == null || title.equals("")) ? ResourceKeys.defaultTitle : title.trim();
    }

    /**
     * Follows the same choice as getPrimaryUrl: altFileSize for a local or favorite track,
     * fileSize otherwise.
     */
    public final long getEffectiveFileSize() {
        return (this.localOnly || this.favorite) ? this.altFileSize : this.fileSize;
    }

    public final long getAltFileSize() {
        return this.altFileSize;
    }

    public final String getSinger() {
        // In default mode with extraInfo present, this overwrites the stored singer with the
        // SongInfo artist on every call. A blank result is stored as a single space.
        if (isDefaultMode() && this.extraInfo != null) {
            this.singer = this.extraInfo.getArtist();
        }
        if (this.singer == null || this.singer.trim().equals("")) {
            this.singer = " ";
        }
        return this.singer;
    }

    public final String getAlbum() {
        // Same overwrite as getSinger, using the SongInfo album; a blank result becomes
        // ResourceKeys.defaultAlbum.
        if (isDefaultMode() && this.extraInfo != null) {
            this.album = this.extraInfo.getAlbum();
        }
        if (this.album == null || this.album.trim().equals("")) {
            this.album = ResourceKeys.defaultAlbum;
        }
        return this.album;
    }

    public final void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public final String getSecondaryUrl() {
        return this.secondaryUrl;
    }

    /**
     * Returns secondaryUrl for a local or favorite track, the same choice that
     * getPlaybackKey(false) and getEffectiveFileSize make.
     */
    public final String getPrimaryUrl() {
        return (this.localOnly || this.favorite) ? this.secondaryUrl : this.primaryUrl;
    }

    public final String getDefaultName() {
        return this.defaultName;
    }

    public final SongInfo getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Picks the secondary URL when the track is local, or when it is a favorite and ignoreFavorite
     * is false. A blank URL falls back to defaultName, which may be null. With a songKey, the key plus the
     * text from the last '.' onward is returned: "k1" with ".../b.mp3" gives "k1.mp3". A URL
     * without a dot yields just "k1", and an empty songKey returns the URL unchanged.
     */
    public final String getPlaybackKey(boolean ignoreFavorite) {
        // ignoreFavorite drops only the favorite condition; a local track still uses secondaryUrl.
        String url = (this.localOnly || (!ignoreFavorite && this.favorite)) ? this.secondaryUrl : this.primaryUrl;
        String extension = "";
        String songKey = getSongKey();
        if (url == null || url.trim().equals("")) {
            url = this.defaultName;
        } else if (songKey.length() > 0) {
            int dot = url.lastIndexOf('.');
            if (dot != -1) {
                extension = url.substring(dot);
            }
            url = new StringBuffer().append(songKey).append(extension).toString();
        }
        return url;
    }
}
