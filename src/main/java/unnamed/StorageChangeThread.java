package unnamed;

/**
 * Saves the configuration in the background after the download quality (storageIndex) was
 * changed in the song-info dialog.
 */
final class StorageChangeThread extends Thread {

    StorageChangeThread(MainPageController owner) {
    }

    public final void run() {
        Config2.getInstance().syncData();
    }
}
