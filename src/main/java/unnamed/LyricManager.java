/*
 * Singleton that turns HTTP requests into AlbumItem objects, each bound to its own Session over
 * one shared LruCache. createAlbumItem copies the request's fields and every header onto the item,
 * then opens the session and records it in sessions. release later drops the cache entries named
 * by a key and closes the matching session. The cache is created and started once, in the private
 * constructor.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class LyricManager {
    private LruCache cache;
    private static LyricManager instance = new LyricManager();
    private Vector sessions;

    private LyricManager() {
        // The cache is started here, so it runs from the first getInstance call onward for the
        // life of the singleton.
        cache = new LruCache(5, 10);
        cache.start();
        sessions = new Vector();
    }

    public static LyricManager getInstance() {
        if (instance == null) {
            instance = new LyricManager();
        }
        return instance;
    }

    public final AlbumItem createAlbumItem(HttpRequest request, boolean flag, long rangeStart, long rangeEnd) {
       Session session = new Session(this.cache);

       AlbumItem item;
       (item = new AlbumItem(request.getUrl(), request.getKey(), session, request.getListener(), true, rangeStart, rangeEnd)).setKey(request.getKey());
       item.setMethod(request.getMethod());
       item.setBody(request.getBody());
       item.setBuffered(request.isBuffered());
       item.setOutput(request.getOutput());
       item.setBinary(request.isBinary());
       item.setStatus(request.getStatus());
       item.setTaskId(request.getTaskId());
       item.setContentLength(request.getContentLength());
       Enumeration keys = request.getHeaderNames();

       while(keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          item.setHeader(key, request.getHeader(key));
       }

       item.setTimestamp(request.getTimestamp());
       session.attach(item);
       session.open();
       this.sessions.addElement(session);
       // The index is the session's position in sessions at creation time, e.g. 0 for the first
       // item created.
       item.setIndex(this.sessions.indexOf(session));

       return item;
    }

    public final void cancelRequest(int requestId) {
       this.cache.removeRequest(requestId);
    }

    public final void release(IntListKey key) {
       if (key != null) {
          // Keys whose id is -1 are ignored entirely: neither the cache nor the sessions are
          // touched.
          if (key.getId() == -1) {
             return;
          }

          for(int i = 0; i < key.toIntArray().length; ++i) {
             this.cache.remove(key.toIntArray()[i]);
          }

          // Only the first session whose key equals the argument is closed and removed.
          for(int i = 0; i < this.sessions.size(); ++i) {
             Session session = (Session)this.sessions.elementAt(i);
             if (session.getKey().equals(key)) {
                session.close();
                this.sessions.removeElementAt(i);
                break;
             }
          }

       }
    }

    /**
     * Parses the text after the last slash as a long, e.g. "a/b/123" gives 123; with no slash the
     * whole string is parsed, and text that is not a number gives -1.
     */
    public static long parseIdFromPath(String path) {
        int start;
        if ((start = path.lastIndexOf('/') + 1) == -1) {
           return -1L;
        } else {
           try {
              return Long.parseLong(path.substring(start));
           } catch (Exception e) {
              return -1L;
           }
        }
     }

    public final boolean hasPendingTransfers() {
        // Reports false when no cache exists.
        return this.cache != null ? this.cache.hasPendingTransfers() : false;
     }

	public final int addRequest(HttpRequest request) {
		return this.cache.add(request);
	}
}
