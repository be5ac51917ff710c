package unnamed;

/**
 * Message of type 102 whose array layout depends on the last setter called.
 */
public final class ShareInfo
extends Message {
    private TrackInfo source;
    public int position;
    private long timestamp;
    private String title;
    private String artist;
    private String text;
    /**
     * Defaults to 0, so an untouched instance produces title and artist slots holding null.
     */
    private int mode;

    public ShareInfo() {
        this.position = -1;
        this.timestamp = 0L;
        this.type = 102;
        this.position = -1;
    }

    public final void setTimestamp(long l) {
        this.timestamp = l;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setSource(TrackInfo trackInfo) {
        this.source = trackInfo;
        this.mode = 2;
    }

    public final TrackInfo getSource() {
        return this.source;
    }

    public final void setTitleArtist(String string, String string2) {
        this.title = string;
        this.artist = string2;
        this.mode = 0;
    }

    public final void setText(String string) {
        this.text = string;
        this.mode = 1;
    }

    /**
     * Always six slots; slot 3 is "0" only in mode 0. Mode 2 fills 0 to 2 and 5 from the source or
     * with empty strings.
     */
    public final String[] toStringArray() {
        String[] stringArray = new String[6];
        switch (this.mode) {
            case 0: {
                stringArray[0] = "";
                stringArray[1] = this.title;
                stringArray[2] = this.artist;
                stringArray[3] = "0";
                stringArray[4] = "";
                stringArray[5] = "";
                break;
            }
            case 1: {
                stringArray[0] = "";
                stringArray[1] = "";
                stringArray[2] = "";
                stringArray[3] = "1";
                stringArray[4] = this.text;
                stringArray[5] = "";
                break;
            }
            case 2: {
                if (this.source != null) {
                    stringArray[1] = this.source.getTitleText();
                    stringArray[0] = this.source.getSongKey();
                    stringArray[2] = this.source.getAlbumArt();
                    stringArray[5] = this.source.getThumbnail();
                } else {
                    stringArray[0] = "";
                    stringArray[1] = "";
                    stringArray[2] = "";
                    stringArray[5] = "";
                }
                stringArray[3] = "1";
                stringArray[4] = "";
                break;
            }
        }
        return stringArray;
    }
}
