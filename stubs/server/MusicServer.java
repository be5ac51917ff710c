/*
 * Stand-in for the music server, which cannot be had: a small HTTP server on this machine's loopback that
 * computes its answers from the data files beside it (data/songs.tsv, data/pages.txt, data/lyrics,
 * data/audio, data/img). It answers the XML gateway by cid, serves audio and images with Range support,
 * and appends what it is sent (feedback, recommend, the ranges asked of audio files) to data/../received.log
 * or the file named by -Dserver.log.
 * Start: java -cp target/classes server.MusicServer [port] [data folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the catalogue rows of songs.tsv (tab-separated, skipping blank and # lines) and the named
 * lists of pages.txt once in the constructor, then serves them from a JDK HttpServer whose one
 * handler routes by path. Gateway requests become a flat tag map that keeps the first value of
 * each tag, and are switched on cid: 100 hands out rising user ids, 110 searches titles, singers
 * and albums, 111 returns lyrics, 112 a cover, and any other cid a pages.txt list cut to sin..ein.
 * The volatile setters change later answers, and a nonzero fail status overrides every route. The
 * empty-answer and cut settings clear themselves once they take effect.
 */
public final class MusicServer {
    private static final Pattern TAG = Pattern.compile("<([a-z0-9]+)>([^<]*)</\\1>");
    private final File data;
    private final File log;
    private final HttpServer http;
    private final List<String[]> songs = new ArrayList<>();
    private final Map<String, String> listNames = new LinkedHashMap<>();
    private final Map<String, List<String>> lists = new LinkedHashMap<>();
    private final AtomicInteger users = new AtomicInteger(1000);
    private volatile int failStatus;
    private volatile long gatewayDelay;
    private volatile String emptyCid;
    private volatile long audioPace;
    private volatile long audioTotal;
    private volatile long audioCut;

    public MusicServer(int port, File data) throws IOException {
        this.data = data;
        String logName = System.getProperty("server.log");
        this.log = logName != null ? new File(logName) : new File(data.getParentFile(), "received.log");
        for (String line : Files.readAllLines(new File(data, "songs.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            this.songs.add(line.split("\t", -1));
        }
        String list = null;
        for (String line : Files.readAllLines(new File(data, "pages.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("list ")) {
                String[] head = line.split(" ", 3);
                list = head[1];
                this.listNames.put(list, head.length > 2 ? head[2] : list);
                this.lists.put(list, new ArrayList<>());
            } else if (list != null && !line.trim().isEmpty() && !line.startsWith("#")) {
                this.lists.get(list).add(line.trim());
            }
        }
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.http.createContext("/", this::handle);
        this.http.start();
    }

    public int getPort() {
        return this.http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + this.getPort();
    }

    public File getLog() {
        return this.log;
    }

    /** Makes every following request answer with this HTTP status (0 answers normally again). */
    public void setFailStatus(int status) {
        this.failStatus = status;
    }

    /** Makes the next gateway request with this cid be recorded and answered with an empty body. */
    public void answerEmptyOnce(String cid) {
        this.emptyCid = cid;
    }

    /** Makes every following gateway answer wait this many milliseconds (0: answer at once). */
    public void setGatewayDelay(long millis) {
        this.gatewayDelay = millis;
    }

    /** Makes audio answers wait this many milliseconds after each 4 KB they send (0: send at once). */
    public void setAudioPace(long millis) {
        this.audioPace = millis;
    }

    /** Makes ranged audio answers give this total length in Content-Range, as a file too big to keep would (0: the true length). */
    public void setAudioTotal(long bytes) {
        this.audioTotal = bytes;
    }

    /** Makes the next ranged audio answer break off after this many bytes, as a dropped connection does (0: whole answers). */
    public void setAudioCut(long bytes) {
        this.audioCut = bytes;
    }

    public void stop() {
        this.http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (this.failStatus != 0) {
                send(ex, this.failStatus, "text/plain", new byte[0]);
            } else if (path.equals("/api")) {
                if (this.gatewayDelay > 0) sleep(this.gatewayDelay);
                send(ex, 200, "text/xml", this.gateway(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/audio/") || path.startsWith("/banner/")) {
                this.sendFile(ex, new File(this.data, path.startsWith("/audio/") ? "audio" : "img"), path.substring(path.indexOf('/', 1) + 1));
            } else if (path.startsWith("/img/")) {
                // An album-art URL is the cover's href1 ("c/<name>_") followed by "101.jpg".
                String name = path.substring(path.lastIndexOf('/') + 1);
                this.sendFile(ex, new File(this.data, "img"), name.endsWith("_101.jpg") ? name.substring(0, name.length() - 8) + ".jpg" : name);
            } else if (ex.getRequestMethod().equals("POST")) {
                this.record(path, body);
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void record(String path, byte[] body) throws IOException {
        try (OutputStream out = new FileOutputStream(this.log, true)) {
            out.write((path + " " + new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private String gateway(String xml) throws IOException {
        Map<String, String> req = new LinkedHashMap<>();
        Matcher m = TAG.matcher(xml);
        while (m.find()) req.putIfAbsent(m.group(1), unescape(m.group(2)));
        String cid = req.getOrDefault("cid", "");
        this.record("/api", xml.getBytes(StandardCharsets.UTF_8));
        if (cid.equals(this.emptyCid)) {
            this.emptyCid = null;
            return "";
        }
        switch (cid) {
            case "100": {
                int uid = this.users.incrementAndGet();
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><body><uid>" + uid + "</uid><sid>s" + Integer.toHexString(uid * 7919)
                        + "</sid><url>" + this.getBaseUrl() + "/u/" + uid + "</url></body></root>\n\n";
            }
            case "110": {
                String word = text(req.get("name")).toLowerCase();
                List<String> found = new ArrayList<>();
                for (String[] s : this.songs) {
                    if (!word.isEmpty() && (s[1] + " " + s[2] + " " + s[3]).toLowerCase().contains(word)) found.add(this.songItem(s));
                }
                return page(word, found, req);
            }
            case "111":
                return this.lyrics(req);
            case "112": {
                String[] s = this.findSong(req);
                if (s == null || s[6].isEmpty()) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><body></body></root>\n\n";
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><body><item><gl>" + s[0] + "</gl><href1>c/" + s[6] + "_</href1><href2>c/" + s[6]
                        + "_</href2></item></body></root>\n\n";
            }
            default: {
                List<String> lines = this.lists.get(cid);
                if (lines == null) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><meta><sum>0</sum></meta><body></body></root>\n\n";
                List<String> items = new ArrayList<>();
                for (String line : lines) items.add(this.pageItem(line));
                return page(this.listNames.get(cid), items, req);
            }
        }
    }

    /** Cuts the range sin..ein (0-based, inclusive) out of the items. */
    private static String page(String dir, List<String> items, Map<String, String> req) {
        int start = number(req.get("sin"), 0);
        int end = Math.min(number(req.get("ein"), items.size() - 1), items.size() - 1);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><meta><dir>").append(escape(dir)).append("</dir><sin>")
                .append(start).append("</sin><ein>").append(Math.max(end, start)).append("</ein><sum>").append(items.size()).append("</sum></meta><body>");
        for (int i = start; i <= end; ++i) out.append("<item>").append(items.get(i)).append("</item>");
        return out.append("</body></root>\n\n").toString();
    }

    private String lyrics(Map<String, String> req) throws IOException {
        List<String[]> found = new ArrayList<>();
        String chosen = req.get("lid");
        if (chosen != null) {
            for (String[] s : this.songs) if (s[0].equals(chosen.trim())) found.add(s);
        } else {
            String id = req.getOrDefault("id", "").trim();
            String name = text(req.get("name")).toLowerCase();
            String singer = text(req.get("singer")).toLowerCase();
            for (String[] s : this.songs) {
                boolean match = !id.isEmpty() ? s[0].equals(id)
                        : !name.isEmpty() && s[1].toLowerCase().contains(name) && (singer.isEmpty() || s[2].toLowerCase().contains(singer));
                if (match) found.add(s);
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><body>");
        for (String[] s : found) {
            if (s[5].isEmpty()) continue;
            byte[] lrc = Files.readAllBytes(new File(new File(this.data, "lyrics"), s[5]).toPath());
            out.append("<item><info1>").append(b64(s[1])).append("</info1><info2>").append(b64(s[2])).append("</info2><href1>").append(s[0])
                    .append("</href1><txt>").append(Base64.getEncoder().encodeToString(lrc)).append("</txt></item>");
        }
        return out.append("</body></root>\n\n").toString();
    }

    private String[] findSong(Map<String, String> req) {
        String id = req.getOrDefault("id", "").trim();
        String name = text(req.get("name"));
        String singer = text(req.get("singer"));
        for (String[] s : this.songs) {
            if (!id.isEmpty() ? s[0].equals(id) : s[1].equalsIgnoreCase(name) && (singer.isEmpty() || s[2].equalsIgnoreCase(singer))) return s;
        }
        return null;
    }

    /** A song row (type 9, act 1: an online song that streams) built from the catalogue: id, title, singer, album, both file URLs and sizes. */
    private String songItem(String[] s) {
        long size = new File(new File(this.data, "audio"), s[4]).length();
        String url = this.getBaseUrl() + "/audio/" + s[4];
        return "<type>9</type><act>1</act><gl>" + s[0] + "</gl><href1>" + url + "</href1><href2>" + url + "</href2><info1>" + b64(s[1]) + "</info1><info2>" + b64(s[2])
                + "</info2><info3>" + b64(s[3]) + "</info3><size1>" + size + "</size1><size2>" + size + "</size2>";
    }

    /**
     * A line of pages.txt: "song=ID" for a catalogue song, otherwise tag=value pairs separated by " | ";
     * info1..3 and path are Base64-encoded and {base} stands for this server's address.
     */
    private String pageItem(String line) {
        if (line.startsWith("song=")) {
            for (String[] s : this.songs) if (s[0].equals(line.substring(5))) return this.songItem(s);
            throw new IllegalStateException("no song " + line);
        }
        StringBuilder out = new StringBuilder();
        for (String pair : line.split(" \\| ")) {
            int eq = pair.indexOf('=');
            String tag = pair.substring(0, eq);
            String value = pair.substring(eq + 1).replace("{base}", this.getBaseUrl());
            boolean encoded = tag.startsWith("info") || tag.equals("path");
            out.append('<').append(tag).append('>').append(encoded ? b64(value) : escape(value)).append("</").append(tag).append('>');
        }
        return out.toString();
    }

    /** Ranged file answer: 206 with Content-Range for "bytes=N-", else 200 with the whole file. */
    private void sendFile(HttpExchange ex, File dir, String name) throws IOException {
        File file = new File(dir, URLDecoder.decode(name, "UTF-8"));
        if (name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] all = Files.readAllBytes(file.toPath());
        String range = ex.getRequestHeaders().getFirst("range");
        String type = name.endsWith(".wav") ? "audio/x-wav" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        Matcher m = range == null ? null : Pattern.compile("bytes=\\s*(\\d+)-").matcher(range.trim());
        if (m == null || !m.find()) {
            send(ex, 200, type, all);
            return;
        }
        int from = (int) Math.min(Long.parseLong(m.group(1)), all.length);
        if (dir.getName().equals("audio")) this.record(ex.getRequestURI().getPath(), ("Range: " + range.trim()).getBytes(StandardCharsets.UTF_8));
        long total = this.audioTotal > 0 && dir.getName().equals("audio") ? this.audioTotal : all.length;
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + total);
        byte[] part = new byte[all.length - from];
        System.arraycopy(all, from, part, 0, part.length);
        if (this.audioCut > 0 && this.audioCut < part.length && dir.getName().equals("audio")) {
            int cut = (int) this.audioCut;
            this.audioCut = 0;
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(206, part.length);
            try {
                ex.getResponseBody().write(part, 0, cut);
                ex.getResponseBody().flush();
                ex.close();
            } catch (IOException e) {
                // the answer is short of its length: the connection is dropped
            }
            return;
        }
        if (this.audioPace > 0 && dir.getName().equals("audio")) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(206, part.length == 0 ? -1 : part.length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int at = 0; at < part.length; at += 4096) {
                    out.write(part, at, Math.min(4096, part.length - at));
                    out.flush();
                    sleep(this.audioPace);
                }
            }
            return;
        }
        send(ex, 206, type, part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A request field that may come Base64-encoded or plain: the decoded text when it decodes cleanly. */
    private static String text(String value) {
        if (value == null) return "";
        try {
            String decoded = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
            if (!decoded.isEmpty() && !decoded.contains("\uFFFD") && decoded.chars().noneMatch(c -> c < 32)) return decoded.trim();
        } catch (IllegalArgumentException e) {
            // not Base64: plain text
        }
        return value.trim();
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        MusicServer server = new MusicServer(port, data);
        System.out.println("music server stand-in on " + server.getBaseUrl());
    }
}
