// Stand-in for the app's catalogue backend, used by the tests and the start script: loads catalogue.xml and writes its items and pages.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/** The catalogue (static) plus the accounts and their per-account state. Not thread-safe: the server locks around it. */
final class Catalogue {
    /** Thumbnail profiles and sizes. The first eight go on content items, the last three on shelves. */
    static final Map<String, int[]> PROFILES = new LinkedHashMap<>();
    static {
        for (String s : ("HBO-THUMB-1X 384 216,HBO-TV-CAROUSEL-1085-407 1085 407,HBO-TV-CAROUSEL-580-218 580 218,"
                + "HBO-CAROUSEL-WIDE-1X 1280 720,HBO-CHARACTER-1X 300 450,HBO-POSTER-720 720 1080,HBO-BSA-HERO-1920 1920 1080,"
                + "HBO-HERO-1X 1280 720,HBO-PROMO-BG-MAIN-1X 1920 1080,HBO-PROMO-BG-FAMILY-1X 1920 1080,HBO-PROMO-LOGO-1X 400 200").split(",")) {
            String[] f = s.split(" ");
            PROFILES.put(f[0], new int[]{Integer.parseInt(f[1]), Integer.parseInt(f[2])});
        }
    }
    /** The watchlist folders the client asks for: one for product hbon, one for any other product. */
    static final String WL_HBON = "249d9c08-c48f-4482-b46d-5244716db727", WL_OTHER = "5f48ce39-2c2e-4fe3-99b5-bc477e0fc0c4";
    static final Set<String> KINDS = Set.of("root", "landing", "kids", "recent", "saved", "shelf", "category", "movie", "series", "season", "episode", "reco");
    static final Set<String> CONTENT = Set.of("movie", "series", "season", "episode", "category");

    static final class Node {
        final String kind;
        final Map<String, String> a = new HashMap<>();
        final List<Node> sub = new ArrayList<>();
        List<Node> refs = List.of();
        Node up;
        String guid;
        int num;
        Node(String kind) { this.kind = kind; }
        String s(String k) { return a.getOrDefault(k, ""); }
        int i(String k, int d) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return d; } }
        boolean is(String... kinds) { return Arrays.asList(kinds).contains(kind); }
        boolean media() { return is("movie", "episode"); }
        /** The series of an episode, season or reco; the node itself otherwise. */
        Node show() { return is("episode") ? up.up : is("season", "reco") ? up : this; }
        /** An attribute of this node, else of its series (for episodes and seasons). */
        String inh(String k) { return a.containsKey(k) || show() == this ? s(k) : show().s(k); }
    }

    static final class Mark { int secs; long at; boolean done; }

    static final class Account {
        String email, password, product, state, first, last, country, accountGuid, identityGuid, number;
        int deviceLimit, streamLimit, forgot;
        final Map<String, String> settings = new LinkedHashMap<>();
        final LinkedList<String> saved = new LinkedList<>();   // media guids, newest first
        final Map<String, Mark> marks = new HashMap<>();       // bookmarks by media guid
        final Map<String, Long> streams = new HashMap<>();     // deviceId -> last playback call
    }

    final Map<String, Node> byGuid = new HashMap<>(), byId = new HashMap<>();
    final List<Node> all = new ArrayList<>(), movies = new ArrayList<>(), shows = new ArrayList<>();
    final Map<String, String> countries = new LinkedHashMap<>();
    final Map<String, List<String[]>> languages = new HashMap<>();
    final List<Account> accounts = new ArrayList<>();
    Node root, landing, kids, recent, saved;
    String prefix, defaultProduct, self = "https://localhost";

    static Catalogue load(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element top = f.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        Catalogue c = new Catalogue();
        c.prefix = top.getAttribute("guidPrefix");
        if (!c.prefix.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-")) throw new IllegalArgumentException("bad guidPrefix");
        c.walk(top, null);
        c.defaultProduct = top.hasAttribute("defaultProduct") ? top.getAttribute("defaultProduct") : c.countries.keySet().iterator().next();
        c.finish();
        return c;
    }

    private void walk(Element e, Node up) {
        for (org.w3c.dom.Node x = e.getFirstChild(); x != null; x = x.getNextSibling()) {
            if (!(x instanceof Element ch)) continue;
            Map<String, String> at = new HashMap<>();
            NamedNodeMap m = ch.getAttributes();
            for (int i = 0; i < m.getLength(); i++) at.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
            String t = ch.getTagName();
            if (t.equals("product")) {
                countries.put(at.get("id"), at.getOrDefault("country", ""));
                List<String[]> l = new ArrayList<>();
                for (String s : at.getOrDefault("languages", "en eng English").split(",")) l.add(s.trim().split("\\s+", 3));
                languages.put(at.get("id"), l);
            } else if (t.equals("account")) {
                Account a = new Account();
                a.email = at.get("email"); a.password = at.get("password"); a.product = at.getOrDefault("product", "hbon");
                a.state = at.getOrDefault("state", "active"); a.first = at.getOrDefault("firstName", ""); a.last = at.getOrDefault("lastName", "");
                a.country = at.getOrDefault("country", ""); a.deviceLimit = Integer.parseInt(at.getOrDefault("deviceLimit", "5"));
                a.streamLimit = Integer.parseInt(at.getOrDefault("streamLimit", "2"));
                a.accountGuid = UUID.nameUUIDFromBytes(("account:" + a.email).getBytes(StandardCharsets.UTF_8)).toString();
                a.identityGuid = UUID.nameUUIDFromBytes(("identity:" + a.email).getBytes(StandardCharsets.UTF_8)).toString();
                a.number = String.valueOf(100001 + accounts.size());
                for (String k : List.of("kidsModePIN", "kidsModeIgnore")) if (at.containsKey(k)) a.settings.put(k, at.get(k));
                accounts.add(a);
            } else if (KINDS.contains(t)) {
                Node n = new Node(t);
                n.a.putAll(at);
                n.up = up;
                if (up != null) up.sub.add(n);
                register(n);
                walk(ch, n);
            } else walk(ch, up);
        }
    }

    private static String pad(String id) { return id.length() >= 12 ? id : "0".repeat(12 - id.length()) + id; }

    private void register(Node n) {
        if (n.is("saved")) { saved = n; return; }  // its guid is the account's watchlist folder
        String id = n.s("id");
        if (!id.matches("[0-9a-f]{1,12}")) throw new IllegalArgumentException("id must be 1-12 hex digits: <" + n.kind + " id='" + id + "'>");
        n.guid = prefix + pad(id);
        if (byId.put(pad(id), n) != null) throw new IllegalArgumentException("duplicate id " + id);
        byGuid.put(n.guid, n);
        all.add(n);
        switch (n.kind) {
            case "root" -> root = n;
            case "landing" -> landing = n;
            case "kids" -> kids = n;
            case "recent" -> recent = n;
            case "movie" -> movies.add(n);
            case "series" -> shows.add(n);
            default -> { }
        }
    }

    private void finish() {
        if (root == null || landing == null || kids == null || recent == null || saved == null) throw new IllegalArgumentException("root needs landing, kids, recent and saved");
        for (Node n : all) {
            if (n.s("title").isEmpty() && !n.is("season")) throw new IllegalArgumentException("no title on " + n.guid);
            String need = switch (n.kind) { case "episode" -> "season"; case "season", "reco" -> "series"; case "shelf" -> "landing kids"; default -> null; };
            if (need != null && (n.up == null || !need.contains(n.up.kind))) throw new IllegalArgumentException(n.kind + " " + n.guid + " must sit in " + need);
            if (n.is("movie") && kw(n).contains("series")) throw new IllegalArgumentException("movie with keyword series: " + n.guid);
        }
        for (Node s : shows) {
            int k = 0;
            for (Node se : seasons(s)) {
                se.num = ++k;
                int e = 0;
                for (Node ep : se.sub) ep.num = ++e;
                if (e == 0) throw new IllegalArgumentException("empty season " + se.guid);
            }
            if (k == 0) throw new IllegalArgumentException("series without seasons " + s.guid);
        }
        for (Node n : all) if (n.a.containsKey("items")) {
            Set<Node> r = new LinkedHashSet<>();
            for (String t : n.s("items").trim().split("\\s+")) {
                if (t.equals("*movie")) r.addAll(movies);
                else if (t.equals("*series")) r.addAll(shows);
                else if (t.startsWith("#")) {
                    for (Node m : movies) if (kw(m).contains(t.substring(1))) r.add(m);
                    for (Node m : shows) if (kw(m).contains(t.substring(1))) r.add(m);
                } else if (byId.containsKey(pad(t))) r.add(byId.get(pad(t)));
                else throw new IllegalArgumentException("unknown item " + t + " in " + n.guid);
            }
            n.refs = new ArrayList<>(r);
        }
    }

    static List<Node> seasons(Node show) { return show.sub.stream().filter(x -> x.is("season")).toList(); }

    Account account(String email) {
        for (Account a : accounts) if (email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    String savedGuid(Account a) { return "hbon".equals(a.product) ? WL_HBON : WL_OTHER; }

    // ---- item data ----

    static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        for (String k : s.split(",")) if (!k.isBlank()) l.add(k.trim());
        return l;
    }

    List<String> kw(Node n) {
        List<String> k = split(n.s("keywords"));
        switch (n.kind) {
            case "episode" -> { List<String> e = split(n.show().s("keywords")); e.remove("series"); e.addAll(k); return e.isEmpty() ? List.of("episode") : e; }
            case "season" -> { return kidsContent(n.show()) ? List.of("season", "kids") : List.of("season"); }
            case "series" -> { if (!k.contains("series")) k.add(0, "series"); return k; }
            case "category" -> { if (!k.contains("category")) k.add(0, "category"); return k; }
            case "reco" -> { return List.of("reco_shelf"); }
            case "landing", "kids", "saved" -> { return List.of(n.kind); }
            case "recent" -> { return List.of("recentlywatched"); }
            default -> { return k; }
        }
    }

    boolean kidsContent(Node n) {
        for (String k : kw(n)) if (k.equalsIgnoreCase("kids") || k.equalsIgnoreCase("family") || k.equalsIgnoreCase("lockable")) return true;
        return false;
    }

    String title(Node n) { return n.is("season") && n.s("title").isEmpty() ? "Season " + n.num : n.s("title"); }

    int duration(Node n) { return Math.max(60, n.i("duration", 1800)); }

    int year(Node n) {
        if (n.is("season")) return n.show().i("year", 2020) + n.num - 1;
        if (n.is("episode")) return year(n.up);
        return n.i("year", 2020);
    }

    /** Age rating for product hbon; the age-group codes the client maps for any other product. */
    int rating(Node n, Account a) {
        int age;
        try { age = Integer.parseInt(n.inh("rating").trim()); } catch (NumberFormatException e) { age = 0; }
        if ("hbon".equals(a.product)) return age;
        return age <= 0 ? 17 : age <= 7 ? 4 : age <= 12 ? 9 : age <= 16 ? 13 : 15;
    }

    String start(Node n) {
        String s = n.s("start");
        if (s.isEmpty() && n.is("episode") && !n.up.s("start").isEmpty()) s = n.up.s("start");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (s.equals("new")) return f.format(new Date(System.currentTimeMillis() - 3 * 86_400_000L));
        return s.isEmpty() ? year(n) + "-01-01T00:00:00" : s;
    }

    String link(Node n, Account a) {
        if (n.is("root")) return self + "/cloffice/client/catalog";
        return self + "/cloffice/client/androidtv/browse/" + (n.is("saved") ? savedGuid(a) : n.guid);
    }

    Node next(Node ep) {
        if (!ep.is("episode")) return null;
        if (ep.num < ep.up.sub.size()) return ep.up.sub.get(ep.num);
        List<Node> ss = seasons(ep.show());
        return ep.up.num < ss.size() ? ss.get(ep.up.num).sub.get(0) : null;
    }

    // ---- XML ----

    static String esc(String s) {
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (char c : s.toCharArray()) switch (c) {
            case '&' -> b.append("&amp;"); case '<' -> b.append("&lt;"); case '>' -> b.append("&gt;");
            case '"' -> b.append("&quot;"); case '\'' -> b.append("&apos;"); default -> b.append(c);
        }
        return b.toString();
    }

    /** Appends {@code <name>value</name>}, or nothing when the value is null or empty. */
    static void el(StringBuilder b, String name, Object v) {
        String s = v == null ? "" : v.toString();
        if (!s.isEmpty()) b.append('<').append(name).append('>').append(esc(s)).append("</").append(name).append('>');
    }

    /** The elements of one item (or channel header). ctx is the folder it is listed in. */
    void fields(StringBuilder b, Node n, String ctx, Account a) {
        boolean content = CONTENT.contains(n.kind);
        String guid = n.is("saved") ? savedGuid(a) : n.guid;
        el(b, "title", title(n));
        el(b, "guid", guid);
        el(b, "category", !n.s("category").isEmpty() ? n.s("category") : switch (n.kind) {
            case "movie" -> "Movie"; case "episode" -> "Episode"; case "series" -> "Series"; case "season" -> "Season"; case "category" -> "Category"; default -> "";
        });
        el(b, "itemType", n.media() ? "media" : n.is("saved") ? "SAVED" : "");
        el(b, "analyticsLabel", n.s("analyticsLabel"));
        el(b, "keywords", String.join(",", kw(n)));
        if (n.is("episode")) {
            el(b, "series", title(n.show()));
            el(b, "season", n.up.num);
            el(b, "episodeInSeason", n.num);
            el(b, "episode", n.num);
        }
        if (n.is("season")) el(b, "season", n.num);
        String pg = n.is("episode", "season", "reco", "shelf") ? n.up.guid : n.is("root", "landing", "kids", "recent", "saved") ? null : ctx;
        if (pg != null && !pg.equals(guid)) el(b, "parentGuid", pg);
        if (n.is("season")) el(b, "shortcutToGuid", n.guid);
        el(b, "link", link(n, a));
        if (n.is("episode", "season", "reco")) el(b, "parentFolderUri", link(n.up, a));
        el(b, "description", n.s("desc").isEmpty() && n.is("season") ? n.show().s("desc") : n.s("desc"));
        if (content && !n.is("category")) {
            el(b, "rating", rating(n, a));
            el(b, "available", "start=" + start(n) + ";end=2099-12-31T23:59:59");
            b.append("<credit role=\"year\">").append(year(n)).append("</credit>");
            for (String s : split(n.inh("cast"))) b.append("<credit role=\"actor\">").append(esc(s)).append("</credit>");
            for (String s : split(n.inh("director"))) b.append("<credit role=\"director\">").append(esc(s)).append("</credit>");
        }
        if (n.media()) {
            el(b, "houseId", "HID" + n.guid.substring(n.guid.length() - 6));
            Mark m = a.marks.get(n.guid);
            if (m != null) el(b, "bookmark", m.secs);
        }
        b.append("<tagline><color>#FFFFFF</color><position>left</position>");
        el(b, "line1", title(n));
        List<String> genres = new ArrayList<>(kw(n));
        genres.removeAll(List.of("series", "season", "kids", "family", "category", "episode"));
        String g = genres.isEmpty() ? "" : Character.toUpperCase(genres.get(0).charAt(0)) + genres.get(0).substring(1);
        el(b, "line2", switch (n.kind) {
            case "movie" -> year(n) + (g.isEmpty() ? "" : " - " + g);
            case "series" -> seasons(n).size() + (seasons(n).size() == 1 ? " season" : " seasons") + (g.isEmpty() ? "" : " - " + g);
            case "season" -> n.sub.size() + " episodes";
            case "episode" -> "S" + n.up.num + " E" + n.num;
            default -> "";
        });
        if (n.is("series") || n.is("season") && n.num == seasons(n.show()).size()) el(b, "line3", n.show().s("hot"));
        b.append("</tagline>");
        if (n.media()) {
            b.append("<content url=\"").append(esc(self + "/cloffice/client/androidtv/playback?guid=" + n.guid))
             .append("\" type=\"application/vnd.ms-sstr+xml\" medium=\"video\" duration=\"").append(duration(n))
             .append("\" profile=\"HBO-SMOOTH-PlayReady\"/>");
            for (String[] l : languages.getOrDefault(a.product, List.of()))
                b.append("<subTitle type=\"text/vtt\" lang=\"").append(esc(l[0])).append("\" href=\"")
                 .append(esc(self + "/subs/" + n.guid + "." + l[0] + ".vtt")).append("\" profile=\"WEBVTT\"/>");
        }
        List<String> profiles = new ArrayList<>(PROFILES.keySet());
        profiles = n.is("shelf", "reco") ? profiles.subList(8, "true".equals(n.s("sponsored")) ? 11 : 10) : profiles.subList(0, 8);
        for (String p : profiles) {
            int[] wh = PROFILES.get(p);
            b.append("<thumbnail url=\"").append(esc(self + "/img/" + guid + "/" + p + ".png")).append("\" profile=\"").append(p)
             .append("\" width=\"").append(wh[0]).append("\" height=\"").append(wh[1]).append("\"/>");
        }
    }

    /** What a folder lists, in order, for this account. */
    List<Node> children(Node n, Account a) {
        switch (n.kind) {
            case "root": return List.of(landing, kids, recent, saved);
            case "landing": case "kids": case "season": return n.sub;
            case "shelf": case "category": case "reco": return n.refs;
            case "movie": case "episode": return List.of(n);
            case "series": {   // the reco shelf first, so an unfiltered series page still ends with its last season
                List<Node> l = new ArrayList<>(n.sub.stream().filter(x -> x.is("reco")).toList());
                l.addAll(seasons(n));
                return l;
            }
            case "recent": {
                List<Map.Entry<String, Mark>> e = new ArrayList<>(a.marks.entrySet());
                e.removeIf(x -> x.getValue().secs <= 0 || !byGuid.containsKey(x.getKey()));
                e.sort((x, y) -> Long.compare(y.getValue().at, x.getValue().at));
                return e.stream().map(x -> byGuid.get(x.getKey())).toList();
            }
            case "saved": return a.saved.stream().map(byGuid::get).filter(Objects::nonNull).toList();
            default: return List.of();
        }
    }

    /** A page: the folder as channel header (with totalResults = full size) and items offset..offset+max. */
    String page(Node n, Account a, int offset, int max) {
        StringBuilder h = new StringBuilder();
        fields(h, n, null, a);
        return page(h, children(n, a), n.is("root") ? null : n.is("saved") ? savedGuid(a) : n.guid, a, offset, max);
    }

    String page(CharSequence header, List<Node> all, String ctx, Account a, int offset, int max) {
        int from = Math.min(Math.max(0, offset), all.size());
        int to = max < 0 ? all.size() : (int) Math.min(all.size(), (long) from + max);
        StringBuilder b = new StringBuilder("<response><status>Success</status><channel>").append(header);
        el(b, "totalResults", all.size());
        for (Node x : all.subList(from, to)) {
            b.append("<item>");
            fields(b, x, ctx, a);
            b.append("</item>");
        }
        return b.append("</channel></response>").toString();
    }
}
