/*
 * Buffers a media stream into a file and drives a Player through state codes 101 to 106. Progress
 * events carry a per-mille value shown as a percentage. A timed-out or failed request is retried
 * from the buffered file size until the player's retry limit, after which the task is released.
 * pausePlayback saves the state that resumePlayback goes back to, and each subclass supplies
 * requestFrom to issue the ranged request.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

abstract class PlayerTask extends Media implements SongListener {
	OutputStream outputStream;
	FileConnection bufferFile;
	String url;
	int retryCount = 0;
	/**
	 * The state before pausePlayback, read by resumePlayback and updateProgress.
	 */
	private int savedState;
	private int lastPercent;
	boolean started;
	/**
	 * Carries across calls on the same task, so later names keep the last suffix.
	 */
	private int renameCount = 0;
	long duration;
	long lastPosition;
	boolean complete;
	long mediaTime;
	
	/**
	 * An existing file is deleted and created again so writing starts empty. Errors are swallowed
	 * and the connection is returned anyway.
	 */
	static FileConnection openFileStore(String path, boolean exists) {
		FileConnection f = FileSystem.getFileConnection();
		try {
			f.open(path, Connector.READ_WRITE);
			if (f.exists()) {
				f.delete();
				f.create();
				return f;
			}
			f.create();
		} catch (Exception e) {
		}
		
		return f;
	}

	/**
	 * The first try uses the base name and extension. Each IOException raises the suffix and tries
	 * again, for five tries in all. With "song" and ".mp3", one clash gives "song(1).mp3". After
	 * the fifth failure, the name last tried is returned. A null or read-only file gives the empty
	 * string.
	 */
	public final String resolveName(FileConnection file, String baseName, String extension) {
		String finalName = "";
		if (file == null || !file.canWrite()) {
			return finalName;
		}
		try {
			if (renameCount == 0) {
				StringBuffer sb = new StringBuffer();
				finalName = sb.append(baseName).append(extension).toString();
				file.renameTo(finalName);
			} else {
				StringBuffer sb = new StringBuffer();
				finalName = sb.append(baseName).append("(").append(renameCount).append(")").append(extension).toString();
				file.renameTo(finalName);
			}
		} catch (IOException ioException) {
			renameCount++;
			if (renameCount < 5) {
				return resolveName(file, baseName, extension);
			}
		} catch (FileException fileError) {
			Log.error(new StringBuffer().append("rename:").append(fileError.toString()).toString());
		}
		
		return finalName;
	}

	protected final void updateProgress(long received, long total) {
		// Nothing is shown while paused from playing; after the resume, progress shows again.
		if (state == 103 && savedState == 102) {
			return;
		}
		if (received < 0L) {
			received = 0L;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		int percentage;
		if (total == 0L) {
			percentage = 0;
		} else {
			// The value is per mille: 512 of 2048 bytes gives 250, sent as "(25%)".
			percentage = (int)(received * 1000L / total);
		}
		if (percentage > 1000) {
			percentage = 1000;
		}
		// A second 1000 in a row sends event 12 instead of another progress line.
		if (lastPercent == 1000 && lastPercent == percentage) {
			sendEvent(12, null);
			return;
		}
		lastPercent = percentage;
		String percentStr = new StringBuffer().append(percentage / 10).append("%").toString();
		sb.append(percentStr);
		sb.append(")");
		sendEvent(5, sb.toString());
	}

	public final void onRequestDone(HttpRequest track, HttpRequest prev) {
		// Content counts as complete only when some bytes exist and they reach the content length.
		if (getBytesAvailable() > 0L && getBytesAvailable() >= getContentLength()) {
			complete = true;
		}
	}

	public void onRequestTimedOut(HttpRequest current, HttpRequest previous) {
		++this.retryCount;
		// Retries continue while the count is within the player's retry limit. Playback resumes
		// from the file's size, or from lastPosition if that cannot be read.
		if (this.retryCount <= AudioPlayer.getInstance().getRetryLimit()) {
			state = 105;

			long position;
			try {
				position = bufferFile.getFileSize();
			} catch (Exception e) {
				position = this.lastPosition;
			}

			requestFrom(position);
			sendEvent(6, (new StringBuffer()).append("(").append(this.retryCount).append(")...").toString());
		} else {
			release();
			// Past the limit, the counter is reset so a later request starts fresh, and event 11
			// is sent.
			this.retryCount = 0;
			sendEvent(11, "");
		}
	}

	/**
	 * Works like onRequestTimedOut, but sends event 7 once the limit is passed.
	 */
	public final void onRequestFailed(HttpRequest current, HttpRequest previous) {
		++this.retryCount;
		if (this.retryCount <= AudioPlayer.getInstance().getRetryLimit()) {
			this.state = 105;

			long position;
			try {
				position = this.bufferFile.getFileSize();
			} catch (Exception e) {
				position = this.lastPosition;
			}

			this.requestFrom(position);
			sendEvent(6,
					(new StringBuffer()).append("(").append(this.retryCount)
							.append(")...").toString());
		} else {
			this.release();
			this.retryCount = 0;
			sendEvent(7, "");
		}

	}

	public final boolean onRequestPhase(HttpRequest track, HttpRequest target,
			int phase) {
		switch (phase) {
		// Only phase 3 does anything: a retrying task returns to 101 with its count reset.
		// Moves are always allowed.
		case 3:
			if (this.state == 104 || this.state == 105) {
				this.state = 101;
				sendEvent(5, (String) null);
				this.retryCount = 0;
			}
			break;
		}

		return true;
	}

	/**
	 * The state is saved before switching to 103, so resume can tell a pause during playback from
	 * one while loading. Stop errors are ignored.
	 */
	final void pausePlayback() {
		this.savedState = this.state;
		this.state = 103;
		sendEvent(1, (String) null);

		try {
			this.player.stop();
		} catch (Exception e) {
		}

	}

	final void resumePlayback() {
		// A task paused while in state 101 goes back to 101 without starting the player, as does
		// one not in 103 or 106 or with no player.
		if (savedState == 101) {
			this.state = 101;
			this.sendEvent(5, (String) null);
		} else if (this.state != 103 && this.state != 106 || this.player == null) {
			this.state = 101;
			this.sendEvent(5, (String) null);
		} else {
			// The player is realized if needed, prefetched, moved back to the saved media time and
			// started at the player's volume. Errors before the start are ignored.
			if (this.player.getState() == Player.UNREALIZED) {
				try {
					this.player.realize();
				} catch (MediaException e) {
				}
			}

			try {
				this.player.prefetch();
			} catch (Exception e) {
			}

			try {
				if (this.mediaTime != 0L && this.player.getState() != Player.CLOSED
						&& this.player.getState() != Player.UNREALIZED) {
					this.player.setMediaTime(this.mediaTime);
				}
			} catch (Exception e) {
			}

			try {
				this.setVolume(AudioPlayer.getInstance().getVolume());
				this.player.start();
			} catch (Exception e) {
				// A failed start falls back to state 101 rather than 102.
				this.state = 101;
				this.sendEvent(5, (String) null);
				return;
			}

			this.state = 102;
			this.sendEvent(2, (String) null);
		}
	}

	final long getDuration() {
		return this.duration;
	}

	final long getMediaTime() {
		return this.mediaTime;
	}

	abstract void requestFrom(long position);
}
