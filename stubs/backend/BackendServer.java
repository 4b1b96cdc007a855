/*
 * Backend stand-in (stubs/): the app's own PHP backend, and the two third parties it calls (a partner's
 * deals.json, images on a media host), can't be had here, so this one JDK-only program answers them all.
 * It listens for http on 127.0.0.1:80 and https on 127.0.0.1:443 (certificate stubs/backend/tls/server.p12,
 * valid for every host name in stubs/backend/tls/hosts) and answers by path, ignoring the host. Written from
 * the app's callers: request parameters and response shapes are what the app's code sends and reads.
 * Everything is computed from the seed data (stubs/backend/data/seed.txt) and the requests; state lives in
 * memory and starts afresh at every start. Mails (OTPs) go to stubs/backend/run/outbox.txt and the console.
 *
 * Start it from the project folder:  java stubs/backend/BackendServer.java
 * Options: -Dbackend.home=stubs/backend -Dbackend.http=80 -Dbackend.https=443
 * A password hash for the seed:       java stubs/backend/BackendServer.java hash PASSWORD
 * Beside the app's endpoints it has sale.php (user_tran, amount, status=pending|confirmed|cancelled): the
 * affiliate network's report of a purchase made after a click-out, which turns a tracked click into cashback.
 */
import com.sun.net.httpserver.*;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Each request is logged with any parameter whose name contains "password" masked, then routed by
 * the last segment of its path. Image names get a generated picture. Any other name, without its
 * .php suffix, goes to Api.call, which runs under a lock on the single shared Api, so the four
 * worker threads of each server never touch the lists at once. A non-null result is written out by
 * Json. An unknown .php or .json name gets a 404 JSON error, any other path gets an HTML page
 * echoing its parameters, and a thrown exception becomes a 500 JSON error. Seed turns the data
 * file into sections of rows, which the Api constructor converts into shops, offers, users and
 * transactions; wallet figures are always recomputed by summing that transaction list.
 */
public class BackendServer {
    static final Path HOME = Paths.get(System.getProperty("backend.home", "stubs/backend"));
    static final Path OUTBOX = HOME.resolve("run/outbox.txt");
    static final String IMAGES = "http://images.example/", LINKS = "http://offers-site.example/";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static Api db;

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("hash")) {
            System.out.println(Api.hashPassword(args[1]));
            return;
        }
        db = new Api(Seed.read(HOME.resolve("data/seed.txt")));
        Files.createDirectories(OUTBOX.getParent());
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.http", 80)), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.https", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("backend stand-in: http " + http.getAddress() + ", https " + https.getAddress() + ", outbox " + OUTBOX);
    }

    static SSLContext tls() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(HOME.resolve("tls/server.p12"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            Map<String, String> p = params(ex);
            Map<String, String> shown = new LinkedHashMap<>(p);
            shown.replaceAll((k, v) -> k.contains("password") ? "***" : v);
            System.out.println(LocalDateTime.now().format(STAMP) + " " + ex.getRequestMethod() + " " + host + path + " " + shown);
            String name = path.substring(path.lastIndexOf('/') + 1);
            // Every .png, .jpg, .jpeg or .gif name (any letter case) gets the same kind of body: a
            // generated single-colour PNG sent as image/png, whatever the extension says. A real
            // media host returns the stored picture in its own format, so only the presence and
            // size of an image can be checked here, never its content or animation.
            if (name.matches("(?i).+\\.(png|jpe?g|gif)")) {
                send(ex, 200, "image/png", Images.png(path));
                return;
            }
            Object body;
            synchronized (db) { body = db.call(name.replaceFirst("\\.php$", ""), p); }
            if (body != null) send(ex, 200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
            else if (name.endsWith(".php") || name.endsWith(".json")) send(ex, 404, "application/json", "{\"success\":0,\"msg\":\"no such endpoint\"}".getBytes());
            else send(ex, 200, "text/html; charset=utf-8", page(host, path, p).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"success\":0,\"msg\":\"server error\"}".getBytes());
        }
    }

    /** A plain page for the links the app opens in its web view or a browser (offers, deals, hotels...). */
    static String page(String host, String path, Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<html><head><title>" + esc(host) + "</title></head><body><h1>" + esc(host) + "</h1><p>" + esc(path) + "</p><ul>");
        p.forEach((k, v) -> sb.append("<li>").append(esc(k)).append(" = ").append(esc(v)).append("</li>"));
        return sb.append("</ul></body></html>").toString();
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;"); }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                into.put(k, v);   // e.g. a raw '%' in an unencoded query
            }
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Appends a mail to the outbox file and prints it: how a person (or a test) reads a mailed OTP. */
    static void mail(String to, String subject, String text) {
        String m = "=== " + LocalDateTime.now().format(STAMP) + "\nTo: " + to + "\nSubject: " + subject + "\n" + text + "\n\n";
        System.out.print(m);
        try {
            Files.writeString(OUTBOX, m, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String slug(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static double num(String s, double dflt) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}

/** The seed file: "[section]", a header line of column names, then rows; fields split by '|'. */
class Seed {
    static Map<String, List<Map<String, String>>> read(Path file) throws IOException {
        Map<String, List<Map<String, String>>> sections = new LinkedHashMap<>();
        List<Map<String, String>> rows = null;
        String[] header = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                rows = new ArrayList<>();
                sections.put(line.substring(1, line.indexOf(']')), rows);
                header = null;
            } else if (header == null) {
                header = line.split("\\|", -1);
            } else {
                String[] f = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) row.put(header[i], i < f.length ? f[i].trim() : "");
                rows.add(row);
            }
        }
        return sections;
    }
}

/** A JSON writer for maps, lists, strings, numbers and booleans; non-ASCII is escaped (one caller reads bytes as chars). */
class Json {
    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    static void write(Object o, StringBuilder sb) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object e : (Collection<?>) o) {
                sb.append(sep);
                write(e, sb);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}

/** Placeholder images: a solid-colour PNG per path (colour and size follow from the path). Served for .gif too. */
class Images {
    static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    static byte[] png(String path) {
        return CACHE.computeIfAbsent(path, k -> {
            boolean wide = k.matches(".*/(banners|hotels|hot|local|brand|testing)/.*");
            int w = k.contains("/avatars/") ? 160 : wide ? 640 : 240, h = k.contains("/avatars/") ? 160 : wide ? 320 : 160;
            int hash = k.hashCode(), rgb = ((90 + (hash >> 16 & 0x7f)) << 16) | ((90 + (hash >> 8 & 0x7f)) << 8) | (90 + (hash & 0x7f));
            return encode(w, h, rgb);
        });
    }

    static byte[] encode(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (1 + 3 * w) + 1 + 3 * x;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

class User {
    String email, name, mobile, hash, code, referrer;   // referrer: the email of the user whose code was used
    boolean verified;
    List<String> favStores = new ArrayList<>(), favCats = new ArrayList<>();
    String otp;
    LocalDateTime otpUntil;
}

/** One wallet entry: a click-out (type cashback, later reported by sale.php), a reward, a promo credit, or a payout. */
class Txn {
    String id, email, store, offerId, cashback, type, status, note = "";
    double amount, payout, fromPromo, fromCash;
    LocalDateTime time;
}

record Shop(String name, String cat, String cashback, String type, boolean popular) {}

record Offer(String id, Shop shop, String type, String title, String desc, String notes, String code, String cashback,
             String start, String expiry, boolean trending) {}

/** The backend's data and its endpoints: call(name, params) returns the JSON value to send, or null if unknown. */
class Api {
    final Map<String, String> settings = new HashMap<>();
    final List<Shop> shops = new ArrayList<>();
    final List<Offer> offers = new ArrayList<>();
    final List<Map<String, String>> cats, hotDeals, customDeals, hotels, gifts, promos, notifications, localDeals;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Txn> txns = new ArrayList<>();
    final Set<String> promoUses = new HashSet<>();
    final List<Map<String, String>> merchants = new ArrayList<>();
    final SecureRandom random = new SecureRandom();

    Api(Map<String, List<Map<String, String>>> seed) {
        for (Map<String, String> r : seed.get("settings")) settings.put(r.get("key"), r.get("value"));
        for (Map<String, String> r : seed.get("stores"))
            shops.add(new Shop(r.get("name"), r.get("category"), r.get("cashback"), r.get("cashback_type"), r.get("popular").equals("yes")));
        for (Map<String, String> r : seed.get("offers")) {
            Shop s = shop(r.get("store"));
            offers.add(new Offer(r.get("id"), s, r.get("type"), r.get("title"), r.get("desc"), r.get("notes"), r.get("code"),
                    r.get("cashback").isEmpty() ? s.cashback() : r.get("cashback"), r.get("start"), r.get("expiry"), r.get("trending").equals("yes")));
        }
        cats = seed.get("categories");
        hotDeals = seed.get("hot_deals");
        customDeals = seed.get("custom_deals");
        hotels = seed.get("hotels");
        gifts = seed.get("gifts");
        promos = seed.get("promos");
        notifications = seed.get("notifications");
        localDeals = seed.get("local_deals");
        for (Map<String, String> r : seed.get("accounts")) {
            User u = new User();
            u.email = r.get("email");
            u.name = r.get("name");
            u.mobile = r.get("mobile");
            u.hash = r.get("password");
            u.code = r.get("referral_code").isEmpty() ? newCode(u.email) : r.get("referral_code");
            u.verified = r.get("verified").equals("yes");
            users.put(u.email.toLowerCase(Locale.ROOT), u);
        }
        for (Map<String, String> r : seed.get("accounts"))
            if (!r.get("refer_by").isEmpty()) user(r.get("email")).referrer = byCode(r.get("refer_by")).email;
        for (Map<String, String> r : seed.get("transactions")) {
            Txn t = txn(r.get("user_tran"), r.get("email"), r.get("store"), r.get("offer_id"), r.get("cashback"), r.get("type"), r.get("status"));
            t.amount = Double.parseDouble(r.get("amount"));
            t.payout = Double.parseDouble(r.get("payout"));
            t.time = LocalDate.parse(r.get("date")).atTime(12, 0);
        }
    }

    Object call(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "getAllData": return allData(p.get("email"), p.get("inviteCode"));
            case "homeOffers": return appData(null);
            case "personalizeInfo": return personalize(p.get("email"), p.get("favStores"), p.get("favCat"));
            case "updateRef": return BackendServer.obj("msg", updateRef(user(p.get("email")), p.get("code")));
            case "fetchCouponAndroidTesting": return page(flowers(storeOffers(p.getOrDefault("storeName", "all"))), p.get("countTable"));
            case "getStores": return page(storeRows(), p.get("countTable"));
            case "dealsCountByStoreTesting": return page(storeRows(), p.get("countTable")).get("info");   // Tab2 parses a bare array
            case "dealsCountByCat": return BackendServer.obj("category", catRows());
            case "categoriesCount": return catRows();
            case "fetchCoupon": return BackendServer.obj("info", flowers(storeOffers(p.getOrDefault("storeName", ""))));
            case "fetchCouponByCat": return BackendServer.obj("info", flowers(filter(o -> o.shop().cat().equalsIgnoreCase(p.getOrDefault("catName", "")))));
            case "filterSearch": return search(p.getOrDefault("searchTerm", ""));
            case "addTransaction": case "transactionInfo": return addTransaction(p);
            case "sale": return sale(p.get("user_tran"), p.get("amount"), p.getOrDefault("status", "pending"));
            case "getNotification": return notifications();
            case "cashbackHistory_new": return history(user(p.get("email")), p.getOrDefault("count", "all"));
            case "getCashback_new": return wallet(user(p.get("email")));
            case "redeemRequest": return redeem(user(p.get("email")), p);
            case "getGiftsProducts": return giftRows();
            case "requestGiftCard": return giftCard(user(p.get("email")), p.getOrDefault("voucher_id", ""), p.getOrDefault("amount", ""));
            case "getPromo": return promo(user(p.get("user_tran")), p.getOrDefault("promo_code", "").trim());
            case "sendOTP": return BackendServer.obj("msg", sendOtp(user(p.get("email")), "Your OTP") ? "OTP sent" : "Error Sending OTP");
            case "verifyOTP": return BackendServer.obj("msg", verifyOtp(p.get("email"), p.get("code")));
            case "resetPassword": return BackendServer.obj("msg", sendOtp(user(p.get("email")), "Reset your password") ? "OTP sent to mail!" : "user not exist");
            case "verifyPassword": return BackendServer.obj("msg", verifyPassword(p.get("email"), p.get("code"), p.getOrDefault("password", "")));
            case "merchant": return BackendServer.obj("msg", merchant(p));
            case "login": return login(p.get("email"), p.getOrDefault("password", ""));
            case "register": return register(p);
            case "deals.json": return localDeals(p);
            default: return null;
        }
    }

    // ---- look-ups -------------------------------------------------------------------------------------------

    /** A user by e-mail, by md5 of the e-mail, or by a user_tran key (md5 of the e-mail + 6 random hex digits). */
    User user(String key) {
        if (key == null || key.isBlank()) return null;
        String k = key.trim().toLowerCase(Locale.ROOT);
        if (users.containsKey(k)) return users.get(k);
        for (User u : users.values()) {
            String h = BackendServer.md5(u.email), hl = BackendServer.md5(u.email.toLowerCase(Locale.ROOT));
            if (k.equals(h) || k.equals(hl) || (k.length() == 38 && (k.startsWith(h) || k.startsWith(hl)))) return u;
        }
        return null;
    }

    User byCode(String code) {
        for (User u : users.values()) if (u.code.equalsIgnoreCase(code)) return u;
        return null;
    }

    Shop shop(String name) {
        for (Shop s : shops) if (s.name().equalsIgnoreCase(name)) return s;
        return null;
    }

    static boolean expired(String date) {
        return !date.equals("na") && !date.isEmpty() && LocalDate.parse(date).isBefore(LocalDate.now());
    }

    /** Active offers, most recent first. */
    List<Offer> filter(java.util.function.Predicate<Offer> keep) {
        List<Offer> out = new ArrayList<>();
        for (Offer o : offers) if (!expired(o.expiry()) && keep.test(o)) out.add(o);
        out.sort(Comparator.comparing(Offer::start).thenComparing(Offer::id).reversed());
        return out;
    }

    List<Offer> storeOffers(String store) {
        return filter(o -> store.equalsIgnoreCase("all") || o.shop().name().equalsIgnoreCase(store));
    }

    Map<String, Object> page(List<?> all, String countTable) {
        int size = Integer.parseInt(settings.get("page_size"));
        int from = Math.max(0, Math.min(all.size(), (int) BackendServer.num(countTable == null ? "0" : countTable, 0)));
        return BackendServer.obj("count", all.size(), "info", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    // ---- rows in the shapes the app parses --------------------------------------------------------------------

    String img(String path) { return BackendServer.IMAGES + path; }

    Map<String, Object> flower(Offer o) {
        String store = BackendServer.slug(o.shop().name());
        return BackendServer.obj("campaign_id", o.id(), "campaign_title", o.title(), "campaign_store_image", img("stores/" + store + ".png"),
                "campaign_link", BackendServer.LINKS + "offer/" + o.id(), "campaign_cat", o.shop().cat(), "campaign_store", o.shop().name(),
                "campaign_desc", o.desc(), "campaign_notes", o.notes(), "couponglobal_link", BackendServer.LINKS + "out/" + o.id(),
                "campaign_expdate", o.expiry(), "campaign_startdate", o.start(), "campaign_cashback", o.cashback(),
                "cashback_type_store", o.shop().type(), "campaign_couponcode", o.code().isEmpty() ? "na" : o.code(), "campaign_type", o.type());
    }

    List<Object> flowers(List<Offer> list) {
        List<Object> out = new ArrayList<>();
        for (Offer o : list) out.add(flower(o));
        return out;
    }

    int offerCount(java.util.function.Predicate<Offer> keep) { return filter(keep).size(); }

    /** Stores with their live offer counts, most offers first. */
    List<Object> storeRows() {
        Map<Shop, Integer> counts = new HashMap<>();
        for (Shop s : shops) counts.put(s, offerCount(o -> o.shop() == s));
        List<Shop> sorted = new ArrayList<>(shops);
        sorted.sort(Comparator.comparingInt((Shop s) -> -counts.get(s)).thenComparing(Shop::name));
        List<Object> out = new ArrayList<>();
        for (Shop s : sorted) {
            String slug = BackendServer.slug(s.name());
            out.add(BackendServer.obj("store_name", s.name(), "campaign_count", String.valueOf(counts.get(s)),
                    "store_cat", s.cat(), "store_cashback", s.cashback(), "store_image", img("stores/" + slug + ".png"),
                    "store_color_image", img("stores/" + slug + "-color.jpg"), "store_cat_icon", img("cats/" + BackendServer.slug(s.cat()) + "-icon.png"),
                    "cashback_type_store", s.type()));
        }
        return out;
    }

    List<Object> catRows() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : cats)
            out.add(BackendServer.obj("campaign_cat", c.get("name"), "campaign_count", String.valueOf(offerCount(o -> o.shop().cat().equals(c.get("name")))),
                    "subcat_name", c.get("subcat"), "cat_cashback", c.get("cashback"), "cat_image", img("cats/" + BackendServer.slug(c.get("name")) + ".jpg"),
                    "cashback_type_cat", c.get("cashback_type")));
        return out;
    }

    List<Object> giftRows() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> g : gifts) {
            List<String> denoms = Arrays.asList(g.get("denominations").split(","));
            out.add(BackendServer.obj("product_id", g.get("id"), "product_name", g.get("name"), "product_description", g.get("description"),
                    "product_terms_conditions", g.get("terms"), "product_expiry_and_validity", g.get("validity"), "product_how_to_use", g.get("how_to"),
                    "product_image", img("gifts/" + g.get("id") + ".png"), "product_denminations", Json.write(denoms)));
        }
        return out;
    }

    /** The home tab's data; a user's favourite stores and categories come first in popular stores and trending offers. */
    Map<String, Object> appData(User u) {
        Comparator<Shop> byFav = Comparator.comparingInt(s -> u != null && u.favStores.contains(s.name()) ? 0 : 1);
        Comparator<Offer> offerFav = Comparator.comparingInt(o -> u == null ? 0
                : u.favStores.contains(o.shop().name()) ? 0 : u.favCats.contains(o.shop().cat()) ? 1 : 2);
        List<Object> custom = new ArrayList<>(), popular = new ArrayList<>(), total = new ArrayList<>(), hot = new ArrayList<>();
        for (Map<String, String> d : customDeals) {
            String slug = BackendServer.slug(d.get("title"));
            custom.add(BackendServer.obj("deal_title", d.get("title"), "deal_image", img("banners/" + slug + ".jpg"),
                    "deal_landing_page", BackendServer.LINKS + "deal/" + slug, "deal_cashback", d.get("cashback"),
                    "deal_gif_url", img("banners/" + slug + ".gif"), "deal_gif_show", d.get("gif_show")));
        }
        List<Shop> pop = new ArrayList<>();
        for (Shop s : shops) if (s.popular() || (u != null && u.favStores.contains(s.name()))) pop.add(s);
        pop.sort(byFav);
        for (Shop s : pop) {
            String slug = BackendServer.slug(s.name());
            popular.add(BackendServer.obj("store", s.name(), "store_cashback", s.type().equals("fixed") ? s.cashback() : s.cashback() + "%",
                    "store_image", img("stores/" + slug + ".png"), "store_color_image", img("stores/" + slug + "-color.jpg")));
        }
        List<Offer> trending = filter(Offer::trending);
        trending.sort(offerFav);
        List<Object> categories = catRows();
        for (Shop s : shops) total.add(BackendServer.obj("store_name", s.name()));
        for (Map<String, String> d : hotDeals) {
            if (expired(d.get("expiry"))) continue;
            String slug = BackendServer.slug(d.get("title"));
            hot.add(BackendServer.obj("deal_title", d.get("title"), "deal_small_title", d.get("small_title"), "deal_image", img("hot/" + slug + ".jpg"),
                    "deal_original_price", d.get("original"), "deal_current_price", d.get("current"), "deal_cashback", d.get("cashback"),
                    "deal_exp", d.get("expiry"), "deal_link", BackendServer.LINKS + "hot/" + slug + "?store=" + BackendServer.slug(d.get("store")),
                    "deal_gif_url", img("hot/" + slug + ".gif"), "deal_gif_show", d.get("gif")));
        }
        return BackendServer.obj("useRedirect", Boolean.parseBoolean(settings.get("use_redirect")), "custom_offer", custom,
                "popular_stores", popular, "trending", flowers(trending), "total_store", total, "hot_deals", hot,
                "categories", categories, "category", categories);
    }

    Map<String, Object> allData(String emailHash, String inviteCode) {
        User u = user(emailHash);
        if (u != null && inviteCode != null && !inviteCode.equals("null") && !inviteCode.equalsIgnoreCase(u.code)) updateRef(u, inviteCode);
        List<Offer> recent = filter(o -> true);
        List<Object> hotelRows = new ArrayList<>();
        for (Map<String, String> h : hotels) {
            String slug = BackendServer.slug(h.get("place"));
            hotelRows.add(BackendServer.obj("hotel_place", h.get("place"), "hotel_total", h.get("total"), "hotel_desc", h.get("desc"),
                    "hotel_image", img("hotels/" + slug + ".jpg"), "hotel_link", BackendServer.LINKS + "hotels/" + slug + "?city=" + slug));
        }
        return BackendServer.obj("appData", appData(u), "mostRecentData", page(flowers(recent), "0").get("info"), "mostRecentCount", recent.size(),
                "storesData", page(storeRows(), "0").get("info"), "storesCount", shops.size(), "categoriesData", catRows(),
                "hotelDealsData", hotelRows, "referralCount", u == null ? 0 : referred(u).size(), "referralAmount", settings.get("referral_amount"));
    }

    Map<String, Object> search(String term) {
        String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Offer> found = term.isBlank() ? List.of() : filter(o -> {
            String text = (o.title() + " " + o.shop().name() + " " + o.shop().cat() + " " + o.desc() + " " + o.code()).toLowerCase(Locale.ROOT);
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        });
        return BackendServer.obj("count", found.size(), "info", flowers(found));
    }

    Map<String, Object> notifications() {
        List<Map<String, String>> sorted = new ArrayList<>(notifications);
        sorted.sort(Comparator.comparing((Map<String, String> n) -> n.get("date")).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, String> n : sorted)
            out.add(BackendServer.obj("notify_title", n.get("title"), "notify_msg", n.get("msg"), "notify_type", n.get("type"), "notify_date", n.get("date")));
        return BackendServer.obj("info", out);
    }

    /** Partner deals near lat/lng (nearest first, or by id without a position), limit/offset pages. */
    Map<String, Object> localDeals(Map<String, String> p) {
        double lat = BackendServer.num(p.getOrDefault("lat", ""), Double.NaN), lng = BackendServer.num(p.getOrDefault("lng", ""), Double.NaN);
        List<Map<String, String>> live = new ArrayList<>();
        for (Map<String, String> d : localDeals) if (!expired(d.get("end"))) live.add(d);
        if (!Double.isNaN(lat) && !Double.isNaN(lng))
            live.sort(Comparator.comparingDouble(d -> d.get("lat").isEmpty() ? Double.MAX_VALUE
                    : km(lat, lng, Double.parseDouble(d.get("lat")), Double.parseDouble(d.get("lng")))));
        int limit = (int) BackendServer.num(p.getOrDefault("limit", "20"), 20), offset = (int) BackendServer.num(p.getOrDefault("offset", "0"), 0);
        offset = Math.max(0, Math.min(offset, live.size()));
        List<Object> deals = new ArrayList<>();
        for (Map<String, String> d : live.subList(offset, Math.min(live.size(), offset + Math.max(0, limit)))) {
            double price = Double.parseDouble(d.get("price")), value = Double.parseDouble(d.get("value"));
            List<Object> where = d.get("lat").isEmpty() ? List.of() : List.of(BackendServer.obj("lat", Double.parseDouble(d.get("lat")),
                    "lng", Double.parseDouble(d.get("lng")), "streetAddress1", d.get("address")));
            deals.add(BackendServer.obj("id", "local-" + d.get("id"), "title", d.get("title"), "grid6ImageUrl", img("local/" + d.get("id") + ".jpg"),
                    "dealUrl", BackendServer.LINKS + "local/" + d.get("id"), "endAt", d.get("end") + "T18:29:59Z",
                    "priceSummary", BackendServer.obj("discountPercent", (int) Math.round(100 * (value - price) / value),
                            "price", BackendServer.obj("formattedAmount", "Rs." + d.get("price")), "value", BackendServer.obj("formattedAmount", "Rs." + d.get("value"))),
                    "options", List.of(BackendServer.obj("redemptionLocations", where))));
        }
        return BackendServer.obj("pagination", BackendServer.obj("count", live.size(), "offset", offset, "limit", limit), "deals", deals);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- accounts -----------------------------------------------------------------------------------------------

    static String hashPassword(String pw) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return "pbkdf2$20000$" + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(pbkdf2(pw, salt, 20000));
    }

    static boolean checkPassword(String pw, String stored) {
        String[] f = stored.split("\\$");
        return f.length == 4 && MessageDigest.isEqual(Base64.getDecoder().decode(f[3]), pbkdf2(pw, Base64.getDecoder().decode(f[2]), Integer.parseInt(f[1])));
    }

    static byte[] pbkdf2(String pw, byte[] salt, int rounds) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(pw.toCharArray(), salt, rounds, 256)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's own rule for a referral code (hex letters of md5 of the whole e-mail, no letter twice in a row), kept unique. */
    String newCode(String email) {
        for (int i = 0; ; i++) {
            String code = BackendServer.md5(i == 0 ? email : email + i).replaceAll("[^a-f]+", "").replaceAll("(.)\\1+", "$1");
            if (!code.isEmpty() && byCode(code) == null) return code;
        }
    }

    List<User> referred(User u) {
        List<User> out = new ArrayList<>();
        for (User r : users.values()) if (u.email.equals(r.referrer)) out.add(r);
        return out;
    }

    Map<String, Object> userJson(User u) {
        String[] names = u.name.trim().split("\\s+", 2);
        User ref = u.referrer == null ? null : user(u.referrer);
        return BackendServer.obj("success", 1, "name", u.name, "firstName", names[0], "lastName", names.length > 1 ? names[1] : "",
                "email", u.email, "mobile", u.mobile, "profileURL", img("avatars/" + BackendServer.md5(u.email.toLowerCase(Locale.ROOT)) + ".png"),
                "referral_code", u.code, "refer_by_code", ref == null ? "" : ref.code, "verified", u.verified ? 1 : 0);
    }

    Map<String, Object> login(String email, String password) {
        User u = email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
        if (u == null || !checkPassword(password, u.hash)) return BackendServer.obj("success", 0, "message", "Invalid email or password");
        return userJson(u);
    }

    Map<String, Object> register(Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim(), email = p.getOrDefault("email", "").trim(), mobile = p.getOrDefault("mobile", "").trim();
        String password = p.getOrDefault("password", ""), code = p.getOrDefault("referral_code", "").trim();
        String error = name.isEmpty() || email.isEmpty() || mobile.isEmpty() || password.isEmpty() ? "All fields are required"
                : !email.matches("(?i)^[\\w.+-]+@([\\w-]+\\.)+[a-z]{2,}$") ? "Email is not valid"
                : !mobile.matches("\\+?[0-9 ]{7,15}") ? "Mobile number is not valid"
                : password.length() < 6 ? "Password must have at least 6 characters"
                : users.containsKey(email.toLowerCase(Locale.ROOT)) ? "Email already registered"
                : !code.isEmpty() && !code.equals("null") && byCode(code) == null ? "Referral code is not valid" : null;
        if (error != null) return BackendServer.obj("success", 0, "message", error);
        User u = new User();
        u.email = email;
        u.name = name;
        u.mobile = mobile;
        u.hash = hashPassword(password);
        u.code = newCode(email);
        if (!code.isEmpty() && !code.equals("null")) u.referrer = byCode(code).email;
        users.put(email.toLowerCase(Locale.ROOT), u);
        sendOtp(u, "Welcome! Confirm your account");
        return userJson(u);
    }

    boolean sendOtp(User u, String subject) {
        if (u == null) return false;
        u.otp = String.format("%06d", random.nextInt(1_000_000));
        u.otpUntil = LocalDateTime.now().plusMinutes(30);
        BackendServer.mail(u.email, subject, "OTP: " + u.otp + "\nEnter this one-time password in the app. It is valid for 30 minutes.");
        return true;
    }

    boolean takeOtp(User u, String code) {
        if (u == null || u.otp == null || code == null || !u.otp.equals(code.trim()) || LocalDateTime.now().isAfter(u.otpUntil)) return false;
        u.otp = null;
        return true;
    }

    String verifyOtp(String email, String code) {
        User u = user(email);
        if (!takeOtp(u, code)) return "invalid otp";
        u.verified = true;
        return "Activated";
    }

    String verifyPassword(String email, String code, String password) {
        User u = user(email);
        if (u == null || password.length() < 6) return "Error Setting Password!";
        if (!takeOtp(u, code)) return "invalid otp";
        u.hash = hashPassword(password);
        u.verified = true;
        return "Password Reset Done";
    }

    String updateRef(User u, String code) {
        if (u == null) return "user not exist";
        if (code == null || !code.matches("[A-Za-z0-9]{3,32}")) return "Invalid code";
        User owner = byCode(code);
        if (owner != null && owner != u) return "Code already in use";
        u.code = code;
        return "Referral code updated";
    }

    Map<String, Object> personalize(String email, String stores, String categories) {
        User u = user(email);
        if (u == null) return BackendServer.obj("msg", "user not exist");
        boolean first = u.favStores.isEmpty() && u.favCats.isEmpty();
        u.favStores.clear();
        u.favCats.clear();
        for (String s : (stores == null ? "" : stores).split("\n")) if (shop(s.trim()) != null) u.favStores.add(shop(s.trim()).name());
        for (String c : (categories == null ? "" : categories).split("\n"))
            for (Map<String, String> cat : cats) if (cat.get("name").equalsIgnoreCase(c.trim())) u.favCats.add(cat.get("name"));
        return BackendServer.obj("msg", first ? "Favorites added!" : "Favorites Updated!", "favStores", u.favStores, "favCat", u.favCats);
    }

    String merchant(Map<String, String> p) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : List.of("merchantName", "merchantBusiness", "merchantEmail", "merchantMobile")) m.put(k, p.getOrDefault(k, "").trim());
        if (m.containsValue("") || !m.get("merchantEmail").contains("@")) return "Error adding user!";
        for (Map<String, String> old : merchants) if (old.get("merchantEmail").equalsIgnoreCase(m.get("merchantEmail"))) return "Error adding user!";
        merchants.add(m);
        BackendServer.mail(m.get("merchantEmail"), "Partnering with us", "Dear " + m.get("merchantName") + ", thanks for your interest in listing "
                + m.get("merchantBusiness") + ". We will call you on " + m.get("merchantMobile") + " soon. (merchant sign-up no. " + merchants.size() + ")");
        return "Done Merchant added!";
    }

    // ---- wallet -------------------------------------------------------------------------------------------------

    Txn txn(String id, String email, String store, String offerId, String cashback, String type, String status) {
        Txn t = new Txn();
        t.id = id;
        t.email = email;
        t.store = store;
        t.offerId = offerId;
        t.cashback = cashback;
        t.type = type;
        t.status = status;
        t.time = LocalDateTime.now();
        txns.add(t);
        return t;
    }

    Txn findTxn(String id) {
        for (Txn t : txns) if (t.id.equals(id)) return t;
        return null;
    }

    /** A click-out: recorded as "tracking" until the network reports the purchase (sale.php). */
    Map<String, Object> addTransaction(Map<String, String> p) {
        String id = p.getOrDefault("user_tran", "").trim();
        if (id.isEmpty()) return BackendServer.obj("success", 0, "msg", "user_tran missing");
        if (findTxn(id) != null) return BackendServer.obj("success", 0, "msg", "Transaction already recorded");
        User u = user(p.get("email"));
        if (u == null) u = user(id);
        Txn t = txn(id, u == null ? "anonymous" : u.email, p.getOrDefault("store", "na"), p.getOrDefault("offer_id", "na"),
                p.getOrDefault("cashback", ""), "cashback", "tracking");
        return BackendServer.obj("success", 1, "msg", "Transaction recorded", "user_tran", t.id, "status", t.status);
    }

    Map<String, Object> sale(String id, String amount, String status) {
        Txn t = id == null ? null : findTxn(id.trim());
        if (t == null || !t.type.equals("cashback")) return BackendServer.obj("success", 0, "msg", "Unknown transaction");
        if (!List.of("pending", "confirmed", "cancelled").contains(status)) return BackendServer.obj("success", 0, "msg", "Unknown status");
        if (amount != null) {
            t.amount = BackendServer.num(amount, 0);
            String rate = t.cashback;
            Shop s = shop(t.store);
            if (!rate.matches("[0-9.]+%?") && s != null) rate = s.type().equals("fixed") ? s.cashback() : s.cashback() + "%";
            t.payout = rate.endsWith("%") ? t.amount * BackendServer.num(rate.replace("%", ""), 0) / 100
                    : Math.min(t.amount, BackendServer.num(rate, 0));
        }
        t.status = status;
        return BackendServer.obj("success", 1, "user_tran", t.id, "amount", BackendServer.money(t.amount), "payout", BackendServer.money(t.payout), "status", status);
    }

    double sum(User u, String type, String status, java.util.function.ToDoubleFunction<Txn> part) {
        double s = 0;
        for (Txn t : txns)
            if (t.email.equalsIgnoreCase(u.email) && t.type.equals(type) && (status == null || t.status.equals(status))) s += part.applyAsDouble(t);
        return s;
    }

    double paid(User u, String type) { return sum(u, type, null, t -> t.payout); }

    /** [confirmed cashback, pending, paid, confirmed reward, pending reward, paid reward, promo] after payouts. */
    double[] balances(User u) {
        double spentCash = sum(u, "redeem", null, t -> t.fromCash) + sum(u, "giftcard", null, t -> t.fromCash);
        double spentPromo = sum(u, "redeem", null, t -> t.fromPromo) + sum(u, "giftcard", null, t -> t.fromPromo);
        return new double[]{sum(u, "cashback", "confirmed", t -> t.payout) - spentCash, sum(u, "cashback", "pending", t -> t.payout),
                paid(u, "redeem") + paid(u, "giftcard"), sum(u, "reward", "confirmed", t -> t.payout) - paid(u, "reward_redeem"),
                sum(u, "reward", "pending", t -> t.payout), paid(u, "reward_redeem"), paid(u, "promo") - spentPromo};
    }

    Map<String, Object> wallet(User u) {
        if (u == null) return BackendServer.obj("msg", "user not exist", "info", List.of(), "referral", List.of());
        double[] b = balances(u);
        List<User> referred = referred(u);
        int confirmed = 0, all = referred.size();
        for (User r : referred) if (r.verified) confirmed++;
        String[] keys = {"confirmed_cashback", "pending_cashback", "paid_cashback", "confirmed_reward", "pending_reward", "paid_reward", "confirmed_promo"};
        Map<String, Object> info = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) info.put(keys[i], BackendServer.money(b[i]));
        return BackendServer.obj("info", List.of(info), "referral", List.of(BackendServer.obj("count", String.valueOf(all),
                "confirmed_count", String.valueOf(confirmed), "pending_count", String.valueOf(all - confirmed))));
    }

    Map<String, Object> history(User u, String count) {
        List<Object> out = new ArrayList<>();
        if (u == null) return BackendServer.obj("msg", "user not exist", "info", out);
        List<Txn> mine = new ArrayList<>();
        for (Txn t : txns) if (t.email.equalsIgnoreCase(u.email)) mine.add(t);
        Collections.reverse(mine);   // newest first; of one time, the later recorded first
        mine.sort(Comparator.comparing((Txn t) -> t.time).reversed());
        int n = count.equals("all") ? mine.size() : Math.min(mine.size(), (int) BackendServer.num(count, mine.size()));
        for (Txn t : mine.subList(0, n))
            out.add(BackendServer.obj("amount", BackendServer.money(t.amount), "payout_to_give", BackendServer.money(t.payout),
                    "timestamp", t.time.format(BackendServer.STAMP), "type", t.type, "store", t.store,
                    "status", Character.toUpperCase(t.status.charAt(0)) + t.status.substring(1)));
        return BackendServer.obj("info", out);
    }

    /** Pays out: takes from the promo credit first, then from confirmed cashback. */
    Txn debit(User u, String type, double amount, String store, double promo) {
        Txn t = txn(type + "-" + (txns.size() + 1), u.email, store, "na", "", type, type.equals("giftcard") ? "issued" : "requested");
        t.payout = amount;
        t.fromPromo = Math.min(Math.max(0, promo), amount);
        t.fromCash = amount - t.fromPromo;
        return t;
    }

    Map<String, Object> redeem(User u, Map<String, String> p) {
        if (u == null) return BackendServer.obj("success", 0, "msg", "user not exist");
        boolean cashback = p.containsKey("address");   // the cashback tab sends the bank address, the rewards tab does not
        double[] b = balances(u);
        double available = cashback ? b[0] + b[6] : b[3], min = Double.parseDouble(settings.get("min_redeem"));
        double asked = BackendServer.num(p.getOrDefault("amountAvailable", ""), available);
        String method = p.getOrDefault("withdrawMethod", "").trim();
        if (available < min) return BackendServer.obj("success", 0, "msg", "Minimum " + (int) min + " is required to redeem");
        if (method.isEmpty()) return BackendServer.obj("success", 0, "msg", "Choose a withdraw method");
        if (asked > available + 0.005 || asked < min) return BackendServer.obj("success", 0, "msg", "Amount not available");
        Txn t = debit(u, cashback ? "redeem" : "reward_redeem", asked, method, cashback ? b[6] : 0);
        t.note = cashback ? p.get("address") : "";
        return BackendServer.obj("success", 1, "msg", "Redeem request received", "amount", BackendServer.money(asked), "method", method);
    }

    Map<String, Object> giftCard(User u, String productId, String amount) {
        Map<String, String> product = null;
        for (Map<String, String> g : gifts) if (g.get("id").equals(productId)) product = g;
        String error = u == null ? "user not exist" : product == null ? "Unknown gift card"
                : !Arrays.asList(product.get("denominations").split(",")).contains(amount) ? "Denomination not available" : null;
        double[] b = error == null ? balances(u) : null;
        if (error == null && b[0] + b[6] < Double.parseDouble(amount)) error = "Not enough cashback";
        if (error != null) return BackendServer.obj("success", "0", "msg", error);
        String code = "", pin = String.format("%06d", random.nextInt(1_000_000));
        for (int i = 0; i < 16; i++) code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
        String validity = LocalDate.now().plusMonths((long) BackendServer.num(product.get("validity").split(" ")[0], 12)).toString();
        Txn t = debit(u, "giftcard", Double.parseDouble(amount), product.get("name"), b[6]);
        t.note = code;
        return BackendServer.obj("success", "1", "msg", "Gift card generated",
                "vouchers", List.of(BackendServer.obj("amount", amount, "validity_date", validity, "pin", pin, "code", code)));
    }

    Map<String, Object> promo(User u, String code) {
        Map<String, String> promo = null;
        for (Map<String, String> pr : promos) if (pr.get("code").equalsIgnoreCase(code)) promo = pr;
        if (u == null) return BackendServer.obj("msg", "User not found", "amount", "0");
        if (promo == null || expired(promo.get("expiry"))) return BackendServer.obj("msg", "Invalid Promo Code", "amount", "0");
        if (!promoUses.add(promo.get("code") + "|" + u.email.toLowerCase(Locale.ROOT))) return BackendServer.obj("msg", "Promo Already Applied", "amount", "0");
        Txn t = txn("promo-" + (txns.size() + 1), u.email, promo.get("code"), "na", "", "promo", "credited");
        t.payout = Double.parseDouble(promo.get("amount"));
        return BackendServer.obj("msg", "Promo Applied Successfully", "amount", promo.get("amount"));
    }
}
