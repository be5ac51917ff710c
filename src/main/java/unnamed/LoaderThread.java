/*
 * Background thread that lists "/" at level 0 for a FileBrowser, starting from its alternate or
 * default root as chosen at construction.
 */
package unnamed;

final class LoaderThread extends Thread {
    private final FileBrowser owner;
    private final boolean useAlternate;

    LoaderThread(FileBrowser owner, boolean useAlternate) {
        this.owner = owner;
        this.useAlternate = useAlternate;
    }

    public final void run() {
        FileBrowser.listDirectory(owner, 0, "/", useAlternate ? FileBrowser.getAlternateRoot(owner) : FileBrowser.getDefaultRoot(owner));
    }
}
