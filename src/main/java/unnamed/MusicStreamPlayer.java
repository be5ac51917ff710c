/*
 * Streams a remote audio file by downloading it into a local buffer file and replaying that file
 * through an MMAPI Player as the download grows. prepare starts an HTTP range request from byte 0
 * through requestFrom. run() is a polling loop driven by the integer state field: in 101 it waits
 * for enough new bytes and then builds a new Player from the buffer file, and in 102 it stops
 * playback and returns to 101 once the play position comes within 15 s of the downloaded share.
 * playerUpdate, the seek methods and the stepping methods change state and mediaTime while the
 * loop runs. release ends the loop by setting state 100 and clearing started, and then keeps or
 * deletes the buffer file.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class MusicStreamPlayer extends PlayerTask {
	
	/**
	 * Set after playback outran the download. It lowers the new bytes needed to restart from
	 * 204800 to 71680, and is cleared when the restart branch runs.
	 */
	private boolean throttled;
	
    /**
     * Base sleep unit in ms; the loop sleeps 5, 10 or 30 of these, depending on state.
     */
    private int tickMs;
    private String fileExtension;
    private String fileName;
    /**
     * The last content length read from a request. getContentLength returns it when no request is
     * set but retryCount is positive.
     */
    private long cachedLength;
    private HttpRequest currentRequest;
    /**
     * Buffer file path. The same string opens the file and, converted to a URL, feeds each new
     * Player.
     */
    private StringBuffer bufferPath;

    /**
     * The buffer file takes the URL's extension, so ".../a.mp3" (or ".../a.mp3?id=1") becomes data
     * path + "buffer.tmp.mp3". A URL without '.' makes substring throw. bufferFile then stays null,
     * and prepare returns false.
     */
    MusicStreamPlayer(String url, String fileName, Listener2 listener) {
    	throttled = false;
        tickMs = 100;
        cachedLength = 0L;
        this.listener = listener;
        this.url = url;
        // run's loop only proceeds while started is true.
        started = true;
        outputStream = null;
        currentRequest = null;
        retryCount = 0;
        // -1 marks duration and position as unknown; the seek methods bail out on negative values.
        duration = -1L;
        mediaTime = -1L;
        complete = false;
        try {
            bufferPath = new StringBuffer(FilePathManager.getDataPath());
            bufferPath.append("buffer.tmp");
            String s2 = url.indexOf('?') == -1 ? url : url.substring(0, url.indexOf('?'));
            s2 = s2.substring(s2.lastIndexOf('.'));
            fileExtension = s2;
            this.fileName = fileName;
            bufferPath.append(s2);
            bufferFile = openFileStore(bufferPath.toString(), true);
        } catch (Exception ex) {
            bufferFile = null;
            Log.error("constructure error!!!!");
            Log.error(ex.toString());
        }
    }

    /**
     * Resets the position and the cached length. It starts only when the buffer file is open and
     * present and the current track is in mode one or two: state becomes 104, event 9 is sent and
     * the download starts at byte 0. In every other case, including a FileException, it returns
     * false.
     */
    final boolean prepare() {
        try {
            mediaTime = 0L;
            cachedLength = 0L;
            if (bufferFile != null && bufferFile.isOpen() && bufferFile.exists()) {
                TrackInfo trackinfo = AudioPlayer.getInstance().getCurrentTrack();
                if (trackinfo.isModeOne() || trackinfo.isModeTwo()) {
                    state = 104;
                    sendEvent(9, null);
                    requestFrom(0L);
                    return true;
                }
            }
        } catch (FileException ex) {
            Log.error((new StringBuffer("player error!!!!")).append(ex.toString()).toString());
        }
        return false;
    }

    /**
     * Each pass first checks that the buffer volume can hold the rest of the download, and
     * releases if it cannot. An exception that escapes a pass releases the player and ends the
     * loop.
     */
    public final void run() {
        try {
            do {
                if (!started) {
                    break;
                }
                if (!hasRoomForDownload()) {
                    release();
                    break;
                }
                // started is checked again because release may have cleared it during the space
                // check.
                if (!started) {
                    state = 100;
                    break;
                }
                switch (state) {
                case 100:
                    // Clearing started makes the next pass leave the loop.
                    started = false;
                    break;

                // In state 103 the pass only refreshes the progress display; the player is rebuilt
                // only in 101.
                case 101:
                case 103:
                    if (bufferFile != null && bufferFile.exists()) {
                        try {
                            long totalsize = bufferFile.getFileSize();
                            int normalThreshold = 204800;
                            int stallThreshold = 71680;
                            // Progress is reported as new bytes against the threshold in use, or
                            // as full once complete.
                            if (complete) {
                                updateProgress(totalsize, totalsize);
                            } else if (throttled) {
                                updateProgress(totalsize - lastPosition, stallThreshold);
                            } else {
                                updateProgress(totalsize - lastPosition, normalThreshold);
                            }
                            // Example: with lastPosition 0, a file of 150000 bytes is not enough
                            // normally (below 204800) but is enough after a throttle (above
                            // 71680). A complete download always qualifies.
                            if (state == 101 && (totalsize - lastPosition >= (long) normalThreshold 
                            		|| throttled && totalsize - lastPosition > (long) stallThreshold || complete)) {
                                // Records the size this start used, so the next threshold counts
                                // only the bytes that arrive after it.
                                lastPosition = totalsize;
                                try {
                                    if (player != null) {
                                        player.deallocate();
                                        player.stop();
                                        player.close();
                                    }
                                } catch (Exception e) {}
                                // If the player cannot be created or realized, the code releases
                                // and skips the start steps; throttled is still cleared
                                // afterwards.
                                startPlayer: {
                                    try {
                                        player = Manager.createPlayer(FileConnection.toUrl(bufferPath.toString()));
                                        player.realize();
                                    } catch (Exception exception1) {
                                        release();
                                        Log.error(exception1.toString());
                                        break startPlayer;
                                    }
                                    try {
                                        player.prefetch();
                                        player.addPlayerListener(this);
                                        state = 102;
                                        // Restores the position held before the rebuild. Since
                                        // state is already 102, jumpTo seeks and starts the
                                        // player.
                                        if (mediaTime > 0L) {
                                            jumpTo(mediaTime);
                                        }
                                        setVolume(AudioPlayer.getInstance().getVolume());
                                        player.start();
                                        duration = player.getDuration();
                                        sendEvent(0, null);
                                    } catch (Exception exception2) {
                                        release();
                                        Log.error(exception2.toString());
                                    }
                                }
                                throttled = false;
                            }
                        } catch (IOException ioexception) {}
                    }
                    sleep(5L * (long) tickMs);
                    break;

                case 102:
                    boolean isOverProgress = false;
                    long totalSize = 0L;
                    // Keeps the previous position if getMediaTime fails.
                    long tempPosition = mediaTime;
                    try {
                    	this.mediaTime = player.getMediaTime();
                    } catch (Exception e) {
                    	this.mediaTime = tempPosition;
                    }
                    if (!complete) {
                        try {
                            totalSize = bufferFile.getFileSize();
                            long position = this.mediaTime;
                            long totalDuration = getDuration();
                            long contentLength = getContentLength();
                            // Media times are in microseconds, so 15L*1000*1000 is 15 s. In
                            // per-mille, this compares the play position plus 15 s with the
                            // downloaded share. At 50 s of 200 s that needs 325; with 3000000 of
                            // 10000000 bytes the share is 300, so playback is paused. The check is
                            // skipped when the duration is unknown or the file already holds the
                            // full content length.
                            if (totalDuration > 0L && contentLength > totalSize && 1000L * (position + 15L * 1000L * 1000L) / totalDuration > totalSize * 1000L / contentLength) {
                                isOverProgress = true;
                            }
                        } catch (IOException exception) {
                            release();
                            break;
                        }
                    }
                    
            		// Stops the player and returns to 101 using the throttled threshold, with the
            		// current file size as the new baseline; event 5 is sent.
            		if (isOverProgress == true) {
            			try {
            				player.deallocate();
            			} catch (Exception e) {}
            			try {
            				player.stop();
            			} catch (Exception e) {
            				release();
            			}
            			state = 101;
            			sendEvent(5, null);
            			lastPosition = totalSize;
            			throttled = true;
            		}
                    
                    sleep(10L * (long) tickMs);
                    break;

                // Any other state, such as 104 set by prepare or 106 while stepping, only waits 3
                // s per pass.
                default:
                    sleep(30L * (long) tickMs);
                    break;
                }
            } while (true);
        } catch (Exception exception3) {
            release();
        }
    }

    /**
     * True when nothing remains to download (including a length of 0 before any request), when
     * getAvailableSize is not positive, or when it covers the remaining bytes. Otherwise a tip is
     * shown and false is returned.
     */
    private boolean hasRoomForDownload() {
        try {
            long freeSpace = -1L;
            if (bufferFile != null && bufferFile.isOpen()) {
                freeSpace = bufferFile.getAvailableSize();
            }
            long contentLength = getContentLength();
            long bytesAvailable = getBytesAvailable();
            long remainingBytes = contentLength - bytesAvailable;
            if (remainingBytes <= 0L || freeSpace <= 0L || freeSpace >= remainingBytes) {
                return true;
            }
            // run releases right after a false result, so this tip appears once.
            MenuController.getInstance().showTip(1, false, Strings.get("t001"), MenuController.getInstance().okItem, null);
        } catch (FileException fileexception) {
            fileexception.printStackTrace();
        }
        return false;
    }

    /**
     * State and started are set first so that run() leaves its loop. When a complete download is
     * followed by save while listening, the file is kept and registered as the track. Otherwise it is
     * deleted. The file connection is always closed.
     */
    final void release() {
        state = 100;
        started = false;
        mediaTime = 0L;
        duration = 0L;
        sendEvent(3, null);
        // Drops the pending download request from LyricManager before the player is torn down.
        if (currentRequest != null) {
            LyricManager.getInstance().release(currentRequest.getKey());
        }
        try {
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        } catch (Exception exception) {}
        TrackInfo trackinfo = AudioPlayer.getInstance().getCurrentTrack();
        try {
            // Notifies the main page with the current track; a failure there does not stop the
            // cleanup.
            MainPageController.getInstance().onCommand(null, trackinfo);
        } catch (Exception exception1) {}
        if (complete && AudioPlayer.getInstance().isSaveWhileListening()) {
            complete = false;
            // The name from resolveName is joined to the data path and stored as the track's name,
            // and the track is given listen mode 3.
            String savedName = resolveName(bufferFile, fileName, fileExtension);
            trackinfo.setDefaultName((new StringBuffer()).append(FilePathManager.getDataPath()).append(savedName).toString());
            trackinfo.setListenMode(3);
            AudioPlayer.getInstance().getPlayList().setChanged(true);
            AudioPlayer.getInstance().getPlayList().saveIfChanged();
            int i = DialogUtil.getInstance().findOrAdd(trackinfo);
            // The track goes into the saved list only when findOrAdd returns something other than
            // -1.
            if (i != -1) {
                Playlist.getInstance().add(AppState.savedList, trackinfo);
            }
            AppState.getInstance().update(trackinfo);
        } else {
            try {
                if (bufferFile != null && bufferFile.isOpen() && bufferFile.exists()) {
                    bufferFile.delete();
                }
            } catch (Exception exception2) {}
        }
        try {
            if (bufferFile != null && bufferFile.isOpen()) {
                bufferFile.close();
            }
        } catch (Exception exception3) {}
    }

    /**
     * Opens a new ranged request writing into the buffer file at offset. The "?" is added only
     * when the URL has none, and "&" otherwise. A failure while closing or opening the stream
     * releases the player.
     */
    final void requestFrom(long offset) {
        if (currentRequest != null) {
            LyricManager.getInstance().release(currentRequest.getKey());
        }
        StringBuffer requestUrl = new StringBuffer(url);
        if (url.indexOf("?") == -1) {
            requestUrl.append("?");
        } else {
            requestUrl.append("&");
        }
        // Query parameters: the user id, the track's flags as module, then the fixed f=1 and pf=2.
        requestUrl.append("uid=");
        requestUrl.append(SessionInfo.getInstance().getUserId());
        requestUrl.append("&module=");
        TrackInfo trackinfo = AudioPlayer.getInstance().getCurrentTrack();
        requestUrl.append(((trackinfo.flags)));
        requestUrl.append("&f=1");
        requestUrl.append("&pf=2");
        currentRequest = new HttpRequest(requestUrl.toString(), null, this, true);
        currentRequest.setBinary(true);
        try {
            // The previous output stream is closed before a new one is opened on the same file at
            // offset.
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception exception) {
            Log.error((new StringBuffer("sendMusicRequest:Error:")).append(exception.toString()).toString());
            release();
            return;
        }
        try {
            outputStream = bufferFile.openOutputStream(offset);
        } catch (Exception exception1) {
            Log.error((new StringBuffer("sendMusicRequest:Error:")).append(exception1.toString()).toString());
            release();
            return;
        }
        currentRequest.setOutput(outputStream);
        // The range starts at the same byte offset as the file stream, so the received bytes
        // line up with the file.
        currentRequest.setHeader("range", (new StringBuffer(" bytes=")).append(offset).append("-").toString());
        LyricManager.getInstance().addRequest(currentRequest);
        // Every new request starts out as incomplete.
        complete = false;
    }

    /**
     * Size of the buffer file so far, or 0 when the file is not open or its size cannot be read.
     */
    final long getBytesAvailable() {
        if (bufferFile != null && bufferFile.isOpen()) {
            try {
                return bufferFile.getFileSize();
            } catch (Exception exception) {
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * Each call that has a request refreshes cachedLength from it. Without a request, it returns 0
     * unless retryCount is positive.
     */
    final long getContentLength() {
        if (currentRequest != null) {
            cachedLength = currentRequest.getContentLength();
            return cachedLength;
        }
        if (retryCount > 0) {
            return cachedLength;
        } else {
            return 0L;
        }
    }

    /**
     * Seeks back by time, stopping at 0. It does nothing when the player is missing, closed or
     * unrealized, or when the duration or position is negative. A skip larger than the position
     * seeks to 0.
     */
    final void skipBack(long time) {
        long mediatime = getMediaTime();
        if (player == null || player.getState() == Player.CLOSED || player.getState() == Player.UNREALIZED) {
            return;
        }
        if (getDuration() < 0L || mediatime < 0L) {
            return;
        }
        if (mediatime > time) {
            jumpTo(mediatime - time);
        } else {
            jumpTo(0L);
        }
    }

    /**
     * Moves forward by time (clamped to the duration) only while the player is STARTED and the
     * download is more than 20 s ahead. Example: at 50 s of 200 s this needs more than 350
     * per-mille downloaded.
     */
    final void skipForward(long time) {
        long position = getMediaTime();
        long totalDuration = getDuration();
        if (player == null || player.getState() != Player.STARTED) {
            return;
        }
        if (totalDuration < 0L || position < 0L) {
            return;
        }
        long target = position + time;
        if (target > totalDuration) {
            target = totalDuration;
        }
        try {
            long fileSize = bufferFile.getFileSize();
            long neededPerMille = 1000L * (target + 20L * 1000L * 1000L) / totalDuration;
            long loadedPerMille = fileSize * 1000L / getContentLength();
            if (neededPerMille < loadedPerMille) {
                jumpTo(target);
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Clamps the target to the duration when the duration is known and positive. In state 102 it
     * seeks, reapplies the volume and restarts the player; in other states it only tries to seek
     * and ignores any failure. mediaTime records the target unless the state-102 path throws.
     */
    private void jumpTo(long time) {
    	long targetTime = time;
    	if (targetTime > getDuration() && getDuration() > 0L) {
    		targetTime = getDuration();
    	}
        try {
        	if (state == 102) {
        		player.setMediaTime(targetTime);
        		try {
        			setVolume(AudioPlayer.getInstance().getVolume());
        		} catch (Exception e) {}
        		player.start();
        	} else {
        		try {
        			player.setMediaTime(targetTime);
        		} catch (Exception e) {}
        	}
    		mediaTime = targetTime;
    	} catch (Exception e) {
    		return;
    	}
    }

    /**
     * Applies only to a realized player; the control is fetched again on every call.
     */
    final void setVolume(int level) {
        if (player != null && player.getState() != Player.UNREALIZED && player.getState() != Player.CLOSED) {
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(level);
            }
        }
    }

    /**
     * endOfMedia releases and sends event 4 only once the download is complete. Otherwise it is
     * ignored, and run's checks decide what follows.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals("endOfMedia")) {
            if (complete) {
                release();
                sendEvent(4, null);
            }
            return;
        }
        if (event.equals("deviceUnavailable")) {
            try {
                pausePlayback();
            } catch (Exception exception) {}
            return;
        }
        // An error before lastPosition reaches the content length returns to 101, so run rebuilds
        // the player once more data arrives. Otherwise the player is released.
        if (event.equals("error")) {
            if (lastPosition < getContentLength()) {
                state = 101;
                sendEvent(5, null);
                try {
                    player.stop();
                    player.close();
                } catch (Exception exception1) {}
            } else {
                release();
            }
            return;
        }
        if (event.equals("deviceAvailable")) {
            resumePlayback();
        }
    }

    /**
     * Any request timeout ends playback through release.
     */
    public final void onRequestTimedOut(HttpRequest httprequest, HttpRequest httprequest1) {
        release();
    }

    /**
     * Steps forward on the stored mediaTime without seeking. A call in 102 first enters 106
     * through holdForStep; any other state returns. A target past the end is allowed only once the
     * download is complete. If the target's share is below the downloaded share, mediaTime grows
     * by time; otherwise event 5 and state 101 make run wait and rebuild the player. Example: at
     * 100 s of 200 s, +10 s gives 550 per-mille, which passes with 6000000 of 10000000 bytes
     * (600).
     */
    public final void fastForward(long time) {
        try {
            if (player == null) {
                return;
            }
            if (state == 102) {
                holdForStep();
            }
            if (state != 106) {
                return;
            }
            long target = getMediaTime();
            long totalDuration = getDuration();
            if (totalDuration < 0L || target < 0L) {
                return;
            }
            target += time;
            if (target > totalDuration) {
                if (!complete) {
                    return;
                }
                target = totalDuration;
            }
            try {
                long fileSize = bufferFile.getFileSize();
                long targetPerMille = (1000L * target) / totalDuration;
                long loadedPerMille = (fileSize * 1000L) / getContentLength();
                if (targetPerMille < loadedPerMille) {
                    mediaTime += time;
                    return;
                } else {
                    sendEvent(5, null);
                    state = 101;
                    return;
                }
            } catch (Exception exception2) {
                return;
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Acts only from state 102. It stores the current position when positive and stops the player,
     * so stepping starts from where playback was.
     */
    private void holdForStep() {
        try {
            if (state == 102) {
                state = 106;
                long mediatime = getMediaTime();
                if (mediatime > 0L) {
                    mediaTime = mediatime;
                }
                player.stop();
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Like fastForward, it enters 106 from 102 and otherwise requires 106. It lowers mediaTime by
     * time, floored at 0, without seeking; a negative stored time is reset to 0.
     */
    public final void rewind(long time) {
        try {
            if (player == null) {
                return;
            }
            if (state == 102) {
                holdForStep();
            }
            if (state != 106) {
                return;
            }
            long target = mediaTime;
            if (target >= 0L) {
                target -= time;
                if (target < 0L) {
                    target = 0L;
                }
                mediaTime = target;
            } else {
                mediaTime = 0L;
                return;
            }
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Resumes playback only while held in 106; any other state is left alone.
     */
    public final void endStepping() {
        if (state == 106) {
            resumePlayback();
        }
    }
}
