// Stand-in server for runs and tests of the app. It stands in for the board servers (board menu,
// subject.txt, dat files with Range, offlaw2.so, bbs.cgi posting), the Top10 server (ula.txt
// feeds), the keyword ranking and the keyword search, the proxy lists, the p2 and "Maru" sign-in
// services, the version file and the image hosts. It is a stand-in on 127.0.0.1: it never talks
// to any real host, and everything it answers is computed from the data in stubs/data.
//
// Start from the project root:  java stubs/StandInServer.java <workDir>
// It copies stubs/data to <workDir>/data (all writes go to the copy), makes <workDir>/keystore.jks
// and <workDir>/truststore.jks (password "standin") if missing, listens on 127.0.0.1 ports 80 and
// 8080 (http, origin or proxy form) and 443 (https), prints READY, and appends one line per request
// to <workDir>/requests.log: "<localPort> <METHOD> <request-target> <Host header>".
// JDK 17 only, no libraries. The formats follow the app's clients and parsers.
//
// Data (UTF-8 text, served in Shift_JIS): boards.txt ("category<TAB>host<TAB>board<TAB>name"),
// boards/<host>/<board>/<key>.dat (live threads) and .../kako/<key>.dat (archived threads),
// accounts.txt ("p2|maru<TAB>id<TAB>password"), version.txt, images/<path> (for img.stand.example).

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {
    static final Charset SJIS = Charset.forName("Shift_JIS");
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    static final String HOST_IP = "127.0.0.1";
    static final int HTTP_PORT = 80;
    static final int PROXY_PORT = 8080;
    static final int HTTPS_PORT = 443;
    static final String STORE_PASS = "standin";
    static final String TEXT_SJIS = "text/plain; charset=Shift_JIS";
    static final String HTML_SJIS = "text/html; charset=Shift_JIS";
    static final String HTML_UTF8 = "text/html; charset=UTF-8";
    static final String DEFAULT_NAME = "名無しさん";
    static final String SEARCH_URL = "http://search.bekkanko.example/find?q=";
    static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /** The category names the app's Souko.Init accepts in the board menu. */
    static final List<String> CATEGORIES = Arrays.asList("避難所", "ニュース", "世界情勢", "地震", "実況ch",
            "雑談系２", "スマホ", "ネットゲーム", "ゲーム", "携帯型ゲーム", "家電製品", "音楽", "社会", "会社・職業",
            "裏社会", "文化", "学問・理系", "学問・文系", "政治経済", "食文化", "生活", "ネタ雑談", "カテゴリ雑談",
            "馴れ合い", "受験・学校", "趣味", "スポーツ一般", "球技", "格闘技", "旅行・外出", "テレビ等", "芸能",
            "ギャンブル", "漫画・小説等", "心と身体", "ＰＣ等", "ネット関係", "be", "BBSPINK", "おすすめ", "案内", "AA");

    static final SecureRandom RANDOM = new SecureRandom();
    /** Guards every read and write of the data folder. */
    static final Object LOCK = new Object();
    static Path work;
    static Path data;
    static PrintWriter requestLog;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java stubs/StandInServer.java <workDir>");
            System.exit(2);
        }
        work = Paths.get(args[0]).toAbsolutePath();
        data = work.resolve("data");
        Path source = Paths.get("stubs", "data");
        if (!Files.isDirectory(source)) {
            System.err.println("stubs/data not found: start this from the project root");
            System.exit(2);
        }
        Files.createDirectories(work);
        deleteTree(data);
        copyTree(source, data);
        checkBoards();
        makeKeyStores();
        requestLog = new PrintWriter(Files.newBufferedWriter(work.resolve("requests.log"), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND));

        List<ServerSocket> sockets = new ArrayList<>();
        sockets.add(bind(new ServerSocket(), HTTP_PORT));
        sockets.add(bind(new ServerSocket(), PROXY_PORT));
        sockets.add(bind(sslContext().getServerSocketFactory().createServerSocket(), HTTPS_PORT));
        for (ServerSocket ss : sockets) {
            Thread t = new Thread(() -> acceptLoop(ss), "accept-" + ss.getLocalPort());
            t.start();
        }
        System.out.println("READY");
        System.out.flush();
    }

    static ServerSocket bind(ServerSocket ss, int port) throws IOException {
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(HOST_IP), port), 50);
        return ss;
    }

    static void acceptLoop(ServerSocket ss) {
        while (true) {
            try {
                Socket s = ss.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                System.err.println("accept on " + ss.getLocalPort() + ": " + e);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Start-up: data copy, data check, key stores
    // ---------------------------------------------------------------------------------------------

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(q);
                } else {
                    Files.copy(p, q);
                }
            }
        }
    }

    /** Warns about board data the app would reject. */
    static void checkBoards() throws IOException {
        for (Board b : boards()) {
            if (!CATEGORIES.contains(b.category)) {
                System.err.println("warning: category unknown to the app: " + b.category);
            }
            if (!b.host.matches("[a-zA-Z0-9]+\\.2ch\\.net") || !b.brd.matches("[a-zA-Z0-9]+")) {
                System.err.println("warning: board the app cannot load: " + b.host + "/" + b.brd);
            }
        }
    }

    static void makeKeyStores() throws Exception {
        Path ks = work.resolve("keystore.jks");
        Path ts = work.resolve("truststore.jks");
        Path cer = work.resolve("standin.cer");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        if (!Files.exists(ks)) {
            Files.deleteIfExists(ts);
            run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-startdate", "-1d", "-dname", "CN=stand-in",
                    "-ext", "SAN=dns:w2.p2.2ch.net,dns:2chv.tora3.net",
                    "-keystore", ks.toString(), "-storetype", "JKS", "-storepass", STORE_PASS, "-keypass", STORE_PASS);
        }
        if (!Files.exists(ts)) {
            run(keytool, "-exportcert", "-alias", "standin", "-keystore", ks.toString(), "-storepass", STORE_PASS,
                    "-file", cer.toString());
            run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cer.toString(),
                    "-keystore", ts.toString(), "-storetype", "JKS", "-storepass", STORE_PASS);
            Files.deleteIfExists(cer);
        }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(work.resolve("keystore.jks"))) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP: one request per connection, then close; a client that says nothing of the connection
    // (no Connection or Proxy-Connection header) gets HTTP/1.1's default: the connection stays
    // open until the client closes it or is idle for 15 s
    // ---------------------------------------------------------------------------------------------

    static void serve(Socket sock) {
        try (sock) {
            sock.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            Request req = Request.read(in, sock.getLocalPort());
            if (req == null) {
                return;
            }
            req.client = sock.getInetAddress().getHostAddress();
            logRequest(req);
            Response res;
            try {
                res = route(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = Response.text(500, TEXT_SJIS, "stand-in error: " + e + "\n");
            }
            String accept = req.header("accept-encoding");
            // Any Accept-Encoding value containing "gzip" counts, so "gzip;q=0", which in HTTP
            // refuses gzip, still gets a compressed body; only text/html bodies are ever
            // compressed here.
            if (accept != null && accept.contains("gzip") && String.valueOf(res.header("Content-Type")).startsWith("text/html")) {
                res.gzip();
            }
            // Any Connection or Proxy-Connection header, even "keep-alive", makes the reply close
            // the connection, and a client with neither is kept open whatever its HTTP version; in
            // HTTP only "close" ends a 1.1 connection, and 1.0 closes by default.
            boolean keepOpen = req.header("connection") == null && req.header("proxy-connection") == null;
            OutputStream out = sock.getOutputStream();
            out.write(res.toBytes(keepOpen));
            out.flush();
            if (keepOpen) {
                sock.setSoTimeout(15000);
                // Bytes read here are dropped, so a second request on a kept-open connection gets
                // no answer, where an HTTP/1.1 server would read it as the next request.
                while (in.read() != -1) {
                    // open until the client closes it (or the timeout ends it)
                }
            } else if (!(sock instanceof SSLSocket)) {
                // Read what the client still sends (HttpGet's raw socket adds a stray "\n") until it
                // closes, so that closing does not reset the connection under unread bytes.
                sock.shutdownOutput();
                sock.setSoTimeout(2000);
                byte[] buf = new byte[1024];
                try {
                    while (in.read(buf) != -1) {
                        // discard
                    }
                } catch (SocketTimeoutException e) {
                    // the client keeps its end open; close anyway
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent a request that cannot be read
        }
    }

    static void logRequest(Request r) {
        String host = r.header("host");
        synchronized (requestLog) {
            requestLog.println(r.port + " " + r.method + " " + r.target + " " + (host == null ? "-" : host));
            requestLog.flush();
        }
    }

    static class Request {
        int port;
        String client;
        String method;
        String target;
        String host;
        String path;
        String query;
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        static Request read(InputStream in, int port) throws IOException {
            String line = readLine(in);
            while (line != null && line.isEmpty()) {
                line = readLine(in);
            }
            if (line == null) {
                return null;
            }
            String[] parts = line.split(" ");
            if (parts.length < 3) {
                return null;
            }
            Request r = new Request();
            r.port = port;
            r.method = parts[0];
            r.target = parts[1];
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) {
                    // A repeated header name keeps only its last value, where HTTP lets repeated
                    // fields be joined with commas.
                    r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
            }
            String length = r.header("content-length");
            // Only a Content-Length body is read; a chunked body, which HTTP/1.1 servers decode,
            // is left unread, so form() sees none.
            if (length != null) {
                r.body = in.readNBytes(Integer.parseInt(length));
            }
            String pathAndQuery = r.target;
            r.host = r.header("host") == null ? "" : r.header("host");
            if (r.target.startsWith("http://") || r.target.startsWith("https://")) {
                URI uri = URI.create(r.target);
                r.host = uri.getHost();
                pathAndQuery = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            }
            r.host = r.host.replaceAll(":\\d+$", "").toLowerCase();
            int q = pathAndQuery.indexOf('?');
            r.path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
            r.query = q < 0 ? "" : pathAndQuery.substring(q + 1);
            return r;
        }

        /** A line ended by "\n" or "\r\n", read as ISO-8859-1; null at the end of the stream. */
        static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c = in.read();
            if (c == -1) {
                return null;
            }
            while (c != -1 && c != '\n') {
                if (c != '\r') {
                    b.write(c);
                }
                c = in.read();
            }
            return b.toString(StandardCharsets.ISO_8859_1);
        }

        String header(String name) {
            return headers.get(name);
        }

        Map<String, String> cookies() {
            Map<String, String> m = new HashMap<>();
            String c = header("cookie");
            if (c != null) {
                for (String part : c.split(";")) {
                    int e = part.indexOf('=');
                    if (e > 0) {
                        m.put(part.substring(0, e).trim(), part.substring(e + 1).trim());
                    }
                }
            }
            return m;
        }

        Map<String, String> form(Charset cs) {
            return decodeForm(new String(body, StandardCharsets.ISO_8859_1), cs);
        }

        Map<String, String> queryParams(Charset cs) {
            return decodeForm(query, cs);
        }
    }

    static Map<String, String> decodeForm(String s, Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            String name = e < 0 ? pair : pair.substring(0, e);
            String value = e < 0 ? "" : pair.substring(e + 1);
            m.put(URLDecoder.decode(name, cs), URLDecoder.decode(value, cs));
        }
        return m;
    }

    static class Response {
        int status;
        List<String[]> headers = new ArrayList<>();
        byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            if (contentType != null) {
                header("Content-Type", contentType);
            }
        }

        static Response text(int status, String contentType, String text) {
            Charset cs = contentType.contains("UTF-8") ? StandardCharsets.UTF_8 : SJIS;
            return new Response(status, contentType, text.getBytes(cs));
        }

        static Response page(int status) {
            String title = status + " " + reason(status);
            String html = "<html><head><title>" + title + "</title></head><body>" + title + "</body></html>\n";
            return text(status, HTML_SJIS, html);
        }

        static Response notFound() {
            return page(404);
        }

        static Response notAllowed() {
            // The 405 page has no Allow header, which HTTP requires on a 405; HEAD, which HTTP
            // servers answer like GET without a body, gets this page on the GET-only routes.
            return page(405);
        }

        Response header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        String header(String name) {
            for (String[] kv : headers) {
                if (kv[0].equalsIgnoreCase(name)) {
                    return kv[1];
                }
            }
            return null;
        }

        /** Sends the body gzip-compressed, as a server does for a client that accepts it. */
        void gzip() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) {
                z.write(body);
            }
            body = b.toByteArray();
            header("Content-Encoding", "gzip");
        }

        byte[] toBytes(boolean keepOpen) {
            StringBuilder h = new StringBuilder();
            h.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            h.append("Server: StandIn/1.0\r\n");
            // RFC_1123_DATE_TIME writes days 1 to 9 without a leading zero ("Tue, 3 Jun 2008"),
            // where HTTP's date format always has two digits ("03").
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
            h.append("Date: ").append(date).append("\r\n");
            for (String[] kv : headers) {
                h.append(kv[0]).append(": ").append(kv[1]).append("\r\n");
            }
            h.append("Content-Length: ").append(body.length).append("\r\n");
            h.append(keepOpen ? "Connection: keep-alive\r\n\r\n" : "Connection: close\r\n\r\n");
            byte[] head = h.toString().getBytes(StandardCharsets.UTF_8);
            byte[] all = Arrays.copyOf(head, head.length + body.length);
            System.arraycopy(body, 0, all, head.length, body.length);
            return all;
        }

        static String reason(int status) {
            switch (status) {
                case 200: return "OK";
                case 206: return "Partial Content";
                case 302: return "Found";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                case 416: return "Requested Range Not Satisfiable";
                default: return "Internal Server Error";
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Routing by host and path
    // ---------------------------------------------------------------------------------------------

    static Response route(Request r) throws IOException {
        // CONNECT, which an HTTP proxy answers with a tunnel to the named host, is routed here
        // like any other request by its Host header and target, so it gets a 404 or 405 page.
        String h = r.host;
        String p = r.path;
        boolean get = r.method.equals("GET");
        synchronized (LOCK) {
            if (h.equals("www.acme.example") && p.equals("/bbsmenu.html")) {
                return get ? Response.text(200, HTML_SJIS, bbsMenu()) : Response.notAllowed();
            }
            if (h.equals("203.0.113.145") && p.equals("/~ch2stats/top10news/ula.txt")) {
                return get ? top10(b -> b.category.equals("ニュース")) : Response.notAllowed();
            }
            if (h.equals("203.0.113.145") && p.equals("/~ch2stats/top10live/ula.txt")) {
                return get ? top10(b -> b.category.equals("実況ch")) : Response.notAllowed();
            }
            if (h.equals("203.0.113.145") && p.equals("/~ch2stats/top10regl/ula.txt")) {
                return get ? top10(b -> true) : Response.notAllowed();
            }
            if (h.equals("headline.2ch.net") && p.equals("/bbynamazu/ula.txt")) {
                return get ? top10(b -> b.category.equals("地震")) : Response.notAllowed();
            }
            if (h.equals("searchranking.yahoo.co.jp") && p.equals("/rt_burst_ranking/")) {
                return get ? Response.text(200, HTML_UTF8, ranking()) : Response.notAllowed();
            }
            if (h.equals("search.bekkanko.example") && p.equals("/find")) {
                String q = r.queryParams(StandardCharsets.UTF_8).get("q");
                return get ? Response.text(200, TEXT_SJIS, search(q)) : Response.notAllowed();
            }
            if (h.endsWith(".proxies.example")) {
                return get ? Response.text(200, HTML_SJIS, proxyList()) : Response.notAllowed();
            }
            if (h.equals("w2.p2.2ch.net")) {
                return p2(r);
            }
            if (h.equals("2chv.tora3.net") && p.equals("/futen.cgi")) {
                return r.method.equals("POST") ? maruLogin(r) : Response.notAllowed();
            }
            if (h.equals("www.version-host.example") && p.equals("/A1Fox_version.txt")) {
                return get ? versionFile() : Response.notAllowed();
            }
            if (h.equals("img.stand.example")) {
                return get ? image(p) : Response.notAllowed();
            }
            return boardHost(r);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Board data: boards.txt and boards/<host>/<brd>/<key>.dat (archived: .../kako/<key>.dat)
    // ---------------------------------------------------------------------------------------------

    static class Board {
        String category;
        String host;
        String brd;
        String name;

        Path dir() {
            return data.resolve("boards").resolve(host).resolve(brd);
        }
    }

    static class Dat {
        Board board;
        long key;
        boolean archived;
        List<String> lines;
        double momentum;

        Path file() {
            return (archived ? board.dir().resolve("kako") : board.dir()).resolve(key + ".dat");
        }

        String text() {
            return lines.stream().map(l -> l + "\n").collect(Collectors.joining());
        }

        String title() {
            String[] f = lines.isEmpty() ? new String[0] : lines.get(0).split("<>", -1);
            return f.length > 4 ? f[4] : "";
        }

        /** The time of the last post, from its date field (JST); the key if it cannot be read. */
        long lastTime() {
            Matcher m = DATE.matcher(lines.isEmpty() ? "" : lines.get(lines.size() - 1));
            if (!m.find()) {
                return key;
            }
            LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                    Integer.parseInt(m.group(6)));
            return t.atZone(JST).toEpochSecond();
        }

        /** Posts per day since the key time, as the app computes it (Ch2Dat.calcIkioi). */
        void setMomentum() {
            double days = (System.currentTimeMillis() / 1000.0 - key) / 86400.0;
            momentum = days == 0 ? lines.size() / 0.0000001 : Math.max(0, lines.size() / days);
        }

        String readUrl() {
            return "http://" + board.host + "/test/read.cgi/" + board.brd + "/" + key + "/";
        }
    }

    static final Pattern DATE = Pattern.compile("<>(\\d{4})/(\\d\\d)/(\\d\\d)\\(.\\) (\\d\\d):(\\d\\d):(\\d\\d)");

    static List<Board> boards() throws IOException {
        List<Board> list = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("boards.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            Board b = new Board();
            b.category = f[0];
            b.host = f[1];
            b.brd = f[2];
            b.name = f[3];
            list.add(b);
        }
        return list;
    }

    static Board board(String host, String brd) throws IOException {
        for (Board b : boards()) {
            if (b.host.equals(host) && b.brd.equals(brd)) {
                return b;
            }
        }
        return null;
    }

    /** The live thread, else the archived one, else null. */
    static Dat dat(Board b, String key) throws IOException {
        if (b == null || key == null || !key.matches("\\d+")) {
            return null;
        }
        for (boolean archived : new boolean[]{false, true}) {
            Dat d = new Dat();
            d.board = b;
            d.key = Long.parseLong(key);
            d.archived = archived;
            if (Files.isRegularFile(d.file())) {
                d.lines = Files.readAllLines(d.file(), StandardCharsets.UTF_8);
                d.setMomentum();
                return d;
            }
        }
        return null;
    }

    static List<Dat> liveDats(Board b) throws IOException {
        List<Dat> list = new ArrayList<>();
        if (!Files.isDirectory(b.dir())) {
            return list;
        }
        try (Stream<Path> s = Files.list(b.dir())) {
            for (Path p : s.collect(Collectors.toList())) {
                String name = p.getFileName().toString();
                if (name.matches("\\d+\\.dat") && Files.isRegularFile(p)) {
                    list.add(dat(b, name.substring(0, name.length() - 4)));
                }
            }
        }
        return list;
    }

    static List<Dat> liveDats(Predicate<Board> which) throws IOException {
        List<Dat> list = new ArrayList<>();
        for (Board b : boards()) {
            if (which.test(b)) {
                list.addAll(liveDats(b));
            }
        }
        return list;
    }

    static List<Dat> byMomentum(List<Dat> list) {
        list.sort(Comparator.comparingDouble((Dat d) -> d.momentum).reversed().thenComparing(d -> -d.key));
        return list;
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unescapeHtml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    // ---------------------------------------------------------------------------------------------
    // Board menu, Top10 feeds, keyword ranking, keyword search
    // ---------------------------------------------------------------------------------------------

    /** One tag per line, uppercase tags, quoted HREF: the form HttpGet.bbsMenu/doBBSmenu parses. */
    static String bbsMenu() throws IOException {
        StringBuilder s = new StringBuilder();
        s.append("<HTML>\n<HEAD>\n<META http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">\n");
        s.append("<TITLE>BBS MENU</TITLE>\n</HEAD>\n<BODY>\n");
        Map<String, List<Board>> byCategory = new LinkedHashMap<>();
        for (Board b : boards()) {
            byCategory.computeIfAbsent(b.category, c -> new ArrayList<>()).add(b);
        }
        for (Map.Entry<String, List<Board>> e : byCategory.entrySet()) {
            s.append("<BR><BR><B>").append(e.getKey()).append("</B><BR>\n");
            for (Board b : e.getValue()) {
                s.append("<A HREF=\"http://").append(b.host).append('/').append(b.brd).append("/\">")
                        .append(b.name).append("</A><br>\n");
            }
        }
        s.append("</BODY>\n</HTML>\n");
        return s.toString();
    }

    /** Up to 10 lines "read.cgi URL<TAB><momentum/1000>【board name】title", by momentum. */
    static Response top10(Predicate<Board> which) throws IOException {
        StringBuilder s = new StringBuilder();
        List<Dat> list = byMomentum(liveDats(which));
        for (Dat d : list.subList(0, Math.min(10, list.size()))) {
            s.append(d.readUrl()).append('\t').append((long) (d.momentum / 1000))
                    .append('【').append(d.board.name).append('】').append(d.title()).append('\n');
        }
        return Response.text(200, TEXT_SJIS, s.toString());
    }

    static final Pattern WORD = Pattern.compile("[\\p{IsHan}々]{2,}|[\\p{IsKatakana}ー]{2,}|[A-Za-z0-9]{2,}");

    /** The 10 words found in the most live thread titles, one link per line (Souko.makePageKotobaTop10). */
    static String ranking() throws IOException {
        Map<String, Integer> count = new HashMap<>();
        for (Dat d : liveDats(b -> true)) {
            Set<String> words = new HashSet<>();
            Matcher m = WORD.matcher(unescapeHtml(d.title()));
            while (m.find()) {
                words.add(m.group());
            }
            for (String w : words) {
                count.merge(w, 1, Integer::sum);
            }
        }
        List<String> words = new ArrayList<>(count.keySet());
        words.sort(Comparator.comparing((String w) -> -count.get(w)).thenComparing(w -> w));
        StringBuilder s = new StringBuilder();
        s.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n");
        s.append("<title>急上昇ワード</title>\n</head>\n<body>\n");
        for (String w : words.subList(0, Math.min(10, words.size()))) {
            String target = SEARCH_URL + URLEncoder.encode(w, StandardCharsets.UTF_8);
            byte[] bytes = target.getBytes(StandardCharsets.UTF_8);
            String ru = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            s.append("<a href=\"http://rdsig.yahoo.co.jp/rank/RV=1/RU=").append(ru).append("\">")
                    .append(escapeHtml(w)).append("</a>\n");
        }
        s.append("</body>\n</html>\n");
        return s.toString();
    }

    /** Lines "brd<TAB>host<TAB>key<TAB>title<TAB>posts" of live threads whose title holds q. */
    static String search(String q) throws IOException {
        StringBuilder s = new StringBuilder();
        if (q == null || q.trim().isEmpty()) {
            return "";
        }
        String needle = q.trim().toLowerCase();
        for (Dat d : byMomentum(liveDats(b -> true))) {
            if (unescapeHtml(d.title()).toLowerCase().contains(needle)) {
                s.append(d.board.brd).append('\t').append(d.board.host).append('\t').append(d.key).append('\t')
                        .append(d.title()).append('\t').append(d.lines.size()).append('\n');
            }
        }
        return s.toString();
    }

    /** Every proxy list names the one proxy there is: this server's proxy port. */
    static String proxyList() {
        return "<html>\n<head><title>proxy list</title></head>\n<body>\n<pre>\n"
                + HOST_IP + ":" + PROXY_PORT + "\n</pre>\n</body>\n</html>\n";
    }

    static Response versionFile() throws IOException {
        Path p = data.resolve("version.txt");
        if (!Files.isRegularFile(p)) {
            return Response.notFound();
        }
        return Response.text(200, TEXT_SJIS, Files.readString(p, StandardCharsets.UTF_8));
    }

    static Response image(String path) throws IOException {
        Path root = data.resolve("images").normalize();
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(root) || !Files.isRegularFile(p)) {
            return Response.notFound();
        }
        String name = p.getFileName().toString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Response(200, type, Files.readAllBytes(p));
    }

    // ---------------------------------------------------------------------------------------------
    // Board hosts: subject.txt, dat (whole or Range), kako, offlaw2.so, bbs.cgi
    // ---------------------------------------------------------------------------------------------

    static final Pattern SUBJECT_PATH = Pattern.compile("^/([a-zA-Z0-9]+)/subject\\.txt$");
    static final Pattern DAT_PATH = Pattern.compile("^/([a-zA-Z0-9]+)/dat/(\\d+)\\.dat$");
    static final Pattern KAKO_PATH = Pattern.compile("^/([a-zA-Z0-9]+)/kako/(\\d+)\\.dat$");

    static Response boardHost(Request r) throws IOException {
        Matcher m;
        if (r.path.equals("/test/bbs.cgi")) {
            return r.method.equals("POST") ? post(r, r.host, r.form(SJIS)) : Response.notAllowed();
        }
        if (!r.method.equals("GET")) {
            return Response.notAllowed();
        }
        if ((m = SUBJECT_PATH.matcher(r.path)).find()) {
            Board b = board(r.host, m.group(1));
            return b == null ? Response.notFound() : Response.text(200, TEXT_SJIS, subjectTxt(b));
        }
        if ((m = DAT_PATH.matcher(r.path)).find()) {
            Dat d = dat(board(r.host, m.group(1)), m.group(2));
            if (d == null || d.archived) {
                // The app reads a 302 as "this thread is gone" (dat落ち).
                return Response.text(302, HTML_SJIS, "<html><body>Moved</body></html>\n")
                        .header("Location", "http://" + r.host + "/" + m.group(1) + "/kako/" + m.group(2) + ".dat");
            }
            return datResponse(d, r.header("range"));
        }
        if ((m = KAKO_PATH.matcher(r.path)).find()) {
            Dat d = dat(board(r.host, m.group(1)), m.group(2));
            return d == null || !d.archived ? Response.notFound() : Response.text(200, TEXT_SJIS, d.text());
        }
        if (r.path.equals("/test/offlaw2.so")) {
            Map<String, String> q = r.queryParams(SJIS);
            Dat d = dat(board(r.host, q.getOrDefault("bbs", "")), q.get("key"));
            return d == null ? Response.notFound() : Response.text(200, TEXT_SJIS, d.text());
        }
        return Response.notFound();
    }

    /** "key.dat<>title (posts)" lines of the live threads, latest post first. */
    static String subjectTxt(Board b) throws IOException {
        List<Dat> list = liveDats(b);
        list.sort(Comparator.comparingLong(Dat::lastTime).reversed().thenComparing(d -> -d.key));
        StringBuilder s = new StringBuilder();
        for (Dat d : list) {
            s.append(d.key).append(".dat<>").append(d.title()).append(" (").append(d.lines.size()).append(")\n");
        }
        return s.toString();
    }

    static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-(\\d*)$");

    /** 200 with the whole dat, or for "Range: bytes=S-E" 206 (bytes S..min(E, size-1)) or 416. */
    static Response datResponse(Dat d, String range) {
        byte[] all = d.text().getBytes(SJIS);
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.find()) {
            return new Response(200, TEXT_SJIS, all);
        }
        long size = all.length;
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? size - 1 : Math.min(Long.parseLong(m.group(2)), size - 1);
        if (start >= size) {
            return new Response(416, TEXT_SJIS, new byte[0]).header("Content-Range", "bytes */" + size);
        }
        if (end < start) {
            return new Response(200, TEXT_SJIS, all);
        }
        return new Response(206, TEXT_SJIS, Arrays.copyOfRange(all, (int) start, (int) end + 1))
                .header("Content-Range", "bytes " + start + "-" + end + "/" + size);
    }

    // ---------------------------------------------------------------------------------------------
    // Posting (bbs.cgi, and p2's post.php, which posts the same way)
    // ---------------------------------------------------------------------------------------------

    static Response error(String message) {
        return Response.text(200, HTML_SJIS, "<html><head><title>ＥＲＲＯＲ！</title></head><body><!-- 2ch_X:error -->"
                + "<b>ERROR: " + escapeHtml(message) + "</b></body></html>\n");
    }

    /**
     * Appends a reply to thread "key" of board "bbs" on "host", or makes a new thread when key is
     * empty (fields subject, newthread). Fields FROM, mail, MESSAGE; yuki, submit and time are
     * ignored.
     */
    static Response post(Request r, String host, Map<String, String> f) throws IOException {
        Board b = board(host, f.getOrDefault("bbs", ""));
        if (b == null) {
            return error("そんな板はありません。");
        }
        String key = f.getOrDefault("key", "").trim();
        String message = f.getOrDefault("MESSAGE", "").replace("\r\n", "\n").replace('\r', '\n').stripTrailing();
        if (message.trim().isEmpty()) {
            return error("本文がありません！");
        }
        String subject = f.getOrDefault("subject", "").replaceAll("[\\t\\r\\n]", " ").trim();
        boolean newThread = key.isEmpty();
        if (newThread && subject.isEmpty()) {
            return error("サブジェクトが存在しません！");
        }
        Dat d = newThread ? null : dat(b, key);
        if (!newThread && d == null) {
            return error("該当するスレッドがありません。");
        }
        if (!newThread && d.archived) {
            return error("このスレッドは過去ログ倉庫に格納されていますので書き込めません。");
        }

        ZonedDateTime now = ZonedDateTime.now(JST);
        String name = f.getOrDefault("FROM", "").replaceAll("[\\r\\n]", " ").trim();
        String mail = f.getOrDefault("mail", "").replaceAll("[\\r\\n]", " ").trim();
        List<String> body = new ArrayList<>();
        for (String l : message.split("\n", -1)) {
            body.add(escapeHtml(l));
        }
        String line = (name.isEmpty() ? DEFAULT_NAME : escapeHtml(name)) + "<>" + escapeHtml(mail) + "<>"
                + dateField(now) + " ID:" + postId(r, b, now) + "<>"
                + " " + String.join(" <br> ", body) + " <>" + (newThread ? escapeHtml(subject) : "");
        if (newThread) {
            long k = now.toEpochSecond();
            while (dat(b, String.valueOf(k)) != null) {
                k++;
            }
            Files.createDirectories(b.dir());
            Files.writeString(b.dir().resolve(k + ".dat"), line + "\n", StandardCharsets.UTF_8);
        } else {
            Files.writeString(d.file(), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        }

        Response res = Response.text(200, HTML_SJIS, "<html><head><title>書きこみました。</title></head><body>"
                + "<!-- 2ch_X:true -->書きこみが終わりました。</body></html>\n");
        if (!r.cookies().containsKey("HAP")) {
            res.header("Set-Cookie", "HAP=" + token(40) + "; path=/");
        }
        return res;
    }

    static String dateField(ZonedDateTime t) {
        return String.format("%04d/%02d/%02d(%c) %02d:%02d:%02d.%02d", t.getYear(), t.getMonthValue(),
                t.getDayOfMonth(), "月火水木金土日".charAt(t.getDayOfWeek().getValue() - 1), t.getHour(),
                t.getMinute(), t.getSecond(), t.getNano() / 10_000_000);
    }

    /** 8 characters from the client address, the day and the board, as a board's IDs go. */
    static String postId(Request r, Board b, ZonedDateTime now) {
        try {
            String seed = r.client + "/" + now.toLocalDate() + "/" + b.host + "/" + b.brd;
            byte[] h = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                s.append(ALNUM.charAt((h[i] & 0xff) % ALNUM.length()));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String token(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return s.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in stand-ins: p2 (index.php, menu.php, post.php) and "Maru" (futen.cgi)
    // ---------------------------------------------------------------------------------------------

    static class P2Session {
        String user;
        String csrfid;
    }

    /** Sessions by their cid and PS cookie values; kept while the server runs. */
    static final Map<String, P2Session> P2_SESSIONS = new ConcurrentHashMap<>();

    static boolean account(String service, String id, String password) throws IOException {
        for (String line : Files.readAllLines(data.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3) {
                continue;
            }
            if (f[0].equals(service) && f[1].equals(id) && f[2].equals(password)) {
                return true;
            }
        }
        return false;
    }

    static P2Session p2Session(Request r) {
        Map<String, String> c = r.cookies();
        for (String name : new String[]{"cid", "PS"}) {
            P2Session s = c.get(name) == null ? null : P2_SESSIONS.get(name + "=" + c.get(name));
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    static String p2LoginPage(String note) {
        return "<html>\n<head><title>p2 ログイン</title></head>\n<body>\n" + note + "\n"
                + "<form method=\"POST\" action=\"index.php\">\n"
                + "ID: <input type=\"text\" name=\"form_login_id\">\n"
                + "PASS: <input type=\"password\" name=\"form_login_pass\">\n"
                + "<input type=\"submit\" name=\"submit_userlogin\" value=\"ユーザログイン\">\n"
                + "</form>\n</body>\n</html>\n";
    }

    static Response p2(Request r) throws IOException {
        if (r.path.equals("/p2/index.php")) {
            Map<String, String> f = r.method.equals("POST") ? r.form(SJIS) : new HashMap<>();
            String id = f.getOrDefault("form_login_id", "");
            if (!account("p2", id, f.getOrDefault("form_login_pass", ""))) {
                String note = f.isEmpty() ? "ログインしてください。" : "ログインできませんでした。";
                return Response.text(200, HTML_SJIS, p2LoginPage(note))
                        .header("Set-Cookie", "cid=deleted; path=/");
            }
            P2Session s = new P2Session();
            s.user = id;
            s.csrfid = token(16);
            String cid = token(32);
            String ps = token(24);
            P2_SESSIONS.put("cid=" + cid, s);
            P2_SESSIONS.put("PS=" + ps, s);
            return Response.text(200, HTML_SJIS, "<html>\n<head><title>p2</title></head>\n<body>\n"
                    + escapeHtml(id) + " でログインしました。\n<a href=\"menu.php\">メニュー</a>\n</body>\n</html>\n")
                    .header("Set-Cookie", "cid=" + cid + "; path=/")
                    .header("Set-Cookie", "PS=" + ps + "; path=/")
                    .header("Set-Cookie", "check_cip=" + token(16) + "; path=/");
        }
        if (r.path.equals("/p2/menu.php")) {
            P2Session s = p2Session(r);
            if (s == null) {
                return Response.text(200, HTML_SJIS, p2LoginPage("ログインしてください。"));
            }
            return Response.text(200, HTML_SJIS, "<html>\n<head><title>p2 メニュー</title></head>\n<body>\n"
                    + escapeHtml(s.user) + " のメニュー\n"
                    + "<a href=\"menu.php?csrfid=" + s.csrfid + "&x=1\">更新</a>\n</body>\n</html>\n");
        }
        if (r.path.equals("/p2/post.php")) {
            if (!r.method.equals("POST")) {
                return Response.notAllowed();
            }
            P2Session s = p2Session(r);
            Map<String, String> f = r.form(SJIS);
            if (s == null) {
                return error("p2 にログインしていません。");
            }
            if (!s.csrfid.equals(f.get("csrfid"))) {
                return error("csrfid が正しくありません。");
            }
            String host = f.getOrDefault("host", "");
            if (host.isEmpty()) {
                // A reply carries no host field (Ch2Dat.Post): find the board by its name.
                for (Board b : boards()) {
                    if (b.brd.equals(f.get("bbs"))) {
                        host = b.host;
                    }
                }
            }
            return post(r, host, f);
        }
        return Response.notFound();
    }

    static Response maruLogin(Request r) throws IOException {
        Map<String, String> f = r.form(SJIS);
        String body = account("maru", f.getOrDefault("ID", ""), f.getOrDefault("PW", ""))
                ? "SESSION-ID=Monazilla/1.00:" + token(48) + "\n"
                : "SESSION-ID=ERROR:p2auth failed\n";
        return Response.text(200, TEXT_SJIS, body);
    }
}
