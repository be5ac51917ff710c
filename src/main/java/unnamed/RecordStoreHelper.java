package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * A thin wrapper round one RMS record store: the records are read and written as one list, in
 * record order, so record i is always list element i.
 */
public final class RecordStoreHelper {
    private RecordStore store;

    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; ++i) {
                if (names[i].equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the store is missing and create is false.
     */
    public final boolean open(String name, boolean create) throws RecordStoreException {
        close();
        try {
            this.store = RecordStore.openRecordStore(name, create);
        } catch (RecordStoreNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The records as byte arrays (null for an empty record).
     */
    public final Vector readAll() throws IOException, RecordStoreException {
        if (this.store == null) {
            throw new IOException("record store not open");
        }
        int[] ids = recordIds();
        Vector records = new Vector(ids.length);
        for (int i = 0; i < ids.length; ++i) {
            records.addElement(this.store.getRecord(ids[i]));
        }
        return records;
    }

    /**
     * Replaces the content with one record per item, in array order. Existing records are
     * overwritten in place and the surplus deleted; an item without bytes is stored empty.
     */
    public final void writeAll(Encodable[] items) throws RecordStoreException {
        if (this.store == null) {
            throw new RecordStoreNotOpenException();
        }
        int[] ids = recordIds();
        for (int i = 0; i < items.length; ++i) {
            byte[] data = items[i].toBytes();
            if (data == null) {
                data = new byte[0];
            }
            if (i < ids.length) {
                this.store.setRecord(ids[i], data, 0, data.length);
            } else {
                this.store.addRecord(data, 0, data.length);
            }
        }
        for (int i = items.length; i < ids.length; ++i) {
            this.store.deleteRecord(ids[i]);
        }
    }

    /**
     * Replaces the content with the single record of item.
     */
    public final void write(Encodable item) throws RecordStoreException {
        writeAll(new Encodable[]{item});
    }

    public final void close() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Exception e) {}
            this.store = null;
        }
    }

    /**
     * The record ids in ascending order.
     */
    private int[] recordIds() throws RecordStoreException {
        RecordEnumeration e = this.store.enumerateRecords(null, null, false);
        int[] ids = new int[e.numRecords()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = e.nextRecordId();
        }
        e.destroy();
        for (int i = 1; i < ids.length; ++i) {
            int id = ids[i];
            int j = i - 1;
            while (j >= 0 && ids[j] > id) {
                ids[j + 1] = ids[j];
                --j;
            }
            ids[j + 1] = id;
        }
        return ids;
    }
}
