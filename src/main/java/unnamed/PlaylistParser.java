package unnamed;

import java.util.Vector;

/**
 * Parses LRC lyric text into CacheEntry lines (timestamp in ms, name = the line text) in time
 * order. A line may carry several time tags ([mm:ss], [mm:ss.xx]); other tags such as [ti:] are
 * skipped. The [offset:N] tag is handed to PlaybackController as the current sync adjustment,
 * which LyricView adds to the play position and which commit writes back as the new tag.
 */
public final class PlaylistParser {
    private Vector items;
    private long offset;

    public PlaylistParser() {
        this.items = new Vector();
    }

    /**
     * Returns false when the text holds no timed line.
     */
    public final boolean parse(String text) {
        this.items = new Vector();
        this.offset = 0L;
        if (text == null) {
            return false;
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            this.parseLine(text.substring(start, end).trim());
            start = end + 1;
        }
        if (this.items.size() == 0) {
            return false;
        }
        PlaybackController controller = PlaybackController.getInstance();
        controller.setSavedOffset(this.offset);
        controller.setOffset(this.offset);
        return true;
    }

    public final Vector getItems() {
        return this.items;
    }

    private void parseLine(String line) {
        Vector times = new Vector();
        int pos = 0;
        while (pos < line.length() && line.charAt(pos) == '[') {
            int close = line.indexOf(']', pos);
            if (close == -1) {
                break;
            }
            String tag = line.substring(pos + 1, close).trim();
            long time = parseTime(tag);
            if (time >= 0L) {
                times.addElement(new Long(time));
            } else if (tag.startsWith("offset:")) {
                this.offset = parseOffset(tag.substring(7).trim());
            }
            pos = close + 1;
        }
        String text = line.substring(pos).trim();
        for (int i = 0; i < times.size(); i++) {
            CacheEntry entry = new CacheEntry();
            entry.timestamp = ((Long) times.elementAt(i)).longValue();
            entry.name = text;
            // Inserted after every line with the same or an earlier time, so the order stays sorted.
            int index = this.items.size();
            while (index > 0 && ((CacheEntry) this.items.elementAt(index - 1)).timestamp > entry.timestamp) {
                index--;
            }
            this.items.insertElementAt(entry, index);
        }
    }

    /**
     * "mm:ss", "mm:ss.x", "mm:ss.xx" or "mm:ss.xxx" in ms; -1 for any other tag.
     */
    private static long parseTime(String tag) {
        int colon = tag.indexOf(':');
        if (colon <= 0) {
            return -1L;
        }
        try {
            long minutes = Long.parseLong(tag.substring(0, colon));
            String rest = tag.substring(colon + 1);
            int dot = rest.indexOf('.');
            if (dot == -1) {
                dot = rest.indexOf(':');
            }
            long seconds;
            long millis = 0L;
            if (dot == -1) {
                seconds = Long.parseLong(rest);
            } else {
                seconds = Long.parseLong(rest.substring(0, dot));
                String fraction = rest.substring(dot + 1);
                if (fraction.length() > 3) {
                    fraction = fraction.substring(0, 3);
                }
                if (fraction.length() > 0) {
                    millis = Long.parseLong(fraction);
                    for (int i = fraction.length(); i < 3; i++) {
                        millis *= 10L;
                    }
                }
            }
            if (minutes < 0L || seconds < 0L || millis < 0L) {
                return -1L;
            }
            return (minutes * 60L + seconds) * 1000L + millis;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    private static long parseOffset(String value) {
        if (value.startsWith("+")) {
            value = value.substring(1);
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
