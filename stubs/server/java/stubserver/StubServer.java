// Stand-in for the app's catalogue backend (HTTPS, JDK only), used by the tests and the start script.
package stubserver;

/*
 * Serves every call the app's client makes, with state kept in memory (reset on restart):
 *   GET  /v1/discover/hbo[?userName=e]   discovery JSON; /v1/discover/app answers the single shape
 *   /cloffice/client/...                 login, logout, settings, identities, account, catalog, browse, search,
 *                                        savedAsset, playback (E17) and heartbeat (POST/DELETE)
 *   GET  /cloffice/V2/client/account/provisionDevice   activation codes
 *   GET  /activate  (HTML form)  and  POST /activate  email=&password=&code=   activates a code for an account
 *   /img/<guid>/<profile>.png, /media/<guid>/stream.ism[/manifest], /media/<guid>/images_1/*, /subs/<guid>.<lang>.vtt
 *
 * Control calls (for tests and the start script; parameters in the query or as a form body):
 *   GET  /control                                 plain-text status (mode, accounts, devices, codes, forgot-password calls)
 *   POST /control?mode=maintenance|update|geoblock|unreachable|none
 *        maintenance: 503 (CL1009) and update: 426 (CL1011) on every /v1 and /cloffice call; geoblock: playback fails CL1005;
 *        unreachable: /v1 and /cloffice connections close without an answer
 *   POST /control?delay=<ms>                      every other call is answered that much later (a slow network)
 *   POST /control?account=<email>&state=active|pending|overdue|suspended|closed
 *   POST /control?account=<email>&dropDevices=1   removes the account's devices: its next calls get 401
 *   POST /control?reset=1                         reloads the data file and forgets all runtime state
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import stubserver.Catalogue.Account;
import stubserver.Catalogue.Mark;
import stubserver.Catalogue.Node;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Catalogue.el;
import static stubserver.Catalogue.esc;

/**
 * Answers the client's HTTPS calls from an in-memory catalogue loaded from the data file, with TLS
 * keys taken from a PKCS12 keystore. Each request is read in handle, delayed by the control delay
 * unless its path is /control, then routed while holding the server's lock, so the device, code
 * and image maps are changed by one request at a time. Image, media, subtitle, activation and
 * control paths are routed before the mode check. Calls under /cloffice/client/ other than login,
 * forgot-password and device removal need a registered device id with a matching token. A null
 * answer from route closes the connection without a response.
 */
public final class StubServer {
    static final String XML = "application/xml; charset=utf-8";
    static final int MAX_SAVED = 30, CODE_SECS = 600, STREAM_SECS = 120;
    static final Pattern SETTING = Pattern.compile("<setting\\b[^>]*?Name\\s*=\\s*(['\"])(.*?)\\1[^>]*?(?:/>|>(.*?)</setting>)", Pattern.DOTALL);
    static boolean log = Boolean.getBoolean("stubserver.log");

    record Resp(int code, String type, byte[] body) {}
    record Device(String id, Account acc, String token) {}
    static final class Code { int code; long expires; Account acc; }

    private final Path dataFile;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();     // provisioning, by deviceId
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> forgotUnknown = new ArrayList<>();
    private HttpsServer http;
    private ExecutorService pool;
    private Catalogue cat;
    private String mode = "none", self;
    private volatile long delay;

    private StubServer(Path dataFile) { this.dataFile = dataFile; }

    public static StubServer start(int port, Path keystore, char[] password, Path dataFile) throws Exception {
        System.setProperty("java.awt.headless", "true");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        StubServer s = new StubServer(dataFile);
        s.cat = Catalogue.load(dataFile);
        s.http = HttpsServer.create(new InetSocketAddress(port), 64);
        s.http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.http.createContext("/", s::handle);
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.self = "https://localhost:" + s.port();
        s.cat.self = s.self;
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        log = true;
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, Path.of(args.length > 1 ? args[1] : "target/stub-tls/server.p12"),
                (args.length > 2 ? args[2] : "changeit").toCharArray(), Path.of(args.length > 3 ? args[3] : "stubs/server/catalogue.xml"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server on " + s.self + " (discovery: " + s.self + "/v1/discover/hbo)");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    static final class Req {
        final String method, path, body;
        final Map<String, String> q = new HashMap<>();
        final HttpExchange ex;
        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getRawPath();
            this.body = new String(body, UTF_8);
            form(ex.getRequestURI().getRawQuery(), q);
        }
        String q(String k) { return q.get(k); }
        String h(String k) { return ex.getRequestHeaders().getFirst(k); }
        /** From the query, else from the header. */
        String qh(String k, String header) { String v = q(k); return v != null ? v : h(header); }
        int i(String k, int d) { try { return Integer.parseInt(q(k).trim()); } catch (RuntimeException e) { return d; } }
        /** E-mails travel unencoded, so a '+' arrives as ' '. */
        String email(String k) { String v = q(k); return v == null ? null : v.trim().replace(' ', '+'); }
    }

    static void form(String raw, Map<String, String> m) {
        if (raw == null) return;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
    }

    static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; } }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            try {
                Req q = new Req(ex, ex.getRequestBody().readAllBytes());
                if (delay > 0 && !q.path.equals("/control")) Thread.sleep(delay);
                synchronized (this) { r = route(q); }
            } catch (Exception e) {
                e.printStackTrace();
                r = fail(500, null, "Internal error");
            }
            if (r == null) return; // unreachable: the connection closes without an answer
            if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + r.code);
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.getResponseHeaders().set("Cache-Control", r.type.startsWith("image/") ? "max-age=86400" : "no-store");
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
        } finally {
            ex.close();
        }
    }

    static Resp xml(int code, String s) { return new Resp(code, XML, s.getBytes(UTF_8)); }
    static Resp ok(String inner) { return xml(200, "<response><status>Success</status>" + inner + "</response>"); }
    static Resp text(int code, String s) { return new Resp(code, "text/plain; charset=utf-8", s.getBytes(UTF_8)); }

    static Resp fail(int code, String errorCode, String msg) {
        StringBuilder b = new StringBuilder("<response><status>Failure</status>");
        el(b, "errorCode", errorCode);
        el(b, "message", msg);
        return xml(code, b.append("</response>").toString());
    }

    // ---- routing ----

    private Resp route(Req q) throws Exception {
        String p = q.path;
        if (p.equals("/control")) return control(q);
        if (p.equals("/activate")) return activate(q);
        if (p.startsWith("/img/")) return image(p.substring(5));
        if (p.startsWith("/media/")) return media(p);
        if (p.startsWith("/subs/")) return subs(p.substring(6));
        if (!p.startsWith("/v1/") && !p.startsWith("/cloffice/")) return fail(404, null, "Not found");
        if (mode.equals("unreachable")) return null;
        if (mode.equals("maintenance")) return fail(503, "CL1009", "Down for maintenance");
        if (mode.equals("update")) return fail(426, "CL1011", "Please update the application");
        if (p.startsWith("/v1/discover/")) return discover(q);
        if (p.equals("/cloffice/V2/client/account/provisionDevice")) return provision(q);
        if (!p.startsWith("/cloffice/client/")) return fail(404, null, "Not found");
        String r = p.substring("/cloffice/client/".length());
        String[] s = r.split("/");
        String m = q.method;
        if (r.equals("device/login") && m.equals("POST")) return login(q);
        if (r.equals("identities/forgotPassword") && m.equals("POST")) return forgotPassword(q);
        if (s.length == 3 && r.startsWith("account/devices/") && m.equals("DELETE")) return logout(q, s[2]);

        Device d = auth(q);
        if (d == null) return fail(401, "DEVICEREMOVED", "Unknown device or token");
        Account a = d.acc;
        if (r.equals("identities/settings")) return settings(q, a);
        if (m.equals("GET")) {
            if (r.equals("identities")) return identity(a);
            if (r.equals("account")) return account(a);
            if (r.equals("catalog")) return xml(200, cat.page(cat.root, a, q.i("offset", 0), q.i("max", -1)));
            if (s.length == 2 && s[1].equals("languages")) return languages(a);
            if (r.equals("search") || s.length == 2 && s[1].equals("search")) return search(q, a);
            if (s.length == 3 && s[1].equals("browse")) return browse(q, a, s[2]);
        }
        if (s.length == 2 && s[1].equals("savedAsset")) return savedAsset(q, a);
        if (s.length == 2 && s[1].equals("playback")) return playback(q, d);
        return fail(404, null, "Not found: " + m + " " + r);
    }

    private Device auth(Req q) {
        String id = q.qh("deviceId", "X-Clearleap-DeviceId"), tok = q.qh("deviceToken", "X-Clearleap-DeviceToken");
        Device d = id == null ? null : devices.get(id.trim());
        return d != null && tok != null && d.token.equals(dec(tok.trim())) ? d : null;
    }

    private String token() {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder("tk");
        for (int i = 0; i < 30; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
        return b.toString();
    }

    private long deviceCount(Account a) { return devices.values().stream().filter(x -> x.acc == a).count(); }

    /** Registers deviceId for a; null when the account is at its device limit. Idempotent for a known device. */
    private Device addDevice(String id, Account a) {
        Device d = devices.get(id);
        if (d != null && d.acc == a) return d;
        if (deviceCount(a) >= a.deviceLimit) return null;
        d = new Device(id, a, token());
        devices.put(id, d);
        return d;
    }

    private void dropDevice(String id) {
        Device d = devices.remove(id);
        codes.remove(id);
        if (d != null) d.acc.streams.remove(id);
    }

    // ---- discovery, login, devices ----

    private Resp discover(Req q) {
        String host = "localhost:" + port(), user = q.email("userName");
        StringBuilder b = new StringBuilder("{");
        if (user == null && q.path.endsWith("/hbo")) {
            b.append("\"country\":\"").append(cat.countries.get(cat.defaultProduct)).append("\",\"products\":[");
            for (String p : cat.countries.keySet()) b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"product\":\"").append(p).append("\",\"url\":\"").append(host).append("\"}");
            b.append("]");
        } else {
            Account a = cat.account(user);
            String p = a != null ? a.product : cat.defaultProduct;
            b.append("\"product\":\"").append(p).append("\",\"url\":\"").append(host).append("\",\"country\":\"")
             .append(a != null && !a.country.isEmpty() ? a.country : cat.countries.get(p)).append("\"");
        }
        return new Resp(200, "application/json; charset=utf-8", b.append("}").toString().getBytes(UTF_8));
    }

    /** "Basic " + b64(email + ":" + b64(password)); both layers may carry line breaks. */
    static String[] basic(String h) {
        if (h == null) return null;
        String v = h.replaceAll("\\s+", "");
        if (v.regionMatches(true, 0, "Basic", 0, 5)) v = v.substring(5);
        try {
            String outer = new String(Base64.getMimeDecoder().decode(v), UTF_8);
            int i = outer.indexOf(':');
            if (i < 0) return null;
            return new String[]{outer.substring(0, i).trim(), new String(Base64.getMimeDecoder().decode(outer.substring(i + 1).replaceAll("\\s+", "")), UTF_8)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String tag(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).trim() : null;
    }

    private Resp login(Req q) {
        String[] c = basic(q.h("Authorization"));
        Account a = c == null ? null : cat.account(c[0]);
        if (a == null || !a.password.equals(c[1])) return fail(401, "BADCREDENTIALS", "Incorrect e-mail or password");
        String id = tag(q.body, "deviceId");
        if (id == null || id.isEmpty()) return fail(400, null, "deviceId missing");
        Device d = addDevice(id, a);
        if (d == null) return fail(403, "CL3013", "Device limit reached");
        return ok("<token>" + d.token + "</token><identityGuid>" + a.identityGuid + "</identityGuid><accountGuid>" + a.accountGuid + "</accountGuid>");
    }

    private Resp logout(Req q, String id) {
        Device d = devices.get(id);
        String tok = q.qh("deviceToken", "X-Clearleap-DeviceToken");
        if (d != null && (tok == null || !d.token.equals(dec(tok.trim())))) return fail(401, "DEVICEREMOVED", "Unknown device or token");
        dropDevice(id);
        return ok("");
    }

    private Resp forgotPassword(Req q) {
        String e = q.email("userId");
        if (e == null || e.isEmpty()) return fail(400, null, "userId missing");
        Account a = cat.account(e);
        if (a != null) a.forgot++; else forgotUnknown.add(e);
        return ok("");
    }

    private Resp provision(Req q) {
        String id = q.qh("deviceId", "X-Clearleap-DeviceId");
        if (id == null || id.isBlank()) return fail(400, null, "deviceId missing");
        long now = System.currentTimeMillis();
        Code c = codes.get(id);
        if (c != null && c.acc != null) {
            Device d = devices.get(id);
            if (d != null && d.acc == c.acc) {
                Account a = d.acc;
                return ok("<deviceToken>" + d.token + "</deviceToken><identityGuid>" + a.identityGuid + "</identityGuid><accountGuid>" + a.accountGuid
                        + "</accountGuid><catalogRootUrl>" + self + "/cloffice/client/catalog</catalogRootUrl><product>" + a.product + "</product>");
            }
            c = null;
        }
        if (c == null || c.expires < now) {
            c = new Code();
            do c.code = 100000 + rnd.nextInt(900000); while (findCode(String.valueOf(c.code)) != null);
            c.expires = now + CODE_SECS * 1000L;
            codes.put(id, c);
        }
        return ok("<rendezvousCode>" + c.code + "</rendezvousCode><retryInterval>5</retryInterval><retryDuration>" + Math.max(1, (c.expires - now) / 1000) + "</retryDuration>");
    }

    private Map.Entry<String, Code> findCode(String code) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Code> e : codes.entrySet())
            if (String.valueOf(e.getValue().code).equals(code.trim()) && (e.getValue().expires >= now || e.getValue().acc != null)) return e;
        return null;
    }

    private Resp activate(Req q) {
        Map<String, String> f = new HashMap<>(q.q);
        if (q.method.equals("POST")) form(q.body.trim(), f);
        else return page(200, "Enter the code shown on the TV and sign in.");
        String email = f.getOrDefault("email", "").trim().replace(' ', '+'), code = f.getOrDefault("code", "");
        Account a = cat.account(email);
        if (a == null || !a.password.equals(f.get("password"))) return page(401, "Incorrect e-mail or password.");
        Map.Entry<String, Code> e = findCode(code);
        if (e == null || e.getValue().acc != null && e.getValue().acc != a) return page(404, "Unknown or expired code.");
        if (addDevice(e.getKey(), a) == null) return page(403, "Device limit reached (CL3013). Sign out another device first.");
        e.getValue().acc = a;
        return page(200, "Device activated for " + a.email + ".");
    }

    private static Resp page(int code, String msg) {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Activate a device</title></head><body><h1>Activate a device</h1><p>"
                + esc(msg) + "</p><form method=\"post\" action=\"/activate\"><p><label>E-mail <input name=\"email\" type=\"email\"></label></p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p><p><label>Code <input name=\"code\" inputmode=\"numeric\"></label></p>"
                + "<p><button type=\"submit\">Activate</button></p></form></body></html>";
        return new Resp(code, "text/html; charset=utf-8", h.getBytes(UTF_8));
    }

    // ---- account calls ----

    private Resp settings(Req q, Account a) {
        if (q.method.equals("GET")) {
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, String> e : a.settings.entrySet())
                b.append("<setting Name=\"").append(esc(e.getKey())).append("\">").append(esc(e.getValue())).append("<name>").append(esc(e.getKey()))
                 .append("</name><value>").append(esc(e.getValue())).append("</value></setting>");
            return ok(b.length() == 0 ? "" : "<settings>" + b + "</settings>");
        }
        Map<String, String> in = new LinkedHashMap<>();
        Matcher m = SETTING.matcher(q.body);
        while (m.find()) in.put(m.group(2).trim(), m.group(3) == null ? "" : m.group(3).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim());
        if (q.method.equals("POST")) {
            if (in.isEmpty()) return fail(400, null, "No setting in the body");
            in.forEach((k, v) -> { if (v.isEmpty()) a.settings.remove(k); else a.settings.put(k, v); });
        } else if (q.method.equals("DELETE")) {
            if (in.isEmpty()) {   // the body got lost on the way (contract E6): header-authenticated = kidsModeReset
                in.put("kidsModePIN", "");
                if (q.q("deviceId") == null) in.put("kidsModeIgnore", "");
            }
            in.keySet().forEach(a.settings::remove);
        } else return fail(405, null, "Method not allowed");
        return ok("");
    }

    private Resp identity(Account a) {
        StringBuilder b = new StringBuilder("<identity>");
        el(b, "guid", a.identityGuid);
        el(b, "username", a.email);
        el(b, "firstName", a.first);
        el(b, "lastName", a.last);
        return ok(b.append("</identity>").toString());
    }

    private Resp languages(Account a) {
        StringBuilder b = new StringBuilder("<languages>");
        for (String[] l : cat.languages.getOrDefault(a.product, List.of()))
            b.append("<language code=\"").append(esc(l[0])).append("\" iso3=\"").append(esc(l[1])).append("\" name=\"").append(esc(l[2])).append("\">")
             .append(esc(l[2])).append("</language>");
        return ok(b.append("</languages>").toString());
    }

    private Resp account(Account a) {
        StringBuilder b = new StringBuilder("<account>");
        el(b, "guid", a.accountGuid);
        el(b, "name", (a.first + " " + a.last).trim());
        el(b, "accountNumber", a.number);
        el(b, "accountState", a.state);
        el(b, "firstName", a.first);
        el(b, "lastName", a.last);
        el(b, "country", a.country);
        el(b, "isTrialEligible", "false");
        return ok(b.append("<entitlements><entitlement>svod</entitlement></entitlements></account>").toString());
    }

    // ---- catalogue calls ----

    private Resp browse(Req q, Account a, String guid) {
        Node n = guid.equals(Catalogue.WL_HBON) || guid.equals(Catalogue.WL_OTHER) ? cat.saved : cat.byGuid.get(guid);
        if (n == null) return fail(404, null, "Unknown folder " + guid);
        return xml(200, cat.page(n, a, q.i("offset", 0), q.i("max", -1)));
    }

    private Resp search(Req q, Account a) {
        String text = Optional.ofNullable(q.q("query")).orElse("").trim().toLowerCase(Locale.ROOT), genre = q.q("genre");
        List<Node> hits = new ArrayList<>();
        for (Node n : cat.all) {
            String t = cat.title(n).toLowerCase(Locale.ROOT);
            if (text.isEmpty() || !n.is("movie", "series", "episode") || !Arrays.stream(text.split("\\s+")).allMatch(t::contains)) continue;
            if (genre != null && !genre.isEmpty() && !(genre.equalsIgnoreCase("kids") ? cat.kidsContent(n) : cat.kw(n).contains(genre))) continue;
            hits.add(n);
        }
        Comparator<Node> by = "date".equals(q.q("sort")) || "year".equals(q.q("sort"))
                ? Comparator.comparingInt(cat::year) : Comparator.comparing((Node n) -> cat.title(n).toLowerCase(Locale.ROOT));
        hits.sort("desc".equalsIgnoreCase(q.q("order")) ? by.reversed() : by);
        StringBuilder h = new StringBuilder();
        el(h, "title", "Search");
        return xml(200, cat.page(h, hits, null, a, q.i("offset", 0), q.i("max", -1)));
    }

    private Resp savedAsset(Req q, Account a) {
        String g = Optional.ofNullable(q.q("guid")).orElse("").trim();
        if (q.method.equals("DELETE")) { a.saved.remove(g); return ok(""); }
        if (!q.method.equals("POST")) return fail(405, null, "Method not allowed");
        Node n = cat.byGuid.get(g);
        if (n == null || !n.media()) return xml(200, "<response><status>Failure</status><message>Only movies and episodes can be saved</message></response>");
        if (!a.saved.contains(g) && a.saved.size() >= MAX_SAVED) return xml(200, "<response><status>Failure</status><message>The list holds " + MAX_SAVED + " items</message></response>");
        a.saved.remove(g);
        a.saved.addFirst(g);
        return ok("");
    }

    /** GET: playback info (E17). POST: heartbeat with bookmarkSecs. DELETE: playback ended. */
    private Resp playback(Req q, Device d) {
        Account a = d.acc;
        Node n = cat.byGuid.get(Optional.ofNullable(q.q("guid")).orElse("").trim());
        if (n == null || !n.media()) return fail(404, null, "Unknown media");
        long now = System.currentTimeMillis();
        if (!q.method.equals("GET")) {
            int secs = q.i("bookmarkSecs", -1);
            if (secs < 0) return fail(400, null, "bookmarkSecs missing");
            Mark m = a.marks.computeIfAbsent(n.guid, k -> new Mark());
            m.secs = Math.min(secs, cat.duration(n));
            m.at = now;
            m.done = q.method.equals("DELETE");
            if (m.done) a.streams.remove(d.id); else a.streams.put(d.id, now);
            return ok("");
        }
        if (mode.equals("geoblock")) return fail(200, "CL1005", "Not available in your region");
        if (!a.state.equalsIgnoreCase("active")) return fail(200, "CL2002", "Subscription not active");
        a.streams.values().removeIf(t -> t < now - STREAM_SECS * 1000L);
        if (a.streams.keySet().stream().filter(k -> !k.equals(d.id)).count() >= a.streamLimit) return fail(200, "CL3015", "Too many streams");
        a.streams.put(d.id, now);
        int dur = cat.duration(n);
        StringBuilder b = new StringBuilder("<response><status>Success</status>");
        el(b, "url", self + "/media/" + n.guid + "/stream.ism/manifest");
        el(b, "chainplayTimer", 15);
        b.append("<cuePoint type=\"end_credits\">").append(dur - Math.max(30, dur / 25)).append("</cuePoint><channel>");
        cat.fields(b, n, null, a);
        Node next = cat.next(n);
        if (next != null) { b.append("<item>"); cat.fields(b, next, null, a); b.append("</item>"); }
        return xml(200, b.append("</channel></response>").toString());
    }

    // ---- media, subtitles, images ----

    private Resp media(String p) {
        String[] s = p.split("/");   // "", media, guid, ...
        if (s.length >= 4 && s[3].equals("images_1")) return png("trick:" + p, 64, 36, Color.DARK_GRAY);
        Node n = s.length >= 3 ? cat.byGuid.get(s[2]) : null;
        if (n == null || !n.media()) return fail(404, null, "Unknown media");
        String base = self + "/media/" + n.guid;
        if (p.endsWith("/stream.ism")) return xml(200, "<smil><body><url>" + base + "/images_1/</url><video src=\"" + n.guid + "_video.ismv\"/></body></smil>");
        if (!p.endsWith("/stream.ism/manifest")) return fail(404, null, "Not found");
        int dur = cat.duration(n), chunks = (dur + 1) / 2;
        StringBuilder b = new StringBuilder("<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"2\" TimeScale=\"10000000\" Duration=\"")
                .append(dur * 10_000_000L).append("\"><StreamIndex Type=\"video\" Name=\"video\" Chunks=\"").append(chunks)
                .append("\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\" MaxWidth=\"1280\" MaxHeight=\"720\">")
                .append("<QualityLevel Index=\"0\" Bitrate=\"2000000\" FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\" CodecPrivateData=\"000000016764001FACD9405005BB011000000300100000030320F18319600000000168EBECB22C\"/>")
                .append("<c t=\"0\" d=\"20000000\" r=\"").append(chunks).append("\"/></StreamIndex>");
        for (String lang : audio(n))
            b.append("<StreamIndex Type=\"audio\" Name=\"audio_").append(lang).append("\" Language=\"").append(lang).append("\" Chunks=\"").append(chunks)
             .append("\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(audio_").append(lang).append("={start time})\">")
             .append("<QualityLevel Index=\"0\" Bitrate=\"128000\" FourCC=\"AACL\" SamplingRate=\"48000\" Channels=\"2\" BitsPerSample=\"16\" PacketSize=\"4\" AudioTag=\"255\" CodecPrivateData=\"1190\"/>")
             .append("<c t=\"0\" d=\"20000000\" r=\"").append(chunks).append("\"/></StreamIndex>");
        return new Resp(200, "text/xml; charset=utf-8", b.append("</SmoothStreamingMedia>").toString().getBytes(UTF_8));
    }

    /** Audio tracks: English for everything; kids titles are also dubbed into every product language. */
    private List<String> audio(Node n) {
        Set<String> l = new LinkedHashSet<>(List.of("eng"));
        if (cat.kidsContent(n)) for (List<String[]> langs : cat.languages.values()) for (String[] x : langs) l.add(x[1]);
        return new ArrayList<>(l);
    }

    private Resp subs(String p) {
        Matcher m = Pattern.compile("([0-9a-f-]{36})\\.([a-z]{2})\\.vtt").matcher(p);
        Node n = m.matches() ? cat.byGuid.get(m.group(1)) : null;
        if (n == null || !n.media()) return fail(404, null, "Unknown subtitle");
        String t = "WEBVTT\n\n00:00:01.000 --> 00:00:05.000\n" + cat.title(n) + " [" + m.group(2) + "]\n\n00:00:06.000 --> 00:00:10.000\n(placeholder subtitle)\n";
        return new Resp(200, "text/vtt; charset=utf-8", t.getBytes(UTF_8));
    }

    private Resp image(String p) {
        Matcher m = Pattern.compile("([0-9a-f-]{36})/([A-Z0-9-]+)\\.png").matcher(p);
        if (!m.matches()) return fail(404, null, "Not found");
        int[] wh = Catalogue.PROFILES.getOrDefault(m.group(2), new int[]{384, 216});
        Node n = cat.byGuid.get(m.group(1));
        Color c;
        try { c = n != null && !n.s("color").isEmpty() ? Color.decode(n.s("color")) : null; } catch (NumberFormatException e) { c = null; }
        if (c == null) c = Color.getHSBColor((m.group(1).hashCode() & 0xffff) / 65536f, 0.45f, 0.55f);
        return png(p, Math.max(1, wh[0] / 4), Math.max(1, wh[1] / 4), c);
    }

    private Resp png(String key, int w, int h, Color c) {
        byte[] data = images.computeIfAbsent(key, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(c);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
            return out.toByteArray();
        });
        return new Resp(200, "image/png", data);
    }

    // ---- control ----

    private Resp control(Req q) throws Exception {
        if (q.method.equals("POST")) {
            Map<String, String> f = new HashMap<>(q.q);
            form(q.body.trim(), f);
            if (f.containsKey("reset")) {
                cat = Catalogue.load(dataFile);
                cat.self = self;
                devices.clear(); codes.clear(); forgotUnknown.clear();
                mode = "none";
                delay = 0;
            }
            if (f.containsKey("delay")) delay = Long.parseLong(f.get("delay"));
            if (f.containsKey("mode")) {
                if (!Set.of("none", "maintenance", "update", "geoblock", "unreachable").contains(f.get("mode"))) return text(400, "mode: none|maintenance|update|geoblock|unreachable\n");
                mode = f.get("mode");
            }
            if (f.containsKey("account")) {
                Account a = cat.account(f.get("account").replace(' ', '+'));
                if (a == null) return text(404, "unknown account\n");
                if (f.containsKey("state")) a.state = f.get("state");
                if (f.containsKey("dropDevices")) new ArrayList<>(devices.values()).stream().filter(d -> d.acc == a).forEach(d -> dropDevice(d.id));
            }
        } else if (!q.method.equals("GET")) return text(405, "GET or POST\n");
        StringBuilder b = new StringBuilder("mode=" + mode + "\n");
        for (Account a : cat.accounts)
            b.append("account=").append(a.email).append(" product=").append(a.product).append(" state=").append(a.state).append(" devices=")
             .append(deviceCount(a)).append(" saved=").append(a.saved.size()).append(" bookmarks=").append(a.marks.size()).append(" streams=")
             .append(a.streams.size()).append(" forgotPassword=").append(a.forgot).append(" settings=").append(a.settings).append('\n');
        b.append("pendingCodes=").append(codes.values().stream().filter(c -> c.acc == null).count()).append(" forgotPasswordUnknown=").append(forgotUnknown).append('\n');
        return text(200, b.toString());
    }
}
