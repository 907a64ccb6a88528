// A plain stand-in for the app's remote https hosts: one HTTPS server on 127.0.0.1:443 that serves every
// endpoint the app's code calls, for all its hosts, from the data files in stubs/server/data and what the
// clients send (state kept in memory). JDK only; built and started by stubs/server/start.sh, never part
// of the app. Arguments: <data dir> <PKCS12 key store with the server's key, password "changeit">.

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({"unchecked", "rawtypes"})
public class StubServer implements HttpHandler {
    // Files, images, avatars and H5 pages are served from the app's own CDN host.
    static final String CDN_HOST = "d1.cdn.example";
    static final String CDN = "https://" + CDN_HOST, IMG = CDN + "/img/", FILES = CDN + "/files/";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String HTML = "text/html; charset=utf-8";
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZONE);

    final Path data;
    final Map<String, Object> catalogue, home, news, h5, update;
    final List<Map<String, Object>> items, articles, h5games, users, comments;
    final List<Object> signSecrets;
    final Map<String, Map<String, Object>> byId = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();                 // "host/path" -> file bytes
    final Map<String, Map<String, Object>> fileOwner = new HashMap<>();  // "host/path" -> catalogue item
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    // Sessions, SMS codes, collections, gift claims and uploaded avatars exist only in this
    // process's memory, so a restart logs every user out and empties them. The JSON data files are
    // never written back, so changes to users, comments and hit counts are lost as well.
    final Map<String, Map<String, Object>> sessions = new HashMap<>();  // token -> user
    final Map<String, String> smsCodes = new HashMap<>();               // "purpose:phone" -> code
    final Map<String, LinkedHashSet<String>> collections = new HashMap<>(); // "uid/type" -> game ids
    final List<Map<String, Object>> claims = new ArrayList<>();          // gift codes handed out
    final Map<String, byte[]> avatars = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(Path.of(args[0]));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String ip = args.length > 2 ? args[2] : "127.0.0.1";
        // One listener answers for every host name at once and tells them apart only by the Host
        // header. Each host the app calls must therefore resolve to this address, and the client
        // must trust the certificate in the key store.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub);
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        System.out.println("ready: https://" + ip + ":443, " + stub.files.size() + " files");
    }

    StubServer(Path data) throws Exception {
        this.data = data;
        catalogue = (Map) load("catalogue.json");
        home = (Map) load("home.json");
        news = (Map) load("news.json");
        h5 = (Map) load("h5games.json");
        update = (Map) load("update.json");
        items = list(catalogue.get("items"));
        articles = list(news.get("articles"));
        h5games = list(h5.get("games"));
        Map<String, Object> people = (Map) load("users.json");
        users = new ArrayList<>(list(people.get("users")));
        signSecrets = (List) people.get("signSecrets");
        comments = new ArrayList<>(list(((Map) load("comments.json")).get("comments")));
        for (Map<String, Object> it : items) byId.put(s(it, "id"), it);
        makeFiles();
    }

    Object load(String name) throws IOException {
        return new Json(Files.readString(data.resolve(name))).value();
    }

    // ---- generated files: APK (aapt-made manifest + payload), XAPK, ROM ----

    void makeFiles() throws Exception {
        for (Map<String, Object> it : items) {
            Map<String, Object> f = (Map) it.get("file");
            if (f == null) continue;
            String name = s(f, "name"), pkg = s(f, "package");
            int kb = (int) n(f, "kb");
            byte[] bytes = switch (s(f, "kind")) {
                case "apk" -> apk(pkg, s(it, "title"), s(it, "version"), null, kb);
                case "xapk" -> xapk(pkg, s(it, "title"), s(it, "version"), s(it, "id"), kb);
                default -> rom(name, kb);
            };
            String key = CDN_HOST + "/files/" + name;
            files.put(key, bytes);
            fileOwner.put(key, it);
        }
        for (Map<String, Object> f : list(((Map) load("files.json")).get("files"))) {
            URI uri = URI.create(s(f, "url"));
            files.put(uri.getHost() + uri.getPath(), apk(s(f, "package"), s(f, "label"), "1.0", s(f, "activity"), (int) n(f, "kb")));
        }
        Map<String, Object> f = (Map) update.get("file");
        files.put(CDN_HOST + "/files/" + s(f, "name"), apk(s(f, "package"), s(f, "label"), s(update, "version"), null, (int) n(f, "kb")));
    }

    // File contents are pseudo-random filler, not real game or app data. java.util.Random seeded
    // with the name's hashCode gives the same bytes for the same name on every start, so a
    // download resumed after a restart still matches.
    static byte[] payload(String seed, int kb) {
        byte[] b = new byte[kb * 1024];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    static int versionCode(String version) {
        String digits = version.replaceAll("\\D", "");
        return digits.isEmpty() ? 1 : Integer.parseInt(digits);
    }

    /** A small APK: aapt compiles the manifest (package, version, label, launcher activity), plus kb of payload. */
    static byte[] apk(String pkg, String label, String version, String activity, int kb) throws Exception {
        Path dir = Files.createTempDirectory("stubapk");
        try {
            String act = activity == null || activity.isEmpty() ? pkg + ".MainActivity" : activity;
            Files.writeString(dir.resolve("AndroidManifest.xml"),
                    "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                            + "\" android:versionCode=\"" + versionCode(version) + "\" android:versionName=\"" + xml(version) + "\">"
                            + "<application android:label=\"" + xml(label) + "\"><activity android:name=\"" + act + "\">"
                            + "<intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                            + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter>"
                            + "</activity></application></manifest>");
            Path out = dir.resolve("out.apk");
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", dir.resolve("AndroidManifest.xml").toString(),
                    "-I", FRAMEWORK, "-F", out.toString()).redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes(), UTF_8);
            if (p.waitFor() != 0) throw new IOException("aapt failed for " + pkg + ": " + log);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipFile made = new ZipFile(out.toFile()); ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (ZipEntry e : Collections.list(made.entries())) {
                    zip.putNextEntry(new ZipEntry(e.getName()));
                    zip.write(made.getInputStream(e).readAllBytes());
                }
                zip.putNextEntry(new ZipEntry("assets/payload.bin"));
                zip.write(payload(pkg, kb));
            }
            return bytes.toByteArray();
        } finally {
            try (var walk = Files.walk(dir)) {
                walk.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
            }
        }
    }

    /** An XAPK as app/xapk reads it: a zip with the .apk, an icon .png, manifest.json and an OBB under Android/obb. */
    byte[] xapk(String pkg, String label, String version, String id, int kb) throws Exception {
        int vc = versionCode(version);
        String obb = "Android/obb/" + pkg + "/main." + vc + "." + pkg + ".obb";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(pkg + ".apk"));
            zip.write(apk(pkg, label, version, null, kb / 2));
            zip.putNextEntry(new ZipEntry("icon.png"));
            zip.write(image(96, 96, id));
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(json(obj("package_name", pkg, "name", label, "version_code", String.valueOf(vc), "version_name", version,
                    "split_apks", List.of(obj("file", pkg + ".apk", "id", "base")),
                    "expansions", List.of(obj("file", obb, "install_location", "EXTERNAL_STORAGE", "install_path", obb)))).getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry(obb));
            zip.write(payload(obb, kb - kb / 2));
        }
        return bytes.toByteArray();
    }

    /** A ROM image of kb bytes; arcade ROM sets (.zip) are a zip holding the image. */
    static byte[] rom(String name, int kb) throws IOException {
        if (!name.endsWith(".zip")) return payload(name, kb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name.replace(".zip", ".bin")));
            zip.write(payload(name, kb));
        }
        return bytes.toByteArray();
    }

    /** A plain PNG of w x h in a colour taken from the name. */
    byte[] image(int w, int h, String name) {
        // Every picture is drawn, not fetched. It is a flat colour whose hue comes from the name's
        // hashCode, so one name always gets one colour, with a white square over the middle: for
        // 96x96 the square is 48x48 at 24,24. Each size and name pair is drawn once and cached in
        // images.
        return images.computeIfAbsent(w + "x" + h + "/" + name, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.9f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillRect(w / 4, h / 4, w / 2, h / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
    }

    // ---- HTTP ----

    final class Req {
        final HttpExchange ex;
        final String host, path;
        final Map<String, String> params = new HashMap<>();
        Map<String, Object> body = Map.of();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String h = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "");
            host = h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
                if (type.contains("json")) body = (Map) new Json(text).value();
                else form(text);
            }
        }

        void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
            }
        }

        String get(String k) {
            return params.getOrDefault(k, "");
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        Map<String, Object> user() {
            return sessions.get(get("token"));
        }
    }

    @Override
    public void handle(HttpExchange ex) {
        int code;
        String where = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI();
        if (ex.getRequestHeaders().containsKey("Range")) where += " " + ex.getRequestHeaders().getFirst("Range");
        try {
            code = route(new Req(ex));
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        }
        System.out.println(where + " -> " + code);
        ex.close();
    }

    int route(Req r) throws Exception {
        Object answer;
        synchronized (this) {
            answer = api(r);
        }
        if (answer != null) return send(r, 200, "application/json; charset=utf-8", json(answer));
        switch (r.path) {
            case "/feedearn/yinsi": return send(r, 200, HTML, Files.readString(data.resolve("privacy.html")));
            case "/appabout.html": return send(r, 200, HTML, Files.readString(data.resolve("about.html")));
            case "/azq/config.xml": return send(r, 200, "text/xml; charset=utf-8", updateXml());
        }
        String key = r.host + r.path;
        byte[] file = files.get(key);
        if (file != null) {
            if (r.header("Range") == null) countDownload(fileOwner.get(key));
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            return sendFile(r, file, name, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        }
        if (CDN_HOST.equals(r.host)) {
            Matcher img = Pattern.compile("/img/(\\d{1,4})x(\\d{1,4})/([\\w.-]+)\\.png").matcher(r.path);
            if (img.matches()) return sendBytes(r, "image/png", image(Integer.parseInt(img.group(1)), Integer.parseInt(img.group(2)), img.group(3)));
            Matcher avatar = Pattern.compile("/avatar/(\\w+)\\.jpg").matcher(r.path);
            if (avatar.matches()) {
                byte[] up;
                synchronized (this) {
                    up = avatars.get(avatar.group(1));
                }
                return up != null ? sendBytes(r, "image/jpeg", up) : sendBytes(r, "image/png", image(96, 96, "avatar" + avatar.group(1)));
            }
            Matcher page = Pattern.compile("/h5/(\\w+)\\.html").matcher(r.path);
            Map<String, Object> g = page.matches() ? find(h5games, page.group(1)) : null;
            // An H5 game page here is only the title and brief as static HTML, with nothing to
            // play.
            if (g != null) return send(r, 200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xml(s(g, "title"))
                    + "</title></head><body><h1>" + xml(s(g, "title")) + "</h1><p>" + xml(s(g, "brief")) + "</p></body></html>");
        }
        return send(r, 404, "text/plain; charset=utf-8", "not found");
    }

    /** Text answers are gzipped when the client asks for it (some always read through GZIPInputStream). */
    static int send(Req r, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(UTF_8);
        Headers h = r.ex.getResponseHeaders();
        h.set("Content-Type", type);
        String accept = r.header("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(b);
            }
            b = out.toByteArray();
            h.set("Content-Encoding", "gzip");
        }
        r.ex.sendResponseHeaders(code, b.length);
        r.ex.getResponseBody().write(b);
        return code;
    }

    static int sendBytes(Req r, String type, byte[] b) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.sendResponseHeaders(200, b.length);
        r.ex.getResponseBody().write(b);
        return 200;
    }

    /** A file, never gzipped, with Content-Length and Content-Disposition; a Range gets 206 and exactly those bytes. */
    static int sendFile(Req r, byte[] file, String name, String type) throws IOException {
        Headers h = r.ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        long total = file.length, start = 0, end = total - 1;
        int code = 200;
        String range = r.header("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, total - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start >= total || start > end) {
                    h.set("Content-Range", "bytes */" + total);
                    r.ex.sendResponseHeaders(416, -1);
                    return 416;
                }
                code = 206;
                h.set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            }
        }
        r.ex.sendResponseHeaders(code, end - start + 1);
        try {
            r.ex.getResponseBody().write(file, (int) start, (int) (end - start + 1));
        } catch (IOException closed) {
            // the download probe reads the headers only and closes
        }
        return code;
    }

    synchronized void countDownload(Map<String, Object> item) {
        if (item == null) return;
        item.put("hits", n(item, "hits") + 1);
        item.put("monthHits", n(item, "monthHits") + 1);
    }

    // ---- API: the JSON answer for a path, or null when the path is not an API ----

    Object api(Req r) throws Exception {
        switch (r.path) {
            case "/installer/index": return ok(homeData());
            case "/installer/indexpcajax": return ok(evaluations(Long.parseLong(r.get("time").isEmpty() ? "0" : r.get("time"))));
            case "/installer/androidlist": return androidList(r);
            case "/installer/hjlistjson": return findPage(r);
            case "/installer/taglist": return tagList(r);
            case "/installer/emulist": return emuList(r);
            case "/installer/emudetail": return detail(r.get("id"));
            case "/installer/h5game": return h5Page(r);
            case "/installer/h5gamedetail": return h5Detail(r);
            case "/installer/roll": return roll(r);
            case "/installer/search": return search(r);
            case "/feedearn/indexdatabynav": return newsList(r.get("eid"), r.num("num", 10));
            case "/app/m/articledetailN": return article(r.get("id"));
            case "/api.html": return switch (r.host) {
                case "user.service.example" -> switch (r.get("action")) {
                    case "login" -> login(r);
                    case "register_sendcode" -> registerCode(r);
                    default -> intResult(0, "未知操作");
                };
                case "i.userapi.example" -> "avatar".equals(r.get("action")) ? avatar(r) : result(false, "未知操作", null);
                case "i.portal.example" -> switch (r.get("action")) {
                    case "mobileEmailInterface" -> mobileEmail(r);
                    case "forgotpasswd" -> forgotPassword(r);
                    case "registerWithYzmAndUserName" -> register(r);
                    default -> intResult(0, "未知操作");
                };
                default -> null;
            };
            case "/feedearn/edituserinfo": return editUserInfo(r);
            case "/feedearn/editusername": return editUsername(r);
            case "/feedearn/mobilecode": return mobileCode(r);
            case "/feedearn/bindmobile": return bindMobile(r);
            case "/feedearn/untiemobile": return untieMobile(r);
            case "/app/api/updateinfo": return changePassword(r);
            case "/api/List": return commentList(r);
            case "/api/Submit": return submitComment(r);
            case "/api/DingCai": return likeComment(r);
            case "/installer/collectionadd": return collect(r, true);
            case "/installer/collectiondelete": return collect(r, false);
            case "/installer/collectionlist": return collectionList(r);
            case "/installer/collectionstatus": return collectionStatus(r);
            case "/installer/drawlibao": return drawGift(r);
            case "/installer/mylibao": return myGifts(r);
            default: return null;
        }
    }

    static Map<String, Object> result(boolean status, String msg, Object data) {
        return obj("status", status, "msg", msg, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return result(true, "", data);
    }

    static Map<String, Object> fail(String msg) {
        return result(false, msg, null);
    }

    static Map<String, Object> intResult(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    // ---- catalogue ----

    String catName(Object cat) {
        Map<String, Object> c = find(list(catalogue.get("categories")), String.valueOf(cat));
        return c == null ? "" : s(c, "name");
    }

    boolean isRom(Map<String, Object> it) {
        return "rom".equals(s(it, "group"));
    }

    String type(Map<String, Object> it) {
        return isRom(it) ? s(it, "system") : catName(it.get("cat"));
    }

    String free(Map<String, Object> it) {
        return it.get("file") == null ? "" : FILES + s((Map) it.get("file"), "name");
    }

    boolean down(Map<String, Object> it) {
        return it.get("file") != null;
    }

    String size(Map<String, Object> it) {
        return down(it) ? formatSize(files.get(CDN_HOST + "/files/" + s((Map) it.get("file"), "name")).length) : "0B";
    }

    /** The app's own size format (ApiUrls.formatSize), which ApiUrls.parseSize reads back. */
    static String formatSize(double size) {
        java.text.DecimalFormat f = new java.text.DecimalFormat("#.00");
        if (size < 1024) return f.format(size) + "B";
        if (size < 1024 * 1024) return f.format(size / 1024) + "KB";
        if (size < 1024 * 1024 * 1024) return f.format(size / (1024 * 1024)) + "MB";
        return f.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    static String cover(String id) {
        return IMG + "96x96/" + id + ".png";
    }

    static List<String> cutpics(String id) {
        return List.of(IMG + "320x180/" + id + "s1.png", IMG + "320x180/" + id + "s2.png", IMG + "320x180/" + id + "s3.png");
    }

    String content(Map<String, Object> it) {
        return "<p>" + xml(s(it, "intro")) + "</p><p><img src=\"" + cutpics(s(it, "id")).get(0) + "\"/></p>";
    }

    List<String> tags(Map<String, Object> it) {
        return (List) it.getOrDefault("tags", List.of());
    }

    static final Comparator<Map<String, Object>> BY_HITS = Comparator.comparingLong((Map<String, Object> m) -> n(m, "hits")).reversed();
    static final Comparator<Map<String, Object>> BY_MONTH = Comparator.comparingLong((Map<String, Object> m) -> n(m, "monthHits")).reversed();
    static final Comparator<Map<String, Object>> BY_TIME = Comparator.comparing((Map<String, Object> m) -> s(m, "time")).reversed();

    List<Map<String, Object>> select(java.util.function.Predicate<Map<String, Object>> which, Comparator<Map<String, Object>> order) {
        return items.stream().filter(which).sorted(order).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (page < 1 || size < 1 || from >= all.size()) return List.of();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static <T> List<Object> map(List<T> l, Function<T, Object> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    Map<String, Object> homeItem(Map<String, Object> it) {
        return obj("id", s(it, "id"), "title", s(it, "title"), "cover", cover(s(it, "id")), "free", free(it), "isdown", down(it),
                "time", s(it, "time"), "size", size(it), "content", s(it, "intro"), "pf", s(it, "score"), "type", type(it));
    }

    Map<String, Object> rankItem(Map<String, Object> it) {
        return obj("id", s(it, "id"), "cover", cover(s(it, "id")), "size", size(it), "title", s(it, "title"), "free", free(it),
                "isdown", down(it), "type", type(it), "pf", s(it, "score"));
    }

    Map<String, Object> categoryItem(Map<String, Object> it) {
        return obj("id", s(it, "id"), "title", s(it, "title"), "clsname", type(it), "downurl", free(it), "isdown", down(it),
                "cover", cover(s(it, "id")), "size", size(it), "content", s(it, "intro"), "lang", s(it, "lang"));
    }

    Map<String, Object> bannerItem(Map<String, Object> it) {
        return obj("id", s(it, "id"), "title", s(it, "title"), "img2", IMG + "640x280/" + s(it, "id") + "b.png", "img1", cover(s(it, "id")),
                "url", free(it), "time", s(it, "time"), "txt1", s(it, "intro"), "txt2", s(it, "score"));
    }

    Map<String, Object> homeData() {
        List<Object> nav = new ArrayList<>();
        for (Map<String, Object> c : list(catalogue.get("categories")))
            if ("game".equals(s(c, "group")))
                nav.add(obj("img1", IMG + "64x64/c" + s(c, "id") + ".png", "title1", s(c, "name"), "url1", "?title=" + s(c, "name") + "&id=" + s(c, "id")));
        Function<Object, Object> block = o -> {
            Map<String, Object> b = (Map) o;
            return obj("title1", s(b, "title"), "game", map(limit(select(it -> tags(it).contains(s(b, "tag")), BY_HITS), 6), this::homeItem),
                    "url1", "?title=" + s(b, "title") + "&tag=" + s(b, "tag"));
        };
        List<Object> daily = new ArrayList<>();
        for (Map<String, Object> d : list(home.get("dailyfind"))) {
            Map<String, Object> it = byId.get(s(d, "id"));
            daily.add(obj("id", s(it, "id"), "title", s(it, "title"), "cover", cover(s(it, "id")), "indeximg", IMG + "640x360/" + s(it, "id") + "d.png",
                    "isdown", down(it), "pf", s(it, "score"), "size", size(it), "type", type(it), "date", s(d, "date"),
                    "cutpics", cutpics(s(it, "id")), "free", free(it), "content", content(it)));
        }
        List<Object> bottom = new ArrayList<>();
        for (Map<String, Object> b : list(home.get("bottomByType")))
            bottom.add(obj("bannerName", s(b, "bannerName"), "list",
                    map(limit(select(it -> s(it, "cat").equals(s(b, "cat")), BY_HITS), 6), this::homeItem)));
        List<Object> original = map(limit(articles.stream().filter(a -> a.get("score") == null)
                .sorted(BY_TIME_NUM).collect(Collectors.toList()), 4), a -> obj("id", n(a, "id"), "title1", s(a, "title"),
                "txt1", s(a, "brief"), "img1", newsPic(a), "url1", "https://news.example/app/m/articledetailN?v=1&id=" + s(a, "id"), "url2", "news"));
        return obj(
                "tuijflash", map((List<Object>) home.get("tuijflash"), id -> bannerItem(byId.get(String.valueOf(id)))),
                "diyflash", map((List<Object>) home.get("diyflash"), id -> bannerItem(byId.get(String.valueOf(id)))),
                "snav", nav,
                "jqhot", map(limit(select(it -> "game".equals(s(it, "group")) && Boolean.TRUE.equals(it.get("pro")), BY_HITS), 8), this::homeItem),
                "downtop", map(limit(select(it -> !isRom(it), BY_MONTH), 10), this::homeItem),
                "original", original,
                "dailyfind", daily,
                "hotApp", map(limit(select(it -> "soft".equals(s(it, "group")), BY_HITS), 8), this::homeItem),
                "overseas", block.apply(home.get("overseas")),
                "steam", block.apply(home.get("steam")),
                "quickreport", map(limit(select(it -> "game".equals(s(it, "group")), BY_TIME), 8), it -> obj("gid", s(it, "id"),
                        "ktime", LocalDate.parse(s(it, "time")).atStartOfDay(ZONE).toEpochSecond(), "title", s(it, "title"),
                        "cover", cover(s(it, "id")), "type", type(it))),
                "pingce", evaluations(0),
                "xbtj", block.apply(home.get("xbtj")),
                "bottomByType", bottom,
                "search", obj("title2", s(home, "search"), "time", ""));
    }

    static <T> List<T> limit(List<T> l, int n) {
        return l.subList(0, Math.min(n, l.size()));
    }

    Object androidList(Req r) {
        String group = "soft".equals(r.get("group")) ? "soft" : "game";
        String type = r.get("type");
        int p = r.num("page", 1);
        List<Map<String, Object>> all = select(it -> group.equals(s(it, "group")) && (!"pro".equals(type) || Boolean.TRUE.equals(it.get("pro"))),
                "hot".equals(type) ? BY_HITS : BY_TIME);
        List<Object> rows = map(page(all, p, 10), this::rankItem);
        if (rows.isEmpty()) return fail("没有更多数据了");
        Object flash = p == 1 ? map(select(it -> group.equals(s(it, "group")) && Boolean.TRUE.equals(it.get("banner")), BY_TIME), this::bannerItem) : null;
        return ok(obj("newflash", flash, "list", rows));
    }

    Map<String, Object> gameCategories(String group) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map<String, Object> c : list(catalogue.get("categories"))) if (group.equals(s(c, "group"))) m.put(s(c, "id"), s(c, "name"));
        return m;
    }

    Object findPage(Req r) {
        String tid = r.get("tid");
        Comparator<Map<String, Object>> order = switch (r.get("order")) {
            case "new" -> BY_TIME;
            case "fen" -> Comparator.comparingDouble((Map<String, Object> m) -> Double.parseDouble(s(m, "score"))).reversed();
            default -> BY_HITS;
        };
        List<Map<String, Object>> all = select(it -> "game".equals(s(it, "group")) && (tid.isEmpty() || tid.equals(s(it, "cat"))), order);
        List<Object> rows = map(page(all, r.num("page", 1), 10), it -> obj("id", s(it, "id"), "cover", cover(s(it, "id")), "free", free(it),
                "intro", s(it, "intro"), "isdown", down(it), "pf", s(it, "score"), "size", size(it), "title", s(it, "title"), "type", type(it)));
        return obj("status", true, "msg", "", "clsarr", gameCategories("game"), "data", rows);
    }

    Object tagList(Req r) {
        String id = r.get("id");
        if (find(list(catalogue.get("categories")), id) == null) return fail("分类不存在");
        List<Object> rows = map(page(select(it -> id.equals(s(it, "cat")), BY_HITS), r.num("page", 1), 10), this::categoryItem);
        return rows.isEmpty() ? fail("没有更多数据了") : ok(rows);
    }

    Object emuList(Req r) {
        List<String> systems = (List) catalogue.get("emuSystems");
        Map<String, Object> tabs = new LinkedHashMap<>();
        tabs.put("0", "全部");
        for (int i = 0; i < systems.size(); i++) tabs.put(String.valueOf(i + 1), systems.get(i));
        Object system = tabs.get(r.get("clsid"));
        List<Map<String, Object>> all = select(it -> isRom(it) && (system == null || "全部".equals(system) || system.equals(s(it, "system"))), BY_HITS);
        List<Object> rows = map(page(all, r.num("page", 1), 10), this::categoryItem);
        return rows.isEmpty() ? fail("没有更多数据了") : ok(obj("clsidarr", tabs, "list", rows));
    }

    Object detail(String id) {
        Map<String, Object> it = byId.get(id);
        if (it == null) return fail("游戏不存在");
        String group = s(it, "group");
        java.util.function.Predicate<Map<String, Object>> other = o -> o != it && !isRom(o);
        Map<String, Object> info = obj("id", id, "title", s(it, "title"), "cover", cover(id), "type", type(it), "size", size(it),
                "content", content(it), "score", s(it, "score"), "votors", s(it, "votes"), "cutpics", cutpics(id), "free", free(it),
                "isdown", down(it), "shorturl", "https://app.portal.example/android/" + id + ".html");
        List<Object> tagTabs = map(tags(it), tag -> obj("id", tag, "tag_name", tag,
                "games", map(limit(select(o -> o != it && tags(o).contains(tag), BY_HITS), 4), this::homeItem)));
        List<Object> gifts = map(list(it.get("gifts")), g -> obj("id", s(g, "id"), "title", s(g, "title"), "totalnum", n(g, "total"),
                "usednum", n(g, "used"), "content", s(g, "content")));
        List<Map<String, Object>> roms = select(o -> o != it && isRom(o), BY_HITS);
        roms.sort(Comparator.comparing((Map<String, Object> o) -> !s(o, "system").equals(s(it, "system"))));
        return ok(obj("gameinfo", info,
                "jingpinshouyoutuijian", map(limit(select(o -> other.test(o) && "game".equals(s(o, "group")) && Boolean.TRUE.equals(o.get("pro")), BY_HITS), 4), this::homeItem),
                "tagstab", tagTabs,
                "libao", gifts,
                "cainixih", map(limit(select(o -> other.test(o) && (s(o, "cat").equals(s(it, "cat"))
                        || tags(o).stream().anyMatch(tags(it)::contains)), BY_HITS), 4), this::homeItem),
                "dajiawan", map(limit(select(o -> other.test(o) && s(o, "group").equals(isRom(it) ? "game" : group), BY_MONTH), 4), this::homeItem),
                "emutj", map(limit(roms, 6), this::categoryItem)));
    }

    Object roll(Req r) {
        String group = "soft".equals(r.get("group")) ? "soft" : "game";
        List<Object> rows = map(page(select(it -> group.equals(s(it, "group")), "month".equals(r.get("period")) ? BY_MONTH : BY_HITS),
                r.num("page", 1), 20), this::rankItem);
        return rows.isEmpty() ? fail("没有更多数据了") : ok(rows);
    }

    Object search(Req r) {
        String kw = r.get("keyword").trim().toLowerCase();
        boolean emu = "emu".equals(r.get("channel"));
        List<Object> found = new ArrayList<>();
        if (!kw.isEmpty()) {
            for (Map<String, Object> it : select(it -> !emu || isRom(it), BY_HITS))
                if (s(it, "title").toLowerCase().contains(kw) || tags(it).stream().anyMatch(t -> t.toLowerCase().contains(kw)) || type(it).toLowerCase().contains(kw))
                    found.add(obj("title", s(it, "title"), "cover", cover(s(it, "id")), "channel", isRom(it) ? 32 : 10, "pid", 3,
                            "free", free(it), "isdown", down(it), "gamesize", size(it), "id", Integer.parseInt(s(it, "id")), "type", type(it)));
            if (!emu)
                for (Map<String, Object> g : h5games)
                    if (s(g, "title").toLowerCase().contains(kw) || h5Class(g).toLowerCase().contains(kw)) {
                        boolean mobile = "sy".equals(s(g, "type"));
                        found.add(obj("title", s(g, "title"), "cover", cover(s(g, "id")), "channel", mobile ? 10 : 33, "pid", mobile ? 7 : 3,
                                "free", CDN + "/h5/" + s(g, "id") + ".html", "isdown", false, "id", Integer.parseInt(s(g, "id")), "type", h5Class(g)));
                    }
        }
        return obj("status", true, "msg", "", "data", obj("list", page(found, r.num("page", 1), r.num("length", 20))));
    }

    // ---- H5 games ----

    String h5Class(Map<String, Object> g) {
        return s((Map) ((Map) h5.get("classes")).get(s(g, "type")), s(g, "cls"));
    }

    Map<String, Object> h5Simple(Map<String, Object> g) {
        return obj("id", s(g, "id"), "cover", cover(s(g, "id")), "hits", s(g, "hits"), "title", s(g, "title"), "brief", s(g, "brief"));
    }

    Object h5Page(Req r) {
        String type = "sy".equals(r.get("type")) ? "sy" : "pc", cls = r.get("clsid");
        List<Map<String, Object>> all = h5games.stream().filter(g -> type.equals(s(g, "type")) && (cls.isEmpty() || cls.equals(s(g, "cls"))))
                .sorted(BY_HITS).collect(Collectors.toList());
        List<Object> rows = map(page(all, r.num("page", 1), 10), this::h5Simple);
        if (rows.isEmpty()) return fail("没有更多数据了");
        List<Object> flash = map(h5games.stream().filter(g -> type.equals(s(g, "type")) && Boolean.TRUE.equals(g.get("banner"))).collect(Collectors.toList()),
                g -> obj("id", s(g, "id"), "title", s(g, "title"), "img2", IMG + "640x280/" + s(g, "id") + "b.png", "img1", cover(s(g, "id")),
                        "url", CDN + "/h5/" + s(g, "id") + ".html", "time", "", "txt1", s(g, "brief"), "txt2", s(g, "score")));
        return ok(obj("clsarr", ((Map) h5.get("classes")).get(type), "list", rows, "flash", flash));
    }

    Object h5Detail(Req r) {
        Map<String, Object> g = find(h5games, r.get("id"));
        if (g == null) return fail("游戏不存在");
        g.put("hits", n(g, "hits") + 1);
        List<Map<String, Object>> others = h5games.stream().filter(o -> o != g && s(o, "type").equals(s(g, "type")))
                .sorted(BY_HITS).collect(Collectors.toList());
        return ok(obj("id", s(g, "id"), "cover", cover(s(g, "id")), "score", s(g, "score"), "hits", s(g, "hits"), "title", s(g, "title"),
                "clsname", h5Class(g), "url", CDN + "/h5/" + s(g, "id") + ".html", "cutpics", cutpics(s(g, "id")),
                "content", "<p>" + xml(s(g, "content")) + "</p>",
                "tltj", map(limit(others.stream().filter(o -> s(o, "cls").equals(s(g, "cls"))).collect(Collectors.toList()), 4), this::h5Simple),
                "rmyx", map(limit(others, 4), this::h5Simple)));
    }

    // ---- news and evaluations ----

    static String newsPic(Map<String, Object> a) {
        return IMG + "240x160/n" + s(a, "id") + ".png";
    }

    List<Object> evaluations(long before) {
        return map(limit(articles.stream().filter(a -> a.get("score") != null && (before <= 0 || n(a, "time") < before))
                .sorted(BY_TIME_NUM).collect(Collectors.toList()), 5), a -> obj("id", n(a, "id"), "img2", newsPic(a),
                "time", n(a, "time"), "title1", s(a, "title"), "txt2", s(a, "score")));
    }

    static final Comparator<Map<String, Object>> BY_TIME_NUM = Comparator.comparingLong((Map<String, Object> m) -> n(m, "time")).reversed();

    Object newsList(String eid, int num) {
        List<Map<String, Object>> all = articles.stream().sorted(BY_TIME_NUM).collect(Collectors.toList());
        int from = 0;
        if (!eid.isEmpty()) {
            Map<String, Object> last = find(all, eid);
            from = last == null ? all.size() : all.indexOf(last) + 1;
        }
        List<Object> rows = map(all.subList(from, Math.min(all.size(), from + Math.max(num, 1))), a -> obj("id", s(a, "id"), "name", "资讯",
                "modelid", "1", "mid", s(a, "id"), "nid", "3", "sid", s(a, "id"), "pic", newsPic(a), "title", s(a, "title"), "time", s(a, "time")));
        List<Object> flash = eid.isEmpty() ? map(all.stream().filter(a -> Boolean.TRUE.equals(a.get("banner"))).collect(Collectors.toList()),
                a -> obj("id", s(a, "id"), "name", "资讯", "modelid", "1", "mid", s(a, "id"), "nid", "3",
                        "pic", IMG + "640x280/n" + s(a, "id") + ".png", "title", s(a, "title"), "type", "1", "url", s(a, "id"))) : List.of();
        return obj("status", 1, "flash", flash, "list", rows);
    }

    Object article(String id) {
        Map<String, Object> a = find(articles, id);
        if (a == null) return null;
        a.put("hits", n(a, "hits") + 1);
        return obj("id", id, "title", s(a, "title"), "addtime", TIME.format(Instant.ofEpochSecond(n(a, "time"))), "brief", s(a, "brief"),
                "content", s(a, "content"), "cover", newsPic(a), "hits", s(a, "hits"), "images", List.of(newsPic(a)),
                "keyword", String.join(",", (List<String>) a.getOrDefault("tags", List.of())), "num", 1, "oid", id,
                "resource", s(a, "resource"), "shareUrl", "https://news.example/app/m/articledetailN?v=1&id=" + id);
    }

    String updateXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<x><version>" + xml(s(update, "version")) + "</version><name>"
                + xml(s((Map) update.get("file"), "name")) + "</name><vname>" + xml(s(update, "vname")) + "</vname><message>"
                + xml(s(update, "message")) + "</message><url>" + FILES + "</url><utype>" + n(update, "utype") + "</utype></x>\n";
    }

    // ---- users ----

    Map<String, Object> userBy(String key, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, Object> u : users) if (value.equals(s(u, key))) return u;
        return null;
    }

    static String md5(String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** The app signs "field-value-...-action-NAME" + a shared secret (md5, lowercase hex). */
    boolean signed(String text, String signature) throws Exception {
        for (Object secret : signSecrets)
            if (md5(text + secret).equals(signature)) return true;
        return false;
    }

    Map<String, Object> loginInfo(String token, Map<String, Object> u) {
        return obj("script", "", "token", token, "userinfo", obj("username", s(u, "username"), "nickname", s(u, "nickname"),
                "uid", s(u, "uid"), "avatar", CDN + "/avatar/" + s(u, "uid") + ".jpg", "mobile", s(u, "mobile"), "birth", s(u, "birth"),
                "gender", n(u, "gender"), "renamable", Boolean.TRUE.equals(u.get("renamable"))));
    }

    String newSession(Map<String, Object> u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        sessions.put(token.toString(), u);
        return token.toString();
    }

    // No text message is sent, unlike a real SMS gateway. The six-digit code is zero-padded (a
    // draw of 42 gives 000042), stored under purpose:phone and printed to the console, where a
    // tester reads it. A newer code for the same key replaces the older one.
    void sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(purpose + ":" + phone, code);
        System.out.println("[sms] to " + phone + " (" + purpose + "): " + code);
    }

    boolean checkCode(String purpose, String phone, String code) {
        boolean good = !code.isEmpty() && code.equals(smsCodes.get(purpose + ":" + phone));
        if (good) smsCodes.remove(purpose + ":" + phone);
        return good;
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    Object login(Req r) throws Exception {
        String u = r.get("username"), p = r.get("passwd");
        if (!signed("username-" + u + "-time-" + r.get("time") + "-passwd-" + p + "-from-" + r.get("from") + "-action-login", r.get("signature")))
            return intResult(0, "签名错误");
        Map<String, Object> user = userBy("username", u);
        if (user == null) user = userBy("mobile", u);
        if (user == null || !p.equals(s(user, "password"))) return intResult(0, "用户名或密码错误");
        return obj("status", 1, "msg", "登录成功", "data", loginInfo(newSession(user), user));
    }

    Object registerCode(Req r) {
        String phone = r.get("phone");
        if (!isPhone(phone)) return intResult(0, "请输入正确的手机号");
        if (userBy("mobile", phone) != null) return intResult(0, "该手机号已注册");
        sendCode("register", phone);
        return intResult(1, "验证码已发送");
    }

    Object register(Req r) {
        String phone = r.get("identity"), name = r.get("username"), password = r.get("passwd");
        if (name.isEmpty() || userBy("username", name) != null) return intResult(0, "用户名已存在");
        if (password.length() < 6 || password.length() > 20) return intResult(0, "密码长度需要在6-20位之间");
        if (userBy("mobile", phone) != null) return intResult(0, "该手机号已注册");
        if (!checkCode("register", phone, r.get("yzm"))) return intResult(0, "验证码错误");
        long uid = users.stream().mapToLong(u -> Long.parseLong(s(u, "uid"))).max().orElse(10000) + 1;
        // the app registers with the phone as the username, so a new account may pick a username once
        Map<String, Object> user = obj("uid", String.valueOf(uid), "username", name, "password", password, "nickname", name,
                "mobile", phone, "birth", "0000-00-00", "gender", 0L, "renamable", true);
        users.add(user);
        return obj("status", 1, "msg", "注册成功", "data", loginInfo(newSession(user), user));
    }

    Object mobileEmail(Req r) throws Exception {
        String phone = r.get("identity"), type = r.get("type");
        if (!signed("way-" + r.get("way") + "-type-" + type + "-time-" + r.get("time") + "-operate-" + r.get("operate") + "-identity-" + phone
                + "-from-" + r.get("from") + "-action-mobileEmailInterface", r.get("signature")))
            return result(false, "签名错误", null);
        if (userBy("mobile", phone) == null) return result(false, "该手机号未绑定账号", null);
        sendCode("2".equals(type) ? "forgot" : "modify", phone);
        return result(true, "验证码已发送", null);
    }

    Object forgotPassword(Req r) throws Exception {
        String phone = r.get("identity"), code = r.get("yzm"), password = r.get("passwd");
        if (!signed("yzm-" + code + "-time-" + r.get("time") + "-passwd-" + password + "-identity-" + phone + "-from-" + r.get("from")
                + "-action-forgotpasswd", r.get("signature")))
            return intResult(0, "签名错误");
        Map<String, Object> user = userBy("mobile", phone);
        if (user == null) return intResult(0, "该手机号未绑定账号");
        if (password.length() < 6 || password.length() > 20) return intResult(0, "密码长度需要在6-20位之间");
        if (!checkCode("forgot", phone, code)) return intResult(0, "验证码错误");
        user.put("password", password);
        return intResult(1, "密码重置成功");
    }

    Object changePassword(Req r) {
        Map<String, Object> user = r.user();
        if (user == null) return intResult(0, "请先登录");
        String phone = r.get("tel"), password = r.get("pwd");
        if (!phone.equals(s(user, "mobile"))) return intResult(0, "手机号与账号不符");
        if (password.length() < 6 || password.length() > 20) return intResult(0, "密码长度需要在6-20位之间");
        if (!checkCode("modify", phone, r.get("code"))) return intResult(0, "验证码错误");
        user.put("password", password);
        return intResult(1, "密码修改成功");
    }

    Object avatar(Req r) {
        Map<String, Object> user = r.user();
        if (user == null) return result(false, "请先登录", null);
        try {
            avatars.put(s(user, "uid"), Base64.getMimeDecoder().decode(r.get("img")));
        } catch (IllegalArgumentException e) {
            return result(false, "图片格式错误", null);
        }
        return result(true, "头像上传成功", null);
    }

    Object editUserInfo(Req r) {
        Map<String, Object> user = r.user();
        if (user == null) return intResult(0, "请先登录");
        if (r.get("nickname").isBlank()) return intResult(0, "昵称不能为空");
        user.put("nickname", r.get("nickname"));
        user.put("gender", (long) Math.max(0, Math.min(2, r.num("gender", 0))));
        user.put("birth", r.get("birth"));
        return intResult(1, "保存成功");
    }

    Object editUsername(Req r) {
        Map<String, Object> user = r.user();
        String name = r.get("username");
        if (user == null) return intResult(0, "请先登录");
        if (!Boolean.TRUE.equals(user.get("renamable"))) return intResult(0, "用户名只能修改一次");
        if (name.isBlank() || userBy("username", name) != null) return intResult(0, "用户名已存在");
        user.put("username", name);
        user.put("renamable", false);
        return intResult(1, "修改成功");
    }

    Object mobileCode(Req r) {
        Map<String, Object> user = r.user();
        String phone = r.get("phone");
        if (user == null) return intResult(0, "请先登录");
        if (!isPhone(phone)) return intResult(0, "请输入正确的手机号");
        if ("6".equals(r.get("type"))) {
            if (!phone.equals(s(user, "mobile"))) return intResult(0, "手机号与绑定的手机号不符");
            sendCode("unbind", phone);
        } else {
            if (!s(user, "mobile").isEmpty()) return intResult(0, "已绑定手机号");
            if (userBy("mobile", phone) != null) return intResult(0, "该手机号已被绑定");
            sendCode("bind", phone);
        }
        return intResult(1, "验证码已发送");
    }

    Object bindMobile(Req r) {
        Map<String, Object> user = r.user();
        String phone = r.get("phone");
        if (user == null) return intResult(0, "请先登录");
        if (userBy("mobile", phone) != null) return intResult(0, "该手机号已被绑定");
        if (!checkCode("bind", phone, r.get("mobilecode"))) return intResult(0, "验证码错误");
        user.put("mobile", phone);
        return intResult(1, "绑定成功");
    }

    Object untieMobile(Req r) {
        Map<String, Object> user = r.user();
        if (user == null) return intResult(0, "请先登录");
        if (s(user, "mobile").isEmpty()) return intResult(0, "未绑定手机号");
        if (!checkCode("unbind", s(user, "mobile"), r.get("mobilecode"))) return intResult(0, "验证码错误");
        user.put("mobile", "");
        return intResult(1, "解绑成功");
    }

    // ---- comments ----

    Map<String, Object> commentJson(Map<String, Object> c, boolean withReplies) {
        Map<String, Object> u = userBy("uid", s(c, "uid"));
        List<Object> replies = null;
        if (withReplies)
            replies = map(comments.stream().filter(x -> s(c, "id").equals(s(x, "hfId"))).sorted(Comparator.comparingLong(x -> n(x, "time")))
                    .collect(Collectors.toList()), x -> commentJson(x, false));
        return obj("id", s(c, "id"), "userName", u == null ? "" : s(u, "nickname"), "avatar", CDN + "/avatar/" + s(c, "uid") + ".jpg",
                "addTime", TIME.format(Instant.ofEpochSecond(n(c, "time"))), "comment", s(c, "content"), "ding", n(c, "ding"),
                "isLiked", false, "replyList", replies);
    }

    Object commentList(Req r) {
        String gid = String.valueOf(r.body.get("conId"));
        int pageNo = (int) n(r.body, "pageNo"), size = (int) n(r.body, "pageSize");
        List<Map<String, Object>> top = comments.stream().filter(c -> gid.equals(s(c, "conId")) && s(c, "hfId").isEmpty())
                .sorted(BY_TIME_NUM.thenComparing(c -> Long.parseLong(s(c, "id")), Comparator.reverseOrder())).collect(Collectors.toList());
        return obj("status", 1, "msg", "", "data", obj("total", top.size(), "pageSize", size, "pageNo", pageNo,
                "list", map(page(top, pageNo, size), c -> commentJson(c, true))));
    }

    Object submitComment(Req r) {
        Map<String, Object> user = sessions.get(Objects.requireNonNullElse(r.header("authorizationapp"), ""));
        String content = s(r.body, "content").trim(), parent = s(r.body, "hfId");
        if (user == null) return obj("code", 1, "msg", "请先登录", "data", null);
        if (content.isEmpty()) return obj("code", 1, "msg", "评论内容不能为空", "data", null);
        if (!parent.isEmpty() && find(comments, parent) == null) return obj("code", 1, "msg", "回复的评论不存在", "data", null);
        String id = String.valueOf(comments.stream().mapToLong(c -> Long.parseLong(s(c, "id"))).max().orElse(0) + 1);
        comments.add(obj("id", id, "conId", s(r.body, "conId"), "uid", s(user, "uid"), "time", Instant.now().getEpochSecond(),
                "content", content, "ding", 0L, "hfId", parent));
        return obj("code", 0, "msg", "发表评论成功", "data", obj("id", id));
    }

    Object likeComment(Req r) {
        Map<String, Object> c = find(comments, s(r.body, "commentId"));
        if (c == null) return obj("code", 1, "msg", "评论不存在", "data", false);
        c.put("ding", n(c, "ding") + 1);
        return obj("code", 0, "msg", "", "data", true);
    }

    // ---- collections, reservations, gift codes ----

    LinkedHashSet<String> collection(Map<String, Object> user, String type) {
        return collections.computeIfAbsent(s(user, "uid") + "/" + type, k -> new LinkedHashSet<>());
    }

    Object collect(Req r, boolean add) {
        Map<String, Object> user = r.user();
        String type = r.get("type"), gid = r.get("gid");
        if (user == null) return fail("请先登录");
        if (!byId.containsKey(gid)) return fail("游戏不存在");
        String what = "2".equals(type) ? "预约" : "收藏";
        if (add) return collection(user, type).add(gid) ? result(true, what + "成功", null) : fail("已经" + what + "过了");
        return collection(user, type).remove(gid) ? result(true, "已取消" + what, null) : fail("没有" + what + "过");
    }

    Object collectionList(Req r) {
        Map<String, Object> user = r.user();
        if (user == null) return List.of();
        List<String> ids = new ArrayList<>(collection(user, r.get("type")));
        Collections.reverse(ids);
        return map(ids, id -> {
            Map<String, Object> it = byId.get(id);
            return obj("id", id, "cover", cover(id), "title", s(it, "title"), "type", type(it), "size", size(it),
                    "tags", String.join(",", tags(it)), "free", free(it), "version", s(it, "version"), "isdown", down(it));
        });
    }

    Object collectionStatus(Req r) {
        Map<String, Object> user = r.user();
        if (user == null) return fail("请先登录");
        return ok(collection(user, r.get("type")).contains(r.get("gid")) ? 1 : 0);
    }

    static boolean expired(Map<String, Object> gift) {
        return LocalDate.parse(s(gift, "expire")).isBefore(LocalDate.now(ZONE));
    }

    Object drawGift(Req r) throws Exception {
        Map<String, Object> user = r.user();
        if (user == null) return fail("请先登录");
        for (Map<String, Object> it : items)
            for (Map<String, Object> gift : list(it.get("gifts"))) {
                if (!s(gift, "id").equals(r.get("id"))) continue;
                for (Map<String, Object> c : claims)
                    if (c.get("gift") == gift && c.get("user") == user) return fail("您已经领取过该礼包");
                if (expired(gift)) return fail("礼包已过期");
                if (n(gift, "used") >= n(gift, "total")) return fail("礼包已领完");
                long used = n(gift, "used") + 1;
                gift.put("used", used);
                // Codes are computed rather than taken from a stock of issued codes. Each is XW
                // plus the first 10 hex digits of the md5 of the gift id, a dash and the new used
                // count, upper-cased. The same claim number of a gift therefore gives the same
                // code after a restart.
                String code = ("XW" + md5(s(gift, "id") + "-" + used).substring(0, 10)).toUpperCase();
                claims.add(obj("gift", gift, "item", it, "user", user, "code", code, "time", Instant.now().getEpochSecond()));
                return result(true, "领取成功", code);
            }
        return fail("礼包不存在");
    }

    Object myGifts(Req r) {
        Map<String, Object> user = r.user();
        if (user == null) return fail("请先登录");
        List<Object> mine = new ArrayList<>();
        for (int i = claims.size() - 1; i >= 0; i--) {
            Map<String, Object> c = claims.get(i), gift = (Map) c.get("gift"), it = (Map) c.get("item");
            if (c.get("user") != user) continue;
            String when = TIME.format(Instant.ofEpochSecond(n(c, "time")));
            mine.add(obj("id", s(gift, "id"), "gid", s(it, "id"), "code", s(c, "code"), "title", s(it, "title") + " " + s(gift, "title"),
                    "cover", cover(s(it, "id")), "istimeout", expired(gift) ? 1 : 0, "con", when, "addtime", when));
        }
        return ok(mine);
    }

    // ---- small helpers and a minimal JSON reader/writer ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString();
    }

    static long n(Map<String, ?> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number x) return x.longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Map<String, Object>> list(Object o) {
        return o == null ? List.of() : (List) o;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String id) {
        for (Map<String, Object> m : l) if (s(m, "id").equals(id)) return m;
        return null;
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else if (o instanceof Map<?, ?> m) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            boolean first = true;
            for (Object x : c) {
                if (!first) b.append(',');
                first = false;
                write(b, x);
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    space();
                    String k = string();
                    space();
                    i++; // ':'
                    m.put(k, value());
                    space();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    space();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("bad JSON at " + (i - 1));
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(c);
                }
            }
            return b.toString();
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
