/*
 * Callback for a screen that closes or issues a command on a track.
 */
package unnamed;

public interface ScreenCallback {
    void onClose();

    void onCommand(Action command, TrackInfo item);
}
