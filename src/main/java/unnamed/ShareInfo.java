/*
 * Message of type 102 describing something to share, in one of three modes picked by whichever
 * setter ran last: title and artist, free text, or a source track. toStringArray flattens the
 * current mode into six strings: song key, title, singer, a flag, text and album, with unused
 * slots empty. A new instance is in mode 0, with null title and artist until setTitleArtist is
 * called.
 */
package unnamed;

public final class ShareInfo
extends Message {
    private TrackInfo source;
    public int requestId;
    private long lyricOffset;
    private String title;
    private String artist;
    private String text;
    private int mode;

    public ShareInfo() {
        this.requestId = -1;
        this.lyricOffset = 0L;
        this.type = 102;
        this.requestId = -1;
    }

    /**
     * The lyric offset is kept apart from the mode and is not part of toStringArray.
     */
    public final void setLyricOffset(long offset) {
        this.lyricOffset = offset;
    }

    public final long getLyricOffset() {
        return this.lyricOffset;
    }

    public final void setSource(TrackInfo trackInfo) {
        this.source = trackInfo;
        this.mode = 2;
    }

    public final TrackInfo getSource() {
        return this.source;
    }

    public final void setTitleArtist(String title, String artist) {
        this.title = title;
        this.artist = artist;
        this.mode = 0;
    }

    public final void setText(String text) {
        this.text = text;
        this.mode = 1;
    }

    public final String[] toStringArray() {
        String[] fields = new String[6];
        switch (this.mode) {
            case 0: {
                fields[0] = "";
                fields[1] = this.title;
                fields[2] = this.artist;
                // The flag slot is "0" only in title/artist mode; text and track modes both use
                // "1".
                fields[3] = "0";
                fields[4] = "";
                fields[5] = "";
                break;
            }
            case 1: {
                fields[0] = "";
                fields[1] = "";
                fields[2] = "";
                fields[3] = "1";
                fields[4] = this.text;
                fields[5] = "";
                break;
            }
            case 2: {
                // Without a source track, all four track slots are empty strings rather than null.
                if (this.source != null) {
                    fields[1] = this.source.getTitleText();
                    fields[0] = this.source.getSongKey();
                    fields[2] = this.source.getSinger();
                    fields[5] = this.source.getAlbum();
                } else {
                    fields[0] = "";
                    fields[1] = "";
                    fields[2] = "";
                    fields[5] = "";
                }
                fields[3] = "1";
                fields[4] = "";
                break;
            }
        }
        return fields;
    }
}
