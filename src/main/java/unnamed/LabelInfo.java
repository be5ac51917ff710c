/*
 * Holds a label string with a numeric code, a size and flag fields.
 */
package unnamed;

public final class LabelInfo {
    public int code;
    public int size;
    public int flags;
    public String label;


    public LabelInfo(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public LabelInfo(LabelInfo other) {
    }
}
