// Stands in for the app's backend at http://community.example (accounts and verify codes, the
// community of shared key configs, the user's config backup, head images and the app/firmware
// update service). One JDK HTTP server on 127.0.0.1, state in memory. The app keeps its own URLs
// and reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so requests arrive with
// absolute URLs and are routed on the path.
package com.rensarix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers requests in handle. GET paths are served from the in-memory files map, or get 404 when
 * absent. Other requests have their body parsed as multipart or URL-encoded form and are passed,
 * with the token header, to route while holding the server's lock, so the executor's threads never
 * change the maps at once; the public seeding and inspection methods take the same lock. A null
 * from route becomes 404 and anything else is sent as JSON. Every login replaces the user's token,
 * and verify codes are used up on first match; a null code accepts any issued one. Matching
 * configs are listed newest first, ten to a page: page 2 covers indices 10 to 19, and page 0 or
 * below gives an empty list.
 */
public class CommunityServer implements HttpHandler {
    public static final String HOST = "http://community.example";
    private static final int PAGE = 10;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Integer> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> weChatUsers = new HashMap<>();
    private final List<Map<String, Object>> classifies = new ArrayList<>();
    private final List<Config> configs = new ArrayList<>();
    private final Map<String, Map<String, Object>> updates = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> updateChecks = new ArrayList<>();
    private int nextId = 1;

    public static class User {
        public int id;
        public String phone;
        public String password;
        public String username;
        public String head = "";
        public String openid = "";
        public String wechat = "";
        public String qq = "";
        public String token;
        public String create_time;
        public String configFile;
    }

    static class Config {
        Map<String, Object> fields = new LinkedHashMap<>();
        Set<String> likedBy = new HashSet<>();
        int like;
        int lead;
        int pageView;
    }

    public CommunityServer() throws IOException {
        this(0);
    }

    public CommunityServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server, as a phone behind a proxy would be set up. */
    public CommunityServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port());
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- data the server holds -------------------------------------------------------------

    public synchronized int addClassify(String title, String urlScheme) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextId++);
        c.put("title", title);
        c.put("urlScheme", urlScheme);
        classifies.add(c);
        return (Integer) c.get("id");
    }

    /** A config published by the maker (upload_type 1) in the given classify. */
    public synchronized int addAdminConfig(int classifyId, String name, String anJson, String imageUrl) {
        Config config = newConfig(classifyId, "1");
        config.fields.put("name", name);
        config.fields.put("an_json", anJson);
        List<String> images = new ArrayList<>();
        images.add(imageUrl);
        config.fields.put("imageUrl", images);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", 0);
        info.put("username", "admin");
        info.put("head", "");
        config.fields.put("info", info);
        return (Integer) config.fields.get("id");
    }

    /** The newest entry of an update type ("app" or a device name), with the file it serves. */
    public synchronized void setUpdate(String type, int versionCode, String versionName, String notes, byte[] file) {
        String path = "/uploads/update/" + type + "_" + versionName + ".apk";
        files.put(path, file);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", "" + nextId++);
        d.put("type", type);
        d.put("versionCode", "" + versionCode);
        d.put("versionName", versionName);
        d.put("isForce", "0");
        d.put("updatemsg", notes);
        d.put("updatemsgEN", notes);
        d.put("fullName", type + "_" + versionName + ".apk");
        d.put("result", "");
        d.put("path", HOST + path);
        updates.put(type, d);
    }

    /** What WeChat's side answers for an authorization code (the server's own code exchange). */
    public synchronized void addWeChatUser(String code, String openid, String nickname) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("openid", openid);
        u.put("nickname", nickname);
        u.put("headimgurl", "");
        weChatUsers.put(code, u);
    }

    /** An account that already exists on the server. */
    public synchronized User addUser(String phone, String password, String username) {
        User user = newUser(phone, username, "");
        user.password = password;
        return user;
    }

    /** Ends the user's session on the server (as a login on another phone does). */
    public synchronized void endSession(String phone) {
        User user = usersByPhone.get(phone);
        usersByToken.remove(user.token);
        user.token = null;
    }

    /** The verify code last sent to the phone (what the user would read in the SMS). */
    public synchronized Integer code(String phone) {
        return codes.get(phone);
    }

    public synchronized User user(String phone) {
        return usersByPhone.get(phone);
    }

    public synchronized int likes(int configId) {
        Config c = config("" + configId);
        return c == null ? -1 : c.like;
    }

    public synchronized int leads(int configId) {
        Config c = config("" + configId);
        return c == null ? -1 : c.lead;
    }

    public synchronized List<Map<String, Object>> userConfigs() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Config c : configs) {
            if ("2".equals(c.fields.get("upload_type"))) {
                list.add(c.fields);
            }
        }
        return list;
    }

    /** The update types asked for so far, in order. */
    public synchronized List<String> updateChecks() {
        return new ArrayList<>(updateChecks);
    }

    public synchronized byte[] file(String url) {
        return files.get(url.startsWith(HOST) ? url.substring(HOST.length()) : url);
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(file);
                    out.close();
                }
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> form = type != null && type.startsWith("multipart/")
                    ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : form(body);
            String token = exchange.getRequestHeaders().getFirst("token");
            Object answer;
            synchronized (this) {
                answer = route(path, form, token);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, json.length);
            OutputStream out = exchange.getResponseBody();
            out.write(json);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private Object route(String path, Map<String, Object> f, String token) {
        switch (path) {
            case "/home/User/verifyCode":
                return verifyCode(s(f, "phone"));
            case "/home/User/register":
                return register(f);
            case "/home/User/login":
                return login(s(f, "phone"), s(f, "password"));
            case "/home/User/forgetPassword":
                return forgetPassword(s(f, "phone"), s(f, "password"), token);
            case "/home/User/setUserName":
                return setUserName(s(f, "id"), s(f, "username"), token);
            case "/home/User/setUserHead":
                return setUserHead(s(f, "id"), s(f, "head"), token);
            case "/home/User/thirdLogin":
                return thirdLogin(f);
            case "/home/User/wechatUser":
                return weChatUser(s(f, "code"));
            case "/home/User/uploadConfig":
                return uploadConfig(s(f, "phone"), (byte[]) f.get("file"), token);
            case "/home/User/downloadConfig":
                return downloadConfig(s(f, "phone"), token);
            case "/home/Index/PageHome":
                return pageHome(s(f, "upload_type"), s(f, "PhoneModel"));
            case "/home/Index/refresh":
                return page(s(f, "classify_id"), s(f, "upload_type"), 1, s(f, "PhoneModel"));
            case "/home/Index/MoreLoding":
                return page(s(f, "classify_id"), s(f, "upload_type"), toInt(s(f, "page"), 1), s(f, "PhoneModel"));
            case "/home/Index/MoreClassify":
                return page(s(f, "id"), s(f, "upload_type"), 1, s(f, "PhoneModel"));
            case "/home/Index/PhoneModel":
                return like(s(f, "id"), s(f, "PhoneModel"));
            case "/home/Index/leads":
                return lead(s(f, "id"));
            case "/home/Index/detail":
                return detail(s(f, "id"), s(f, "PhoneModel"));
            case "/home/Share/import_Android":
                return share(f, token);
            case "/home/Update/check":
                return checkUpdate(s(f, "type"));
            default:
                return null;
        }
    }

    // ---- accounts -----------------------------------------------------------------------------

    private Object verifyCode(String phone) {
        if (!phone.matches("[0-9]{5,15}")) {
            return answer(201, "phone number not valid", null);
        }
        int code = 1000 + random.nextInt(9000);
        codes.put(phone, code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code);
        return answer(200, "ok", data);
    }

    private boolean takeCode(String phone, String code) {
        Integer issued = codes.get(phone);
        if (issued == null || (code != null && !issued.toString().equals(code))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** Sign-in by verify code: the code given as the password must be the one sent to the phone. */
    private Object register(Map<String, Object> f) {
        String phone = s(f, "phone");
        if (!takeCode(phone, s(f, "password"))) {
            return answer(201, "verify code wrong", null);
        }
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = newUser(phone, s(f, "username"), s(f, "head"));
            user.password = s(f, "password");
            user.openid = s(f, "openid");
        }
        return answer(200, "ok", session(user));
    }

    private Object login(String phone, String password) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            return answer(201, "user not registered", null);
        }
        if (!password.equals(user.password)) {
            return answer(201, "wrong password", null);
        }
        return answer(200, "ok", session(user));
    }

    /** Allowed to the logged-in owner, or after a verify code was sent to the phone. */
    private Object forgetPassword(String phone, String password, String token) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            return answer(201, "user not registered", null);
        }
        if (user != usersByToken.get(token) && !takeCode(phone, null)) {
            return answer(201, "phone not verified", null);
        }
        user.password = password;
        return answer(200, "ok", null);
    }

    private Object setUserName(String id, String name, String token) {
        User user = owner(id, token);
        if (user == null) {
            return answer(400, "token error", null);
        }
        user.username = name;
        return answer(200, "ok", null);
    }

    private Object setUserHead(String id, String head, String token) {
        User user = owner(id, token);
        if (user == null) {
            return answer(400, "token error", null);
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(head);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return answer(201, "no image", null);
        }
        String path = "/uploads/head/" + user.id + "_" + nextId++ + ".png";
        files.put(path, image);
        user.head = HOST + path;
        return answer(200, "ok", user.head);
    }

    /** Binds a WeChat/QQ account to a phone that got a verify code, creating the user if new. */
    private Object thirdLogin(Map<String, Object> f) {
        String phone = s(f, "phone");
        if (!takeCode(phone, null)) {
            return answer(201, "phone not verified", null);
        }
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = newUser(phone, s(f, "username"), s(f, "head"));
        }
        user.openid = s(f, "openid");
        if (!s(f, "wechat").isEmpty()) {
            user.wechat = s(f, "wechat");
        }
        if (!s(f, "qq").isEmpty()) {
            user.qq = s(f, "qq");
        }
        return answer(200, "ok", session(user));
    }

    private Object weChatUser(String code) {
        Map<String, Object> u = weChatUsers.remove(code);
        if (u == null) {
            return answer(201, "code not valid", null);
        }
        return answer(200, "ok", u);
    }

    private Object uploadConfig(String phone, byte[] file, String token) {
        User user = usersByToken.get(token);
        if (user == null || !user.phone.equals(phone)) {
            return answer(400, "token error", null);
        }
        if (file == null) {
            return answer(201, "no file", null);
        }
        user.configFile = "/uploads/config/" + user.id + "_" + nextId++ + ".txt";
        files.put(user.configFile, file);
        return answer(200, "ok", fileData(user.configFile));
    }

    private Object downloadConfig(String phone, String token) {
        User user = usersByToken.get(token);
        if (user == null || !user.phone.equals(phone)) {
            return answer(400, "token error", null);
        }
        if (user.configFile == null) {
            return answer(201, "no config", null);
        }
        return answer(200, "ok", fileData(user.configFile));
    }

    private Map<String, Object> fileData(String path) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("file", HOST + path);
        return data;
    }

    private User newUser(String phone, String username, String head) {
        User user = new User();
        user.id = nextId++;
        user.phone = phone;
        user.username = username.isEmpty() ? phone : username;
        user.head = head;
        user.create_time = now();
        usersByPhone.put(phone, user);
        return user;
    }

    private User owner(String id, String token) {
        User user = usersByToken.get(token);
        return user != null && ("" + user.id).equals(id) ? user : null;
    }

    /** A new token for each login; the old one stops working. */
    private Map<String, Object> session(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        usersByToken.put(user.token, user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", user.id);
        data.put("username", user.username);
        data.put("head", user.head);
        data.put("phone", user.phone);
        data.put("openid", user.openid);
        data.put("wechat", user.wechat);
        data.put("qq", user.qq);
        data.put("create_time", user.create_time);
        data.put("token", user.token);
        return data;
    }

    // ---- community ----------------------------------------------------------------------------

    private Config newConfig(int classifyId, String uploadType) {
        Config config = new Config();
        Map<String, Object> f = config.fields;
        f.put("id", nextId++);
        f.put("classify_id", classifyId);
        f.put("urlScheme", classify(classifyId) == null ? "" : classify(classifyId).get("urlScheme"));
        f.put("upload_type", uploadType);
        f.put("mobile_type", "2");
        f.put("pubdate", now());
        f.put("video", "");
        f.put("sort", "0");
        f.put("key_id", "1");
        f.put("targetModelArr", new ArrayList<>());
        configs.add(config);
        return config;
    }

    private Map<String, Object> classify(int id) {
        for (Map<String, Object> c : classifies) {
            if ((Integer) c.get("id") == id) {
                return c;
            }
        }
        return null;
    }

    private Config config(String id) {
        for (Config c : configs) {
            if (("" + c.fields.get("id")).equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The config as the app reads it, with the counts and whether this phone liked it. */
    private Map<String, Object> view(Config c, String phoneModel) {
        Map<String, Object> m = new LinkedHashMap<>(c.fields);
        m.put("like", "" + c.like);
        m.put("lead", "" + c.lead);
        m.put("page_view", "" + c.pageView);
        m.put("is_like", c.likedBy.contains(phoneModel) ? "1" : "0");
        return m;
    }

    private List<Map<String, Object>> list(int classifyId, String uploadType, int page, String phoneModel) {
        List<Config> matching = new ArrayList<>();
        for (int i = configs.size() - 1; i >= 0; i--) {
            Config c = configs.get(i);
            if ((Integer) c.fields.get("classify_id") == classifyId && c.fields.get("upload_type").equals(uploadType)) {
                matching.add(c);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i >= 0 && i < matching.size() && i < page * PAGE; i++) {
            result.add(view(matching.get(i), phoneModel));
        }
        return result;
    }

    private Object pageHome(String uploadType, String phoneModel) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("classify", classifies);
        data.put("modelarr", classifies.isEmpty() ? new ArrayList<>()
                : list((Integer) classifies.get(0).get("id"), uploadType, 1, phoneModel));
        return answer("200", "ok", data);
    }

    private Object page(String classifyId, String uploadType, int page, String phoneModel) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("modelarr", list(toInt(classifyId, -1), uploadType, page, phoneModel));
        return answer("200", "ok", data);
    }

    private Object like(String id, String phoneModel) {
        Config c = config(id);
        if (c == null) {
            return answer("201", "no such config", null);
        }
        if (!c.likedBy.add(phoneModel)) {
            return answer("202", "already liked", null);
        }
        c.like++;
        return answer("200", "ok", null);
    }

    private Object lead(String id) {
        Config c = config(id);
        if (c == null) {
            return answer("201", "no such config", null);
        }
        c.lead++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lead", "" + c.lead);
        return answer("200", "ok", data);
    }

    private Object detail(String id, String phoneModel) {
        Config c = config(id);
        if (c == null) {
            return answer("201", "no such config", null);
        }
        c.pageView++;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("modelarr", view(c, phoneModel));
        return answer("200", "ok", data);
    }

    /** A user's shared config; its game is the classify with the same package, made if new. */
    private Object share(Map<String, Object> f, String token) {
        User user = usersByToken.get(token);
        if (user == null) {
            return answer("400", "token error", null);
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(s(f, "data")).getAsJsonObject();
        } catch (Exception e) {
            return answer("201", "data not valid", null);
        }
        String pkg = data.has("pkgName") ? data.get("pkgName").getAsString() : "";
        int classifyId = -1;
        for (Map<String, Object> c : classifies) {
            if (pkg.equals(c.get("urlScheme"))) {
                classifyId = (Integer) c.get("id");
            }
        }
        if (classifyId == -1) {
            classifyId = addClassify(pkg, pkg);
        }
        Config config = newConfig(classifyId, "2");
        Map<String, Object> m = config.fields;
        for (String key : new String[]{"name", "detail", "detail2", "detail3"}) {
            m.put(key, data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "");
        }
        List<String> images = new ArrayList<>();
        if (data.has("imageUrl")) {
            for (int i = 0; i < data.getAsJsonArray("imageUrl").size(); i++) {
                images.add(data.getAsJsonArray("imageUrl").get(i).getAsString());
            }
        }
        m.put("imageUrl", images);
        m.put("an_json", s(f, "an_json"));
        m.put("brand", s(f, "brand"));
        m.put("phonemodel", s(f, "PhoneModel"));
        m.put("mobile_type", s(f, "mobile_type"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", user.id);
        info.put("username", user.username);
        info.put("head", user.head);
        m.put("info", info);
        return answer("200", "ok", null);
    }

    // ---- updates ------------------------------------------------------------------------------

    private Object checkUpdate(String type) {
        updateChecks.add(type);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", "200");
        a.put("msg", "ok");
        List<Object> data = new ArrayList<>();
        if (updates.containsKey(type)) {
            data.add(updates.get(type));
        }
        a.put("data", data);
        return a;
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static Map<String, Object> answer(Object status, String msg, Object data) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("status", status);
        a.put("msg", msg);
        if (data != null) {
            a.put("data", data);
        }
        return a;
    }

    private static String s(Map<String, Object> f, String key) {
        Object v = f.get(key);
        return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v == null ? "" : (String) v;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static Map<String, Object> form(byte[] body) throws IOException {
        Map<String, Object> f = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    /** Each part's content under its name: a String for fields, a byte[] for a file part. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> f = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            f.put(name, headers.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return f;
    }

    /**
     * Runs the server on its own: args are the port (0 for any) and optionally an app update
     * to offer (versionCode versionName apkFile).
     */
    public static void main(String[] args) throws Exception {
        CommunityServer s = new CommunityServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length >= 4) {
            s.setUpdate("app", Integer.parseInt(args[1]), args[2], args[2], Files.readAllBytes(new File(args[3]).toPath()));
        }
        System.out.println("community.example stand-in: HTTP proxy 127.0.0.1:" + s.port());
    }
}
