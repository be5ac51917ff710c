package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The persisted application configuration (record store "config"): skin, key map, hint
 * counters, download quality, first-run flag and the data-traffic totals of earlier sessions.
 * Directory names are fixed; each ends with '/'.
 */
public final class Config2 implements Encodable {
    private static final String STORE_NAME = "config";
    private static Config2 instance;
    private int layoutMode = 0;
    /**
     * Key code per function slot: 0 play/pause, 1 switch skin, 2 previous, 3 next, 6 menu,
     * 7 close, 8/9 page up/down, 12/13 first/last item. -1 means no key.
     */
    private int[] keyMap = {5, 0, 4, 6, -1, -1, 1, 3, 2, 8, -1, -1, 23, 24};
    public int tipCount = 0;
    public int retryCount = 0;
    public int storageIndex = 0;
    /**
     * Set once the first-run notice has been accepted.
     */
    public boolean exiting = false;
    public boolean tipEnabled = false;
    /**
     * Traffic of the previous session and of all sessions before this one, in bytes.
     */
    private long lastTraffic = 0L;
    private long totalTraffic = 0L;

    private Config2() {
        load();
    }

    public static synchronized Config2 getInstance() {
        if (instance == null) {
            instance = new Config2();
        }
        return instance;
    }

    public final String getBaseDir() {
        return "MusicPlayer/";
    }

    public final String getDataDir() {
        return "data/";
    }

    public final String getCacheDir() {
        return "cache/";
    }

    public final String getTempDir() {
        return "temp/";
    }

    public final String getMusicDir() {
        return "music/";
    }

    public final int getLayoutMode() {
        return this.layoutMode;
    }

    /**
     * Switches the skin (0 or 1). Returns false when the mode is unknown or already set.
     */
    public final boolean setLayoutMode(int mode) {
        if ((mode != 0 && mode != 1) || mode == this.layoutMode) {
            return false;
        }
        this.layoutMode = mode;
        IconFactory.setTheme(mode);
        return true;
    }

    public final int[] getKeyMap() {
        return this.keyMap;
    }

    /**
     * Data traffic of the previous session.
     */
    public final long getLastSessionTraffic() {
        return this.lastTraffic;
    }

    /**
     * Data traffic of all sessions before this one.
     */
    public final long getEarlierSessionsTraffic() {
        return this.totalTraffic;
    }

    /**
     * Saves the configuration. This session's traffic so far is stored as the previous session's
     * and added to the total the next start reads; the values read at this start stay in use.
     */
    public final synchronized void syncData() {
        RecordStoreHelper store = new RecordStoreHelper();
        try {
            store.open(STORE_NAME, true);
            store.write(this);
        } catch (Exception e) {
            Log.error("Config2:syncData:" + e.toString());
        } finally {
            store.close();
        }
    }

    /**
     * The stored record: the settings, then this session's traffic and the new total.
     */
    public final byte[] toBytes() {
        try {
            long sessionTraffic = LruCache.getTrafficBytes();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.layoutMode);
            out.writeInt(this.keyMap.length);
            for (int i = 0; i < this.keyMap.length; i++) {
                out.writeInt(this.keyMap[i]);
            }
            out.writeInt(this.tipCount);
            out.writeInt(this.retryCount);
            out.writeInt(this.storageIndex);
            out.writeBoolean(this.exiting);
            out.writeBoolean(this.tipEnabled);
            out.writeLong(sessionTraffic);
            out.writeLong(this.totalTraffic + sessionTraffic);
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stored configuration; without one the defaults stay.
     */
    private void load() {
        RecordStoreHelper store = new RecordStoreHelper();
        try {
            store.open(STORE_NAME, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) store.readAll().elementAt(0)));
            this.layoutMode = in.readInt();
            int[] keys = new int[in.readInt()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = in.readInt();
            }
            this.keyMap = keys;
            this.tipCount = in.readInt();
            this.retryCount = in.readInt();
            this.storageIndex = in.readInt();
            this.exiting = in.readBoolean();
            this.tipEnabled = in.readBoolean();
            this.lastTraffic = in.readLong();
            this.totalTraffic = in.readLong();
        } catch (Exception e) {
        } finally {
            store.close();
        }
    }
}
