package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * An ordered song list kept in the record store named after it, one record per track in list
 * order. It serves as the play queue, the play history and the lists of AppState.
 */
public final class Action {
    private final String name;
    private final Vector tracks = new Vector();
    /**
     * Set when the list changed and has not been saved since.
     */
    private boolean changed = false;

    public Action(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final synchronized int size() {
        return this.tracks.size();
    }

    public final synchronized TrackInfo getItem(int index) {
        return (TrackInfo) this.tracks.elementAt(index);
    }

    /**
     * Appends the track and returns its index.
     */
    public final synchronized int add(TrackInfo track) {
        this.tracks.addElement(track);
        this.changed = true;
        return this.tracks.size() - 1;
    }

    public final synchronized void insert(int index, TrackInfo track) {
        this.tracks.insertElementAt(track, index);
        this.changed = true;
    }

    public final synchronized void set(int index, TrackInfo track) {
        this.tracks.setElementAt(track, index);
        this.changed = true;
    }

    public final synchronized void remove(int index) {
        this.tracks.removeElementAt(index);
        this.changed = true;
    }

    /**
     * Position of the first track equal to the given one (TrackInfo.equals), or -1.
     */
    public final synchronized int indexOf(TrackInfo track) {
        return this.tracks.indexOf(track);
    }

    public final synchronized void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Saves the list if it changed since it was last loaded or saved.
     */
    public final synchronized void saveIfChanged() {
        if (this.changed) {
            save();
        }
    }

    /**
     * Replaces the tracks with the stored ones. A missing store leaves the list empty; a record
     * that cannot be read is skipped.
     */
    public final synchronized void load() {
        this.tracks.removeAllElements();
        RecordStoreHelper store = new RecordStoreHelper();
        try {
            store.open(this.name, true);
            Vector records = store.readAll();
            for (int i = 0; i < records.size(); i++) {
                try {
                    TrackInfo track = new TrackInfo();
                    track.readFrom(new DataInputStream(new ByteArrayInputStream((byte[]) records.elementAt(i))));
                    this.tracks.addElement(track);
                } catch (Exception e) {
                    Log.error("Action:load:" + this.name + ":" + e.toString());
                }
            }
        } catch (Exception e) {
            Log.error("Action:load:" + this.name + ":" + e.toString());
        } finally {
            store.close();
        }
        this.changed = false;
    }

    /**
     * Rewrites the store from scratch, so that record ids follow the list order.
     */
    public final synchronized void save() {
        RecordStoreHelper store = new RecordStoreHelper();
        try {
            try {
                RecordStore.deleteRecordStore(this.name);
            } catch (Exception e) {
            }
            store.open(this.name, true);
            TrackInfo[] items = new TrackInfo[this.tracks.size()];
            this.tracks.copyInto(items);
            store.writeAll(items);
            this.changed = false;
        } catch (Exception e) {
            Log.error("Action:save:" + this.name + ":" + e.toString());
        } finally {
            store.close();
        }
    }
}
