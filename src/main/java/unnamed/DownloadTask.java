/*
 * Downloads one track over HTTP into a local temp file, resumes from whatever the file already
 * holds, and reports to a DownloadManager. A task is built from a TrackInfo or restored through
 * fromBytes, then given a listener. start opens the file and issues the request, and from then on
 * the HttpRequest callbacks drive it. onRequestPhase checks free space, onRequestDone renames the
 * finished file, and a failure or timeout ends the task. pause, stop and fail share one path that
 * releases the request, closes the streams and notifies the listener.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;

public final class DownloadTask implements Encodable, SongListener {
	
	private DownloadManager listener;
	private FileConnection fileConnection;
	private AlbumItem connection;
	private TrackInfo info;

	/**
	 * Values used here: 1 at construction, 2 by start, 3 during request phases 3 and 4, 4 by
	 * pause, 5 by stop and by restoring, 6 when a request completes, 7 on failure.
	 */
	private int state;
	private int kind;
	/**
	 * True only from a start that created a request until pause, stop, fail or completion ends it.
	 * pause, stop and fail rely on it to know that connection is set.
	 */
	public boolean running;
	/**
	 * These offsets, times and tags are only carried through toBytes and fromBytes in this class.
	 */
	private long startOffset;
	private long endOffset;
	private long createdAt;
	private long lastUpdated;
	private long elapsed;
	private long totalSize;
	private long savedSize;
	/**
	 * Counts rename attempts in tryRename and also supplies the number in a retried name.
	 */
	private int retryCount;
	private String tagOne;
	private String tagTwo;
	private String tagThree;
	private String tagFour;
	private String tagFive;
	private String url;
	private String fileName;
	private String filePath;
	private String extension;

	public DownloadTask() {
		this.state = 1;
		this.running = false;
		this.totalSize = 0L;
		this.savedSize = 0L;
		this.fileName = "";
		this.extension = "";
		this.filePath = "";
		this.retryCount = 0;
	}

	public final int getKind() {
		return this.kind;
	}

	public DownloadTask(TrackInfo track, int kind) {
		this.state = 1;
		this.running = false;
		this.totalSize = 0L;
		this.savedSize = 0L;
		this.fileName = "";
		this.extension = "";
		this.filePath = "";
		this.retryCount = 0;
		this.info = track;
		this.kind = kind;
		this.url = track.getPrimaryUrl();
		// Kind 0 prefers the track's secondary URL when it has one.
		if (this.kind == 0 && this.info.getSecondaryUrl() != null)
			this.url = track.getSecondaryUrl();
		// The name is the title, then "-singer" if a singer is known, then a fixed suffix for kind
		// 0. For example, title "A/B" and singer "C" with kind 1 give "A_B-C".
		StringBuffer buf = new StringBuffer(track.getTitleText());
		if (track.getSinger() != null)
			buf.append("-").append(track.getSinger());
		if (this.kind == 0)
			buf.append("(高品质)");
		this.fileName = toFileName(buf.toString());
		// filePath was just set empty, so the temp path is the data directory plus the name plus
		// ".tmp".
		if (this.filePath.equals(""))
			this.filePath = (new StringBuffer()).append(FilePathManager.getDataPath()).append(fileName).append(".tmp").toString();
	}

	/**
	 * Slashes of both kinds become underscores, so a title containing them does not split into
	 * directories.
	 */
	private static String toFileName(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	public final void setListener(DownloadManager listener) {
		this.listener = listener;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getState() {
		return this.state;
	}

	public final String getName() {
		return this.fileName;
	}

	public final String getPath() {
		return this.filePath;
	}

	public final void setPath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * The value only grows: a larger current file size replaces savedSize, and a read error keeps
	 * the last value.
	 */
	public final long getSavedSize() {
		if (this.fileConnection != null) {
			try {
				long fileSize;
				if ((fileSize = this.fileConnection.getFileSize()) > this.savedSize)
					this.savedSize = fileSize;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FileException e) {
				e.printStackTrace();
			}
		}
		return this.savedSize;
	}

	/**
	 * A positive content length from the live request updates the cached total; otherwise the last
	 * known total, possibly 0, is returned.
	 */
	public final long getTotalSize() {
		long contentLength;
		if (this.connection != null
				&& (contentLength = this.connection.getContentLength()) > 0L)
			this.totalSize = contentLength;
		return this.totalSize;
	}

	public final TrackInfo getInfo() {
		return this.info;
	}

	public final void start() {
		// Clearing retries makes the rename on completion start with the plain name.
		this.retryCount = 0;
		this.running = true;
		this.state = 2;
		if (this.listener != null)
			this.state = 2;
		if (this.url != null) {
			int dot;
			String path = this.url.indexOf('?') == -1 ? this.url : this.url.substring(0, this.url.indexOf('?'));
			// The extension keeps its dot, e.g. a URL ending "song.mp3" or "song.mp3?id=1" gives
			// ".mp3". A dot before the last '/' (in the host name) gives none.
			if ((dot = path.lastIndexOf('.')) > path.lastIndexOf('/'))
				this.extension = toFileName(path.substring(dot, path.length()));
		}
		if (this.filePath.equals(""))
			this.filePath = (new StringBuffer()).append(FilePathManager.getDataPath()).append(this.fileName).append(".tmp").toString();
		// closeStreams nulls the file connection, so a restart after pause or stop gets a new one
		// here.
		if (this.fileConnection == null)
			this.fileConnection = FileSystem.getFileConnection();
		// Set again only once the request is made; a start that fails before it is told below.
		this.connection = null;
		try {
			this.fileConnection.open(this.filePath, Connector.READ_WRITE);
			// Saved bytes mean a resume, so the existing temp file is kept. With none saved, any
			// leftover file is deleted and recreated empty, which makes the offset below 0.
			if (this.savedSize > 0L) {
				if (!this.fileConnection.exists())
					this.fileConnection.create();
			} else {
				if (this.fileConnection.exists())
					this.fileConnection.delete();
				this.fileConnection.create();
			}
			// The request and its output stream both start at the file's current length, e.g. a
			// 300000-byte temp file resumes at byte 300000.
			long offset = this.fileConnection.getFileSize();
			StringBuffer buf = new StringBuffer(this.url);
			// Kind 1 adds uid, dir and f=2, joined with '?' or '&' depending on whether the URL
			// already has a query.
			if (this.kind == 1) {
				if (this.url.indexOf("?") == -1)
					buf.append("?");
				else
					buf.append("&");
				buf.append("uid=").append(
						SessionInfo.getInstance().getUserId());
				buf.append("&dir=").append(this.info.getCategory());
				buf.append("&f=2");
			}
			HttpRequest req = new HttpRequest(buf.toString(), null, this, true);
			if (this.kind == 0)
				req.setHeader(
						"Referer",
						(new StringBuffer()).append("http://www.").append(SessionInfo.getInstance().getUserId()).append(".com").toString());
			req.setMethod("GET");
			req.setBuffered(true);
			req.setOutput(this.fileConnection.openOutputStream(offset));
			this.connection = LyricManager.getInstance().createAlbumItem(req,
					true, offset, -1L);
		} catch (FileException e) {
			Log.warn((new StringBuffer()).append("DownloadTask：start:1:").append(e.toString()).toString());
		} catch (SecurityException e) {
			Log.warn((new StringBuffer()).append("DownloadTask：start:2:").append(e.toString()).toString());
		} catch (IOException e) {
			Log.warn((new StringBuffer()).append("DownloadTask：start:3:").append(e.toString()).toString());
		}
		// With no request there is nothing to pause or stop: the file is closed and the task
		// fails, so the next queued task can start.
		if (this.connection == null) {
			try {
				this.fileConnection.close();
			} catch (IOException e) {
			}
			this.running = false;
			this.state = 7;
			if (this.listener != null)
				this.listener.failTask(this);
		}
	}

	/**
	 * The state is set even when the task is not running. Releasing, closing and notifying happen
	 * only for a live request, so a second pause does nothing more.
	 */
	public final void pause() {
		this.state = 4;
		if (this.running) {
			this.running = false;
			LyricManager.getInstance().release(this.connection.getKey());
			this.closeStreams();
			this.running = false;
			if (this.listener != null)
				this.listener.pauseTask(this);
		}
	}

	public final void stop() {
		this.state = 5;
		if (this.running) {
			LyricManager.getInstance().release(this.connection.getKey());
			this.closeStreams();
			this.running = false;
			if (this.listener != null)
				this.listener.stopTask(this);
		}
	}

	private void fail() {
		this.state = 7;
		if (this.running) {
			LyricManager.getInstance().release(this.connection.getKey());
			this.closeStreams();
			this.running = false;
			if (this.listener != null)
				this.listener.failTask(this);
		}
	}

	/**
	 * Closes the request output before the file connection and drops both references. Pause, stop,
	 * fail and completion all go through here.
	 */
	private void closeStreams() {
		try {
			this.connection.getOutput().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.connection.setOutput(null);
		if (this.fileConnection != null) {
			try {
				this.fileConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.fileConnection = null;
		}
	}

	/**
	 * With savedSize back at 0, the next start deletes and recreates the temp file instead of
	 * resuming.
	 */
	public final void reset() {
		this.totalSize = 0L;
		this.savedSize = 0L;
		this.retryCount = 0;
	}

	/**
	 * The first try uses the name plus the extension. Each IOException raises retryCount and
	 * retries with a number, e.g. "Song.mp3", then "Song(1).mp3", up to "Song(4).mp3", five tries
	 * in all. Returns "" when there is no writable connection; a FileException is logged with no
	 * retry.
	 */
	private String tryRename(String fileName, String ext) {
		String result = "";
		if (this.fileConnection != null && this.fileConnection.canWrite())
			try {
				if (this.retryCount == 0) {
					result = (new StringBuffer()).append(fileName).append(ext).toString();
					this.fileConnection.renameTo(result);
				} else {
					StringBuffer sb = new StringBuffer(fileName);
					sb.append("(").append(this.retryCount).append(")").append(ext);
					result = sb.toString();
					this.fileConnection.renameTo(result);
				}
			} catch (IOException e) {
				this.retryCount++;
				if (this.retryCount < 5)
					return this.tryRename(fileName, ext);
			} catch (FileException e) {
				Log.error((new StringBuffer()).append("DownloadTask：rename:").append(e.toString()).toString());
			}
		return result;
	}

	/**
	 * The field order here must match fromBytes exactly. Null tags are written as empty strings,
	 * and any exception yields null.
	 */
	public final byte[] toBytes() {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		byte[] result = null;
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeLong(this.totalSize);
			dos.writeLong(this.savedSize);
			dos.writeInt(this.state); 
			dos.writeUTF(this.fileName);
			dos.writeUTF(this.url);
			dos.writeUTF(this.filePath);
			dos.writeInt(this.kind);
			dos.writeLong(this.startOffset);
			dos.writeLong(this.endOffset);
			dos.writeLong(this.createdAt);
			dos.writeLong(this.lastUpdated);
			dos.writeLong(this.elapsed); 
			dos.writeUTF(this.tagOne == null ? "" : this.tagOne);
			dos.writeUTF(this.tagTwo == null ? "" : this.tagTwo);
			dos.writeUTF(this.tagThree == null ? "" : this.tagThree);
			dos.writeUTF(this.tagFour == null ? "" : this.tagFour);
			dos.writeUTF(this.tagFive == null ? "" : this.tagFive);
			if (this.info != null)
				this.info.writeTo(dos); 
			result = bos.toByteArray();
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		} finally {
			if (bos != null)
				try {
					bos.close();
				} catch (Exception localException1) {
				}
			if (dos != null)
				try {
					dos.close();
				} catch (Exception localException2) {
				}
		}
		return result;
	}

	public final void fromBytes(byte[] data) {
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		try {
			bis = new ByteArrayInputStream(data);
			dis = new DataInputStream(bis);
			this.totalSize = dis.readLong();
			this.savedSize = dis.readLong();
			this.state = dis.readInt();
			// Any saved state other than 6 or 7 is restored as 5, so a task that was running or
			// paused comes back stopped; e.g. 2 becomes 5.
			if (this.state != 6 && this.state != 7)
				this.state = 5;
			this.fileName = dis.readUTF();
			this.url = dis.readUTF();
			this.filePath = dis.readUTF();
			this.kind = dis.readInt();
			this.startOffset = dis.readLong();
			this.endOffset = dis.readLong();
			this.createdAt = dis.readLong();
			this.lastUpdated = dis.readLong();
			this.elapsed = dis.readLong();
			this.tagOne = dis.readUTF();
			this.tagTwo = dis.readUTF();
			this.tagThree = dis.readUTF();
			this.tagFour = dis.readUTF();
			this.tagFive = dis.readUTF();
			// The track details come last in the data and are always read into a new TrackInfo.
			this.info = new TrackInfo();
			this.info.readFrom(dis);
			// Equal counts, once any bytes were saved, mark the track as playable from the local
			// file.
			if (this.savedSize > 0L && this.savedSize == this.totalSize) {
				this.info.setListenMode(3);
				this.info.setDefaultName(this.filePath);
			}
		} catch (Exception ex) {
			// A read error is logged and leaves the fields read so far in place.
			Log.error((new StringBuffer()).append("DownloadTask：").append(ex.toString()).toString());
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (Exception localException1) {
				}
			if (bis != null)
				try {
					bis.close();
				} catch (Exception localException2) {
				}
		}
	}

	public final void onRequestDone(HttpRequest oldReq, HttpRequest newReq) {
		if (this.running && this.fileConnection != null)
			try {
				this.savedSize = this.fileConnection.getFileSize();
				// State 6 is set on every completed request, even when the file is still short of
				// the total.
				this.state = 6;
				// Completion means the file holds at least as many bytes as the whole resource.
				if (this.savedSize >= this.getTotalSize()) {
					this.running = false;
					String newName = this.tryRename(this.fileName,
							this.extension);
					// Keeps the directory and swaps the file name, e.g. "/d/Song.tmp" with
					// "Song.mp3" becomes "/d/Song.mp3".
					this.filePath = (new StringBuffer()).append(this.filePath.substring(0, this.filePath.lastIndexOf('/') + 1)).append(newName).toString();
					this.info.setListenMode(3);
					this.info.setDefaultName(this.filePath);
					// The track goes into the download list only when findOrAdd returns an index
					// other than -1.
					if (DialogUtil.getInstance().findOrAdd(this.info) != -1)
						Playlist.getInstance().add(
								AppState.downloadList, this.info);
					AppState.getInstance().update(this.info);
					// The listener is told only after the streams are closed.
					this.closeStreams();
					if (this.listener != null)
						this.listener.finishTask(this);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FileException e) {
				e.printStackTrace();
			}
	}

	public final void onRequestFailed(HttpRequest oldReq, HttpRequest newReq) {
		if (this.running)
			this.fail();
	}

	/**
	 * Returns false only for a running task given a missing request or a negative moveType;
	 * otherwise it returns true.
	 */
	public final boolean onRequestPhase(HttpRequest oldReq, HttpRequest newReq,
			int moveType) {
		if (this.running) {
			if (oldReq == null || newReq == null || moveType < 0)
				return false;
			long availSize;
			switch (moveType) {
			case 3:
				this.state = 3;
				availSize = -1L;
				long fileSize = this.getSavedSize();
				this.totalSize = this.getTotalSize();
				try {
					availSize = this.fileConnection.getAvailableSize();
				} catch (FileException e) {
					e.printStackTrace();
				}
				// All three values must be positive before space is judged. For example, a total
				// of 10,000,000, 4,000,000 saved and 5,000,000 free leave 6,000,000 to fetch,
				// which is more than fits. Queued tasks are then cleared and this task fails.
				if (availSize > 0L && this.totalSize > 0L && fileSize > 0L
						&& this.totalSize - fileSize > availSize) {
					Log.warn((new StringBuffer()).append("**: fileSize:").append(this.totalSize).append("  downloadFileSize:").append(fileSize).append("  availableSize").append(availSize).toString());
					MenuController.getInstance().showTip(1, false,
							Strings.get("t001"),
							MenuController.getInstance().okItem, null);
					DownloadManager.getInstance().clearQueued(4);
					this.fail();
				}
				break;
			case 4:
				this.state = 3;
				break;
			case 0:
			case 1:
			case 2:
			default:
			}
		}
		return true;
	}

	/**
	 * A timeout stops the task rather than failing it, then saves the task list with this task
	 * stopped.
	 */
	public final void onRequestTimedOut(HttpRequest oldReq, HttpRequest newReq) {
		if (this.running) {
			this.stop();
			DownloadManager.getInstance().saveTasksAsync(false);
		}
	}

	/**
	 * Two tasks count as the same download when both file path and URL match; hashCode uses the
	 * same two fields.
	 */
	public final boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DownloadTask))
			return false;
		DownloadTask task = (DownloadTask) obj;
		return this.filePath.equals(task.filePath)
				&& this.url.equals(task.url);
	}

	public final int hashCode() {
		int hash = 5;
		hash = 83 * hash + (this.url != null ? this.url.hashCode() : 0);
		hash = 83 * hash + (this.filePath != null ? this.filePath.hashCode()
				: 0);
		return hash;
	}
}
