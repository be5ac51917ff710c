package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * Handles loading album art for the currently playing song. First checks a
 * file-system cache, then falls back to fetching from the server.
 */
public final class AlbumArtLoader extends BaseHandler {

    private FetchTask task = null;
    private String imageName = "";
    private TrackInfo trackCopy;
    private HttpRequest pendingRequest;
    private Vector xmlPaths;

    /**
     * Handles a message. For type 1, checks whether album art for the song is
     * already cached and shows it; if not, builds a request string with the
     * song's details and sends it to the server.
     */
    public final Message process(Message msg) {
        // Only FetchTask messages are handled. Anything else, including null, returns null rather
        // than the message.
        if (msg == null || !(msg instanceof FetchTask)) return null;
        task = (FetchTask) msg;

        switch (msg.type) {
            case 1:

                TrackInfo track = task.getTrack();
                if (track == null) return msg;

                // The later callbacks compare this snapshot with the current track, so responses
                // for a song that is no longer playing are dropped. A reply to an earlier task's
                // request is dropped too, as that request is no longer the pending one.
                pendingRequest = null;
                trackCopy = new TrackInfo();
                track.copyTo(trackCopy);

                // The response handler stores entries under the same buildCacheKey result, so
                // lookup and store agree.
                String key = buildCacheKey(trackCopy);
                String cached = LyricStore.getInstance().getValue(key);

                String songKey = track.getSongKey();
                String title = track.getTitleText();
                String artist = track.getSinger();
                String album = track.getAlbum();

                // A stored name only counts as a hit if tryShowCachedImage opens and decodes the
                // file. Otherwise the request below is sent.
                if (cached != null && tryShowCachedImage(cached)) {
                    return msg;
                }

                // No cached image, fetch from server
                LyricStore.getInstance();
                // The request goes out only while album covers are on. onRequestDone checks the
                // same flag again before using any response.
                if (AudioPlayer.getInstance().isAlbumCoversEnabled()) {
                    StringBuffer sb = new StringBuffer();

                    // Precondition: getSongKey() returns non-null here, since songKey is used
                    // without a null check.
                    if (songKey.length() > 0) {
                        sb.append(Strings.get("d013")).append(songKey).append(Strings.get("d014"));
                    }
                    if (title != null && title.trim().length() > 0) {
                        sb.append(Strings.get("d005"));
                        // Each value's UTF-8 bytes are encoded and wrapped between a pair of Strings
                        // entries. If that throws, the catch retries with the platform default
                        // charset.
                        try {
                            String encoded = new String(Codec.encode(title.getBytes("UTF-8")), "UTF-8");
                            sb.append(encoded);
                        } catch (Exception e) {
                            sb.append(new String(Codec.encode(title.getBytes())));
                        }
                        sb.append(Strings.get("d006"));
                    }
                    if (artist != null && artist.trim().length() > 0) {
                        sb.append(Strings.get("d001"));
                        try {
                            String encoded = new String(Codec.encode(artist.getBytes("UTF-8")), "UTF-8");
                            sb.append(encoded);
                        } catch (Exception e) {
                            sb.append(new String(Codec.encode(artist.getBytes())));
                        }
                        sb.append(Strings.get("d002"));
                    }
                    if (album != null && album.trim().length() > 0) {
                        sb.append(Strings.get("d003"));
                        try {
                            String encoded = new String(Codec.encode(album.getBytes("UTF-8")), "UTF-8");
                            sb.append(encoded);
                        } catch (Exception e) {
                            sb.append(new String(Codec.encode(album.getBytes())));
                        }
                        sb.append(Strings.get("d004"));
                    }

                    // This handler is passed as the callback, so the reply arrives in
                    // onRequestDone or the other callbacks below.
                    HttpRequest request = new HttpRequest(
                            com.tencent.mqqmusic.ResourceKeys.gatewayUrl,
                            MenuController.getInstance().buildRequestXml("112", sb).getBytes(),
                            this, true);
                    request.setMethod("POST");
                    pendingRequest = request;
                    MenuController.getInstance().sendRequest(request);
                }
                break;
        }
        return msg;
    }

    /**
     * Builds a cache key from the song's fields.
     */
    private static String buildCacheKey(TrackInfo track) {
        // Without a track there is no key, and the lookup above then uses null.
        if (track == null) return null;
        String album = track.getAlbum();
        String artist = track.getSinger();
        StringBuffer key = new StringBuffer();
        boolean hasFirstForm = false;
        // The first form is "thumbnail-albumArt", used when both are non-null and differ from
        // their ResourceKeys values. Example: "A" and "B" give "A-B".
        if (album != null && !album.equals(com.tencent.mqqmusic.ResourceKeys.defaultAlbum)) {
            if (artist != null && !artist.equals(com.tencent.mqqmusic.ResourceKeys.defaultArtist)) {
                key.append(album).append("-").append(artist);
                hasFirstForm = true;
            }
        }
        // Fallback: title text, plus "-singer" when the singer is non-blank and its trimmed value
        // differs from defaultArtist. Example: "T" and "B" give "T-B", and "T" with a blank singer
        // gives "T".
        if (!hasFirstForm) {
            key.append(track.getTitleText());
            artist = track.getSinger();
            if (artist != null && !"".equals(artist.trim()) && !com.tencent.mqqmusic.ResourceKeys.defaultArtist.equals(artist.trim())) key.append("-").append(artist);
        }
        return key.toString();
    }

    /**
     * Tries to load and show a cached image from temp path. Returns true if found.
     */
    private static boolean tryShowCachedImage(String uri) {
        if (uri == null) return false;
        // The uri is relative to the temp path, as stored by putValue in onRequestDone.
        StringBuffer imagePath = new StringBuffer(FilePathManager.getTempPath());
        imagePath.append(uri);
        FileConnection fc = FileSystem.getFileConnection();
        InputStream in = null;
        try {
            fc.open(imagePath.toString(), Connector.READ);

            if (!fc.exists()) return false;
            in = fc.openInputStream();
            if (in == null) return false;

            // The buffer is sized from the file size and filled completely.
            byte[] data = new byte[(int) fc.getFileSize()];
            new DataInputStream(in).readFully(data);

            if (data.length <= 0) return false;

            Image coverImage = null;
            // A file that does not decode counts as missing, so the download still follows.
            try {
                coverImage = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                Log.error(new StringBuffer().append("setImage1:error:").append(e.toString()).toString());
            }
            if (coverImage == null) return false;
            LyricStore.getInstance();
            HomeScreen.rebuild().setCoverImage(coverImage);

            return true;
        } catch (FileException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // The connection and stream are always closed. Any caught exception makes the method
            // return false.
            try {
                fc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public final void onRequestFailed(HttpRequest request, HttpRequest response) {
        if (trackCopy.equals(AudioPlayer.getInstance().getCurrentTrack())) {
            LyricStore.getInstance();
        }
    }

    /**
     * Processes the server's response. Three cases: (1) raw image bytes -
     * decode and cache. (2) XML with album art path - extract filename,
     * fetch image. (3) Error or empty - nothing to show.
     */
    public final void onRequestDone(HttpRequest request, HttpRequest response) {
        LyricStore.getInstance();
        // A response is discarded if album covers were turned off after the request was sent.
        if (!AudioPlayer.getInstance().isAlbumCoversEnabled()) return;
        if (request != pendingRequest) return;

        if (response.getResponseBytes() == null || response.getResponseBytes().length == 0) {
            LyricStore.getInstance();
            return;
        }

        // Image bodies are shown only if the song is still current, but they are written to the
        // cache even when it is not.
        if (response.isBinary()) {
            Image coverImage = null;
            try {
                coverImage = Image.createImage(response.getResponseBytes(), 0, response.getResponseBytes().length);
            } catch (Exception e) {
                Log.error(new StringBuffer().append("setImage:error:").append(e.toString()).toString());
            }
            if (trackCopy.equals(AudioPlayer.getInstance().getCurrentTrack())) {
                LyricStore.getInstance();
                HomeScreen.rebuild().setCoverImage(coverImage);
            }

            String key = buildCacheKey(trackCopy);
            StringBuffer imagePath = new StringBuffer(FilePathManager.getTempPath());
            // imageName comes from the earlier XML response that triggered this image request. The
            // file is stored as "<imageName>.jpg" under the temp path.
            imagePath.append(imageName).append(".jpg");
            LyricStore.getInstance().writeBytes(response.getResponseBytes(), imagePath.toString());

            LyricStore.getInstance().putValue(key, new StringBuffer().append(imageName).append(".jpg").toString());
            return;
        }

        // A non-image response for a song that has changed releases the originating task and stops
        // here.
        if (!trackCopy.equals(AudioPlayer.getInstance().getCurrentTrack())) {
            LyricManager.getInstance().release(task.origin);
            return;
        }

        // Response is XML - extract image filename
        byte[] respBody = response.getResponseBytes();
        try {
            // The paths are built once and reused. The result index follows this order: 0 is the
            // song key, 1 the primary image path, 2 the fallback path.
            if (xmlPaths == null) {
                xmlPaths = new Vector();
                xmlPaths.addElement("root.body.item.gl");
                xmlPaths.addElement("root.body.item.href1");
                xmlPaths.addElement("root.body.item.href2");
            }
            XmlReader xmlReader = XmlReader.getInstance();

            String imagePath = "";
            Vector[] results = xmlReader.parse(respBody, xmlPaths);
            if (results != null) {
                if (results[0] != null && results[0].size() > 0) {
                    Object obj = results[0].elementAt(0);
                    if (obj != null) {
                        String songKey = (String) obj;
                        // The parsed key fills the snapshot's song key only when that key is
                        // blank.
                        if (songKey.length() > 0 && trackCopy.getSongKey().trim().length() == 0) {
                            trackCopy.setSongKey(songKey);
                        }
                    }
                }
                if (results[1] != null && results[1].size() > 0) {
                    Object obj = results[1].elementAt(0);
                    if (obj != null) {
                        imagePath = (String) obj;
                    }
                }
                if (imagePath.trim().length() == 0) {
                    if (results[2] != null && results[2].size() > 0) {
                        Object obj = results[2].elementAt(0);
                        if (obj != null) {
                            imagePath = (String) obj;
                        }
                    }
                }
            }
            // Extract image filename from path for caching
            int slash = imagePath.lastIndexOf('/');
            if (imagePath.length() > 0) {
                // This keeps the text after the last '/' (all of it when there is none) and also
                // drops the final character. Example: "pic/abc9" gives "abc". A path ending in
                // '/' makes substring throw, which ends handling in the catch below.
                imageName = imagePath.substring(slash + 1, imagePath.length() - 1);
            } else {
                imageName = null;
            }

            // If we have a cached image filename, try it
            if (imageName != null && tryShowCachedImage(new StringBuffer().append(imageName).append(".jpg").toString())) {
                String key = buildCacheKey(trackCopy);
                LyricStore.getInstance().putValue(key, new StringBuffer().append(imageName).append(".jpg").toString());
                return;
            }

            // Fetch image from server
            if (imagePath != null && !"".equals(imagePath.trim()) && com.tencent.mqqmusic.ResourceKeys.imageBaseUrl != null && com.tencent.mqqmusic.ResourceKeys.imageBaseUrl.length() > 0) {
                StringBuffer urlBuf = new StringBuffer(com.tencent.mqqmusic.ResourceKeys.imageBaseUrl);
                // A '/' is inserted only when neither side supplies one. Example: base "h" and
                // path "p" give "h/p101.jpg".
                if (!com.tencent.mqqmusic.ResourceKeys.imageBaseUrl.endsWith("/") && !imagePath.startsWith("/")) {
                    urlBuf.append("/");
                }
                urlBuf.append(imagePath);
                urlBuf.append(101).append(".jpg");

                HttpRequest imgRequest = new HttpRequest(urlBuf.toString(), null, this, true);
                imgRequest.setBinary(true);
                imgRequest.setMethod("GET");
                pendingRequest = imgRequest;
                MenuController.getInstance().sendRequest(imgRequest);
            }
        } catch (Exception e) {
            return;
        }
    }

    public final boolean onRequestPhase(HttpRequest request, HttpRequest response, int stage) {
        // Moves are always allowed.
        return true;
    }

    public final void onRequestTimedOut(HttpRequest request, HttpRequest response) {
        if (trackCopy.equals(AudioPlayer.getInstance().getCurrentTrack())) {
            LyricStore.getInstance();
        }
    }
}
