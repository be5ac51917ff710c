/*
 * Fills a BannerImageItem's image on a background thread. Create one loader per job and start it
 * with exactly one of startFetch or startDecode, since a Thread can be started only once. A fetch
 * first looks for a cached file named by the URL's last path segment and otherwise sends an HTTP
 * GET through MenuController. A decode turns downloaded bytes into an image and writes those bytes
 * to that same cache file. Both paths run under BannerImageItem.getLock, so loaders sharing that
 * lock run one at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

final class ImageLoader
        extends Thread {

    private String url;
    /**
     * 0 selects fetch and 1 selects decode. It is read by run once the thread starts.
     */
    private int mode;
    private byte[] data;
    private final BannerImageItem owner;

    ImageLoader(BannerImageItem owner) {
        this.owner = owner;
        this.mode = 0;
    }

    public final void startFetch(String url) {
        this.mode = 0;
        this.url = url;
        this.start();
    }

    public final void startDecode(byte[] data, String url) {
        this.mode = 1;
        this.data = data;
        this.url = url;
        this.start();
    }

    public final void run() {
        // The lock is held for the whole job, including the one-second sleep, so other loaders
        // wait behind it.
        synchronized (BannerImageItem.getLock()) {
            switch (this.mode) {
                case 0: {
                    try {
                        sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Image image;
                    // try the local cache first, fall back to a network request
                    if ((image = this.url.endsWith("/") ? null : readCachedImage(FilePathManager.getMusicPath() + this.url.substring(this.url.lastIndexOf('/') + 1))) == null) {
                        // On a cache miss the owner is passed to the request, and this job ends
                        // without setting an image.
                        HttpRequest request = new HttpRequest(this.url, null, this.owner, true);
                        request.setBinary(true);
                        request.setMethod("GET");
                        MenuController.getInstance();
                        MenuController.sendRequest(request);
                        break;
                    }

                    BannerImageItem.setImage(this.owner, new ImageItem(image));
                    // Reached only on a cache hit. The decode path below makes the same call
                    // whether or not decoding succeeded.
                    BannerImageItem.markLoadFailed(this.owner, true);
                    this.owner.invalidate();
                    break;
                }
                case 1: {
                    Image image = null;

                    try {
                        // Decode failures are ignored and leave image null, so nothing is shown or
                        // cached.
                        image = Image.createImage(this.data, 0, this.data.length);
                    } catch (Exception e) {
                    }

                    if (image != null) {
                        BannerImageItem.setImage(this.owner, new ImageItem(image));
                        this.owner.invalidate();
                        if (!this.url.endsWith("/")) {
                            // store the downloaded bytes in the local cache
                            String path = FilePathManager.getMusicPath() + this.url.substring(this.url.lastIndexOf('/') + 1);
                            if (this.data != null && this.data.length > 0) {
                                try {
                                    FileConnection conn = FileSystem.getFileConnection();
                                    conn.open(path, Connector.READ_WRITE);
                                    // Writes only when free space exceeds the data size. Otherwise
                                    // the connection is just closed and the cache is left
                                    // unchanged.
                                    if (conn.getAvailableSize() <= this.data.length) {
                                        try {
                                            conn.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            // Any existing file is deleted first, so create starts
                                            // from an empty file.
                                            if (conn.exists()) {
                                                conn.delete();
                                            }
                                        } catch (FileException e) {
                                            e.printStackTrace();
                                        }

                                        conn.create();
                                        OutputStream out;
                                        if ((out = conn.openOutputStream()) != null) {
                                            try {
                                                out.write(this.data);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (out != null) {
                                                    try {
                                                        out.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                conn.close();
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (FileException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    BannerImageItem.markLoadFailed(this.owner, true);
                    // Drops the downloaded bytes once they have been handled.
                    this.data = null;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns null when the file is missing, cannot be opened, is empty, fails to decode, or a
     * file, security or IO error occurs. Both the connection and the stream are closed on every
     * path.
     */
    private static Image readCachedImage(String path) {
        FileConnection conn = FileSystem.getFileConnection();
        InputStream in = null;

        try {
            conn.open(path, Connector.READ);
            if (!conn.exists() || (in = conn.openInputStream()) == null) {
                return null;
            }

            // The buffer is sized from the reported file size, and readFully reads exactly that
            // many bytes.
            byte[] buffer = new byte[(int) conn.getFileSize()];
            new DataInputStream(in).readFully(buffer);
            if (buffer.length <= 0) {
                return null;
            }

            Image img = null;
            try {
                img = Image.createImage(buffer, 0, buffer.length);
            } catch (Exception e) {
            }

            return img;
        } catch (FileException e) {
            e.printStackTrace();
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                conn.close();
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
    }
}
