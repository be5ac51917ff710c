/*
 * Stand-in for MMAPI's Manager, for runs and tests on MicroEmulator, whose Manager.createPlayer(String)
 * returns null and whose machines have no audio device. It comes before MicroEmulator's class on the
 * class path. Only the member the program calls is here.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    private Manager() {
    }

    /**
     * Opens the file that the locator names (a JSR-75 file: URL) and returns a silent player for it.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) throw new IllegalArgumentException();
        return new FilePlayer(locator);
    }
}
