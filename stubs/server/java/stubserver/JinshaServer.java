package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Working stand-in for the app's servers, which cannot be reached here: the API hosts under
 * .example the app names (portal.example, api.server.example, project.example, app.example,
 * api.example, server.example, stamps.example, ...) and the S3 host that serves guide zips, guide
 * "pop" files, guide images and avatars. One HTTPS server on 127.0.0.1 answers them all; the app
 * reaches it through a hosts file (stubs/server/hosts, -Djdk.net.hosts.file) and a trust store
 * holding this server's key (-Djavax.net.ssl.trustStore).
 *
 * State (users, tokens, points, visit and stamp records, devices, avatars) lives in memory for the
 * run; seed data is read from plain JSON files under the data folder. Every answer is computed
 * from the request and that state.
 *
 * Dispatch: an API path is reduced to its endpoint name by dropping the host's API prefix
 * (/jinsha/api/, /app/api/, /site/api/, /api/), so "https://portal.example/jinsha/api/user/login_v2"
 * is route "user/login_v2". A route registered as "host/path" takes precedence where the same name
 * means different things on two hosts. Adding an endpoint is one route(...) line and a method.
 *
 * Run on its own (after keytool has made the key store):
 *   javac -d /tmp/stubsrv stubs/server/java/stubserver/*.java
 *   java -cp /tmp/stubsrv stubserver.JinshaServer [dataDir] [keyStore] [password] [port]
 * defaults: stubs/server/data target/stub-server.p12 changeit 443.
 */
public final class JinshaServer {

    /** What a route answers with; Map/List become JSON, String plain text, Raw bytes. */
    interface Route { Object handle(Req r) throws Exception; }

    static final class Raw {
        final byte[] data; final String type;
        Raw(byte[] data, String type) { this.data = data; this.type = type; }
    }

    /** One request; p(name) reads a parameter from the JSON body, the form body or the query. */
    static final class Req {
        String method, host, path, contentType;
        byte[] body;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        Map<String, Object> json;
        List<String> wild = new ArrayList<>();

        String p(String k) {
            if (json != null && json.containsKey(k)) return json.get(k) == null ? null : String.valueOf(json.get(k));
            if (form.containsKey(k)) return form.get(k);
            return query.get(k);
        }

        long pLong(String k, long def) {
            try { return Long.parseLong(p(k).trim()); } catch (Exception e) { return def; }
        }
    }

    static final class User {
        long id;
        String token, account = "", password, name, nickname, intro = "", email = "", fbId = "", googleId = "";
        String idNumber = "", formName = "", formPhone = "", formAddress = "";
        boolean valid;
        int taro, sorghum;
    }

    static final String S3_HOST = "s3-ap-northeast-1.amazonaws.com";
    static final String AVATAR_BASE = "https://" + S3_HOST + "/lorrelin-tourguide-storage2/user/";
    private static final String[] API_PREFIXES = {"/jinsha/api/", "/app/api/", "/site/api/", "/api/"};

    private final Path dataDir;
    private final Guides guides;
    private final HttpsServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    // run state
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> visits = new HashMap<>();
    private final Map<Long, Map<String, Set<Integer>>> collected = new HashMap<>();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<Long, byte[]> avatars = new HashMap<>();
    private final Map<Integer, Integer> downloads = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> pointRecords = new HashMap<>();
    private final Map<Long, List<Object>> puzzleRecords = new HashMap<>();
    private final Map<Integer, Integer> prizeStock = new HashMap<>();
    private final Map<String, String> bonusDays = new HashMap<>();
    private final Map<Long, Set<String>> lotteryEntries = new HashMap<>();
    private final Map<Long, Set<Integer>> prizeRecords = new HashMap<>();
    private final List<Map<String, Object>> rolls = new ArrayList<>(), arenaPlays = new ArrayList<>(), reports = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private long nextUserId = 1001;

    private JinshaServer(Path dataDir, Path keyStore, char[] password, int port) throws Exception {
        this.dataDir = dataDir;
        this.guides = new Guides(dataDir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) { ks.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpsServer.create(new InetSocketAddress(local, port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        registerRoutes();
        seedUsers();
    }

    public static JinshaServer start(Path dataDir, Path keyStore, char[] password, int port) throws Exception {
        JinshaServer s = new JinshaServer(dataDir, keyStore, password, port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    /** "METHOD host path" of every request so far, for tests. */
    public synchronized List<String> requests() { return new ArrayList<>(log); }

    /** The avatar last uploaded for a user, or null. */
    public synchronized byte[] avatar(long userId) { return avatars.get(userId); }

    /** The spots a user's uploaded visits collected under a source ("collection", "month", "travel", "dicegame"). */
    public synchronized Set<Integer> collected(long userId, String source) {
        return new LinkedHashSet<>(collected.getOrDefault(userId, Collections.emptyMap()).getOrDefault(source, Collections.emptySet()));
    }

    /** The problem reports received so far (type, spot_key_id, content), for tests. */
    public synchronized List<Map<String, Object>> reports() { return new ArrayList<>(reports); }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        Path ks = Paths.get(args.length > 1 ? args[1] : "target/stub-server.p12");
        char[] pw = (args.length > 2 ? args[2] : "changeit").toCharArray();
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        JinshaServer s = start(data, ks, pw, port);
        System.out.println("JinshaServer listening on 127.0.0.1:" + s.port());
    }

    // ------------------------------------------------------------------ routes

    private void route(String name, Route r) { routes.put(name, r); }

    private void registerRoutes() {
        route("app/version/check", this::appVersion);               // UserLogin.checkApkUpdate
        route("check/guide/version", this::guideVersion);           // GameListDownloadThread via DataVersionCheck
        route("user/sign_v2", this::signUp);                        // UserLogin: phone sign-up, guest skip
        route("user/login_v2", this::login);                        // UserLogin: account, facebook, google
        route("user/sync", this::sync);                             // UserRegister
        route("user/update", this::userUpdate);                     // UserEditActivity, UserInfoActivity
        route("user/collect/record/upload", this::collectUpload);   // ImmersiveActivity, EventView, Dice*
        route("user/point/data", this::pointData);                  // ImmersiveActivity.updatePointInfo
        route("user/sidebar/info", this::sidebar);                  // ImmersiveActivity.updateSidebarInfo
        route("fcmToken/update", this::fcmToken);                   // ImmersiveActivity.sendUserToken
        route("user/*/image", this::avatarUpload);                  // UploadToServer (avatar)
        route("activity/lion/data", this::lionData);                // ImmersiveActivity.do{Annual,Month,Travel}Api
        route("instantMessage/list", this::messageList);            // PushNotificationActivity
        route("instantMessage/info", this::messageInfo);            // PushNotificationContent
        route("point/redeem/password/check", this::redeemPasswordCheck); // SettingsActivity: staff password
        route("point/redeem", this::pointRedeem);                   // SettingsActivity: staff point redemption
        route("activity/main/data", this::mainData);                // GameHomeActivity
        route("activity/dicegame/data", this::diceData);            // ImmersiveActivity.doIntegratedApi
        route("activity/dicegame/spot/data", this::diceSpotData);   // DiceGameActivity
        route("activity/dicegame/spot/dice/roll", this::diceRoll);  // DiceGameActivity
        route("activity/dicegame/user/spot/record", this::diceSpotRecord);   // DiceRecordActivity
        route("activity/dicegame/user/total/record", this::diceTotalRecord); // DiceAllRecordActivity
        route("activity/dicegame/arena/data", this::arenaData);     // DiceArenaActivity
        route("activity/dicegame/arena/dice/roll", this::arenaRoll); // DiceArenaActivity
        route("activity/dicegame/arena/user/record", this::arenaRecord);     // DiceArenaRecordActivity
        route("game.example/activity/dicegame/point/leaderboard", this::pointBoard);        // GuideMap (point_all)
        route("project.example/jinsha/activity/dicegame/point/leaderboard", this::pointBoard); // DiceGameActivity (point_spot)
        route("app.example/activity/dicegame/arena/leaderboard", this::arenaBoard);         // DiceArenaActivity
        route("report/add", this::reportAdd);                       // ReportActivity
        route("home/main/data", this::homeData);                    // HomeActivity
        route("travelInfo/list", this::travelInfo);                 // SpotListActivity
        route("news/list", this::newsList);                         // NewsActivity
        route("news/info", this::newsInfo);                         // NewsContentActivity
        route("tour/list", this::tourList);                         // TrafficActivity
        route("maps.googleapis.com/maps/api/directions/json", this::directions); // MapsActivity (route line)
        route("user/collection/data", this::collectionData);        // GeneralCollection
        route("puzzle/record/update", this::puzzleRecord);          // RedeemActivity.uploadPuzzleRecord
        route("activity/prize/info", this::prizeInfo);              // RedeemActivity.downloadRedeemInfo
        route("activity/prize/redeem", this::prizeRedeem);          // RedeemInfoActivity.scanRedeemCode
        route("bonus/scan", this::bonusScan);                       // CaptureActivity (no type): store code
        route("activity/lottery/info", this::lotteryInfo);          // EventView.obtainPrizeInfo
        route("user/activity/lottery/record/upload", this::lotteryUpload); // LotteryActivity
        route("prize/record/update", this::prizeRecordUpdate);      // EventView.executePrizeRedeem
    }

    // ------------------------------------------------------------------ dispatch

    private void exchange(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            r.path = ex.getRequestURI().getRawPath();
            r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            try (InputStream in = ex.getRequestBody()) { r.body = in.readAllBytes(); }
            String text = new String(r.body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") && !r.contentType.startsWith("multipart")) {
                try { @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) Json.parse(text); r.json = j; } catch (RuntimeException ignored) { }
            } else if (!r.contentType.startsWith("multipart") && !r.contentType.startsWith("image")) {
                parseForm(text, r.form);
            }
            Object out;
            synchronized (this) {
                log.add(r.method + " " + r.host + " " + r.path);
                out = dispatch(r);
            }
            byte[] b;
            String type;
            if (out instanceof Raw) { b = ((Raw) out).data; type = ((Raw) out).type; }
            else if (out instanceof String) { b = ((String) out).getBytes(StandardCharsets.UTF_8); type = "text/plain; charset=utf-8"; }
            else if (out != null) { b = Json.write(out).getBytes(StandardCharsets.UTF_8); type = "application/json; charset=utf-8"; }
            else { b = "not found".getBytes(StandardCharsets.UTF_8); type = "text/plain"; }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception e) {
            try {
                byte[] b = ("error: " + e).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        // Only path-style requests to this single regional S3 host name reach the S3 branch. A
        // virtual-hosted-style request, with the bucket name in the host, falls through to the API
        // routes and normally gets a 404 here. S3 itself serves both forms.
        if (r.host.equals(S3_HOST)) return s3(r);
        Route exact = routes.get(r.host + r.path);
        if (exact != null) return exact.handle(r);
        String name = null;
        for (String prefix : API_PREFIXES) {
            if (r.path.startsWith(prefix)) { name = r.path.substring(prefix.length()); break; }
        }
        if (name == null) return null;
        Route route = routes.get(name);
        if (route != null) return route.handle(r);
        String[] seg = name.split("/");
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] pat = e.getKey().split("/");
            if (pat.length != seg.length || !e.getKey().contains("*")) continue;
            List<String> wild = new ArrayList<>();
            boolean match = true;
            for (int k = 0; k < pat.length && match; k++) {
                if (pat[k].equals("*")) wild.add(seg[k]);
                else match = pat[k].equals(seg[k]);
            }
            if (match) { r.wild = wild; return e.getValue().handle(r); }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> rtn(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RtnCode", code);
        m.put("RtnMessage", message);
        if (data != null) m.put("RtnData", data);
        return m;
    }

    static Map<String, Object> ok(Object data) { return rtn("S", "成功", data); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> dataFile(String name) throws Exception {
        return (Map<String, Object>) Json.parse(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ users

    private User newUser(boolean valid) {
        User u = new User();
        u.id = nextUserId++;
        // The app reads the id back from the token: 20 digits, first ten minus half the last ten.
        long half = 250_000_000L + random.nextInt(250_000_000);
        u.token = String.format("%010d%010d", u.id + half, half * 2);
        u.valid = valid;
        u.name = u.nickname = valid ? "旅人" + u.id : "訪客";
        users.add(u);
        byToken.put(u.token, u);
        return u;
    }

    private User find(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (User u : users) {
            String v = field.equals("account") ? u.account : field.equals("fb") ? u.fbId : u.googleId;
            if (value.equals(v)) return u;
        }
        return null;
    }

    private User byId(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private User tokenUser(Req r) { return byToken.get(String.valueOf(r.p("user_token"))); }

    private Map<String, Object> profile(User u, String result) {
        return map("result", result, "user_id", u.id, "user_token", u.token, "user_name", u.name,
                "user_nickname", u.nickname, "user_intro", u.intro, "user_image", AVATAR_BASE + u.id + "/user_" + u.id + ".jpg",
                "email", u.email, "user_gender", -1, "user_birth", "0000", "user_auth", "1", "account", u.account,
                "fb_id", u.fbId, "user_information_email_receive", 0, "is_valid", u.valid ? 1 : 0,
                "id_number", u.idNumber, "user_traveler_status", 0, "guide_create_num", 0, "guide_recommend_num", 0,
                "need_password", needPassword(u));
    }

    private static int needPassword(User u) { return u.valid && u.password == null ? 1 : 0; }

    private static boolean validPhone(String s) { return s != null && s.matches("09\\d{8}"); }

    /** user/sign_v2: guest skip, or a new phone account. */
    private Object signUp(Req r) {
        if ("login_skip".equals(r.p("login_type"))) return profile(newUser(false), "success");
        String account = r.p("user_account"), password = r.p("user_password");
        if (!validPhone(account) || password == null || password.isEmpty()) return map("result", "fail_value_invalid");
        if (find("account", account) != null) return map("result", "fail");
        User u = newUser(true);
        u.account = account;
        u.password = password;
        String name = r.p("user_name");
        if (name != null && !name.isEmpty()) u.name = u.nickname = name;
        return profile(u, "success");
    }

    /** user/login_v2: account (+password), facebook or google. */
    private Object login(Req r) {
        String type = String.valueOf(r.p("login_type"));
        if (type.equals("facebook") || type.equals("google")) {
            boolean fb = type.equals("facebook");
            String social = r.p(fb ? "facebook_id" : "google_id");
            if (social == null || social.isEmpty()) return map("result", "fail");
            User u = find(fb ? "fb" : "google", social);
            if (u == null) {
                u = newUser(true);
                if (fb) u.fbId = social; else u.googleId = social;
                setSocialDetails(u, r);
            }
            return profile(u, "success");
        }
        if (!type.equals("account")) return map("result", "fail");
        User u = find("account", r.p("user_account"));
        if (u == null) return map("result", "no_account");
        String password = r.p("user_password");
        if (password == null) return map("result", "need_password");
        if (!password.equals(u.password)) return map("result", "fail");
        return profile(u, "success");
    }

    private static void setSocialDetails(User u, Req r) {
        String name = r.p("user_name"), email = r.p("email");
        if (name != null && !name.isEmpty()) u.name = u.nickname = name;
        if (email != null) u.email = email;
    }

    /** user/sync: a guest (user_id) takes an account, a Facebook or a Google identity. */
    private Object sync(Req r) {
        User u = byId(r.pLong("user_id", -1));
        if (u == null) return map("result", "fail");
        String type = String.valueOf(r.p("sync_type"));
        User other;
        switch (type) {
            case "account": {
                String account = r.p("user_account"), password = r.p("user_password");
                if (!validPhone(account) || password == null || password.isEmpty()) return map("result", "fail");
                other = find("account", account);
                if (other != null && other != u) return profile(u, "fail_exist");
                u.account = account;
                u.password = password;
                String name = r.p("user_name");
                if (name != null && !name.isEmpty()) u.name = u.nickname = name;
                break;
            }
            case "facebook":
            case "google": {
                boolean fb = type.equals("facebook");
                String social = r.p(fb ? "facebook_id" : "google_id");
                if (social == null || social.isEmpty()) return map("result", "fail");
                other = find(fb ? "fb" : "google", social);
                if (other != null && other != u) return profile(u, "fail_exist");
                if (fb) u.fbId = social; else u.googleId = social;
                setSocialDetails(u, r);
                break;
            }
            default:
                return map("result", "fail");
        }
        u.valid = true;
        return profile(u, "success");
    }

    /** user/update: password change (F2 wrong old one) or profile (F3 bad Taiwan ID). */
    private Object userUpdate(Req r) {
        User u = tokenUser(r);
        if (u == null) return rtn("F1", "使用者驗證失敗", null);
        String newPassword = r.p("new_password");
        if (newPassword != null) {
            if (newPassword.isEmpty()) return rtn("F", "密碼不可空白", null);
            if (u.password != null && !u.password.equals(r.p("old_password"))) return rtn("F2", "舊密碼錯誤", null);
            u.password = newPassword;
            return ok(map("need_password", needPassword(u)));
        }
        String id = r.p("id_number");
        if (id != null && !id.isEmpty() && !validTaiwanId(id)) return rtn("F3", "身分證字號格式錯誤", null);
        String name = r.p("user_name");
        if (name != null && !name.isEmpty()) u.name = u.nickname = name;
        if (id != null) u.idNumber = id.toUpperCase();
        if (r.p("form_name") != null) u.formName = r.p("form_name");
        if (r.p("form_phone") != null) u.formPhone = r.p("form_phone");
        if (r.p("form_address") != null) u.formAddress = r.p("form_address");
        return ok(map("user_nickname", u.nickname, "id_number", u.idNumber, "form_name", u.formName,
                "form_phone", u.formPhone, "form_address", u.formAddress));
    }

    static boolean validTaiwanId(String id) {
        if (!id.matches("[a-zA-Z][12][0-9]{8}")) return false;
        int[] letter = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21, 22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33};
        int code = letter[Character.toUpperCase(id.charAt(0)) - 'A'];
        int sum = code / 10 + (code % 10) * 9;
        for (int k = 1; k < 9; k++) sum += (id.charAt(k) - '0') * (9 - k);
        sum += id.charAt(9) - '0';
        return sum % 10 == 0;
    }

    private Object pointData(Req r) {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        return ok(map("user_point_taro", String.valueOf(u.taro), "user_point_sorghum", String.valueOf(u.sorghum)));
    }

    /** Flat fields (UserInfoActivity reads user_auth and need_password at the top). */
    private Object sidebar(Req r) {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        int stamps = 0;
        for (Set<Integer> s : collected.getOrDefault(u.id, Collections.emptyMap()).values()) stamps += s.size();
        Map<String, Object> m = rtn("S", "成功", null);
        m.putAll(map("user_auth", 1, "need_password", needPassword(u), "is_valid", u.valid ? 1 : 0,
                "user_nickname", u.nickname, "user_image", AVATAR_BASE + u.id + "/user_" + u.id + ".jpg",
                "user_point_taro", String.valueOf(u.taro), "user_point_sorghum", String.valueOf(u.sorghum),
                "collect_count", stamps));
        return m;
    }

    /** Visit records from getStageVisitCountData; each one marks its spot collected for its source. */
    private Object collectUpload(Req r) throws Exception {
        if (r.json == null || !(r.json.get("data_array") instanceof List)) return rtn("F", "資料格式錯誤", null);
        int received = 0, newlyCollected = 0;
        for (Object o : (List<?>) r.json.get("data_array")) {
            if (!(o instanceof Map)) continue;
            @SuppressWarnings("unchecked") Map<String, Object> rec = (Map<String, Object>) o;
            long uid = Guides.num(rec.get("user_id"));
            visits.computeIfAbsent(uid, k -> new ArrayList<>()).add(rec);
            String source = String.valueOf(rec.get("source"));
            if (collected.computeIfAbsent(uid, k -> new HashMap<>())
                    .computeIfAbsent(source, k -> new LinkedHashSet<>()).add(Guides.num(rec.get("spot_key_id")))) {
                newlyCollected++;
                awardStamp(uid, source, Guides.num(rec.get("spot_key_id")));
            }
            received++;
        }
        return ok(map("received", received, "new_collected", newlyCollected));
    }

    /**
     * activity/lion/data: guide 5210's annual ("general"), month or travel activity as its data
     * file's "lion_activity" describes it: the spots (given, or those of its spot types, with the
     * spot's puzzle question) and the user's records, each spot's highest status among the visits
     * uploaded for the activity's source.
     */
    @SuppressWarnings("unchecked")
    private Object lionData(Req r) throws Exception {
        User u = tokenUser(r);
        Map<String, Object> g = guides.load(5210);
        Map<String, Object> a = (Map<String, Object>) ((Map<String, Object>) g.get("lion_activity")).get(r.p("activity_type"));
        if (u == null || a == null) return rtn("F", "查無此活動", null);
        List<Object> spots = new ArrayList<>(Guides.list(a, "spots")), collection = new ArrayList<>(), records = new ArrayList<>();
        List<?> types = a.get("spot_types") instanceof List ? (List<?>) a.get("spot_types") : Collections.emptyList();
        for (Map<String, Object> s : Guides.list(g, "spot_list")) {
            if (!types.contains(s.get("spot_type"))) continue;
            Map<String, Object> item = map("question", "", "answer", "", "hint_message", "");
            for (Map<String, Object> i : Guides.list((Map<String, Object>) g.get("puzzle"), "puzzle_item")) if (s.get("spot_key_id").equals(i.get("spot_key_id"))) item = i;
            spots.add(map("spot_key_id", s.get("spot_key_id"), "question", item.get("question"), "answer", item.get("answer"), "location_hint", item.get("hint_message")));
            collection.add(map("spot_key_id", s.get("spot_key_id"), "type_sub", "lieyu".equals(s.get("spot_type")) ? "lieyu" : "normal"));
        }
        Map<Integer, Integer> status = new LinkedHashMap<>();
        Map<String, Object> statusOf = (Map<String, Object>) a.get("record_status");
        for (Map<String, Object> v : visits.getOrDefault(u.id, Collections.emptyList())) {
            if (a.get("source").equals(v.get("source")) && statusOf.containsKey(v.get("type"))) status.merge(Guides.num(v.get("spot_key_id")), Guides.num(statusOf.get(v.get("type"))), Math::max);
        }
        status.forEach((spot, st) -> records.add(map("spot_key_id", spot, "status", st)));
        Map<String, Object> data = new LinkedHashMap<>(a);
        data.putAll(map("is_disabled", 0, "guide_version", g.get("game_version"), "activity_image", Guides.base(5210) + "guideImage.jpg",
                "spots", spots, "spots_collection", collection, "records", records));
        return ok(data);
    }

    private Object fcmToken(Req r) {
        String device = r.p("device_id");
        if (device == null || device.isEmpty()) return rtn("F", "缺少裝置代碼", null);
        devices.put(device, map("user_id", r.pLong("user_id", -1), "device_token", r.p("device_token"), "client_os", r.p("client_os")));
        return ok(map("device_count", devices.size()));
    }

    /** POST .../user/ID/image: multipart or raw image body; the S3 avatar URL then serves it. */
    private Object avatarUpload(Req r) {
        long id;
        try { id = Long.parseLong(r.wild.get(0)); } catch (NumberFormatException e) { return map("result", "fail"); }
        byte[] img = multipartFile(r);
        if (byId(id) == null || img == null || img.length == 0) return map("result", "fail");
        avatars.put(id, img);
        return map("result", "success", "user_image", AVATAR_BASE + id + "/user_" + id + ".jpg");
    }

    private static byte[] multipartFile(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!r.contentType.startsWith("multipart") || !m.find()) return r.body;
        byte[] b = r.body;
        String s = new String(b, StandardCharsets.ISO_8859_1);
        String delim = "--" + m.group(1);
        int from = 0;
        while ((from = s.indexOf(delim, from)) >= 0) {
            int headEnd = s.indexOf("\r\n\r\n", from);
            int next = s.indexOf("\r\n" + delim, from + delim.length());
            if (headEnd < 0 || next < 0) return null;
            String head = s.substring(from, headEnd);
            if (head.contains("filename=") || head.toLowerCase().contains("content-type: image")) {
                return java.util.Arrays.copyOfRange(b, headEnd + 4, next);
            }
            from = next + 2;
        }
        return null;
    }

    // ------------------------------------------------------------------ app and guides

    private Object appVersion(Req r) throws Exception {
        Map<String, Object> app = dataFile("app.json");
        long version = r.pLong("version", 0);
        if (version < Guides.num(app.get("min_version"))) {
            return rtn("F", String.valueOf(app.get("message")), map("message", app.get("message"), "url", app.get("url")));
        }
        return ok(map("latest_version", app.get("latest_version")));
    }

    private Object guideVersion(Req r) throws Exception {
        int id = (int) r.pLong("guide_id", -1);
        Map<String, Object> g = guides.load(id);
        if (g == null) return rtn("F", "查無此導覽", null);
        return guides.info(g, downloads.getOrDefault(id, 0));
    }

    private static final Pattern ZIP = Pattern.compile("/example-guide-storage/guide_zip/guide_(\\d+)\\.zip");
    private static final Pattern POP = Pattern.compile("/example-guide-storage/guide/(\\d+)/pop\\.json");
    private static final Pattern AVATAR = Pattern.compile("/[\\w-]+/user/(\\d+)/user_\\d+\\.(jpg|png)");

    /** The S3 host: guide zips, pop files, images, sounds, avatars (GET; PUT stores an avatar). */
    private Object s3(Req r) throws Exception {
        Matcher m;
        if ((m = ZIP.matcher(r.path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            Map<String, Object> g = guides.load(id);
            if (g == null) return null;
            downloads.merge(id, 1, Integer::sum);
            return new Raw(guides.zip(g), "application/zip");
        }
        if ((m = POP.matcher(r.path)).matches()) {
            Map<String, Object> g = guides.load(Integer.parseInt(m.group(1)));
            return g == null ? null : new Raw(Json.write(guides.pop(g)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
        if ((m = AVATAR.matcher(r.path)).matches()) {
            long id = Long.parseLong(m.group(1));
            // The stub keeps an uploaded avatar only when the id belongs to a user of this run and
            // the body holds a file, and it answers with a JSON result. S3 stores a PUT under any
            // key the request is authorised for and answers success with an empty body.
            if (r.method.equals("PUT") || r.method.equals("POST")) {
                byte[] img = multipartFile(r);
                if (byId(id) == null || img == null || img.length == 0) return map("result", "fail");
                avatars.put(id, img);
                return map("result", "success");
            }
            byte[] img = avatars.get(id);
            // A GET for an avatar that was never uploaded still answers 200, with the image
            // Guides.png builds from the path, and stored bytes are always labelled image/png. S3
            // answers a missing key with an error status and an XML body, and it returns the
            // Content-Type saved with the object.
            return new Raw(img != null ? img : Guides.png(r.path, 64), "image/png");
        }
        // Any other image path answers 200 with a Guides.png image labelled image/png, even for
        // .jpg or .gif. S3 would return the stored object with its own Content-Type, or an error
        // for a missing key.
        if (r.path.matches(".*\\.(jpg|jpeg|png|gif)")) return new Raw(Guides.png(r.path, 64), "image/png");
        // Sound paths get the generated second of silence from silence, not stored audio; .wav
        // gets audio/wav and every other match gets audio/mpeg.
        if (r.path.matches(".*\\.(mp3|wav)")) return new Raw(silence(r.path), r.path.endsWith(".wav") ? "audio/wav" : "audio/mpeg");
        // Other paths end as exchange's plain-text "not found" 404, not the XML error document S3
        // returns.
        return null;
    }

    /** The push tokens fcmToken/update keeps for a user, one per device. */
    public synchronized List<Object> deviceTokens(long userId) {
        List<Object> tokens = new ArrayList<>();
        for (Map<String, Object> d : devices.values()) if (d.get("user_id").equals(userId)) tokens.add(d.get("device_token"));
        return tokens;
    }

    /** The types of a user's uploaded visits at a spot ("location_arrived", "ar_photo", ...). */
    public synchronized List<Object> visitTypes(long userId, int spotKeyId) {
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> v : visits.getOrDefault(userId, Collections.emptyList())) if (Guides.num(v.get("spot_key_id")) == spotKeyId) types.add(v.get("type"));
        return types;
    }

    // ------------------------------------------------------------------ stamps, points and prizes

    /** The user's stamps per lion activity type: the spots collected under the activity's source. */
    @SuppressWarnings("unchecked")
    private Map<String, Set<Integer>> stamps(long uid) throws Exception {
        Map<String, Set<Integer>> out = new LinkedHashMap<>();
        Map<String, Object> lion = (Map<String, Object>) guides.load(5210).get("lion_activity");
        for (Map.Entry<String, Object> e : lion.entrySet()) out.put(e.getKey(), collected(uid, String.valueOf(((Map<String, Object>) e.getValue()).get("source"))));
        return out;
    }

    /** A newly collected annual or travel stamp earns its spot's points: taro on Lieyu, sorghum elsewhere. */
    private void awardStamp(long uid, String source, int spotKeyId) throws Exception {
        User u = byId(uid);
        Map<String, Object> s = spot(spotKeyId);
        if (u == null || s == null || !(source.equals("collection") || source.equals("travel"))) return;
        addPoints(u, String.valueOf(s.get("spot_name")), source.equals("travel") ? "travel_stamp_collect" : "stamp_collect",
                "lieyu".equals(s.get("spot_type")) ? "taro" : "sorghum", Guides.num(s.get("point")));
    }

    /** Moves the user's points (negative to spend) and writes the history row RedeemActivity lists. */
    private void addPoints(User u, String sourceName, String sourceType, String pointType, int point) {
        if (pointType.equals("taro")) u.taro += point; else u.sorghum += point;
        String time = java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Taipei")).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        pointRecords.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, map("source_name", sourceName, "source_type", sourceType,
                "type", point < 0 ? "out" : "in", "created_time", time, "point", (point < 0 ? "" : "+") + point, "point_type", pointType));
    }

    /** user/collection/data: the annual stamps and the travel stamps (normal / special / Lieyu), each collected or not. */
    @SuppressWarnings("unchecked")
    private Object collectionData(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        Map<String, Object> lion = (Map<String, Object>) guides.load(5210).get("lion_activity");
        Map<String, Object> general = (Map<String, Object>) lion.get("general"), travel = (Map<String, Object>) lion.get("travel");
        Map<String, Set<Integer>> own = stamps(u.id);
        List<Object> gSpots = new ArrayList<>(), tSpots = new ArrayList<>();
        Map<String, Integer> counts = new HashMap<>();
        for (Map<String, Object> s : Guides.list(guides.load(5210), "spot_list")) {
            int key = Guides.num(s.get("spot_key_id"));
            boolean isGeneral = ((List<?>) general.get("spot_types")).contains(s.get("spot_type"));
            if (!isGeneral && !((List<?>) travel.get("spot_types")).contains(s.get("spot_type"))) continue;
            String type = isGeneral ? "general" : "lieyu".equals(s.get("spot_type")) ? "lieyu" : "special".equals(s.get("spot_type")) ? "special" : "normal";
            int status = own.get(isGeneral ? "general" : "travel").contains(key) ? 1 : 0;
            counts.merge(type, status, Integer::sum);
            (isGeneral ? gSpots : tSpots).add(map("guide_id", 5210, "spot_key_id", key, "name", s.get("spot_name"),
                    "image", Guides.base(5210) + s.get("spot_folder_id") + "/stamp.png", "type", type, "status", status));
        }
        return ok(map("version", dataFile("redeem.json").get("collection_version"),
                "general", map("count", counts.getOrDefault("general", 0), "intro", general.get("stamp_collect_intro"), "spots", gSpots),
                "travel", map("count_normal", counts.getOrDefault("normal", 0), "count_special", counts.getOrDefault("special", 0),
                        "count_lieyu", counts.getOrDefault("lieyu", 0), "intro_normal", travel.get("stamp_collect_intro"),
                        "intro_special", travel.get("special_stamp_collect_intro"), "intro_lieyu", travel.get("lieyu_stamp_collect_intro"), "spots", tSpots)));
    }

    /** puzzle/record/update: the puzzle answers and hints, kept per user; the app deletes its rows on "success". */
    private Object puzzleRecord(Req r) {
        if (r.json == null || !(r.json.get("data_array") instanceof List)) return "fail";
        for (Object o : (List<?>) r.json.get("data_array")) {
            if (o instanceof Map) puzzleRecords.computeIfAbsent((long) Guides.num(((Map<?, ?>) o).get("user_id")), k -> new ArrayList<>()).add(o);
        }
        return "success";
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> prizes() throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : (List<?>) Json.parse(Files.readString(dataDir.resolve("prizes.json"), StandardCharsets.UTF_8))) {
            Map<String, Object> p = (Map<String, Object>) o;
            prizeStock.putIfAbsent(Guides.num(p.get("id")), Guides.num(p.get("counts")));
            list.add(p);
        }
        return list;
    }

    private boolean meets(Map<String, Object> prize, Map<String, Set<Integer>> own) {
        return own.get("general").size() >= Guides.num(prize.get("min_spot_stamp")) && own.get("travel").size() >= Guides.num(prize.get("min_travel_stamp"));
    }

    /** activity/prize/info: points, rules, the prizes with stock and the user's stamp minimums, and the point history. */
    private Object prizeInfo(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        Map<String, Set<Integer>> own = stamps(u.id);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : prizes()) {
            int id = Guides.num(p.get("id"));
            boolean ok = meets(p, own);
            list.add(map("id", id, "name", p.get("name"), "image", Guides.S3 + "/prize/" + id + ".png", "remain_count", prizeStock.get(id),
                    "total_count", p.get("counts"), "point_cost", p.get("point_cost"), "intro", p.get("intro"), "notice", p.get("notice"),
                    "point_cost_type", p.get("point_cost_type"), "status_text", ok ? "立即兌換" : "未達兌換條件",
                    "min_travel_stamp", p.get("min_travel_stamp"), "min_spot_stamp", p.get("min_spot_stamp"),
                    "finish_required_game_taipeizoo", 0, "finish_required_game_jinsha", 0, "status", ok ? 1 : 0));
        }
        Map<String, Object> m = rtn("S", "成功", null);
        m.putAll(map("user_point_taro", String.valueOf(u.taro), "user_point_sorghum", String.valueOf(u.sorghum),
                "activity_intro", dataFile("redeem.json").get("prize_intro"), "general_record_count", own.get("general").size(),
                "travel_record_count", own.get("travel").size(), "is_finish_activity_game_at_taipeizoo", 0, "is_finish_activity_game_at_jinsha", 0,
                "prize_list", list, "records", pointRecords.getOrDefault(u.id, Collections.emptyList())));
        return m;
    }

    private boolean staffCode(String code) throws Exception {
        return code != null && ((List<?>) dataFile("redeem.json").get("staff_codes")).contains(code.trim());
    }

    /** activity/prize/redeem: staff code, Taiwan ID, the prize's stamp minimums, stock and point cost; then deducts and records. */
    private Object prizeRedeem(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        String id = r.p("id_number");
        if (id == null || !validTaiwanId(id)) return rtn("F3", "身分證字號格式錯誤", null);
        if (!staffCode(r.p("valid_code"))) return rtn("F1", "兌換碼錯誤，請洽服務人員", null);
        Map<String, Object> prize = null;
        for (Map<String, Object> p : prizes()) if (Guides.num(p.get("id")) == r.pLong("prize_id", -1)) prize = p;
        if (prize == null) return rtn("F", "查無此獎品", null);
        int pid = Guides.num(prize.get("id")), cost = Guides.num(prize.get("point_cost"));
        String type = String.valueOf(prize.get("point_cost_type"));
        if (!meets(prize, stamps(u.id))) return rtn("F2", "尚未達成兌換條件", null);
        if (prizeStock.get(pid) <= 0) return rtn("F4", "獎品已兌換完畢", null);
        if ((type.equals("taro") ? u.taro : u.sorghum) < cost) return rtn("F5", "點數不足，無法兌換", null);
        prizeStock.merge(pid, -1, Integer::sum);
        addPoints(u, String.valueOf(prize.get("name")), "prize_redeem", type, -cost);
        return ok(map("prize_id", pid, "remain_count", prizeStock.get(pid), "user_point_taro", String.valueOf(u.taro), "user_point_sorghum", String.valueOf(u.sorghum)));
    }

    /** bonus/scan: a store's QR code adds its bonus points once per user and day. */
    @SuppressWarnings("unchecked")
    private Object bonusScan(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        Map<String, Object> store = null;
        for (Object o : (List<?>) dataFile("redeem.json").get("stores")) if (((Map<String, Object>) o).get("store_code").equals(String.valueOf(r.p("store_code")).trim())) store = (Map<String, Object>) o;
        if (store == null) return rtn("F1", "無效的店家代碼", null);
        String today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Taipei")).toString();
        if (today.equals(bonusDays.put(u.id + "/" + store.get("store_code"), today))) return rtn("F2", "今日已領取過此店家的點數", null);
        int bonus = Guides.num(store.get("bonus_point"));
        String type = String.valueOf(store.get("point_type"));
        addPoints(u, String.valueOf(store.get("name")), "point_redeem", type, bonus);
        return ok(map("bonus_point", String.valueOf(bonus), "remain_point", String.valueOf(type.equals("taro") ? u.taro : u.sorghum), "point_type", type));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lottery(String type) throws Exception {
        return (Map<String, Object>) ((Map<String, Object>) dataFile("redeem.json").get("lottery")).get(type);
    }

    /** activity/lottery/info: the map's lucky draw: the user's stamps against the target; 1 may enter, 2 entered. */
    private Object lotteryInfo(Req r) throws Exception {
        User u = tokenUser(r);
        Map<String, Object> l = lottery(String.valueOf(r.p("type")));
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        if (l == null) return rtn("F", "查無此活動", null);
        int own = stamps(u.id).get(r.p("type")).size(), target = Guides.num(l.get("target_count"));
        int status = lotteryEntries.getOrDefault(u.id, Collections.emptySet()).contains(r.p("type")) ? 2 : own >= target ? 1 : 0;
        Map<String, Object> data = new LinkedHashMap<>(l);
        data.putAll(map("prize_image", Guides.S3 + "/lottery/" + r.p("type") + ".png", "own_count", own, "lottery_status", status));
        return ok(data);
    }

    /** user/activity/lottery/record/upload: the lucky-draw entry (name, phone, address) once the target is reached. */
    private Object lotteryUpload(Req r) throws Exception {
        User u = tokenUser(r);
        String type = String.valueOf(r.p("type"));
        Map<String, Object> l = lottery(type);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        if (l == null) return rtn("F", "查無此活動", null);
        for (String k : new String[]{"name", "phone", "address"}) if (r.p(k) == null || r.p(k).trim().isEmpty()) return rtn("F1", "請填寫完整的收件資料", null);
        if (stamps(u.id).get(type).size() < Guides.num(l.get("target_count"))) return rtn("F2", "尚未達成抽獎資格", null);
        if (!lotteryEntries.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(type)) return rtn("F3", "您已參加過本次抽獎", null);
        u.formName = r.p("name");
        u.formPhone = r.p("phone");
        u.formAddress = r.p("address");
        return rtn("S", "已完成抽獎登記，中獎名單將另行公布", null);
    }

    /** prize/record/update: a staff code redeems a prize the user's stamps earned: F1 already redeemed, F2 no prize. */
    private Object prizeRecordUpdate(Req r) throws Exception {
        User u = byId(r.pLong("user_id", -1));
        if (u == null || !staffCode(r.p("valid_code"))) return rtn("F", "兌換碼錯誤", null);
        Map<String, Object> prize = null;
        for (Map<String, Object> p : prizes()) if (Guides.num(p.get("id")) == r.pLong("prize_id", -1)) prize = p;
        if (prize == null || !meets(prize, stamps(u.id))) return rtn("F2", "尚無可兌換的獎品", null);
        if (!prizeRecords.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(Guides.num(prize.get("id")))) return rtn("F1", "此獎品已兌換", null);
        return ok(map("prize_id", prize.get("id")));
    }

    // ------------------------------------------------------------------ messages, points, seed users

    /** Accounts from data/users.json (phone account, password, name, taro and sorghum points). */
    private void seedUsers() throws Exception {
        for (Object o : (List<?>) Json.parse(Files.readString(dataDir.resolve("users.json"), StandardCharsets.UTF_8))) {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
            User u = newUser(true);
            u.account = String.valueOf(m.get("account"));
            u.password = String.valueOf(m.get("password"));
            u.name = u.nickname = String.valueOf(m.get("name"));
            u.taro = Guides.num(m.get("taro"));
            u.sorghum = Guides.num(m.get("sorghum"));
        }
    }

    private List<?> messages() throws Exception {
        return (List<?>) Json.parse(Files.readString(dataDir.resolve("messages.json"), StandardCharsets.UTF_8));
    }

    /** instantMessage/list: the messages as a plain array [{id, title, content, time}]. */
    private Object messageList(Req r) throws Exception {
        return messages();
    }

    /** instantMessage/info?id=: one message {id, title, content, time}. */
    private Object messageInfo(Req r) throws Exception {
        for (Object m : messages()) if (Guides.num(((Map<?, ?>) m).get("id")) == r.pLong("id", -1)) return m;
        return rtn("F", "查無此訊息", null);
    }

    private boolean staffPassword(Req r) throws Exception {
        return String.valueOf(dataFile("staff.json").get("redeem_password")).equals(r.p("password"));
    }

    /** point/redeem/password/check: the staff password from data/staff.json. */
    private Object redeemPasswordCheck(Req r) throws Exception {
        return staffPassword(r) ? rtn("S", "密碼正確", null) : rtn("F", "兌換密碼錯誤，請洽工作人員", null);
    }

    /** point/redeem: staff password again, then the user's taro points go down by "point". */
    private Object pointRedeem(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F1", "使用者驗證失敗", null);
        if (!staffPassword(r)) return rtn("F2", "兌換密碼錯誤，請洽工作人員", null);
        long point = r.pLong("point", -1);
        if (point <= 0) return rtn("F3", "請輸入正確的點數數量", null);
        if (point > u.taro) return rtn("F4", "芋頭點不足，目前僅有 " + u.taro + " 點", null);
        u.taro -= point;
        return rtn("S", "兌換成功，已扣除芋頭點 " + point + " 點，剩餘 " + u.taro + " 點", map("user_point_taro", String.valueOf(u.taro)));
    }

    // ------------------------------------------------------------------ game hub and dice game (guide 5210's "dice_game")

    @SuppressWarnings("unchecked")
    private Map<String, Object> diceGame() throws Exception { return (Map<String, Object>) guides.load(5210).get("dice_game"); }

    private static String today() { return java.time.LocalDate.now().toString(); }

    private static String now() { return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '); }

    /** The user's rank among all users by sorghum points (1 = most). */
    private int sorghumRank(User u) {
        int rank = 1;
        for (User o : users) if (o.sorghum > u.sorghum) rank++;
        return rank;
    }

    /** activity/main/data: the hub's user, point totals with their description, the dice rank and the lion intro. */
    private Object mainData(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        Map<String, Object> d = diceGame();
        return ok(map("user", map("user_auth", 1, "need_password", needPassword(u), "user_nickname", u.nickname,
                        "user_image", AVATAR_BASE + u.id + "/user_" + u.id + ".jpg"),
                "user_point_sorghum", String.valueOf(u.sorghum), "user_point_taro", String.valueOf(u.taro),
                "user_point_description_image", "", "user_point_description_title", d.get("point_description_title"),
                "user_point_description_content", d.get("point_description_content"),
                "activity_dice_game_rank", u.sorghum > 0 ? "第 " + sorghumRank(u) + " 名" : "尚未上榜",
                "activity_lion_intro", d.get("lion_intro"), "activity_game_taipeizoo_rank", "-", "activity_game_jinsha_rank", "-"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> spot(int key) throws Exception {
        for (Map<String, Object> s : Guides.list(guides.load(5210), "spot_list")) if (Guides.num(s.get("spot_key_id")) == key) return s;
        return null;
    }

    /** Today's dice arrivals at a spot: visits uploaded with source dicegame and type location_arrived. */
    private int arrivals(User u, int key, boolean todayOnly) {
        int n = 0;
        for (Map<String, Object> v : visits.getOrDefault(u.id, Collections.emptyList())) {
            if ("dicegame".equals(v.get("source")) && "location_arrived".equals(v.get("type")) && Guides.num(v.get("spot_key_id")) == key
                    && (!todayOnly || String.valueOf(v.get("time")).startsWith(today()) || !String.valueOf(v.get("time")).matches("\\d{4}-.*"))) n++;
        }
        return n;
    }

    private List<Map<String, Object>> rollsOf(User u, int key, boolean todayOnly) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : rolls) {
            if (x.get("user_id").equals(u.id) && (key < 0 || Guides.num(x.get("spot_key_id")) == key)
                    && (!todayOnly || String.valueOf(x.get("created_time")).startsWith(today()))) l.add(x);
        }
        return l;
    }

    /** A spot's daily record: normal rolls per day, plus its extra rolls once the user has arrived today. */
    private Map<String, Object> spotRecord(User u, Map<String, Object> s) throws Exception {
        int key = Guides.num(s.get("spot_key_id"));
        int arrived = arrivals(u, key, true) > 0 ? 1 : 0;
        int normal = Guides.num(diceGame().get("daily_play_count")), extra = arrived * Guides.num(s.get("daily_extra_play_count"));
        int used = rollsOf(u, key, true).size();
        int remainNormal = Math.max(0, normal - used), remainExtra = Math.max(0, extra - Math.max(0, used - normal));
        return map("spot_key_id", key, "collect_status", arrivals(u, key, false) > 0 ? 1 : 0, "game_status", used > 0 ? 1 : 0,
                "is_arrived", arrived, "remain_count_total", remainNormal + remainExtra, "remain_count_normal", remainNormal, "remain_count_extra", remainExtra);
    }

    private Map<String, Object> spotSettings(Map<String, Object> s) throws Exception {
        return map("spot_key_id", s.get("spot_key_id"), "daily_extra_play_count", s.get("daily_extra_play_count"), "is_high_bonus", s.get("is_high_bonus"),
                "point", s.get("point"), "score_threshold", s.get("score_threshold"), "dice_count", s.get("dice_count"),
                "favorites", Json.write(guides.load(5210).get("dice_favorites")));
    }

    /** activity/dicegame/data: the dice map's spots (general, and travel with their puzzle question) and the user's records. */
    @SuppressWarnings("unchecked")
    private Object diceData(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        Map<String, Object> g = guides.load(5210), d = diceGame();
        List<Object> spots = new ArrayList<>(), records = new ArrayList<>();
        for (Map<String, Object> s : Guides.list(g, "spot_list")) {
            Map<String, Object> item = map("question", "", "answer", "", "hint_message", "");
            for (Map<String, Object> i : Guides.list((Map<String, Object>) g.get("puzzle"), "puzzle_item")) if (s.get("spot_key_id").equals(i.get("spot_key_id"))) item = i;
            Map<String, Object> spot = spotSettings(s);
            spot.putAll(map("type", "general".equals(s.get("spot_type")) ? "general" : "travel", "question", item.get("question"),
                    "answer", item.get("answer"), "location_hint", item.get("hint_message"), "show_puzzle", "".equals(item.get("question")) ? 0 : 1));
            spots.add(spot);
            records.add(spotRecord(u, s));
        }
        Map<String, Object> data = new LinkedHashMap<>(d);
        data.putAll(map("is_disabled", 0, "guide_version", g.get("game_version"), "activity_image", Guides.base(5210) + "guideImage.jpg",
                "spots", spots, "records", records));
        return ok(data);
    }

    /** activity/dicegame/spot/data: one spot's stage settings and the user's record today. */
    private Object diceSpotData(Req r) throws Exception {
        User u = tokenUser(r);
        Map<String, Object> s = spot((int) r.pLong("spot_key_id", -1));
        if (u == null || s == null) return rtn("F", "查無此景點", null);
        Map<String, Object> data = spotSettings(s);
        data.put("record", spotRecord(u, s));
        return ok(data);
    }

    /**
     * Rolls n dice and scores them as DiceGameUtils does: each face's points times its count, plus
     * a bonus for exactly 3, 4 or 5 alike; each favourite combination the roll holds adds its score.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> roll(int n) throws Exception {
        Map<String, Object> d = diceGame();
        List<Object> names = (List<Object>) d.get("face_names"), scores = (List<Object>) d.get("face_scores");
        Map<String, Object> bonus = (Map<String, Object>) d.get("same_face_bonus");
        int[] count = new int[7];
        int total = 0;
        List<Object> result = new ArrayList<>(), special = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            int face = 1 + random.nextInt(6);
            count[face]++;
            int score = Guides.num(scores.get(face - 1));
            total += score;
            result.add(map("dice_num", face, "dice_name", names.get(face - 1), "dice_score", String.valueOf(score)));
        }
        for (int face = 1; face <= 6; face++) {
            if (!bonus.containsKey(String.valueOf(count[face]))) continue;
            int b = Guides.num(bonus.get(String.valueOf(count[face])));
            total += b;
            special.add(map("dice_num", face, "dice_name", names.get(face - 1), "score", String.valueOf(b), "count", String.valueOf(count[face])));
        }
        for (Map<String, Object> f : (List<Map<String, Object>>) guides.load(5210).get("dice_favorites")) {
            int[] need = new int[7];
            for (Map<String, Object> x : Guides.list(f, "dices")) need[Guides.num(x.get("dice_num"))]++;
            boolean holds = true;
            for (int face = 1; face <= 6; face++) holds &= count[face] >= need[face];
            if (holds) total += Guides.num(f.get("score"));
        }
        return map("dice_result_score", String.valueOf(total), "dice_result", result, "dice_result_score_special_array", special);
    }

    /** activity/dicegame/spot/dice/roll: one of today's rolls at a spot; a success awards the spot's sorghum points. */
    private Object diceRoll(Req r) throws Exception {
        User u = tokenUser(r);
        Map<String, Object> s = spot((int) r.pLong("spot_key_id", -1));
        if (u == null || s == null) return rtn("F", "查無此景點", null);
        if (Guides.num(spotRecord(u, s).get("remain_count_total")) <= 0) return rtn("F1", "今日的擲骰次數已用完", null);
        Map<String, Object> res = roll(Guides.num(s.get("dice_count")));
        int success = Guides.num(res.get("dice_result_score")) >= Guides.num(s.get("score_threshold")) ? 1 : 0;
        int point = success * Guides.num(s.get("point"));
        u.sorghum += point;
        res.putAll(map("spot_key_id", s.get("spot_key_id"), "is_success", success, "point", point));
        Map<String, Object> rec = new LinkedHashMap<>(res);
        rec.putAll(map("user_id", u.id, "spot_name", s.get("spot_name"), "created_time", now()));
        rolls.add(rec);
        return ok(res);
    }

    /** A stored roll as the record screens read it: dice_result as JSON text. */
    private static Map<String, Object> rollRecord(Map<String, Object> x) {
        return map("spot_name", x.get("spot_name"), "is_success", x.get("is_success"), "point", String.valueOf(x.get("point")),
                "dice_result_score", x.get("dice_result_score"), "created_time", x.get("created_time"), "dice_result", Json.write(x.get("dice_result")));
    }

    private static List<Object> newestFirst(List<Map<String, Object>> l) {
        List<Object> out = new ArrayList<>();
        for (int k = l.size() - 1; k >= 0; k--) out.add(rollRecord(l.get(k)));
        return out;
    }

    private static int pointsOf(List<Map<String, Object>> l) {
        int p = 0;
        for (Map<String, Object> x : l) p += Guides.num(x.get("point"));
        return p;
    }

    private static int successesOf(List<Map<String, Object>> l) {
        int n = 0;
        for (Map<String, Object> x : l) n += Guides.num(x.get("is_success"));
        return n;
    }

    /** activity/dicegame/user/spot/record: one spot's rolls, arrivals and best roll. */
    private Object diceSpotRecord(Req r) throws Exception {
        User u = tokenUser(r);
        Map<String, Object> s = spot((int) r.pLong("spot_key_id", -1));
        if (u == null || s == null) return rtn("F", "查無此景點", null);
        int key = Guides.num(s.get("spot_key_id"));
        List<Map<String, Object>> l = rollsOf(u, key, false);
        Map<String, Object> best = null;
        for (Map<String, Object> x : l) if (best == null || Guides.num(x.get("dice_result_score")) > Guides.num(best.get("dice_result_score"))) best = x;
        return ok(map("summary", map("spot_name", s.get("spot_name"), "point_total", pointsOf(l), "play_times", String.valueOf(l.size()),
                        "success_times", String.valueOf(successesOf(l)), "arrive_times", String.valueOf(arrivals(u, key, false)),
                        "has_best_record", best == null ? 0 : 1, "best_record", best == null ? "" : Json.write(rollRecord(best))),
                "records", newestFirst(l)));
    }

    /** activity/dicegame/user/total/record: summary, per-spot and recent rolls over all spots. */
    private Object diceTotalRecord(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        List<Object> spotRecords = new ArrayList<>();
        int collect = 0, total = 0, arrive = 0;
        Map<String, Object> bestSuccess = map("spot_name", "", "success_times", 0), bestArrive = map("spot_name", "", "arrive_times", 0);
        for (Map<String, Object> s : Guides.list(guides.load(5210), "spot_list")) {
            int key = Guides.num(s.get("spot_key_id")), a = arrivals(u, key, false);
            List<Map<String, Object>> l = rollsOf(u, key, false);
            int isCollect = a > 0 || !l.isEmpty() ? 1 : 0;
            total++;
            collect += isCollect;
            arrive += a;
            if (successesOf(l) > Guides.num(bestSuccess.get("success_times"))) bestSuccess = map("spot_name", s.get("spot_name"), "success_times", successesOf(l));
            if (a > Guides.num(bestArrive.get("arrive_times"))) bestArrive = map("spot_name", s.get("spot_name"), "arrive_times", a);
            spotRecords.add(map("spot_key_id", key, "spot_name", s.get("spot_name"), "is_collect", isCollect, "point_total", pointsOf(l), "play_times", String.valueOf(l.size())));
        }
        List<Map<String, Object>> all = rollsOf(u, -1, false);
        return ok(map("summary", map("collect_count", String.valueOf(collect), "total_count", String.valueOf(total), "point_total", pointsOf(all),
                        "play_times", String.valueOf(all.size()), "success_times", String.valueOf(successesOf(all)), "arrive_times", String.valueOf(arrive),
                        "has_best_record_success", Guides.num(bestSuccess.get("success_times")) > 0 ? 1 : 0, "best_record_success", bestSuccess,
                        "has_best_record_arrive", Guides.num(bestArrive.get("arrive_times")) > 0 ? 1 : 0, "best_record_arrive", bestArrive),
                "spot_records", spotRecords, "records", newestFirst(all)));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> arena() throws Exception { return (Map<String, Object>) diceGame().get("arena"); }

    private Map<String, Object> arenaPlay(User u) {
        for (Map<String, Object> x : arenaPlays) if (x.get("user_id").equals(u.id)) return x;
        return null;
    }

    private boolean arenaOpen(Map<String, Object> a) {
        String d = today();
        return d.compareTo(String.valueOf(a.get("open_from"))) >= 0 && d.compareTo(String.valueOf(a.get("open_until"))) <= 0;
    }

    /** Rank of a score among the arena plays (1 = highest). */
    private int arenaRank(Map<String, Object> play) {
        int rank = 1;
        for (Map<String, Object> x : arenaPlays) if (Guides.num(x.get("dice_result_score")) > Guides.num(play.get("dice_result_score"))) rank++;
        return rank;
    }

    /** activity/dicegame/arena/data: open status, target, prize, favourites and whether the user has played. */
    private Object arenaData(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        Map<String, Object> a = arena(), play = arenaPlay(u);
        boolean open = arenaOpen(a);
        Object record = play == null ? "" : map("dice_result_score", play.get("dice_result_score"), "dice_result", Json.write(play.get("dice_result")),
                "dice_result_score_special_array", Json.write(play.get("dice_result_score_special_array")));
        return ok(map("intro", a.get("intro"), "participants_title", a.get("participants_title"), "participants", String.valueOf(arenaPlays.size()),
                "open_time_title", a.get("open_time_title"), "open_time", a.get("open_from") + " ~ " + a.get("open_until"),
                "target", String.valueOf(a.get("target")), "prize_point", String.valueOf(a.get("prize_point")),
                "open_status", open ? 1 : 0, "open_status_title", open ? "" : a.get("closed_title"), "open_status_message", open ? "" : a.get("closed_message"),
                "favorites", Json.write(guides.load(5210).get("dice_favorites")), "user_is_play", play == null ? 0 : 1, "user_play_record", record));
    }

    /** activity/dicegame/arena/dice/roll: the user's one arena roll; reaching the target awards the prize in sorghum points. */
    private Object arenaRoll(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        Map<String, Object> a = arena();
        if (!arenaOpen(a)) return rtn("F1", String.valueOf(a.get("closed_message")), null);
        if (arenaPlay(u) != null) return rtn("F2", "你已參加過擂台賽，每人限擲一次", null);
        Map<String, Object> res = roll(Guides.num(a.get("dice_count")));
        int success = Guides.num(res.get("dice_result_score")) >= Guides.num(a.get("target")) ? 1 : 0;
        u.sorghum += success * Guides.num(a.get("prize_point"));
        res.putAll(map("is_success", success, "point", success * Guides.num(a.get("prize_point"))));
        Map<String, Object> play = new LinkedHashMap<>(res);
        play.putAll(map("user_id", u.id, "name", a.get("intro"), "created_time", now()));
        arenaPlays.add(play);
        return ok(res);
    }

    /** activity/dicegame/arena/user/record: the user's arena plays with their rank. */
    private Object arenaRecord(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        List<Object> records = new ArrayList<>();
        Map<String, Object> play = arenaPlay(u);
        if (play != null) {
            int rank = arenaRank(play);
            records.add(map("name", "風獅爺擂台賽 " + play.get("created_time"), "rank", String.valueOf(rank), "is_rank_top", rank <= 3 ? 1 : 0,
                    "is_finish", arenaOpen(arena()) ? 0 : 1, "dice_result_score", play.get("dice_result_score"), "dice_result", Json.write(play.get("dice_result"))));
        }
        return ok(map("summary", map("play_times", String.valueOf(records.size())), "records", records));
    }

    private static Raw page(String title, List<String[]> rows) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><ol>");
        for (String[] row : rows) b.append("<li>").append(row[0].replace("<", "&lt;")).append(" ").append(row[1]).append("</li>");
        return new Raw(b.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The point leaderboard page: users by sorghum points (point_all) or by points won at one spot (point_spot). */
    private Object pointBoard(Req r) throws Exception {
        boolean atSpot = "point_spot".equals(r.p("data_type"));
        int key = (int) r.pLong("spot_key_id", -1);
        List<Object[]> scored = new ArrayList<>();
        for (User o : users) {
            int p = atSpot ? pointsOf(rollsOf(o, key, false)) : o.sorghum;
            if (p > 0) scored.add(new Object[]{o.nickname, p});
        }
        scored.sort((x, y) -> (Integer) y[1] - (Integer) x[1]);
        List<String[]> rows = new ArrayList<>();
        for (Object[] x : scored) rows.add(new String[]{String.valueOf(x[0]), x[1] + " 點"});
        Map<String, Object> s = atSpot ? spot(key) : null;
        return page(s != null ? s.get("spot_name") + " 高粱點數排行" : "高粱點數排行", rows);
    }

    /** The arena leaderboard page: players by their arena score. */
    private Object arenaBoard(Req r) {
        List<Map<String, Object>> sorted = new ArrayList<>(arenaPlays);
        sorted.sort((x, y) -> Guides.num(y.get("dice_result_score")) - Guides.num(x.get("dice_result_score")));
        List<String[]> rows = new ArrayList<>();
        for (Map<String, Object> x : sorted) {
            User o = byId(Guides.num(x.get("user_id")));
            rows.add(new String[]{o == null ? "" : o.nickname, x.get("dice_result_score") + " 分"});
        }
        return page("擂台賽排行", rows);
    }

    /** report/add: a problem report from the dice screens, kept with its type and spot. */
    private Object reportAdd(Req r) {
        User u = tokenUser(r);
        String content = r.p("content");
        if (u == null) return rtn("F", "使用者驗證失敗", null);
        if (content == null || content.trim().isEmpty()) return rtn("F1", "請輸入回報內容", null);
        reports.add(map("user_id", u.id, "type", r.p("type"), "spot_key_id", r.pLong("spot_key_id", -1), "content", content, "created_time", now()));
        return ok(map("report_count", reports.size()));
    }

    /**
     * A second of silence of the path's type: 8 kHz 8-bit mono PCM for .wav; otherwise 38 MPEG-1
     * Layer III frames (32 kbit/s, 44.1 kHz, mono) whose side information is all zero, so no sample sounds.
     */
    static byte[] silence(String path) {
        if (path.endsWith(".wav")) {
            ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
            while (b.hasRemaining()) b.put((byte) 0x80);
            return b.array();
        }
        byte[] mp3 = new byte[38 * 104];
        for (int i = 0; i < mp3.length; i += 104) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = 0x10;
            mp3[i + 3] = (byte) 0xC0;
        }
        return mp3;
    }

    // ------------------------------------------------------------------ home and travel information

    static final String MEDIA_BASE = "https://" + S3_HOST + "/sample-media-bucket/projectImage/jinsha/";

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> seedList(String name) throws Exception {
        return (List<Map<String, Object>>) Json.parse(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
    }

    /** A travelinfo.json record as the app reads it: its images (a count in the seed) and voice file as S3 URLs. */
    private static Map<String, Object> spotRecord(Map<String, Object> s) {
        List<String> images = new ArrayList<>();
        for (int k = 1; k <= Guides.num(s.get("images")); k++) images.add(MEDIA_BASE + "travelinfo/" + s.get("id") + "_" + k + ".jpg");
        Map<String, Object> m = new LinkedHashMap<>(s);
        m.remove("images");
        m.put("image_url", images.isEmpty() ? "" : images.get(0));
        m.put("image_array", String.join(",", images));
        String voice = String.valueOf(s.get("voice_url"));
        m.put("voice_url", voice.isEmpty() ? "" : MEDIA_BASE + "travelinfo/" + voice);
        return m;
    }

    private List<Object> spots(String region, String type) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : seedList("travelinfo.json")) {
            if ((region == null || region.equals("all") || region.equals(s.get("region"))) && (type == null || type.equals(s.get("type")))) out.add(spotRecord(s));
        }
        return out;
    }

    /** home/main/data: the user (need_password 1 for an account with no password), banners, each region's sights. */
    private Object homeData(Req r) throws Exception {
        User u = tokenUser(r);
        if (u == null) return rtn("F1", "使用者驗證失敗", null);
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : Guides.list(dataFile("home.json"), "banners")) {
            Map<String, Object> m = new LinkedHashMap<>(b);
            m.put("image", MEDIA_BASE + "banner/" + b.get("image"));
            banners.add(m);
        }
        return ok(map("user", map("user_auth", 1, "need_password", needPassword(u), "user_nickname", u.nickname,
                "user_image", AVATAR_BASE + u.id + "/user_" + u.id + ".jpg"), "banners", banners,
                "travelinfo_jinsha", spots("jinsha", "spot"), "travelinfo_lieyu", spots("lieyu", "spot")));
    }

    /** travelInfo/list: a plain array of the region's records ("all": every one). */
    private Object travelInfo(Req r) throws Exception {
        return spots(r.p("region"), null);
    }

    private Object newsList(Req r) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : seedList("news.json")) out.add(map("id", n.get("id"), "name", n.get("name"), "publisher", n.get("publisher"), "created_time", n.get("created_time")));
        return ok(out);
    }

    /** news/info?id=: the item, its images as a JSON-array string of URLs. */
    private Object newsInfo(Req r) throws Exception {
        long id = r.pLong("id", -1);
        for (Map<String, Object> n : seedList("news.json")) {
            if (Guides.num(n.get("id")) != id) continue;
            List<Object> images = new ArrayList<>();
            for (Object i : (List<?>) n.get("image")) images.add(MEDIA_BASE + "news/" + i);
            return ok(map("id", id, "name", n.get("name"), "publisher", n.get("publisher"), "created_time", n.get("created_time"),
                    "content", n.get("content"), "image", Json.write(images)));
        }
        return rtn("F", "查無此消息", null);
    }

    /** tour/list?region=: a plain array of the region's trips. */
    private Object tourList(Req r) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : seedList("tours.json")) if (t.get("region").equals(r.p("region"))) out.add(t);
        return out;
    }

    /**
     * Directions API (maps.googleapis.com): a route of five points on the straight line from origin
     * to destination, as one step's and the overview's encoded polyline, with the great-circle
     * distance and a driving time at 30 km/h.
     */
    private Object directions(Req r) {
        // The real Directions API needs an API key and answers REQUEST_DENIED without one. This
        // stub reads only origin and destination and ignores key, mode, waypoints, alternatives
        // and language. It always answers with one route, one leg and one step.
        String[] o = String.valueOf(r.p("origin")).split(","), d = String.valueOf(r.p("destination")).split(",");
        // Only "lat,lng" pairs are handled. An address or place name with no comma, such as
        // "Jincheng", splits into one part and gets INVALID_REQUEST here, where the real API would
        // geocode it.
        if (o.length != 2 || d.length != 2) return map("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        // Two comma-separated parts that are not numbers make parseDouble throw
        // NumberFormatException, which exchange turns into an HTTP 500 with plain text. The real
        // API would geocode such an address or answer 200 with a JSON status.
        double lat1 = Double.parseDouble(o[0]), lng1 = Double.parseDouble(o[1]), lat2 = Double.parseDouble(d[0]), lng2 = Double.parseDouble(d[1]);
        StringBuilder line = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        // The path is five evenly spaced points on the straight line at quarter steps (k/4), not a
        // road path. For example, (24.40,118.30) to (24.44,118.34) gives a point every 0.01
        // degrees of latitude and longitude.
        for (int k = 0; k <= 4; k++) {
            long lat = Math.round((lat1 + (lat2 - lat1) * k / 4) * 1e5), lng = Math.round((lng1 + (lng2 - lng1) * k / 4) * 1e5);
            encodePolyline(line, lat - prevLat);
            encodePolyline(line, lng - prevLng);
            prevLat = lat;
            prevLng = lng;
        }
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        // The distance is the haversine great-circle length on a 6371 km sphere, not the driving
        // distance the real API reports. The time assumes a steady 30 km/h (about 8.33 m/s) with
        // no traffic, so 5000 m gives 600 s.
        long meters = Math.round(6371000 * 2 * Math.asin(Math.sqrt(a))), seconds = Math.round(meters / (30 / 3.6));
        Map<String, Object> distance = map("text", String.format("%.1f 公里", meters / 1000.0), "value", meters);
        // The texts are always "x.y 公里" and "n 分鐘", whatever language or unit system is asked for;
        // the real API words them in the requested language and units. Minutes are seconds/60
        // rounded, with a floor of 1, so 600 s gives "10 分鐘" and 20 s gives "1 分鐘".
        Map<String, Object> duration = map("text", Math.max(1, Math.round(seconds / 60.0)) + " 分鐘", "value", seconds);
        Map<String, Object> start = map("lat", lat1, "lng", lng1), end = map("lat", lat2, "lng", lng2);
        // travel_mode is always DRIVING, even when the request asks for walking or transit.
        Map<String, Object> step = map("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                "polyline", map("points", line.toString()), "travel_mode", "DRIVING");
        Map<String, Object> leg = map("distance", distance, "duration", duration, "start_location", start, "end_location", end, "steps", List.of(step));
        return map("status", "OK", "routes", List.of(map("summary", "", "legs", List.of(leg), "overview_polyline", map("points", line.toString()))));
    }

    private static void encodePolyline(StringBuilder b, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }
}
