// Stand-in that replaces the app's backend, Facebook's Graph API and Amazon S3 for running and testing here.
package com.zalnolin.stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1 for the backend, the Graph API and S3 (bucket second-images,
 * path style). State lives in memory, seeded from a data folder. Set -Dstubs.log=true for a
 * one-line log per request on stderr. It speaks plain HTTP/1.1 over an SSLServerSocket itself
 * (not com.sun.net.httpserver) because the app looks up the header "Set-Cookie" case-sensitively
 * and the JDK server rewrites it as "Set-cookie".
 */
public class StubServer {
    private static final String BUCKET = "/second-images/";
    private static final int PAGE = 10;
    private static final boolean LOG = Boolean.getBoolean("stubs.log");

    private final File dir;
    private final byte[] csv, picture;
    private final List<Map<String, Object>> colleges = new ArrayList<>(), adverts = new ArrayList<>();
    private final List<Map<String, Object>> posts = new ArrayList<>(), reports = new ArrayList<>();
    private final Map<String, Map<String, Object>> users = new HashMap<>(); // by Facebook access token
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>(); // by username
    private final Map<String, String> sessions = new HashMap<>(); // sid -> username
    private final Map<String, byte[]> objects = new HashMap<>(); // S3 key -> bytes
    private int postSeq;
    private ServerSocket listener;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    public StubServer(File dataDir) {
        dir = dataDir;
        try {
            csv = read(new File(dir, "product_listing.csv"));
            picture = read(new File(dir, "picture.jpg"));
            colleges.addAll(list(load("colleges.json").get("colleges")));
            for (Map<String, Object> u : list(load("users.json").get("users"))) {
                users.put((String) u.remove("token"), u);
            }
            for (Map<String, Object> a : list(load("adverts.json").get("adverts"))) {
                if (a.get("updated_at") == null) a.put("updated_at", System.currentTimeMillis());
                adverts.add(a);
                File img = new File(dir, a.get("url") + ".jpg");
                objects.put("system/" + a.get("url") + ".jpg", img.exists() ? read(img) : picture);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.jks"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        listener = ssl.getServerSocketFactory().createServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        daemon(this::accept);
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            if (listener != null) listener.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket s : open) close(s);
    }

    // ---- read accessors for tests (copies) ----

    public synchronized List<Map<String, Object>> posts() { return copy(posts); }

    public synchronized List<Map<String, Object>> reports() { return copy(reports); }

    public synchronized List<Map<String, Object>> colleges() { return copy(colleges); }

    public synchronized List<Map<String, Object>> accounts() { return copy(new ArrayList<>(accounts.values())); }

    public synchronized byte[] object(String key) {
        byte[] b = objects.get(key);
        return b == null ? null : b.clone();
    }

    // ---- request handling ----

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                open.add(s);
                daemon(() -> serve(s));
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    /** One keep-alive connection: read a request, answer it, repeat. */
    private void serve(Socket s) {
        try {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = line(in)) != null; ) {
                String[] rl = line.split(" ");
                if (rl.length < 3) continue;
                Ex ex = new Ex(rl[0], rl[1]);
                for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) ex.in.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(ex.in.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                String len = ex.in.get("Content-Length");
                ex.body = "chunked".equalsIgnoreCase(ex.in.get("Transfer-Encoding")) ? unchunk(in)
                        : readN(in, len == null ? 0 : Integer.parseInt(len));
                handle(ex);
                StringBuilder h = new StringBuilder("HTTP/1.1 ").append(ex.code).append(' ').append(reason(ex.code));
                for (String o : ex.outHeaders) h.append("\r\n").append(o);
                if (ex.code != 204) h.append("\r\nContent-Length: ").append(ex.out.length);
                out.write(h.append("\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                if (!ex.method.equals("HEAD")) out.write(ex.out);
                out.flush();
                if ("close".equalsIgnoreCase(ex.in.get("Connection")) || rl[2].equals("HTTP/1.0")) break;
            }
        } catch (IOException | RuntimeException e) {
            // client went away, timed out or sent garbage: drop the connection
        } finally {
            open.remove(s);
            close(s);
        }
    }

    private static String reason(int code) {
        switch (code) {
        case 200: return "OK";
        case 201: return "Created";
        case 204: return "No Content";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        case 403: return "Forbidden";
        case 404: return "Not Found";
        default: return "Error";
        }
    }

    /** A request and, once handled, its response. */
    private static final class Ex {
        final String method, path, query;
        final Map<String, String> in = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final List<String> outHeaders = new ArrayList<>();
        byte[] body, out = new byte[0];
        int code = 500;

        Ex(String method, String target) throws IOException {
            this.method = method;
            int q = target.indexOf('?');
            path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8");
            query = q < 0 ? null : target.substring(q + 1);
        }
    }

    private void handle(Ex ex) {
        try {
            if (LOG) System.err.println("stub: " + ex.method + " " + ex.path);
            Map<String, String> q = form(ex.query);
            synchronized (this) {
                if (ex.path.startsWith(BUCKET)) s3(ex, ex.method, ex.path.substring(BUCKET.length()), ex.body);
                else if (ex.path.equals("/me") || ex.path.endsWith("/picture")) graph(ex, ex.path, q);
                else backend(ex, ex.method + " " + ex.path, ex.body);
            }
        } catch (Exception e) {
            ex.outHeaders.clear();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Requests are served without checking any signature or credentials, unlike S3, which refuses
     * an unsigned or wrongly signed request with 403. Any method other than PUT or DELETE is
     * answered as a read.
     */
    private void s3(Ex ex, String m, String key, byte[] body) throws Exception {
        if (m.equals("PUT")) {
            String sha = ex.in.get("x-amz-content-sha256");
            byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(new ByteArrayInputStream(body)) : body;
            objects.put(key, data);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", b));
            ex.outHeaders.add("ETag: \"" + md5 + "\"");
            send(ex, 200, null, null);
        } else if (m.equals("DELETE")) {
            objects.remove(key);
            send(ex, 204, null, null);
        } else {
            // A found object is always returned as image/jpeg, whatever Content-Type its upload
            // carried. S3 returns the type stored with the object.
            byte[] data = objects.get(key);
            if (data == null) send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
                    + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "image/jpeg", data);
        }
    }

    /** Decodes a chunked body ("hexsize[;ext]\r\n" data "\r\n" ... size 0), HTTP's or S3's aws-chunked. */
    private static byte[] unchunk(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int n = Integer.parseInt(h.split(";")[0].trim(), 16);
            if (n == 0) {
                while ((h = line(in)) != null && !h.isEmpty()) continue; // trailers
                break;
            }
            out.write(readN(in, n));
            line(in);
        }
        return out.toByteArray();
    }

    /** A line without its CR LF, or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int i = 0, r; i < n; i += r) {
            if ((r = in.read(b, i, n - i)) < 0) throw new EOFException();
        }
        return b;
    }

    private void graph(Ex ex, String path, Map<String, String> q) {
        Map<String, Object> user = users.get(q.get("access_token"));
        if ((path.equals("/me") || path.startsWith("/me/")) && user == null) {
            Map<String, Object> err = map("message", "Invalid OAuth access token.", "type", "OAuthException");
            err.put("code", 190);
            json(ex, 400, map("error", err));
        } else if (path.equals("/me")) {
            // The whole seeded user record is returned whatever fields parameter the request
            // names. The Graph API returns only the fields asked for, and by default just id and
            // name.
            json(ex, 200, user);
        } else {
            // Any path ending in /picture gets picture.jpg with status 200, for any user and
            // without checking the token. The Graph API answers a picture request by default with
            // a redirect to the image.
            send(ex, 200, "image/jpeg", picture);
        }
    }

    private void backend(Ex ex, String route, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        if (route.equals("GET /assets/product_listing.csv")) {
            send(ex, 200, "text/csv", csv);
        } else if (route.equals("GET /colleges/list")) {
            json(ex, 200, map("colleges", colleges));
        } else if (route.equals("POST /college/add")) {
            Map<String, Object> b = parse(text);
            String name = str(b.get("name")), address = str(b.get("address"));
            if (name.isEmpty() || address.isEmpty()) {
                json(ex, 400, map("error", "name and address are required"));
                return;
            }
            long id = 0;
            StringBuilder initials = new StringBuilder();
            for (Map<String, Object> c : colleges) id = Math.max(id, ((Number) c.get("id")).longValue());
            for (String w : name.split("\\s+")) if (!w.isEmpty()) initials.append(w.charAt(0));
            Map<String, Object> c = map("id", id + 1, "name", name);
            c.put("address", address);
            c.put("short_name", initials.toString().toUpperCase());
            c.put("members", 0L);
            colleges.add(c);
            json(ex, 201, c);
        } else if (route.equals("POST /account/create")) {
            Map<String, String> f = form(text);
            Map<String, Object> college = find(colleges, "id", f.get("colg_id"));
            String username = f.get("username");
            if (college == null || username == null || username.isEmpty()) {
                json(ex, 400, map("error", "unknown college or missing username"));
                return;
            }
            Map<String, Object> old = accounts.get(username);
            if (old != null) bump(find(colleges, "id", str(old.get("colg_id"))), -1);
            bump(college, 1);
            accounts.put(username, new LinkedHashMap<String, Object>(f));
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, username);
            ex.outHeaders.add("Set-Cookie: sid=\"" + sid + "\"; Path=/");
            json(ex, 200, map("status", "ok"));
        } else {
            String user = sessions.get(sid(ex.in.get("Cookie")));
            if (user == null) json(ex, 401, map("error", "not signed in"));
            else if (!session(ex, route, text, user)) json(ex, 404, map("error", "no such route"));
        }
    }

    private boolean session(Ex ex, String route, String text, String user) {
        if (route.equals("GET /post/my")) {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> p : newestFirst()) {
                if (user.equals(p.get("created_by_id")) && num(p.get("sold_at")) == 0) mine.add(p);
            }
            json(ex, 200, map("posts", mine));
            return true;
        }
        if (!route.startsWith("POST ")) return false;
        Map<String, Object> b = parse(text);
        switch (route.substring(5)) {
        case "/post/create": {
            Map<String, Object> p = new LinkedHashMap<>(b);
            String id = String.format("p%05d", ++postSeq);
            p.put("post_id", id);
            p.put("created_by_id", user);
            p.put("updated_at", System.currentTimeMillis());
            p.put("sold_at", 0L);
            p.put("post_type", "customer");
            posts.add(p);
            send(ex, 200, "text/plain", id.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        case "/post/filter": {
            long page = b.get("page") == null ? 0 : num(b.get("page"));
            Object cat = b.get("category");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> p : newestFirst()) {
                if ("customer".equals(p.get("post_type"))
                        && (cat == null || str(cat).equals(str(p.get("category"))))) all.add(p);
            }
            // Pages count from 1; the app asks for its first page as 0 or 1.
            page = Math.max(1, page);
            int from = (int) Math.min(all.size(), (page - 1) * PAGE);
            Map<String, Object> r = map("posts", all.subList(from, Math.min(all.size(), from + PAGE)));
            r.put("adverts", page == 1 ? adverts : Collections.emptyList());
            json(ex, 200, r);
            return true;
        }
        case "/post/report_abuse": {
            Map<String, Object> p = find(posts, "post_id", str(b.get("post_id")));
            if (p == null) {
                json(ex, 404, map("error", "no such post"));
                return true;
            }
            Map<String, Object> r = map("post_id", p.get("post_id"), "reason", b.get("reason"));
            r.put("reporter", user);
            reports.add(r);
            json(ex, 200, map("status", "ok"));
            return true;
        }
        case "/post/update":
        case "/post/sold": {
            Map<String, Object> p = find(posts, "post_id", str(b.get("post_id")));
            if (p == null) {
                json(ex, 400, map("error", "no such post"));
            } else if (!user.equals(p.get("created_by_id"))) {
                json(ex, 403, map("error", "not your post"));
            } else if (route.endsWith("/sold")) {
                p.put("sold_at", System.currentTimeMillis());
                json(ex, 200, map("status", "ok"));
            } else {
                b.remove("created_by_id");
                p.putAll(b);
                p.put("updated_at", System.currentTimeMillis());
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
            return true;
        }
        default:
            return false;
        }
    }

    /** Posts newest first by updated_at; among equal times the later one first. */
    private List<Map<String, Object>> newestFirst() {
        List<Map<String, Object>> l = new ArrayList<>(posts);
        Collections.reverse(l);
        l.sort((a, b) -> Long.compare(num(b.get("updated_at")), num(a.get("updated_at"))));
        return l;
    }

    /** The session id from a Cookie header such as sid="..." (a bare id is accepted too). */
    private static String sid(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("sid=")) return part.trim().substring(4).replace("\"", "");
        }
        return cookie.contains("=") ? null : cookie.replace("\"", "").trim();
    }

    private static void bump(Map<String, Object> college, long by) {
        if (college != null) college.put("members", num(college.get("members")) + by);
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
        for (Map<String, Object> m : l) if (str(m.get(key)).equals(value)) return m;
        return null;
    }

    // ---- small helpers ----

    private static void json(Ex ex, int code, Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        send(ex, code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Ex ex, int code, String type, byte[] body) {
        ex.code = code;
        if (type != null) ex.outHeaders.add("Content-Type: " + type);
        ex.out = body == null ? new byte[0] : body;
    }

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    private Map<String, Object> load(String name) throws IOException {
        return parse(new String(read(new File(dir, name)), StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static Map<String, Object> map(String k1, Object v1) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k1, v1);
        return m;
    }

    private static Map<String, Object> map(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> m = map(k1, v1);
        m.put(k2, v2);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) (List<?>) o;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> l) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> m : l) r.add(new LinkedHashMap<>(m));
        return r;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- tiny JSON: objects (LinkedHashMap), arrays (ArrayList), strings, Long/Double, Boolean, null ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parse(String text) {
        if (text.trim().isEmpty()) return new LinkedHashMap<>();
        Object o = new Json(text).value();
        if (!(o instanceof Map)) throw new IllegalArgumentException("expected a JSON object");
        return (Map<String, Object>) o;
    }

    private static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            char c = skip();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (skip() == '}') { i++; return m; }
                do {
                    skip();
                    String k = string();
                    if (skip() != ':') throw error();
                    i++;
                    m.put(k, value());
                } while (more('}'));
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (skip() == ']') { i++; return l; }
                do l.add(value()); while (more(']'));
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw error();
            if (n.matches("-?\\d{1,18}")) return Long.valueOf(n);
            return Double.valueOf(n);
        }

        private boolean more(char close) {
            char c = skip();
            i++;
            if (c == ',') return true;
            if (c == close) return false;
            throw error();
        }

        private char skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= s.length()) throw error();
            return s.charAt(i);
        }

        private String string() {
            if (s.charAt(i++) != '"') throw error();
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                c = s.charAt(i++);
                switch (c) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: sb.append(c);
                }
            }
            return sb.toString();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                sb.append(sep);
                write(sb, v);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(o); // Number, Boolean or null
        }
    }
}
