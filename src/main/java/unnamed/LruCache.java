package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The HTTP request engine: a queue of HttpRequests drained by QueueWorker threads, a watchdog that
 * times out transfers that stall, and a count of the bytes moved in this session. Each request gets
 * one callback at most: onRequestDone (done), onRequestFailed (error) or onRequestTimedOut
 * (timeout); onRequestPhase reports the phases 1 to 4, and false stops the transfer.
 */
public final class LruCache implements Runnable {
    private static final Object queueLock = new Object();
    private static final Object watchdogLock = new Object();
    private static long trafficBytes = 0L;

    private final Vector queue = new Vector();
    /**
     * The requests being transferred, stamped with the time of their last activity.
     */
    private final Vector activeRequests = new Vector();
    /**
     * Every queued or running request, by task id.
     */
    private final Hashtable tasks = new Hashtable();
    private final QueueWorker[] workers;
    private final long timeoutMs;
    private boolean running = false;

    public LruCache(int workerCount, int timeoutSeconds) {
        this.workers = new QueueWorker[workerCount];
        this.timeoutMs = timeoutSeconds * 1000L;
    }

    /**
     * Starts the worker threads and the watchdog.
     */
    public final void start() {
        if (this.running) {
            return;
        }
        this.running = true;
        for (int i = 0; i < this.workers.length; ++i) {
            this.workers[i] = new QueueWorker(this);
            this.workers[i].start();
        }
        new Thread(this).start();
    }

    /**
     * Queues a request and returns its task id, which is also added to the request's key.
     */
    public final int add(HttpRequest request) {
        int taskId = HttpRequest.nextId();
        request.setTaskId(taskId);
        request.setStatus(0);
        request.getKey().values.addElement(new Integer(taskId));
        synchronized (queueLock) {
            this.tasks.put(new Integer(taskId), request);
            this.queue.addElement(request);
            queueLock.notify();
        }
        return taskId;
    }

    /**
     * Cancels one task. A queued one stays in the queue marked 5 until dropCancelled drops it; a
     * running one is stopped and its connection closed. No callback follows.
     */
    public final void remove(int taskId) {
        synchronized (queueLock) {
            HttpRequest request = (HttpRequest) this.tasks.get(new Integer(taskId));
            if (request != null) {
                request.abort();
            }
            for (int i = 0; i < this.workers.length; ++i) {
                if (this.workers[i] != null && this.workers[i].currentTaskId == taskId) {
                    this.workers[i].stopRequested = true;
                }
            }
        }
    }

    /**
     * Cancels every task of the request whose key has this id.
     */
    public final void removeRequest(int requestId) {
        Vector ids = new Vector();
        synchronized (queueLock) {
            Enumeration e = this.tasks.elements();
            while (e.hasMoreElements()) {
                HttpRequest request = (HttpRequest) e.nextElement();
                if (request.getKey().getId() == requestId) {
                    ids.addElement(new Integer(request.getTaskId()));
                }
            }
        }
        for (int i = 0; i < ids.size(); ++i) {
            remove(((Integer) ids.elementAt(i)).intValue());
        }
    }

    /**
     * True while any request is queued or being transferred.
     */
    public final boolean hasPendingTransfers() {
        return this.queue.size() > 0 || this.activeRequests.size() > 0;
    }

    /**
     * The watchdog: wakes when a transfer starts and then every second, and times out the
     * transfers whose last activity is older than the timeout.
     */
    public final void run() {
        while (this.running) {
            synchronized (watchdogLock) {
                try {
                    if (this.activeRequests.size() == 0) {
                        watchdogLock.wait();
                    } else {
                        watchdogLock.wait(1000L);
                    }
                } catch (InterruptedException e) {}
            }
            Object[] active;
            synchronized (this.activeRequests) {
                active = new Object[this.activeRequests.size()];
                this.activeRequests.copyInto(active);
            }
            long now = System.currentTimeMillis();
            for (int i = 0; i < active.length; ++i) {
                HttpRequest request = (HttpRequest) active[i];
                if (request.timeouts && now - request.getTimestamp() > this.timeoutMs) {
                    request.closeConnection();
                    report(request, 2);
                }
            }
        }
    }

    static boolean isRunning(LruCache cache) {
        return cache.running;
    }

    static Object getQueueLock() {
        return queueLock;
    }

    static Vector getQueue(LruCache cache) {
        return cache.queue;
    }

    static Vector getActiveRequests(LruCache cache) {
        return cache.activeRequests;
    }

    static Object getWatchdogLock() {
        return watchdogLock;
    }

    /**
     * Drops the cancelled requests at the front of the queue, oldest first. Called with the queue
     * lock held.
     */
    static void dropCancelled(LruCache cache) {
        while (cache.queue.size() > 0 && ((HttpRequest) cache.queue.firstElement()).getStatus() == 5) {
            HttpRequest request = (HttpRequest) cache.queue.firstElement();
            cache.queue.removeElementAt(0);
            cache.tasks.remove(new Integer(request.getTaskId()));
        }
    }

    /**
     * Bytes sent and received in this session.
     */
    static synchronized long getTrafficBytes() {
        return trafficBytes;
    }

    private static synchronized void addTraffic(long bytes) {
        trafficBytes += bytes;
    }

    /**
     * Runs one request on the calling thread: a QueueWorker, or a Session (worker null) for a
     * dedicated transfer. One redirect is followed; redirected is true on that second call.
     */
    static void runRequest(LruCache cache, HttpRequest request, QueueWorker worker, boolean redirected) {
        if (worker == null && !redirected) {
            request.setTimestamp(System.currentTimeMillis());
            cache.activeRequests.addElement(request);
            synchronized (watchdogLock) {
                watchdogLock.notifyAll();
            }
        }
        String location = null;
        if (request.getStatus() != 5) {
            try {
                location = transfer(request, worker, redirected);
            } catch (InterruptedIOException e) {
                report(request, 2);
            } catch (Exception e) {
                report(request, 1);
            } finally {
                request.closeConnection();
            }
        }
        if (location != null) {
            request.url = UrlUtils.resolveUrl(location, UrlUtils.getProtocolType(location), request.url);
            runRequest(cache, request, worker, true);
            return;
        }
        cache.activeRequests.removeElement(request);
        synchronized (queueLock) {
            cache.tasks.remove(new Integer(request.getTaskId()));
        }
    }

    /**
     * Returns the Location of a redirect to follow, else null once the outcome is reported.
     */
    private static String transfer(HttpRequest request, QueueWorker worker, boolean redirected) throws IOException {
        HttpConnection conn = (HttpConnection) Connector.open(request.getUrl(), Connector.READ_WRITE, request.timeouts);
        request.connection = conn;
        if (!progress(request, 1)) {
            return null;
        }
        conn.setRequestMethod(request.getMethod());
        Enumeration names = request.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            conn.setRequestProperty(name, request.getHeader(name));
        }
        OutputStream out = request.getOutput();
        if (out == null && !request.isBinary()) {
            conn.setRequestProperty("Accept-Encoding", "gzip");
        }
        byte[] body = request.getBody();
        if (body != null) {
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream os = conn.openOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }
            addTraffic(body.length);
        }
        if (!progress(request, 2)) {
            return null;
        }
        int code = conn.getResponseCode();
        String location = conn.getHeaderField("Location");
        if (code >= 300 && code < 400 && location != null && !redirected) {
            return location;
        }
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        // The total length: the Content-Range total, else the range start plus the length.
        long start = code == 206 ? rangeStart(request) : 0L;
        long length = conn.getLength();
        String range = conn.getHeaderField("Content-Range");
        if (range != null && range.indexOf('/') != -1 && !range.trim().endsWith("*")) {
            request.setContentLength(Long.parseLong(range.substring(range.indexOf('/') + 1).trim()));
        } else if (length >= 0) {
            request.setContentLength(start + length);
        }
        if (!progress(request, 3)) {
            return null;
        }
        InputStream in = conn.openInputStream();
        request.input = in;
        ByteArrayOutputStream memory = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        long received = 0L;
        int n;
        while ((n = in.read(buf)) != -1) {
            if (request.getStatus() == 5 || worker != null && worker.stopRequested) {
                return null;
            }
            request.setTimestamp(System.currentTimeMillis());
            addTraffic(n);
            received += n;
            if (out == null || request.isBuffered()) {
                memory.write(buf, 0, n);
                if (out != null && memory.size() >= 32768) {
                    out.write(memory.toByteArray());
                    memory.reset();
                }
            } else {
                out.write(buf, 0, n);
            }
        }
        if (request.getStatus() == 5 || worker != null && worker.stopRequested) {
            return null;
        }
        if (length >= 0 && received < length) {
            throw new IOException("reply cut short");
        }
        if (out != null) {
            out.write(memory.toByteArray());
            out.flush();
            if (length < 0) {
                request.setContentLength(start + received);
            }
        } else {
            byte[] data = memory.toByteArray();
            // gzip magic bytes 1f 8b
            if (!request.isBinary() && data.length > 2 && data[0] == 31 && data[1] == (byte) 139) {
                data = GzipInflater.inflate(data, 0);
            }
            request.setResponseBytes(data);
        }
        if (!progress(request, 4)) {
            return null;
        }
        report(request, 0);
        return null;
    }

    /**
     * The start of a "bytes=N-" Range header of the request, else 0.
     */
    private static long rangeStart(HttpRequest request) {
        Enumeration names = request.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = request.getHeader(name).trim();
            if (name.equalsIgnoreCase("range") && value.startsWith("bytes=") && value.indexOf('-') > 6) {
                try {
                    return Long.parseLong(value.substring(6, value.indexOf('-')).trim());
                } catch (NumberFormatException e) {
                    return 0L;
                }
            }
        }
        return 0L;
    }

    /**
     * Reports a phase through onRequestPhase and records it as the status.
     */
    private static boolean progress(HttpRequest request, int phase) {
        if (request.getStatus() == 5) {
            return false;
        }
        request.setStatus(phase);
        SongListener listener = request.getListener();
        return listener == null || listener.onRequestPhase(request, request, phase);
    }

    /**
     * Hands the outcome to the listener: 0 done, 1 error, 2 timeout. A cancelled or already
     * reported request gets nothing.
     */
    private static void report(HttpRequest request, int outcome) {
        SongListener listener = request.getListener();
        if (request.getStatus() == 5 || !request.finish() || listener == null) {
            return;
        }
        switch (outcome) {
            case 0:
                listener.onRequestDone(request, request);
                break;
            case 1:
                listener.onRequestFailed(request, request);
                break;
            default:
                listener.onRequestTimedOut(request, request);
                break;
        }
    }
}
