/*
 * Turns lyric tasks into lyric state for playback. process records each incoming ShareInfo as the
 * current task, then, by its type, deletes the cached .lrc file, rewrites its offset tag, or looks
 * the lyrics up, first in the local file and then by a POST to the gateway. Server replies come
 * back through the request callbacks, which act only on pendingRequest and mostly only while
 * currentTask is still the controller's current task. Lyric text is decoded and loaded through
 * PlaybackController, and most outcomes are reported with setLyricState and a refresh of the
 * playback menu screen. File work is serialized on a private lock, while currentTask and
 * pendingRequest are shared between process and the callbacks.
 */
package unnamed;

import com.tencent.mqqmusic.ResourceKeys;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import javax.microedition.io.Connector;

public final class LyricLoadHandler extends BaseHandler {
    /**
     * Last ShareInfo given to process. It is compared by identity with PlaybackController's
     * current task, so results for a task that is no longer current are dropped or reported with
     * state 3.
     */
    private ShareInfo currentTask;
    /**
     * The only request whose callbacks are acted on; reportLyric clears it first, so replies to
     * any earlier request fail the identity check.
     */
    private HttpRequest pendingRequest;
    /**
     * Guards saveLyricFile so the open, read, delete and write steps of separate calls on a lyric
     * file do not interleave.
     */
    private final Object lock;
    /**
     * XML path lists for XmlReader.parse, each built on first use and then reused: item entries,
     * the txt text of an item, and the info1, info2 and href1 fields of a candidate.
     */
    private Vector itemTags;
    private Vector textTags;
    private Vector infoTags;

    public LyricLoadHandler() {
        this.currentTask = null;
        this.lock = new Object();
    }

    /**
     * Returns the same message for a ShareInfo and null for anything else; unknown types only
     * update currentTask.
     */
    @Override // unnamed.BaseHandler
    public final Message process(final Message message) {
        if (message == null || !(message instanceof ShareInfo)) {
            return null;
        }
        // Stored before dispatch because the network callbacks read this field. Once a newer task
        // looks up its lyrics, replies to the older one's request are no longer the pending one and
        // are dropped.
        this.currentTask = (ShareInfo) message;
        switch (message.type) {
            // Type 100 tries the local file first and asks the server only if that fails; type 103
            // always asks the server.
            case 100:
                reportLyric(this.currentTask, true);
                break;
            // Type 101 writes the task's lyric offset into the cached file and 102 deletes that
            // file; both ignore the returned flag.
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
        return message;
    }

    /**
     * Looks up lyrics for the task. With force, a successful local read (saveLyricFile type 2
     * returning true) ends the call; otherwise it posts a query built from the task's string
     * fields, unless force is set and AudioPlayer has lyrics disabled, which gives state 3 with no
     * request.
     */
    private void reportLyric(final ShareInfo task, final boolean force) {
        // Cleared before anything else so a reply to a request sent for an earlier task is
        // ignored, even when this call sends nothing.
        this.pendingRequest = null;
        if (task != null) {
            try {
                if (!force || !saveLyricFile(task, (byte) 2)) {
                    if (force && !AudioPlayer.getInstance().isLyricsEnabled()) {
                        PlaybackController.setLyricState(3);
                        return;
                    }
                    if (task == null) {
                        return;
                    }
                    // When fields[4] is non-empty it is sent on its own. Otherwise fields[3] is always
                    // sent, and fields[0], 1, 2 and 5 are added only when not blank.
                    String[] fields = this.currentTask.toStringArray();
                    StringBuffer buffer = new StringBuffer();
                    // For example, a blank fields[4], fields[3] "x", fields[1] "Song" and blank
                    // others give the d011/d012 pair around "x" followed by the d005/d006 pair
                    // around the encoded title.
                    if (fields[4].length() > 0) {
                        buffer.append(Strings.get("d015"));
                        buffer.append(fields[4]);
                        buffer.append(Strings.get("d016"));
                    } else {
                        buffer.append(Strings.get("d011"));
                        buffer.append(fields[3]);
                        buffer.append(Strings.get("d012"));
                        if (fields[0].trim().length() > 0) {
                            buffer.append(Strings.get("d013"));
                            buffer.append(fields[0]);
                            buffer.append(Strings.get("d014"));
                        }
                        if (fields[1].trim().length() > 0) {
                            buffer.append(Strings.get("d005"));
                            String encodedTitle = null;
                            try {
                                // Fields 1, 2 and 5 go through Codec.encode. If the UTF-8 round
                                // trip throws, the platform default charset is used for both steps
                                // instead.
                                byte[] utf8 = fields[1].getBytes("UTF-8");
                                encodedTitle = new String(Codec.encode(utf8), "UTF-8");
                            } catch (Exception e) {
                                byte[] bytes = fields[1].getBytes();
                                encodedTitle = new String(Codec.encode(bytes));
                            }
                            buffer.append(encodedTitle);
                            buffer.append(Strings.get("d006"));
                        }
                        if (fields[2].trim().length() > 0) {
                            buffer.append(Strings.get("d001"));
                            String encodedArtist = null;
                            try {
                                byte[] utf8 = fields[2].getBytes("UTF-8");
                                encodedArtist = new String(Codec.encode(utf8), "UTF-8");
                            } catch (Exception e2) {
                                byte[] bytes = fields[2].getBytes();
                                encodedArtist = new String(Codec.encode(bytes));
                            }
                            buffer.append(encodedArtist);
                            buffer.append(Strings.get("d002"));
                        }
                        if (fields[5].trim().length() > 0) {
                            buffer.append(Strings.get("d003"));
                            String encodedAlbum = null;
                            try {
                                byte[] utf8 = fields[5].getBytes("UTF-8");
                                encodedAlbum = new String(Codec.encode(utf8), "UTF-8");
                            } catch (Exception e3) {
                                byte[] bytes = fields[5].getBytes();
                                encodedAlbum = new String(Codec.encode(bytes));
                            }
                            buffer.append(encodedAlbum);
                            buffer.append(Strings.get("d004"));
                        }
                    }
                    // This handler is passed as the request's listener, so the reply comes back
                    // through onRequestDone, onRequestFailed or onRequestTimedOut.
                    HttpRequest request = new HttpRequest(ResourceKeys.gatewayUrl, MenuController.getInstance().buildRequestXml("111", buffer).getBytes(), this, true);
                    // pendingRequest is set before sendRequest, so a reply that arrives while
                    // sending already matches it.
                    request.setMethod("POST");
                    this.pendingRequest = request;
                    MenuController.getInstance().sendRequest(request);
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
     * Builds cache path + title + optional "-" + getSinger value + ".lrc". For example, "Song"
     * and "Band" give <cache>Song-Band.lrc, and a blank second value gives <cache>Song.lrc.
     * Returns null when the root path is null or empty, or on any exception.
     */
    private static String buildLyricPath(final TrackInfo track) {
        try {
            String rootPath = FilePathManager.getRootPath();
            if (rootPath == null || rootPath.length() == 0) {
                return null;
            }
            StringBuffer path = new StringBuffer(FilePathManager.getCachePath());
            path.append(track.getTitleText());
            String artistName = track.getSinger();
            if (artistName != null && !"".equals(artistName.trim())) {
                path.append("-").append(artistName);
            }
            path.append(".lrc");
            return path.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Performs one action on the task's cached lyric file: type 1 deletes it, 2 reads and loads
     * it, 3 rewrites its offset tag. Returns true when the action found its file (for type 2, only
     * when text was read), and false when the task has no source track, no path can be built, the
     * file is missing, the type is unknown, or an exception is raised; the connection is closed in
     * the finally block.
     */
    private boolean saveLyricFile(final ShareInfo task, final byte saveType) {
        synchronized (this.lock) {
            TrackInfo track = task.getSource();
            if (track == null) {
                return false;
            }
            String defaultName = track.getDefaultName();
            String fileName = buildLyricPath(track);
            if (fileName == null) {
                return false;
            }
            boolean found = false;
            FileConnection file = FileSystem.getFileConnection();
            try {
                switch (saveType) {
                    case 1:
                        file.open(fileName, Connector.READ_WRITE);
                        if (file.exists()) {
                            file.delete();
                            found = true;
                        }
                        break;
                    case 2:
                        file.open(fileName.toString(), Connector.READ_WRITE);
                        // If the title-based file is missing, the track's default name is tried
                        // with its extension swapped. For example, "a.b.mp3" becomes "a.b.lrc".
                        // Names with no dot, or only a leading one, skip this.
                        if (!file.exists() && defaultName != null) {
                            int dot = defaultName.lastIndexOf('.');
                            if (dot > 0) {
                                file.open(new StringBuffer().append(defaultName.substring(0, dot)).append(".lrc").toString(), Connector.READ);
                            }
                        }
                        if (file.exists()) {
                            // Files of 20 bytes or less are never read, so found stays false and
                            // reportLyric falls through to the server request.
                            if (file.getFileSize() <= 20) {
                                file.delete();
                            } else {
                                String text = readLyricText(file);
                                if (text != null) {
                                    try {
                                        // Text of 10 characters or fewer gives mode 2. The text is
                                        // loaded only if this task is still current and the mode
                                        // is 1; otherwise mode 3 is set. Once text was read, found
                                        // is true even if loading failed, so no server request
                                        // follows.
                                        if (text != null && ((text == null || text.length() > 10))) {
                                            if (PlaybackController.getInstance().current != this.currentTask || PlaybackController.getLyricState() != 1) {
                                                PlaybackController.setLyricState(3);
                                            } else if (PlaybackController.loadLyrics(text)) {
                                                PlaybackController.setLyricState(0);
                                            } else {
                                                PlaybackController.setLyricState(2);
                                            }
                                        } else {
                                            PlaybackController.setLyricState(2);
                                        }
                                    } catch (Exception e6) {
                                        PlaybackController.setLyricState(2);
                                    }
                                    found = true;
                                }
                            }
                        }
                        break;
                    case 3:
                        file.open(fileName.toString(), Connector.READ_WRITE);
                        if (file.exists()) {
                            long offsetValue = task.getLyricOffset();
                            String content = readLyricText(file);
                            if (content != null && content.length() > 0) {
                                // Example: offset 300 and content "[ar:A][offset:-50]\n[00:01]x"
                                // give "[ar:A][offset:300]\n[00:01]x", while content with no tag
                                // gets "[offset:300]\n" put in front.
                                int offsetIndex = content.indexOf("[offset:");
                                if (offsetIndex == -1) {
                                    content = new StringBuffer().append("[offset:").append(offsetValue).append("]\n").append(content).toString();
                                } else {
                                    // replace only the value of the existing offset tag, keeping the text around it
                                    int tagEnd = content.indexOf(']', offsetIndex);
                                    // If no ']' follows the tag, tagEnd is -1 and substring
                                    // throws; the generic catch then returns false before the file
                                    // is touched.
                                    content = new StringBuffer().append(content.substring(0, offsetIndex)).append("[offset:").append(offsetValue).append(content.substring(tagEnd)).toString();
                                }
                                // The file is deleted and recreated rather than overwritten in
                                // place, so no bytes of longer old content remain; the text is
                                // written as plain UTF-8 bytes with no length prefix.
                                file.delete();
                                file.create();
                                OutputStream out = file.openOutputStream();
                                try {
                                    out.write(content.getBytes("UTF-8"));
                                    out.flush();
                                } finally {
                                    out.close();
                                }
                                file.close();
                            }
                            // found is true whenever the file existed, even when its content was
                            // empty or unreadable and nothing was rewritten.
                            found = true;
                        }
                        break;
                    default:
                        break;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                found = false;
            } catch (IOException e2) {
                e2.printStackTrace();
                found = false;
            } catch (Exception e3) {
                e3.printStackTrace();
                found = false;
            } finally {
                try {
                    file.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            return found;
        }
    }

    /**
     * Reads the whole file first as a DataInputStream UTF string, which begins with a two-byte
     * length. Only an EOFException, raised when that length runs past the end of the file, leads
     * to the raw-byte fallback. Any other exception, including a malformed modified-UTF-8 string,
     * returns null.
     */
    private static String readLyricText(FileConnection connection) {
        try {
            try {
                InputStream in = null;
                DataInputStream dataIn = null;
                try {
                    in = connection.openInputStream();
                    dataIn = new DataInputStream(in);
                    return dataIn.readUTF();
                } finally {
                    if (dataIn != null) {
                        try {
                            dataIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } catch (EOFException e5) {
                // The raw bytes are decoded as UTF-8 if ByteUtils accepts them, else as GB2312 if
                // they pass the GBK check, else with the microedition.encoding property, or GB2312
                // when that property is missing or empty.
                byte[] bytes = connection.readAllBytes();
                if (ByteUtils.isValidUtf8(bytes)) {
                    return new String(bytes, "UTF-8");
                }
                if (ByteUtils.isValidGbk(bytes)) {
                    return new String(bytes, "GB2312");
                }
                String charEncoding = System.getProperty("microedition.encoding");
                if (charEncoding == null || "".equals(charEncoding)) {
                    charEncoding = "GB2312";
                }
                return new String(bytes, charEncoding);
            }
        } catch (Exception e6) {
            return null;
        }
    }

    /**
     * Handles a server reply to a lyric query and drops replies to anything but pendingRequest. An
     * empty body sets state 2, and a body that arrives after the task stopped being current
     * cancels it in LyricManager. Otherwise the items are parsed: several items for a type 103
     * task become a choice list on the playback screen, and any other case decodes the first
     * item's txt and passes it to applyLyric.
     */
    @Override // unnamed.BaseHandler
    public final void onRequestDone(final HttpRequest request, final HttpRequest reply) {
        try {
            PlaybackController playbackControl = PlaybackController.getInstance();
            if (request != this.pendingRequest) {
                return;
            }
            byte[] xml = reply.getResponseBytes();
            if (xml == null || xml.length == 0) {
                if (this.currentTask != playbackControl.current) {
                    return;
                }
                PlaybackController.setLyricState(2);
                PlaybackMenuScreen.rebuild().refreshIfActive();
                return;
            } else if (this.currentTask != playbackControl.current) {
                LyricManager.getInstance().cancelRequest(this.currentTask.requestId);
                return;
            } else {
                if (this.itemTags == null) {
                    this.itemTags = new Vector();
                    this.itemTags.addElement("root.body.item");
                }
                PlaybackMenuScreen playbackScreen2 = PlaybackMenuScreen.rebuild();
                Vector[] itemResult = XmlReader.getInstance().parse(xml, this.itemTags);
                // No item at all counts as no lyrics and sets state 2, unless the task is no
                // longer current.
                if (itemResult == null || itemResult.length <= 0 || itemResult[0] == null || itemResult[0].size() <= 0) {
                    if (this.currentTask != playbackControl.current) {
                        return;
                    }
                    PlaybackController.setLyricState(2);
                    playbackScreen2.refreshIfActive();
                    return;
                } else if (itemResult[0].size() > 1 && this.currentTask.type == 103) {
                    Vector info1Values = new Vector();
                    Vector info2Values = new Vector();
                    Vector hrefValues = new Vector();
                    for (int i = 0; i < itemResult[0].size(); i++) {
                        if (this.infoTags == null) {
                            this.infoTags = new Vector();
                            this.infoTags.addElement("info1");
                            this.infoTags.addElement("info2");
                            this.infoTags.addElement("href1");
                        }
                        String item = (String) itemResult[0].elementAt(i);
                        // An item that is null or fails to parse is skipped entirely, so the three
                        // lists stay the same length and index i in each describes the same
                        // candidate.
                        if (item != null) {
                            Vector[] fields = XmlReader.getInstance().parse(item.getBytes(), this.infoTags);
                            if (fields != null) {
                                // A missing field becomes an empty string; info1 and info2 are
                                // Codec-decoded and then read as UTF-8, while href1 is stored as
                                // parsed.
                                if (fields[0] == null || fields[0].size() <= 0 || fields[0].elementAt(0) == null) {
                                    info1Values.addElement("");
                                } else {
                                    info1Values.addElement(new String(Codec.decode((String) fields[0].elementAt(0)), "UTF-8"));
                                }
                                if (fields[1] == null || fields[1].size() <= 0 || fields[1].elementAt(0) == null) {
                                    info2Values.addElement("");
                                } else {
                                    info2Values.addElement(new String(Codec.decode((String) fields[1].elementAt(0)), "UTF-8"));
                                }
                                if (fields[2] == null || fields[2].size() <= 0 || fields[2].elementAt(0) == null) {
                                    hrefValues.addElement("");
                                } else {
                                    hrefValues.addElement(fields[2].elementAt(0));
                                }
                            }
                        }
                    }
                    // No lyric state is set here; the screen gets the candidate lists instead.
                    playbackScreen2.addItemsToList(info1Values, info2Values, hrefValues);
                    return;
                } else {
                    if (this.textTags == null) {
                        this.textTags = new Vector();
                        this.textTags.addElement("txt");
                    }
                    String firstItem = (String) itemResult[0].elementAt(0);
                    Vector[] lyricResult = XmlReader.getInstance().parse(firstItem.getBytes(), this.textTags);
                    // A missing txt makes elementAt or decode throw, and the catch turns that into
                    // state 2.
                    try {
                        applyLyric(new String(Codec.decode((String) lyricResult[0].elementAt(0)), "UTF-8"));
                    } catch (Exception e) {
                        PlaybackController.setLyricState(2);
                        playbackScreen2.refreshIfActive();
                    }
                }
            }
        } catch (Exception e2) {
            PlaybackController.setLyricState(2);
            PlaybackMenuScreen.rebuild().refreshIfActive();
        }
    }

    /**
     * Failure and timeout act only for the pending request of a task that is still current: state
     * 2 plus the matching notice on the playback screen.
     */
    @Override // unnamed.BaseHandler
    public final void onRequestFailed(final HttpRequest request, final HttpRequest reply) {
        if (this.currentTask == PlaybackController.getInstance().current && request == this.pendingRequest) {
            PlaybackController.setLyricState(2);
            PlaybackMenuScreen.rebuild().showNetworkErrorNotice();
        }
    }

    @Override // unnamed.BaseHandler
    public final void onRequestTimedOut(final HttpRequest request, final HttpRequest reply) {
        if (this.currentTask == PlaybackController.getInstance().current && request == this.pendingRequest) {
            PlaybackController.setLyricState(2);
            PlaybackMenuScreen.rebuild().showTimeoutNotice();
        }
    }

    @Override // unnamed.BaseHandler
    public final boolean onRequestPhase(final HttpRequest request, final HttpRequest reply, final int stage) {
        return true;
    }

    /**
     * Synchronized on this handler, which is separate from lock. Sets state 0 when the trimmed
     * text loaded for the still-current task, 3 when it loaded but the task is no longer current,
     * and 2 on failure or exception; the playback screen is refreshed in every case.
     */
    private synchronized void applyLyric(final String text) {
        try {
            if (startLyricLoad(text.trim())) {
                if (PlaybackController.getInstance().current == this.currentTask) {
                    PlaybackController.setLyricState(0);
                } else {
                    PlaybackController.setLyricState(3);
                }
            } else {
                PlaybackController.setLyricState(2);
            }
        } catch (Exception e) {
            PlaybackController.setLyricState(2);
        }
        PlaybackMenuScreen.rebuild().refreshIfActive();
    }

    /**
     * Returns true only when the text is non-empty, a task is set, that task's source track is the
     * same object AudioPlayer reports as current, and PlaybackController.loadLyrics accepts the
     * text.
     */
    private boolean startLyricLoad(final String text) {
        boolean loaded = false;
        if (text != null && !text.equals("")) {
            try {
                if (this.currentTask != null) {
                    TrackInfo track = this.currentTask.getSource();
                    if (AudioPlayer.getInstance().getCurrentTrack() == track && PlaybackController.loadLyrics(text)) {
                        loaded = true;
                        String path = buildLyricPath(track);
                        // After a successful load, the text and its cache path go to a
                        // LyricSearchThread; the path is null when buildLyricPath fails.
                        new LyricSearchThread(this, path, text).start();
                    }
                }
            } catch (Exception e) {
                loaded = false;
            }
            return loaded;
        }
        return false;
    }
}
