/*
 * Stand-in player behind the Manager stand-in: no sound is made. It reads the duration from the WAV
 * header of the file that the locator names (through JSR-75, as MicroEmulator maps it to disk),
 * advances the media time from a clock while started, and sends STARTED, STOPPED and END_OF_MEDIA.
 * The end comes at the duration, or earlier at the last byte the file holds so far, as a real
 * player reading a growing file would meet it.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VolumeControl;

final class FilePlayer implements Player, VolumeControl, Runnable {
    private final String locator;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long dataOffset;
    private long byteRate;
    private long position;
    private long startedAt;
    private int level = 100;
    private boolean muted;
    private Thread clock;

    FilePlayer(String locator) {
        this.locator = locator;
    }

    public synchronized void realize() throws MediaException {
        if (this.state == CLOSED) throw new IllegalStateException();
        if (this.state != UNREALIZED) return;
        try {
            this.readHeader();
        } catch (IOException e) {
            throw new MediaException(e.getMessage());
        }
        this.state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        this.realize();
        if (this.state == REALIZED) this.state = PREFETCHED;
    }

    public void start() throws MediaException {
        synchronized (this) {
            this.prefetch();
            if (this.state == STARTED) return;
            this.startedAt = System.currentTimeMillis();
            this.state = STARTED;
            this.clock = new Thread(this);
            this.clock.start();
        }
        this.send(PlayerListener.STARTED, new Long(this.getMediaTime()));
    }

    public void stop() throws MediaException {
        synchronized (this) {
            if (this.state == CLOSED) throw new IllegalStateException();
            if (this.state != STARTED) return;
            this.position = this.getMediaTime();
            this.state = PREFETCHED;
            this.clock = null;
        }
        this.send(PlayerListener.STOPPED, new Long(this.position));
    }

    public synchronized void deallocate() {
        if (this.state == CLOSED) throw new IllegalStateException();
        if (this.state == STARTED) {
            this.position = this.getMediaTime();
            this.clock = null;
        }
        if (this.state != UNREALIZED) this.state = REALIZED;
    }

    public void close() {
        synchronized (this) {
            if (this.state == CLOSED) return;
            this.state = CLOSED;
            this.clock = null;
        }
        this.send(PlayerListener.CLOSED, null);
        this.listeners.removeAllElements();
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        if (this.state == UNREALIZED || this.state == CLOSED) throw new IllegalStateException();
        if (now < 0L) now = 0L;
        if (this.duration != TIME_UNKNOWN && now > this.duration) now = this.duration;
        this.position = now;
        this.startedAt = System.currentTimeMillis();
        return now;
    }

    public synchronized long getMediaTime() {
        // Gives TIME_UNKNOWN once closed, where MMAPI's Player throws IllegalStateException in the
        // CLOSED state.
        if (this.state == CLOSED) return TIME_UNKNOWN;
        long now = this.position;
        if (this.state == STARTED) now += (System.currentTimeMillis() - this.startedAt) * 1000L;
        if (this.duration != TIME_UNKNOWN && now > this.duration) now = this.duration;
        return now;
    }

    public synchronized int getState() {
        return this.state;
    }

    public long getDuration() {
        if (this.state == CLOSED) throw new IllegalStateException();
        return this.duration;
    }

    public String getContentType() {
        // A fixed type whatever the file or state, where MMAPI's Player reports the media's own
        // type and throws IllegalStateException while unrealized or closed.
        return "audio/x-wav";
    }

    /**
     * Ignores the count and checks no state, so the media plays once, where MMAPI's Player repeats
     * it that many times and throws IllegalArgumentException for 0 and IllegalStateException while
     * started or closed.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        // Takes listeners in any state, where MMAPI's Player throws IllegalStateException once
        // closed.
        if (listener != null && !this.listeners.contains(listener)) this.listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        this.listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[]{this};
    }

    public Control getControl(String type) {
        // Answers in any state and gives null for a null type, where MMAPI's Player throws
        // IllegalStateException while unrealized or closed and IllegalArgumentException for null.
        if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type)) return this;
        return null;
    }

    public void setMute(boolean mute) {
        this.muted = mute;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public int setLevel(int value) {
        this.level = value < 0 ? 0 : (value > 100 ? 100 : value);
        this.send(PlayerListener.VOLUME_CHANGED, this);
        return this.level;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * The clock: ends the media at the duration or at the bytes the file holds so far.
     */
    public void run() {
        Thread self = Thread.currentThread();
        while (true) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
            long end;
            synchronized (this) {
                if (this.clock != self) return;
                end = this.duration;
                long available = this.availableTime();
                if (available >= 0L && (end == TIME_UNKNOWN || available < end)) end = available;
                long now = this.getMediaTime();
                if (end == TIME_UNKNOWN || now < end) continue;
                this.position = end;
                this.state = PREFETCHED;
                this.clock = null;
            }
            this.send(PlayerListener.END_OF_MEDIA, new Long(end));
            return;
        }
    }

    private long availableTime() {
        if (this.byteRate <= 0L) return -1L;
        long size = this.fileSize();
        if (size < 0L) return -1L;
        long data = size - this.dataOffset;
        return data <= 0L ? 0L : data * 1000000L / this.byteRate;
    }

    private long fileSize() {
        FileConnection file = null;
        try {
            file = (FileConnection) Connector.open(this.locator, Connector.READ);
            return file.fileSize();
        } catch (IOException e) {
            return -1L;
        } finally {
            try {
                if (file != null) file.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the RIFF chunks up to "data": the byte rate from "fmt " and the duration from the data size.
     */
    private void readHeader() throws IOException {
        FileConnection file = (FileConnection) Connector.open(this.locator, Connector.READ);
        DataInputStream in = null;
        try {
            if (!file.exists()) throw new IOException("no file " + this.locator);
            in = new DataInputStream(file.openInputStream());
            byte[] tag = new byte[4];
            in.readFully(tag);
            if (!"RIFF".equals(new String(tag))) throw new IOException("not a WAV file");
            littleInt(in);
            in.readFully(tag);
            long offset = 12L;
            while (true) {
                in.readFully(tag);
                long size = littleInt(in) & 0xFFFFFFFFL;
                offset += 8L;
                String name = new String(tag);
                if (name.equals("data")) {
                    this.dataOffset = offset;
                    if (this.byteRate > 0L) this.duration = size * 1000000L / this.byteRate;
                    return;
                }
                long skip = size + (size & 1L);
                if (name.equals("fmt ")) {
                    littleInt(in);
                    littleInt(in);
                    this.byteRate = littleInt(in) & 0xFFFFFFFFL;
                    skip -= 12L;
                }
                skipFully(in, skip);
                offset += size + (size & 1L);
            }
        } finally {
            if (in != null) in.close();
            file.close();
        }
    }

    private static int littleInt(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            int b = in.read();
            if (b < 0) throw new IOException("short header");
            value |= b << (8 * i);
        }
        return value;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0L) {
            long done = in.skip(count);
            if (done <= 0L) {
                if (in.read() < 0) throw new IOException("short header");
                done = 1L;
            }
            count -= done;
        }
    }

    private void send(String event, Object data) {
        Vector copy;
        synchronized (this.listeners) {
            copy = new Vector(this.listeners.size());
            for (int i = 0; i < this.listeners.size(); ++i) copy.addElement(this.listeners.elementAt(i));
        }
        for (int i = 0; i < copy.size(); ++i) {
            ((PlayerListener) copy.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
