/*
 * Runs one shared player for a single playlist, keeping the list, the current index, the play mode
 * and the current and next tracks in step with the home screen and the menu. The first getInstance
 * call reads the saved Settings from the "playinfo" record store, and savePlayInfo writes them
 * back. restore then resolves the saved list through AppState. playPlayList and playNode choose a
 * track and hand it to startTrack, which builds a MediaPlayer with this object as its listener and
 * starts lyric and cover fetching. Pause, resume, seek and query calls go to that MediaPlayer
 * while one exists, and its events are passed on through onEvent.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class AudioPlayer implements Listener2 {
    /**
     * detectPlatform runs here, once for the single instance, and fills in the static platform and
     * modelAllowed fields.
     */
    private AudioPlayer() {
        shuffleHistory = new Vector();
        detectPlatform();
    }

    /**
     * Synchronized so that only one instance is built. If the store cannot be read, the error is
     * printed and the default Settings stay in place. The helper is closed in every case.
     */
    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();

            instance.playInfo = new Settings();
            RecordStoreHelper helper = new RecordStoreHelper();
            Vector records;
            try {
                helper.open("playinfo", true);
                // Only the first record is read. An empty store leaves the defaults untouched.
                if (
                        (records = helper.readAll()).size() > 0) {
                    byte data[] = (byte[]) records.elementAt(0);
                    instance.playInfo.deserialize(data);
                }
            } catch (RecordStoreFullException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                helper.close();
            }
        }
        return instance;
    }

    public final void setView(ScreenCallback view) {
        this.view = view;
    }

    /**
     * Needs AppState's lists to be loaded. If the saved list name is not found, the default list
     * is used from index 0. Otherwise a saved index past the end is clamped to the last track:
     * index 7 on a 5-track list becomes 4. On an empty list it becomes -1, and getCurrentTrack
     * then resets it to 0.
     */
    public final void restore() {
        playList = AppState.getInstance().findPlayList(playInfo.listName);
        mode = playInfo.getPlayMode();
        index = playInfo.getTrackIndex();
        if (playList == null) {
            playList = AppState.getInstance().getDefaultPlayList();
            index = 0;
        } else if (index >= playList.size()) index = playList.size() - 1;
        currentTrack = getCurrentTrack();
        nextTrack = findNextTrack();
        notifyViews();
    }

    /**
     * Sets platform to 2 for a platform string starting with "sonyericsson", 1 for "nokia" and 0
     * for "j2me". Any other string, a null property or a failed lookup falls through to the class
     * probes, which give 3 or 4 and otherwise leave 0.
     */
    private void detectPlatform() {
        platform = 0;
        try {
            String p = System.getProperty("microedition.platform");
            if (p != null) {
                p = p.toLowerCase().trim();
                if (p.startsWith("sonyericsson")) {
                    platform = 2;
                    return;
                }
                if (p.startsWith("nokia")) {
                    // The string was lowercased, so a property such as "Nokia6233/..." still
                    // matches the blocked entry and sets modelAllowed to false. platform is still
                    // set to 1.
                    for (int i = 0; i < blockedModels.length; i++) {
                        if (p.indexOf(blockedModels[i]) != -1) {
                            modelAllowed = false;
                            break;
                        }
                    }
                    platform = 1;
                    return;
                }
                if (p.startsWith("j2me")) {
                    platform = 0;
                    return;
                }
            }
        } catch (Exception e) {
        }

        // unknown platform string: probe vendor-specific classes
        try {
            // Class.forName throws when the class is absent, so each failed probe drops to the
            // next one.
            Class.forName("com.samsung.util.LCDLight");
            platform = 3;
            return;
        } catch (Exception e) {
        }
        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            platform = 4;
            return;
        } catch (Exception e) {
        }
        try {
            Class.forName("com.siemens.mp.media.TunerControl");
            platform = 4;
        } catch (Exception e) {
        }
    }

    /**
     * Also counts state 103 as idle. playPlayList answers state 103 with resumeMusic, and
     * isFinished leaves this state out.
     */
    public final boolean isIdle() {
        if (getState() == -1 || getState() == 100 || getState() == 103)
            return true;
        return false;
    }

    public final boolean isFinished() {
        if (getState() == -1 || getState() == 100)
            return true;
        return false;
    }

    /**
     * Returns -2 when there is no list, the list is empty, the mode is unknown or the shuffle
     * fails. Returns -1 when mode 1 reaches the end. Mode 0 returns the current index. Mode 2
     * wraps around: index 4 on a 5-track list gives 0.
     */
    private int computeNextIndex() {
        int nextIndex = -1;
        if (playList == null || playList.size() == 0)
            return -2;
        switch (mode) {
            case 0: // repeat the current track
                nextIndex = index;
                break;
            case 1: // stop after the last track
                if (index + 1 > playList.size() - 1)
                    nextIndex = -1;
                else
                    nextIndex = index + 1;
                break;
            case 2: // wrap around to the first track
                if (index + 1 > playList.size() - 1)
                    nextIndex = 0;
                else
                    nextIndex = index + 1;
                break;
            case 3: // random, avoiding tracks already picked
                try {
                    if (playList.size() == 1)
                        return 0;
                    int count;
                    Random rand = new Random();
                    // The unsigned shift clears the sign bit, so the remainder is never negative.
                    count = rand.nextInt() >>> 1;
                    nextIndex = count % playList.size();
                    String key = "r";
                    // The history is cleared once it holds as many entries, besides the current
                    // track, as the list has other tracks, so the probe below always finds one.
                    if (shuffleHistory.size() - (shuffleHistory.contains(key + index) ? 1 : 0) >= playList.size() - 1) {
                        shuffleHistory.removeAllElements();
                    }
                    // Probes forward with wraparound, skipping the current track and every track
                    // already picked. Example: 4 tracks, index 1, history {r2,r3}, random start 2
                    // goes to 3 and then to 0, and "r0" is recorded. Each call adds one entry, so
                    // each findNextTrack call in mode 3 uses up a pick.
                    while (shuffleHistory.contains(key + nextIndex) || nextIndex == index) {
                        ++nextIndex;
                        nextIndex %= playList.size();
                    }
                    shuffleHistory.addElement(key + nextIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -2;
                }
                break;
            default:
                return -2;
        }
        return nextIndex;
    }

    public final void setListener(Listener2 listener) {
        this.listener = listener;
    }

    /**
     * 100 means no player exists. Any other value is the MediaPlayer's own state code.
     */
    public final int getState() {
        if (player == null)
            return 100;
        return player.getState();
    }

    public final int getPlayMode() {
        return playInfo.getPlayMode();
    }

    public final int getVolume() {
        return playInfo.getVolume();
    }

    /**
     * Any value is stored in the settings. Only values from 0 to 100 are applied to a live player.
     */
    public final void setVolume(int volume) {
        playInfo.setVolume(volume);
        if (volume >= 0 && volume <= 100 && player != null) {
            player.setVolume(volume);
        }
    }

    public final boolean isLyricsEnabled() {
        return playInfo.isLyricsEnabled();
    }

    public final void setLyricsEnabled(boolean enabled) {
        playInfo.setLyricsEnabled(enabled);
    }

    public final boolean isSaveWhileListening() {
        return playInfo.isSaveWhileListening();
    }

    public final void setSaveWhileListening(boolean enabled) {
        playInfo.setSaveWhileListening(enabled);
    }

    public final boolean isSaveNoticePending() {
        return playInfo.isSaveNoticePending();
    }

    /**
     * The argument is not read. The flag is always set to false. The same holds for
     * clearDataNoticePending.
     */
    public final void clearSaveNoticePending(boolean b) {
        playInfo.setSaveNoticePending(false);
    }

    public final boolean isDataNoticePending() {
        return playInfo.isDataNoticePending();
    }

    public final void clearDataNoticePending(boolean b) {
        playInfo.setDataNoticePending(false);
    }

    public final boolean isAlbumCoversEnabled() {
        return playInfo.isAlbumCoversEnabled();
    }

    public final void setAlbumCoversEnabled(boolean enabled) {
        playInfo.setAlbumCoversEnabled(enabled);
    }

    public final int getRetryLimit() {
        return this.playInfo.retryLimit;
    }

    public final void setRetryLimit(int limit) {
        this.playInfo.retryLimit = limit;
    }

    /**
     * Recomputing the next track here draws a fresh random pick in mode 3.
     */
    public final void setMode(int newMode) {
        mode = newMode;
        playInfo.setPlayMode(newMode);
        nextTrack = findNextTrack();
        notifyViews();
    }

    /**
     * The condition stores the newly resolved track and compares it by reference with the old one.
     * The now-playing text and cover are refreshed only when they differ. The next track is
     * recomputed on every call.
     */
    public final void refresh() {
        if (currentTrack != (currentTrack = getCurrentTrack())) {
            HomeScreen.rebuild().updateNowPlaying(
                    currentTrack);
            LyricStore.getInstance();
            HomeScreen.rebuild().setCoverImage(
                    (Image) null);
        }
        TrackInfo next;
        if (nextTrack != (next = findNextTrack())) {
            nextTrack = next;
            HomeScreen.rebuild().updateTrackInfo(nextTrack);
        }
    }

    /**
     * Pushes both tracks to the home screen and refreshes the menu check marks, which reflect the
     * mode.
     */
    private void notifyViews() {
        HomeScreen.rebuild().updateNowPlaying(currentTrack);
        HomeScreen.rebuild().updateTrackInfo(nextTrack);
        MenuController.getInstance().refreshMenuChecks();
    }

    public final Action getPlayList() {
        return playList;
    }

    /**
     * Returns the item at index only when it is a TrackInfo. A null list, an empty list or an
     * out-of-range index resets index to 0 and returns null. Exceptions from getItem also give
     * null.
     */
    public final TrackInfo getCurrentTrack() {
        try {
            if (playList != null && playList.size() > 0 && index >= 0 && index < playList.size()) {
                Object value = playList.getItem(index);
                if (value == null || !(value instanceof TrackInfo))
                    return null;
                return (TrackInfo) value;
            }
            index = 0;
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * The -1 and -2 codes from computeNextIndex both yield null.
     */
    public final TrackInfo findNextTrack() {
        TrackInfo nextTrack = null;
        int nextIndex = computeNextIndex();
        if (playList != null && nextIndex > -1 && nextIndex < playList.size()) {
            Object value = playList.getItem(nextIndex);
            if (value != null && value instanceof TrackInfo) nextTrack = (TrackInfo) value;
        }
        return nextTrack;
    }

    /**
     * Mode 0 steps back without repeating. Mode 2 wraps to the last track. Mode 3 picks at random
     * and ignores shuffleHistory.
     */
    public final TrackInfo findPreviousTrack() {
        TrackInfo previousTrack = null;
        if (playList != null) {
            int previousIndex = -2;
            if (playList != null && playList.size() != 0) {
                switch (mode) {
                    case 0:
                        previousIndex = index - 1;
                        break;
                    case 1:
                        previousIndex = (index - 1 < 0) ? -1 : index - 1;
                        break;
                    case 2:
                        previousIndex = (index - 1 < 0) ? playList.size() - 1 : index - 1;
                        break;
                    case 3:
                        int count;
                        Random rand = new Random();
                        count = rand.nextInt() >>> 1;
                        previousIndex = count % playList.size();
                        break;
                    default:
                        previousIndex = -2;
                        break;
                }
            } else {
                previousIndex = -2;
            }
            // In modes 0 and 1, a step back from index 0 gives -1 and is turned into the last
            // index: index 0 on 5 tracks gives 4.
            if (index == 0 && previousIndex == -1)
                previousIndex = playList.size() - 1;
            if (previousIndex > -1 && previousIndex < playList.size()) {
                Object value = playList.getItem(previousIndex);
                if (value != null && value instanceof TrackInfo)
                    previousTrack = (TrackInfo) value;
            }
        }
        return previousTrack;
    }

    /**
     * The list is compared by reference. Asking again for the track that is already current on the
     * same list toggles it: state 102 pauses and 103 resumes. Otherwise the current player is
     * stopped first. Listen mode 1 swaps in AppState's online list and starts at 0, ignoring
     * startIndex. Any exception stops playback and is logged.
     */
    public final synchronized void playPlayList(Action playList, int listenMode, String listName, int startIndex) {
        TrackInfo trackInfo;
        try {

            boolean samePlayList;
            if (playList == this.playList) samePlayList = true;
            else samePlayList = false;
            if (samePlayList && index == startIndex) {
                // A non-TrackInfo item makes this cast throw, and the catch below handles it.
                trackInfo = (TrackInfo) playList.getItem(startIndex);
                if (getCurrentTrack() == trackInfo) {
                    if (getState() == 102) {
                        pauseMusic();
                        return;
                    } else if (getState() == 103) {
                        resumeMusic();
                        return;
                    }
                }
            }

            stopMusic2();
            if (listenMode == 1) {
                this.playList = AppState.getInstance().getOnlinePlayList();
                index = 0;
            } else {
                this.playList = playList;
                index = startIndex;
            }

            // A start index at or past the end plays nothing and clears both tracks on the views.
            if (index < this.playList.size()) {
                trackInfo = (TrackInfo) this.playList.getItem(index);
                playInfo.listenMode = listenMode;
                playInfo.setTrackIndex(index);
                playInfo.listName = listName;
                startTrack(trackInfo);
            } else {
                currentTrack = null;
                nextTrack = null;
                notifyViews();
            }
        } catch (Exception e) {
            stopMusic2();
            Log.error("playPlayList:" + e.toString());
        }
    }

    /**
     * The non-short-circuit | evaluates DialogUtil.isShowing even when aNode is null. A null node
     * or an open dialog only stops playback.
     */
    public final synchronized void playNode(TrackInfo aNode, int listenMode, String listName) {
        try {
            if (aNode == null | DialogUtil.isShowing()) {
                stopMusic2();
                return;
            }
            stopMusic2();
            int oldIndex = index;
            if (listenMode == 1) {
                playList = AppState.getInstance().getOnlinePlayList();
                // In listen mode 1 the online list first drops its first entry before the node is
                // looked up or added.
                if (playList.size() >= 1)
                    playList.remove(0);
            }
            // A node already in the list replaces the entry in place and keeps its position. A new
            // node is appended, and add's return value becomes the index.
            int existingIndex = playList.indexOf(aNode);
            if (existingIndex != -1) {
                playList.set(existingIndex, aNode);
                index = existingIndex;
            } else
                index = playList.add(aNode);
            startTrack(aNode);
            playInfo.listenMode = listenMode;
            playInfo.listName = listName;
            playInfo.setTrackIndex(index);
            // The list is saved only when the position changed.
            if (oldIndex != index)
                playList.save();
        } catch (Exception e) {
            Log.error("playNode::" + e.toString());
        }
    }

    /**
     * Callers set index before calling, so findNextTrack works from the new position. It runs
     * before currentTrack is replaced.
     */
    private void startTrack(TrackInfo track) {
        try {
            nextTrack = findNextTrack();
            currentTrack = track;
            notifyViews();
            boolean started = false;
            // Listen mode 5 tracks are not given to a MediaPlayer. In play mode 0 playback just
            // stops. Otherwise an ItemState of type 105 is dispatched and the view is told.
            if (track != null && track.getListenMode() == 5) {
                if (playInfo.getPlayMode() == 0) {
                    stopMusic2();
                    return;
                }
                ItemState state = new ItemState();
                state.type = 105;
                MessageDispatcher.process(state);
                if (view != null) {
                    view.onCommand(playList, currentTrack);
                    view.onClose();
                }
                return;
            }
            // Tracks in neither mode play their local file (the default name) with type 2. The others
            // stream the primary URL with type 1.
            if (!track.isModeOne() && !track.isModeTwo()) {
                player = new MediaPlayer(track.getDefaultName(), track.getTitleText() + "-" + track.getSinger(), track.getEffectiveFileSize(), 2, this);
            } else {
                player = new MediaPlayer(track.getPrimaryUrl(), track.getTitleText() + "-" + track.getSinger(), track.getEffectiveFileSize(), 1, this);
            }
            // A started player resets the failure count and starts lyric and cover work for the
            // new track. The cover is cleared first, so the old image is not shown meanwhile.
            started = player.start();
            if (view != null) {
                view.onCommand(playList, currentTrack);
                view.onClose();
            }
            if (started) {
                this.failCount = 0;
                PlaybackController controller = PlaybackController.getInstance();
                controller.reset();
                ShareInfo info = new ShareInfo();
                info.setSource(track);
                controller.requestLyrics(info, 100, true);
                LyricStore lyrics = LyricStore.getInstance();
                HomeScreen.rebuild().setCoverImage((Image) null);
                FetchTask request = new FetchTask();
                request.setTrack(track);
                lyrics.enqueue(request);
            } else {
                // Two consecutive failures show the notice dialog and set gaveUp. Example: the
                // first failure makes failCount 1, and the second makes it 2, which is above 1, so
                // the count goes back to 0 and the dialog appears. After that, further failures
                // are not counted.
                if (this.gaveUp == false) {
                    this.failCount++;
                    if (this.failCount > 1) {
                        this.failCount = 0;
                        this.gaveUp = true;
                        MenuController.getInstance().showNoticeDialog();
                    }
                }
            }
        } catch (Exception e) {
            Log.debug("playMusic:" + e.toString());
        }
    }

    /**
     * Releases the player and sets it to null, so getState reports 100. It clears the cover and
     * commits the PlaybackController. The view is told even when no player existed.
     */
    public final void stopMusic2() {
        try {
            if (player != null) {
                player.release();
                player = null;
                LyricStore.getInstance();
                HomeScreen.rebuild().setCoverImage((Image) null);
                PlaybackController.getInstance().commit();
            }
            if (view != null) {
                view.onCommand(playList, currentTrack);
                view.onClose();
            }
        } catch (Exception e) {
            Log.error("stopMusic() :" + e.toString());
        }
    }

    /**
     * The view is told of the current list and track whether or not a player exists. resumeMusic
     * does the same.
     */
    public final void pauseMusic() {
        if (player != null) {
            player.pausePlayback();
        }
        if (view != null) {
            view.onCommand(playList, currentTrack);
            view.onClose();
        }
    }

    public final void resumeMusic() {
        if (player != null){
            player.resumePlayback();
        }
        if (view != null) {
            view.onCommand(playList, currentTrack);
            view.onClose();
        }
    }

    /**
     * These seek and step calls do nothing while no player exists.
     */
    public final void skipForward(long time) {
        if (player != null)
            player.skipForward(time);
    }

    public final void skipBack(long time) {
        if (player != null)
            player.skipBack(time);
    }

    public final void stepForward(long time) {
        if (player != null)
            player.stepForward(time);
    }

    public final void stepBack(long time) {
        if (player != null) {
            player.stepBack(time);
        }
    }

    public final void endStepping() {
        if (player != null) {
            player.endStepping();
        }
    }

    /**
     * -1 stands for no player. getContentLength uses 0 for the same case.
     */
    public final long getPlayPosition() {
        return player == null ? -1 : player.getPosition();
    }

    public final long getDuration() {
        return player == null ? -1 : player.getDuration();
    }

    public final long getBytesAvailable() {
        return player == null ? -1 : player.getBytesAvailable();
    }

    public final long getContentLength() {
        return player == null ? 0 : player.getContentLength();
    }

    public final int getIndex() {
        return index;
    }

    /**
     * Sets only the field. The tracks, views and saved settings are not updated until refresh or
     * restore runs.
     */
    public final void setIndex(int i) {
        index = i;
    }

    /**
     * Returns 0 when there is no list.
     */
    public final int getPlayListSize() {
        return playList == null ? 0 : playList.size();
    }

    /**
     * The header's status icon index: states 100 to 106 give 0 to 6, and state -1 shows icon 0.
     */
    public final int getStatusIndex() {
        int state = getState();
        return state < 100 ? 0 : state - 100;
    }

    /**
     * startTrack passes this object to each MediaPlayer, so player events arrive here and go to
     * the registered listener. If the listener throws, it is called again with the same event and
     * the exception as data.
     */
    @Override
    public final void onEvent(int event, Object data) {
        try {
            if (listener != null)
                listener.onEvent(event, data);
        } catch (Exception e) {
            listener.onEvent(event, e);
        }
    }

    public final Settings getPlayInfo() {
        return playInfo;
    }

    /**
     * Writes the current settings to the store that getInstance reads. Errors are printed, and the
     * store is closed in every case.
     */
    public final void savePlayInfo() {
        RecordStoreHelper helper = new RecordStoreHelper();
        try {
            helper.open("playinfo", true);
            if (playInfo == null)
                playInfo = new Settings();
            helper.write(playInfo);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    /**
     * Playback order: 0 repeats the current track, 1 stops after the last track, 2 wraps around
     * and 3 shuffles. The starting value of 1 holds until restore or setMode runs.
     */
    private int mode = 1;
    private Action playList;
    private int index = 0;
    private Listener2 listener;
    private MediaPlayer player;
    public TrackInfo nextTrack = null;
    private TrackInfo currentTrack = null;
    public boolean active = false;
    private static boolean initialized = false;
    /**
     * Holds "r"+index strings for the tracks already picked in shuffle mode. It is cleared once
     * all other tracks have been picked.
     */
    private Vector shuffleHistory;
    private Settings playInfo;
    /**
     * Set to false by detectPlatform when a Nokia platform string contains a blocked model.
     */
    public static boolean modelAllowed = true;
    /**
     * Set by detectPlatform to a code from 0 to 4.
     */
    public static int platform;
    private final String blockedModels[] = {"nokia6233"};
    private static AudioPlayer instance;
    private ScreenCallback view;
    /**
     * Counts consecutive start failures. gaveUp stops the counting once the notice has been shown.
     */
    private int failCount = 0;
    private boolean gaveUp = false;
}
