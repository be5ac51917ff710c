package unnamed;

/**
 * Type of LayoutItem's overlay layer; no LayoutItem in the application has one.
 */
public final class Overlay {
}
