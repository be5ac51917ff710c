package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One cached server reply (the raw XML of a list) in a NETLISTRMS slot. sequence 0 marks an empty
 * slot; savedAt is the freshness stamp the reply was saved under.
 */
public final class CachedRecord implements Encodable {
    public String key = "";
    public int type;
    public int sequence;
    public boolean pinned;
    public String content = "";
    public String savedAt = "";

    public CachedRecord() {
    }

    /**
     * The content is stored as length-prefixed UTF-8, since a page may exceed writeUTF's 64 KB.
     */
    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(this.key);
            dos.writeInt(this.type);
            dos.writeInt(this.sequence);
            dos.writeBoolean(this.pinned);
            dos.writeUTF(this.savedAt == null ? "" : this.savedAt);
            byte[] text = this.content == null ? new byte[0] : this.content.getBytes("UTF-8");
            dos.writeInt(text.length);
            dos.write(text);
            dos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public final void load(byte[] data) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        this.key = dis.readUTF();
        this.type = dis.readInt();
        this.sequence = dis.readInt();
        this.pinned = dis.readBoolean();
        this.savedAt = dis.readUTF();
        byte[] text = new byte[dis.readInt()];
        dis.readFully(text);
        this.content = new String(text, "UTF-8");
        dis.close();
    }
}
