/*
 * Wraps a single ImageItem in DelegatingItem without adding behavior.
 */
package unnamed;

public class SimpleScreen extends DelegatingItem {
    public SimpleScreen(ImageItem child) {
        super(child);
    }
}
