package unnamed;

import java.util.Hashtable;

/**
 * Static lookup of tracks by playback key; the table is created on first use.
 */
public final class ObjectRegistry {
    private static Hashtable registry;

    /**
     * Never called, since all members are static.
     */
    private ObjectRegistry() {
        registry = new Hashtable();
    }

    public static void register(TrackInfo trackInfo) {
        String string;
        // Tracks without a key are skipped, because Hashtable rejects null keys.
        if ((string = trackInfo.getPlaybackKey(false)) == null) return;
        if (string.equals("")) return;
        if (registry == null) {
            registry = new Hashtable();
        }
        registry.put(string, trackInfo);
    }

    public static void registerAs(String string, TrackInfo trackInfo) {
        // A null or empty name falls back to the track's own key; a track without one is skipped,
        // because Hashtable rejects null keys.
        if (string == null) {
            string = trackInfo.getPlaybackKey(false);
        } else if (string.equals("")) {
            string = trackInfo.getPlaybackKey(false);
        }
        if (string == null) return;
        if (registry == null) {
            registry = new Hashtable();
        }
        registry.put(string, trackInfo);
    }

    public static TrackInfo find(String string) {
        if (registry == null) {
            registry = new Hashtable();
        }
        // Hashtable throws on a null key, so null lookups return null first.
        if (string == null) {
            return null;
        }
        if (!registry.containsKey(string)) return null;
        return (TrackInfo)registry.get(string);
    }

    public static void unregister(TrackInfo trackInfo) {
        if (registry == null) return;
        String string = trackInfo.getPlaybackKey(false);
        if (string == null || !registry.containsKey(string)) return;
        registry.remove(string);
    }
}
