package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * One HTTP request and, once LruCache has run it, its reply. The same object is handed to the
 * SongListener as both arguments of every callback. Status: 0 queued, 1 connected, 2 request sent,
 * 3 reply arriving, 4 reply complete, 5 cancelled.
 */
public class HttpRequest {
    private static int lastId = 0;

    String url;
    /**
     * Asks Connector for timeout exceptions and lets the LruCache watchdog time out a stalled
     * transfer.
     */
    final boolean timeouts;
    private final SongListener listener;
    private byte[] body;
    private String method;
    private final Hashtable headers = new Hashtable();
    private boolean buffered = false;
    private OutputStream output;
    private boolean binary = false;
    private IntListKey key;
    private int status = 0;
    private int taskId = -1;
    private long timestamp = 0L;
    private long contentLength = 0L;
    private byte[] response;
    private boolean finished = false;
    HttpConnection connection;
    InputStream input;

    /**
     * A null body makes a GET, any other a POST, until setMethod says otherwise.
     */
    public HttpRequest(String url, byte[] body, SongListener listener, boolean timeouts) {
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.timeouts = timeouts;
        this.method = body == null ? "GET" : "POST";
        this.key = new IntListKey(1);
        this.key.setId(nextId());
    }

    public HttpRequest(String url, byte[] body, SongListener listener) {
        this(url, body, listener, false);
    }

    /**
     * Ids for requests and for queue entries come from one counter, so none is ever -1.
     */
    static synchronized int nextId() {
        return ++lastId;
    }

    public final String getUrl() {
        return this.url;
    }

    public final SongListener getListener() {
        return this.listener;
    }

    public final String getMethod() {
        return this.method;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    /**
     * The request body; the reply is getResponseBytes.
     */
    public final byte[] getBody() {
        return this.body;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final void setHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public final String getHeader(String name) {
        return (String) this.headers.get(name);
    }

    public final Enumeration getHeaderNames() {
        return this.headers.keys();
    }

    /**
     * A buffered reply is written to the output stream in large blocks instead of as it arrives.
     */
    public final boolean isBuffered() {
        return this.buffered;
    }

    public final void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    /**
     * With an output stream set, the reply body goes there and is not kept in memory.
     */
    public final OutputStream getOutput() {
        return this.output;
    }

    public final void setOutput(OutputStream output) {
        this.output = output;
    }

    /**
     * Binary replies (images, audio) are never gunzipped.
     */
    public final boolean isBinary() {
        return this.binary;
    }

    public final void setBinary(boolean binary) {
        this.binary = binary;
    }

    /**
     * The key's id names this request; its values are the ids of its queue entries.
     */
    public final IntListKey getKey() {
        return this.key;
    }

    public final void setKey(IntListKey key) {
        this.key = key;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public final void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Time of the last activity of the transfer, checked by the watchdog.
     */
    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Total length of the resource: for a ranged reply it counts the bytes before the range too.
     * 0 while unknown.
     */
    public final long getContentLength() {
        return this.contentLength;
    }

    public final void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * The reply body (gunzipped), or null when there is none or it went to the output stream.
     */
    public final byte[] getResponseBytes() {
        return this.response;
    }

    final void setResponseBytes(byte[] response) {
        this.response = response;
    }

    /**
     * Cleared when the request starts; the first outcome reported sets it, so each request gets
     * one callback at most.
     */
    public final synchronized void setFinished(boolean finished) {
        this.finished = finished;
    }

    final synchronized boolean finish() {
        if (this.finished) {
            return false;
        }
        this.finished = true;
        return true;
    }

    /**
     * Cancels the transfer: no callback follows, and the connection is closed.
     */
    public final void abort() {
        this.status = 5;
        closeConnection();
    }

    final void closeConnection() {
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (Exception e) {}
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception e) {}
    }
}
