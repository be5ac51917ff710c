package unnamed;

// 저장할 수 있는 포멧.
public interface Encodable {

    /**
     * Returns the bytes that represent this object when it is stored.
     */
    byte[] toBytes();
}
