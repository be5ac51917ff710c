/*
 * Plain mutable pair of a name and a long timestamp, both public fields.
 */
package unnamed;

public final class CacheEntry {
    public long timestamp = 0L;
    public String name = null;
}
