package unnamed;

import com.tencent.mqqmusic.ResourceKeys;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Handles lyric tasks. It looks for a cached .lrc file, rewrites its offset tag, or asks the
 * server and hands the text to PlaybackController. currentTask changes on every process call, so
 * the reply handlers compare it with PlaybackController's current task before acting.
 */
public final class LyricLoadHandler extends BaseHandler {
    private ShareInfo currentTask;
    private HttpRequest pendingRequest;
    private final Object lock;
    private Vector itemTags;
    private Vector textTags;
    private Vector infoTags;

    public LyricLoadHandler() {
        this.currentTask = null;
        this.lock = new Object();
    }

    @Override // unnamed.BaseHandler
    public final Message process(final Message lry) {
        if (lry == null || !(lry instanceof ShareInfo)) {
            return null;
        }
        // Stored before dispatch because the network callbacks read this field. Once a newer task
        // looks up its lyrics, replies to the older one's request are no longer the pending one and
        // are dropped.
        this.currentTask = (ShareInfo) lry;
        // Code 100 tries the local file (save type 2) and then the server. Code 103 goes to the
        // server without a local lookup. Code 101 writes the offset tag (type 3), and code 102
        // uses save type 1.
        switch (lry.type) {
            case 100:
                reportLyric(this.currentTask, true);
                break;
            case 101: {
                ShareInfo task = this.currentTask;
                if (task != null) {
                    saveLyricFile(task, (byte) 3);
                }
                break;
            }
            case 102: {
                ShareInfo task = this.currentTask;
                if (task != null) {
                    saveLyricFile(task, (byte) 1);
                }
                break;
            }
            case 103:
                reportLyric(this.currentTask, false);
                break;
            default:
                break;
        }
        // Any ShareInfo is returned unchanged whatever its code; anything else yields null.
        return lry;
    }

    /**
     * With force set, the server is asked only when the local lookup returns false. If downloading
     * is then not allowed, mode 3 is set and nothing is sent. Any exception ends the call
     * silently.
     */
    private void reportLyric(final ShareInfo activity, final boolean force) {
        this.pendingRequest = null;
        if (activity != null) {
            try {
                if (!force || !saveLyricFile(activity, (byte) 2)) {
                    if (force && !AudioPlayer.getInstance().isRepeating()) {
                        PlaybackController.setMode(3);
                        return;
                    }
                    if (activity == null) {
                        return;
                    }
                    // When strs[4] is non-empty it is sent on its own. Otherwise strs[3] is always
                    // sent, and strs[0], 1, 2 and 5 are added only when not blank.
                    String[] strs = this.currentTask.toStringArray();
                    StringBuffer buffer = new StringBuffer();
                    if (strs[4].length() > 0) {
                        buffer.append(Strings.get("d015"));
                        buffer.append(strs[4]);
                        buffer.append(Strings.get("d016"));
                    } else {
                        buffer.append(Strings.get("d011"));
                        buffer.append(strs[3]);
                        buffer.append(Strings.get("d012"));
                        if (strs[0].trim().length() > 0) {
                            buffer.append(Strings.get("d013"));
                            buffer.append(strs[0]);
                            buffer.append(Strings.get("d014"));
                        }
                        if (strs[1].trim().length() > 0) {
                            buffer.append(Strings.get("d005"));
                            String nameIde = null;
                            try {
                                // Fields 1, 2 and 5 go through Codec.encode. If the UTF-8 round
                                // trip throws, the platform default charset is used for both steps
                                // instead.
                                byte[] bs = strs[1].getBytes("UTF-8");
                                nameIde = new String(Codec.encode(bs), "UTF-8");
                            } catch (Exception e) {
                                byte[] bs2 = strs[1].getBytes();
                                nameIde = new String(Codec.encode(bs2));
                            }
                            buffer.append(nameIde);
                            buffer.append(Strings.get("d006"));
                        }
                        if (strs[2].trim().length() > 0) {
                            buffer.append(Strings.get("d001"));
                            String nameIde2 = null;
                            try {
                                byte[] bs3 = strs[2].getBytes("UTF-8");
                                nameIde2 = new String(Codec.encode(bs3), "UTF-8");
                            } catch (Exception e2) {
                                byte[] bs4 = strs[2].getBytes();
                                nameIde2 = new String(Codec.encode(bs4));
                            }
                            buffer.append(nameIde2);
                            buffer.append(Strings.get("d002"));
                        }
                        if (strs[5].trim().length() > 0) {
                            buffer.append(Strings.get("d003"));
                            String nameIde3 = null;
                            try {
                                byte[] bs5 = strs[5].getBytes("UTF-8");
                                nameIde3 = new String(Codec.encode(bs5), "UTF-8");
                            } catch (Exception e3) {
                                byte[] bs6 = strs[5].getBytes();
                                nameIde3 = new String(Codec.encode(bs6));
                            }
                            buffer.append(nameIde3);
                            buffer.append(Strings.get("d004"));
                        }
                    }
                    // This handler is passed as the request's listener, so the reply comes back
                    // through onSongChanged, onSongRemoved or onSongSwapped.
                    HttpRequest request = new HttpRequest(ResourceKeys.keyOne, MenuController.getInstance().buildRequestXml("111", buffer).getBytes(), this, true);
                    request.setMethod("POST");
                    this.pendingRequest = request;
                    MenuController.getInstance().addToPlaylist(request);
                    return;
                }
            } catch (Exception e4) {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Builds cache path + title + optional "-" + getAlbumArt value + ".lrc". For example, "Song"
     * and "Band" give <cache>Song-Band.lrc, and a blank second value gives <cache>Song.lrc.
     * Returns null when the root path is null or empty, or on any exception.
     */
    private static String buildLyricPath(final TrackInfo file) {
        try {
            String path = FilePathManager.getRootPath();
            if (path == null || path.length() == 0) {
                return null;
            }
            StringBuffer pathStrBuff = new StringBuffer(FilePathManager.getCachePath());
            pathStrBuff.append(file.getTitleText());
            String artistName = file.getAlbumArt();
            if (artistName != null && !"".equals(artistName.trim())) {
                pathStrBuff.append("-").append(artistName);
            }
            pathStrBuff.append(".lrc");
            return pathStrBuff.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serialized on lock so only one save type touches a lyric file at a time. Any exception
     * returns false, and the connection is closed in finally on every path.
     */
    private boolean saveLyricFile(final ShareInfo activity, final byte saveType) {
        synchronized (this.lock) {
            TrackInfo track = activity.getSource();
            if (track == null) {
                return false;
            }
            String midName = track.getDefaultName();
            String fileName = buildLyricPath(track);
            if (fileName == null) {
                return false;
            }
            boolean flag = false;
            FileConnection file = FileSystem.getFileConnection();
            try {
                switch (saveType) {
                    case 1:
                        // Only an existing file is acted on, and true just reports that it was
                        // found.
                        file.open(fileName, 3);
                        if (file.exists()) {
                            file.delete();
                            flag = true;
                        }
                        break;
                    case 2:
                        file.open(fileName.toString(), 3);
                        // If the title-based file is missing, the track's default name is tried
                        // with its extension swapped. For example, "a.b.mp3" becomes "a.b.lrc" (46
                        // is '.'). Names with no dot, or only a leading one, skip this.
                        if (!file.exists() && midName != null) {
                            int division = midName.lastIndexOf(46);
                            if (division > 0) {
                                file.open(new StringBuffer().append(midName.substring(0, division)).append(".lrc").toString(), 1);
                            }
                        }
                        if (file.exists()) {
                            // Files of 20 bytes or less are never read, so flag stays false and
                            // reportLyric falls through to the server request.
                            if (file.getFileSize() <= 20) {
                                file.delete();
                            } else {
                                String aa = readLyricText(file);
                                if (aa != null) {
                                    try {
                                        // Text of 10 characters or fewer gives mode 2. The text is
                                        // loaded only if this task is still current and the mode
                                        // is 1; otherwise mode 3 is set. Once text was read, flag
                                        // is true even if loading failed, so no server request
                                        // follows.
                                        if (aa != null && ((aa == null || aa.length() > 10))) {
                                            if (PlaybackController.getInstance().current != this.currentTask || PlaybackController.getMode() != 1) {
                                                PlaybackController.setMode(3);
                                            } else if (PlaybackController.loadFile(aa)) {
                                                PlaybackController.setMode(0);
                                            } else {
                                                PlaybackController.setMode(2);
                                            }
                                        } else {
                                            PlaybackController.setMode(2);
                                        }
                                    } catch (Exception e6) {
                                        PlaybackController.setMode(2);
                                    }
                                    flag = true;
                                }
                            }
                        }
                        break;
                    case 3:
                        file.open(fileName.toString(), 3);
                        if (file.exists()) {
                            // Writes the task timestamp as the offset tag. With no tag,
                            // "[offset:1500]\n" is prepended. An existing "[offset:200]" becomes
                            // "[offset:1500]" with the rest kept. An empty file writes nothing but
                            // still returns true.
                            long pos = activity.getTimestamp();
                            String fileString = readLyricText(file);
                            if (fileString != null && fileString.length() > 0) {
                                int offsetIndex = fileString.indexOf("[offset:");
                                if (offsetIndex == -1) {
                                    fileString = new StringBuffer().append("[offset:").append(pos).append("]\n").append(fileString).toString();
                                } else {
                                    // replace only the value of the existing offset tag, keeping the text around it
                                    int offsetIndex2 = fileString.indexOf(']', offsetIndex);
                                    fileString = new StringBuffer().append(fileString.substring(0, offsetIndex)).append("[offset:").append(pos).append(fileString.substring(offsetIndex2)).toString();
                                }
                                file.delete();
                                file.create();
                                OutputStream offset = file.openOutputStream();
                                try {
                                    // Always written as UTF-8, whatever encoding readLyricText
                                    // detected.
                                    offset.write(fileString.getBytes("UTF-8"));
                                    offset.flush();
                                } finally {
                                    offset.close();
                                }
                                file.close();
                            }
                            flag = true;
                        }
                        break;
                    default:
                        break;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                flag = false;
            } catch (IOException e2) {
                e2.printStackTrace();
                flag = false;
            } catch (Exception e3) {
                e3.printStackTrace();
                flag = false;
            } finally {
                try {
                    file.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            return flag;
        }
    }

    /**
     * Tries the writeUTF format (2-byte length prefix) first. An EOFException, such as a prefix
     * longer than the file, switches to raw bytes. Those are decoded as UTF-8 if valid, else as
     * GB2312 when valid GBK, else with microedition.encoding, defaulting to GB2312. A
     * malformed-UTF IOException is not an EOFException, so it yields null like any other error.
     */
    private static String readLyricText(FileConnection connection) {
        try {
            try {
                InputStream isr = null;
                DataInputStream ds = null;
                try {
                    isr = connection.openInputStream();
                    ds = new DataInputStream(isr);
                    return ds.readUTF();
                } finally {
                    if (ds != null) {
                        try {
                            ds.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isr != null) {
                        try {
                            isr.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } catch (EOFException e5) {
                byte[] cs = connection.readAllBytes();
                if (ByteUtils.isValidUtf8(cs)) {
                    return new String(cs, "UTF-8");
                }
                if (ByteUtils.isValidGbk(cs)) {
                    return new String(cs, "GB2312");
                }
                String charEncoding = System.getProperty("microedition.encoding");
                if (charEncoding == null || "".equals(charEncoding)) {
                    charEncoding = "GB2312";
                }
                return new String(cs, charEncoding);
            }
        } catch (Exception e6) {
            return null;
        }
    }

    @Override // unnamed.BaseHandler
    public final void onSongChanged(final HttpRequest httpRequest, final HttpRequest httpRequest2) {
        try {
            PlaybackController playbackControl = PlaybackController.getInstance();
            if (httpRequest != this.pendingRequest) {
                return;
            }
            byte[] xml = httpRequest2.getResponseBytes();
            if (xml == null || xml.length == 0) {
                if (this.currentTask != playbackControl.current) {
                    return;
                }
                PlaybackController.setMode(2);
                PlaybackMenuScreen playbackScreen = PlaybackMenuScreen.rebuild();
                playbackScreen.refreshIfActive();
                return;
            } else if (this.currentTask != playbackControl.current) {
                LyricManager lyricMgr = LyricManager.getInstance();
                lyricMgr.setCapacity(this.currentTask.position);
                return;
            } else {
                // Tag vectors are built once and reused for every reply.
                if (this.itemTags == null) {
                    this.itemTags = new Vector();
                    this.itemTags.addElement("root.body.item");
                }
                PlaybackMenuScreen playbackScreen2 = PlaybackMenuScreen.rebuild();
                Vector[] itemResult = XmlReader.getInstance().parse(xml, this.itemTags);
                if (itemResult == null || itemResult.length <= 0 || itemResult[0] == null || itemResult[0].size() <= 0) {
                    if (this.currentTask != playbackControl.current) {
                        return;
                    }
                    PlaybackController.setMode(2);
                    playbackScreen2.refreshIfActive();
                    return;
                } else if (itemResult[0].size() > 1 && this.currentTask.type == 103) {
                    Vector strVec1 = new Vector();
                    Vector strVec2 = new Vector();
                    Vector strVec3 = new Vector();
                    for (int i = 0; i < itemResult[0].size(); i++) {
                        if (this.infoTags == null) {
                            this.infoTags = new Vector();
                            this.infoTags.addElement("info1");
                            this.infoTags.addElement("info2");
                            this.infoTags.addElement("href1");
                        }
                        String data = (String) itemResult[0].elementAt(i);
                        if (data != null) {
                            Vector[] resultTemp = XmlReader.getInstance().parse(data.getBytes(), this.infoTags);
                            if (resultTemp != null) {
                                if (resultTemp[0] == null || resultTemp[0].size() <= 0 || resultTemp[0].elementAt(0) == null) {
                                    strVec1.addElement("");
                                } else {
                                    strVec1.addElement(new String(Codec.decode((String) resultTemp[0].elementAt(0)), "UTF-8"));
                                }
                                if (resultTemp[1] == null || resultTemp[1].size() <= 0 || resultTemp[1].elementAt(0) == null) {
                                    strVec2.addElement("");
                                } else {
                                    strVec2.addElement(new String(Codec.decode((String) resultTemp[1].elementAt(0)), "UTF-8"));
                                }
                                if (resultTemp[2] == null || resultTemp[2].size() <= 0 || resultTemp[2].elementAt(0) == null) {
                                    strVec3.addElement("");
                                } else {
                                    strVec3.addElement(resultTemp[2].elementAt(0));
                                }
                            }
                        }
                    }
                    playbackScreen2.addItemsToList(strVec1, strVec2, strVec3);
                    return;
                } else {
                    // A single item, or any code-100 reply, uses only the first item's txt. Any
                    // failure on the way sets mode 2.
                    if (this.textTags == null) {
                        this.textTags = new Vector();
                        this.textTags.addElement("txt");
                    }
                    String data2 = (String) itemResult[0].elementAt(0);
                    Vector[] lyricResult = XmlReader.getInstance().parse(data2.getBytes(), this.textTags);
                    try {
                        applyLyric(new String(Codec.decode((String) lyricResult[0].elementAt(0)), "UTF-8"));
                    } catch (Exception e) {
                        PlaybackController.setMode(2);
                        playbackScreen2.refreshIfActive();
                    }
                }
            }
        } catch (Exception e2) {
            PlaybackController.setMode(2);
            PlaybackMenuScreen.rebuild().refreshIfActive();
        }
    }

    @Override // unnamed.BaseHandler
    public final void onSongRemoved(final HttpRequest httpRequest, final HttpRequest httpRequest2) {
        // Acts only when this handler's task is still the player's current one.
        if (this.currentTask == PlaybackController.getInstance().current && httpRequest == this.pendingRequest) {
            PlaybackController.setMode(2);
            PlaybackMenuScreen playbackScreen = PlaybackMenuScreen.rebuild();
            playbackScreen.requestReload();
        }
    }

    @Override // unnamed.BaseHandler
    public final void onSongSwapped(final HttpRequest httpRequest, final HttpRequest httpRequest2) {
        if (this.currentTask == PlaybackController.getInstance().current && httpRequest == this.pendingRequest) {
            PlaybackController.setMode(2);
            PlaybackMenuScreen playbackScreen = PlaybackMenuScreen.rebuild();
            playbackScreen.stopMusic2();
        }
    }

    @Override // unnamed.BaseHandler
    public final boolean canMoveSong(final HttpRequest httpRequest, final HttpRequest httpRequest2, final int number) {
        // Never vetoes a move.
        return true;
    }

    /**
     * Mode 0 when loaded and still current, mode 3 when loaded for another task, mode 2 on
     * failure. The list is refreshed in every case.
     */
    private synchronized void applyLyric(final String x) {
        try {
            if (startLyricLoad(x.trim())) {
                if (PlaybackController.getInstance().current == this.currentTask) {
                    PlaybackController.setMode(0);
                } else {
                    PlaybackController.setMode(3);
                }
            } else {
                PlaybackController.setMode(2);
            }
        } catch (Exception e) {
            PlaybackController.setMode(2);
        }
        PlaybackMenuScreen screen = PlaybackMenuScreen.rebuild();
        screen.refreshIfActive();
    }

    /**
     * Loads only when the player's current track is this task's source. On success, a
     * LyricSearchThread receives the cache path and the text. Null or empty text returns false
     * without touching the player.
     */
    private boolean startLyricLoad(final String x) {
        boolean flag = false;
        if (x != null && !x.equals("")) {
            try {
                if (this.currentTask != null) {
                    TrackInfo activity = this.currentTask.getSource();
                    if (AudioPlayer.getInstance().getCurrentTrack() == activity && PlaybackController.loadFile(x)) {
                        flag = true;
                        String baseName = buildLyricPath(activity);
                        LyricSearchThread thread = new LyricSearchThread(this, baseName, x);
                        thread.start();
                    }
                }
            } catch (Exception e) {
                flag = false;
            }
            return flag;
        }
        return false;
    }
}
