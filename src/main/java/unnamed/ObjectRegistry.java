/*
 * Static lookup of TrackInfo objects by name, backed by one Hashtable created lazily on first use.
 * Tracks are normally filed under their playback key. A later track with the same key replaces the
 * earlier one.
 */
package unnamed;

import java.util.Hashtable;

public final class ObjectRegistry {
    private static Hashtable registry;

    private ObjectRegistry() {
        registry = new Hashtable();
    }

    public static void register(TrackInfo trackInfo) {
        String key;
        // A null or empty playback key means the track is not registered at all.
        if ((key = trackInfo.getPlaybackKey(false)) == null) return;
        if (key.equals("")) return;
        if (registry == null) {
            registry = new Hashtable();
        }
        registry.put(key, trackInfo);
    }

    public static void registerAs(String key, TrackInfo trackInfo) {
        // A null or empty name falls back to the track's own key; a track without one is skipped,
        // because Hashtable rejects null keys.
        if (key == null) {
            key = trackInfo.getPlaybackKey(false);
        } else if (key.equals("")) {
            key = trackInfo.getPlaybackKey(false);
        }
        if (key == null) return;
        if (registry == null) {
            registry = new Hashtable();
        }
        registry.put(key, trackInfo);
    }

    public static TrackInfo find(String key) {
        if (registry == null) {
            registry = new Hashtable();
        }
        if (key == null) {
            return null;
        }
        if (!registry.containsKey(key)) return null;
        return (TrackInfo)registry.get(key);
    }

    public static void unregister(TrackInfo trackInfo) {
        if (registry == null) return;
        // Removal goes by the track's playback key. It drops whatever is stored under that key and
        // leaves entries that registerAs filed under another name.
        String key = trackInfo.getPlaybackKey(false);
        if (key == null || !registry.containsKey(key)) return;
        registry.remove(key);
    }
}
