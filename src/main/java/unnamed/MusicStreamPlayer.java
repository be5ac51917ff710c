package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Downloads a track into a local buffer file and replays that file while it grows. Own states: 100
 * stopped, 101 waiting to (re)start, 103 buffering, 102 playing, 104 prepared, 106 paused. These
 * codes are unrelated to the Player state constants.
 */
final class MusicStreamPlayer extends PlayerTask {
	
	private boolean throttled;
	
    private int tickMs;
    private String fileExtension;
    private String fileName;
    private long cachedLength;
    private HttpRequest currentRequest;
    private StringBuffer bufferPath;

    /**
     * The buffer file takes the URL's extension, so ".../a.mp3" (or ".../a.mp3?id=1") becomes data
     * path + "buffer.tmp.mp3". A URL without '.' makes substring throw. recordStore then stays null,
     * and prepare returns false.
     */
    MusicStreamPlayer(String url, String s1, Listener2 listener) {
    	throttled = false;
        tickMs = 100;
        cachedLength = 0L;
        this.listener = listener;
        this.url = url;
        started = true;
        outputStream = null;
        currentRequest = null;
        retryCount = 0;
        duration = -1L;
        mediaTime = -1L;
        complete = false;
        try {
            bufferPath = new StringBuffer(FilePathManager.getDataPath());
            bufferPath.append("buffer.tmp");
            String s2 = url.indexOf('?') == -1 ? url : url.substring(0, url.indexOf('?'));
            s2 = s2.substring(s2.lastIndexOf('.'));
            fileExtension = s2;
            fileName = s1;
            bufferPath.append(s2);
            recordStore = openFileStore(bufferPath.toString(), true);
        } catch (Exception ex) {
            recordStore = null;
            Log.error("constructure error!!!!");
            Log.error(ex.toString());
        }
    }

    /**
     * Starts the download from byte 0 only when the buffer file is open and exists and the current
     * track is mode one or two. Every other case, including a FileException, returns false.
     */
    final boolean prepare() {
        try {
            mediaTime = 0L;
            cachedLength = 0L;
            if (recordStore != null && recordStore.isOpen() && recordStore.exists()) {
                TrackInfo trackinfo = AudioPlayer.getInstance().getCurrentTrack();
                if (trackinfo.isModeOne() || trackinfo.isModeTwo()) {
                    state = 104;
                    sendEvent(9, null);
                    seekTo(0L);
                    return true;
                }
            }
        } catch (FileException ex) {
            Log.error((new StringBuffer("player error!!!!")).append(ex.toString()).toString());
        }
        return false;
    }

    public final void run() {
        try {
            do {
                if (!started) {
                    break;
                }
                // A shortfall in space for the rest of the download ends the whole loop through
                // release.
                if (!isBufferAhead()) {
                    release();
                    break;
                }
                if (!started) {
                    state = 100;
                    break;
                }
                switch (state) {
                case 100:
                    started = false;
                    break;

                case 101:
                case 103:
                    if (recordStore != null && recordStore.exists()) {
                        try {
                            long totalsize = recordStore.getFileSize();
                            // Restart thresholds in new bytes since the last start: 204800 (200 ×
                            // 1024) normally, 71680 (70 × 1024) after a stall.
                            int i = 204800;
                            int j = 71680;
                            if (complete) {
                                updateProgress(totalsize, totalsize);
                            } else if (throttled) {
                                updateProgress(totalsize - lastPosition, j);
                            } else {
                                updateProgress(totalsize - lastPosition, i);
                            }
                            // Only state 101 restarts the player; 103 just reports progress. A
                            // completed download restarts it regardless of size.
                            if (state == 101 && (totalsize - lastPosition >= (long) i 
                            		|| throttled && totalsize - lastPosition > (long) j || complete)) {
                                lastPosition = totalsize;
                                MusicStreamPlayer mediaplayer = this;
                                try {
                                    // The old player must be dropped before a new one is created
                                    // over the longer file.
                                    if (mediaplayer.player != null) {
                                        mediaplayer.player.deallocate();
                                        mediaplayer.player.stop();
                                        mediaplayer.player.close();
                                    }
                                } catch (Exception e) {}
                                startPlayer: {
                                    try {
                                        mediaplayer.player = Manager.createPlayer(FileConnection.toUrl(mediaplayer.bufferPath.toString()));
                                        mediaplayer.player.realize();
                                    } catch (Exception exception1) {
                                        mediaplayer.release();
                                        Log.error(exception1.toString());
                                        break startPlayer;
                                    }
                                    try {
                                        mediaplayer.player.prefetch();
                                        mediaplayer.player.addPlayerListener(mediaplayer);
                                        mediaplayer.state = 102;
                                        // Playback continues from the saved position instead of
                                        // the start of the file.
                                        if (mediaplayer.mediaTime > 0L) {
                                            mediaplayer.seekTo2(mediaplayer.mediaTime);
                                        }
                                        mediaplayer.setVolume(AudioPlayer.getInstance().getTone());
                                        mediaplayer.player.start();
                                        mediaplayer.duration = mediaplayer.player.getDuration();
                                        mediaplayer.sendEvent(0, null);
                                    } catch (Exception exception2) {
                                        mediaplayer.release();
                                        Log.error(exception2.toString());
                                    }
                                }
                                // Cleared even when the new player fails, so the next wait uses
                                // the full threshold.
                                throttled = false;
                            }
                        } catch (IOException ioexception) {}
                    }
                    sleep(5L * (long) tickMs);
                    break;

                case 102:
                    boolean isOverProgress = false;
                    long totalSize = 0L;
                    long tempPosition = mediaTime;
                    try {
                    	this.mediaTime = player.getMediaTime();
                    } catch (Exception e) {
                    	this.mediaTime = tempPosition;
                    }
                    if (!complete) {
                        try {
                            totalSize = recordStore.getFileSize();
                            long duration = this.mediaTime;
                            long totalDuration = getDuration();
                            long contentLength = getContentLength();
                            // Compares per-mille of time against per-mille of bytes, with a 15 s
                            // margin in microseconds. Example: duration 200 s, position 100 s
                            // gives 1000·115/200 = 575; 500 000 of 1 000 000 bytes gives 500.
                            // Since 575 > 500, playback stops to rebuffer.
                            if (totalDuration > 0L && contentLength > totalSize && 1000L * (duration + 15L * 1000L * 1000L) / totalDuration > totalSize * 1000L / contentLength) {
                                isOverProgress = true;
                            }
                        } catch (IOException exception) {
                            release();
                            break;
                        }
                    }
                    
            		if (isOverProgress == true) {
            			MusicStreamPlayer mediaplayer = this;
            			try {
            				mediaplayer.player.deallocate();
            			} catch (Exception e) {}
            			try {
            				mediaplayer.player.stop();
            			} catch (Exception e) {
            				mediaplayer.release();
            			}
            			state = 101;
            			sendEvent(5, null);
            			// The restart threshold counts only bytes that arrive after this point.
            			// throttled selects the smaller 70 KiB threshold.
            			lastPosition = totalSize;
            			throttled = true;
            		}
                    
                    sleep(10L * (long) tickMs);
                    break;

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
    private boolean isBufferAhead() {
        try {
            long bufferAhead = -1L;
            if (recordStore != null && recordStore.isOpen()) {
                bufferAhead = recordStore.getAvailableSize();
            }
            long contentLength = getContentLength();
            long bytesAvailable = getBytesAvailable();
            long remainingBytes = contentLength - bytesAvailable;
            if (remainingBytes <= 0L || bufferAhead <= 0L || bufferAhead >= remainingBytes) {
                return true;
            }
            MenuController.getInstance().showTip(1, false, Strings.get("t001"), MenuController.getInstance().defaultMenuItem, null);
        } catch (FileException fileexception) {
            fileexception.printStackTrace();
        }
        return false;
    }

    /**
     * State and started are set first so that run() leaves its loop. When a complete download is
     * followed by auto-next, the file is kept and registered as the track. Otherwise it is
     * deleted. The file connection is always closed.
     */
    final void release() {
        state = 100;
        started = false;
        mediaTime = 0L;
        duration = 0L;
        sendEvent(3, null);
        if (currentRequest != null) {
            LyricManager.getInstance().release(currentRequest.getKey());
        }
        MusicStreamPlayer mediaplayer = this;
        try {
            mediaplayer.player.stop();
            mediaplayer.player.deallocate();
            mediaplayer.player.close();
            mediaplayer.player = null;
        } catch (Exception exception) {}
        TrackInfo trackinfo = AudioPlayer.getInstance().getCurrentTrack();
        try {
            MainPageController.getInstance().onCommand(null, trackinfo);
        } catch (Exception exception1) {}
        if (complete && AudioPlayer.getInstance().isAutoNext()) {
            complete = false;
            String s = resolveName(recordStore, fileName, fileExtension);
            trackinfo.setDefaultName((new StringBuffer()).append(FilePathManager.getDataPath()).append(s).toString());
            trackinfo.setListenMode(3);
            AudioPlayer.getInstance().getPlayList().setActive(true);
            AudioPlayer.getInstance().getPlayList().execute();
            int i = DialogUtil.getInstance().indexOf(trackinfo);
            if (i != -1) {
                Playlist.getInstance().add(AppState.state, trackinfo);
            }
            AppState.getInstance().update(trackinfo);
        } else {
            FileConnection fileconnection = recordStore;
            try {
                if (fileconnection != null && fileconnection.isOpen() && fileconnection.exists()) {
                    fileconnection.delete();
                }
            } catch (Exception exception2) {}
        }
        FileConnection fileconnection1 = recordStore;
        try {
            if (fileconnection1 != null && fileconnection1.isOpen()) {
                fileconnection1.close();
            }
        } catch (Exception exception3) {}
    }

    /**
     * Opens a new ranged request writing into the buffer file at offset l. The "?" is added only
     * when the URL has none, and "&" otherwise. A failure while closing or opening the stream
     * releases the player.
     */
    final void seekTo(long l) {
        if (currentRequest != null) {
            LyricManager.getInstance().release(currentRequest.getKey());
        }
        StringBuffer stringbuffer = new StringBuffer(url);
        if (url.indexOf("?") == -1) {
            stringbuffer.append("?");
        } else {
            stringbuffer.append("&");
        }
        stringbuffer.append("uid=");
        stringbuffer.append(SessionInfo.getInstance().getUserId());
        stringbuffer.append("&module=");
        TrackInfo trackinfo = AudioPlayer.getInstance().getCurrentTrack();
        stringbuffer.append(((trackinfo.flags)));
        stringbuffer.append("&f=1");
        stringbuffer.append("&pf=2");
        currentRequest = new HttpRequest(stringbuffer.toString(), null, this, true);
        currentRequest.setBinary(true);
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception exception) {
            Log.error((new StringBuffer("sendMusicRequest:Error:")).append(exception.toString()).toString());
            release();
            return;
        }
        try {
            outputStream = recordStore.openOutputStream(l);
        } catch (Exception exception1) {
            Log.error((new StringBuffer("sendMusicRequest:Error:")).append(exception1.toString()).toString());
            release();
            return;
        }
        currentRequest.setOutput(outputStream);
        // The range starts at the same byte offset l as the file stream, so the received bytes
        // line up with the file.
        currentRequest.setHeader("range", (new StringBuffer(" bytes=")).append(l).append("-").toString());
        LyricManager.getInstance().addAlbum(currentRequest);
        complete = false;
    }

    final long getBytesAvailable() {
        if (recordStore != null && recordStore.isOpen()) {
            try {
                return recordStore.getFileSize();
            } catch (Exception exception) {
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * Keeps the last known length so retries can still use it. Returns 0 if no request was ever
     * made and no retry happened.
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

    final void syncTime(long l) {
        long mediatime = getMediaTime();
        // Player state 0 is CLOSED and 100 is UNREALIZED; seeking is skipped in either.
        if (player == null || player.getState() == 0 || player.getState() == 100) {
            return;
        }
        if (getDuration() < 0L || mediatime < 0L) {
            return;
        }
        if (mediatime > l) {
            seekTo2(mediatime - l);
        } else {
            seekTo2(0L);
        }
    }

    /**
     * Moves forward by l (clamped to the duration) only while the player is STARTED and the
     * download is more than 20 s ahead. Example: at 50 s of 200 s this needs more than 350
     * per-mille downloaded.
     */
    final void adjustPosition(long l) {
        long l1 = getMediaTime();
        long l2 = getDuration();
        if (player == null || player.getState() != 400) {
            return;
        }
        if (l2 < 0L || l1 < 0L) {
            return;
        }
        long l3 = l1 + l;
        if (l3 > l2) {
            l3 = l2;
        }
        try {
            long l4 = recordStore.getFileSize();
            long l5 = 1000L * (l3 + 20L * 1000L * 1000L) / l2;
            // A content length of 0 divides by zero. The exception is caught and nothing is moved.
            long l6 = l4 * 1000L / getContentLength();
            if (l5 < l6) {
                seekTo2(l3);
            }
        } catch (Exception exception) {
            return;
        }
    }

    private void seekTo2(long l) {
    	long targetTime = l;
    	if (targetTime > getDuration() && getDuration() > 0L) {
    		targetTime = getDuration();
    	}
        try {
        	// When playing, the player is restarted after the seek and the volume is applied
        	// again. In other states, mediaTime is stored even if setMediaTime fails.
        	if (state == 102) {
        		player.setMediaTime(targetTime);
        		try {
        			setVolume(AudioPlayer.getInstance().getTone());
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

    final void setVolume(int i) {
        if (player != null && player.getState() != 100 && player.getState() != 0) {
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(i);
            }
        }
    }

    public final void playerUpdate(Player player, String s, Object obj) {
        // End of media while the download is still incomplete is ignored, because more data is
        // still coming.
        if (s.equals("endOfMedia")) {
            if (complete) {
                release();
                sendEvent(4, null);
            }
            return;
        }
        if (s.equals("deviceUnavailable")) {
            try {
                pausePlayback();
            } catch (Exception exception) {}
            return;
        }
        if (s.equals("error")) {
            // An error before every byte has arrived returns to state 101 to rebuffer instead of
            // releasing.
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
        if (s.equals("deviceAvailable")) {
            resumePlayback();
        }
    }

    public final void onSongSwapped(HttpRequest httprequest, HttpRequest httprequest1) {
        release();
    }

    /**
     * Pauses first, then moves only the stored mediaTime. Passing the end is allowed only once the
     * download is complete, clamped to the duration. A target beyond the downloaded fraction
     * switches to state 101 instead.
     */
    public final void fastForward(long l) {
        try {
            if (player == null) {
                return;
            }
            if (state == 102) {
                pausePlayback2();
            }
            if (state != 106) {
                return;
            }
            long l1 = getMediaTime();
            long l2 = getDuration();
            if (l2 < 0L || l1 < 0L) {
                return;
            }
            l1 += l;
            if (l1 > l2) {
                if (!complete) {
                    return;
                }
                l1 = l2;
            }
            try {
                long l3 = recordStore.getFileSize();
                long l4 = (1000L * l1) / l2;
                long l5 = (l3 * 1000L) / getContentLength();
                if (l4 < l5) {
                    mediaTime += l;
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

    private void pausePlayback2() {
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
     * Only moves the stored position, clamped at 0. A negative position becomes 0.
     */
    public final void rewind(long l) {
        try {
            if (player == null) {
                return;
            }
            if (state == 102) {
                pausePlayback2();
            }
            if (state != 106) {
                return;
            }
            long l1 = mediaTime;
            if (l1 >= 0L) {
                l1 -= l;
                if (l1 < 0L) {
                    l1 = 0L;
                }
                mediaTime = l1;
            } else {
                mediaTime = 0L;
                return;
            }
        } catch (Exception exception) {
            return;
        }
    }

    public final void resume() {
        if (state == 106) {
            resumePlayback();
        }
    }
}
