package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The user and session ids the server hands out in its reply to the device report (cid 100),
 * kept in the record store "session" so that requests made before the next report carry them.
 * The reply holds them at root.body.uid, root.body.sid and root.body.url.
 */
public final class SessionInfo implements Encodable {
    private static final String STORE_NAME = "session";
    private static SessionInfo instance;
    private String userId = "";
    private String sessionId = "";
    /**
     * Link sent along with the "recommend to a friend" text.
     */
    public String userUrl = "";
    private boolean dirty = false;

    private SessionInfo() {
        load();
    }

    public static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    /**
     * True once after the ids changed, so that the cached request header is rebuilt.
     */
    public final synchronized boolean consumeDirty() {
        boolean changed = this.dirty;
        this.dirty = false;
        return changed;
    }

    /**
     * Takes uid, sid and url from the reply; a value missing from it keeps the old one.
     */
    public final synchronized void applyResponse(byte[] xml) {
        Vector paths = new Vector();
        paths.addElement("root.body.uid");
        paths.addElement("root.body.sid");
        paths.addElement("root.body.url");
        Vector[] values = XmlReader.getInstance().parse(xml, paths);
        this.userId = firstValue(values[0], this.userId);
        this.sessionId = firstValue(values[1], this.sessionId);
        this.userUrl = firstValue(values[2], this.userUrl);
        this.dirty = true;
        save();
    }

    private static String firstValue(Vector values, String old) {
        if (values == null || values.size() == 0 || values.elementAt(0) == null) {
            return old;
        }
        return ((String) values.elementAt(0)).trim();
    }

    private void load() {
        RecordStoreHelper store = new RecordStoreHelper();
        try {
            store.open(STORE_NAME, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) store.readAll().elementAt(0)));
            this.userId = in.readUTF();
            this.sessionId = in.readUTF();
            this.userUrl = in.readUTF();
        } catch (Exception e) {
            // No stored session yet: the ids stay empty until the first report reply.
        } finally {
            store.close();
        }
    }

    private void save() {
        RecordStoreHelper store = new RecordStoreHelper();
        try {
            store.open(STORE_NAME, true);
            store.write(this);
        } catch (Exception e) {
            Log.error("SessionInfo:save:" + e.toString());
        } finally {
            store.close();
        }
    }

    /**
     * The stored record: user id, session id and link.
     */
    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(this.userId);
            out.writeUTF(this.sessionId);
            out.writeUTF(this.userUrl);
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
