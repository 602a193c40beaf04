// A stand-in replacement of the app's server, for tests and local runs. It keeps everything in
// memory (accounts, sheets, sign-ins, uploaded images) and starts each time from /server/seed.json.
// Every reply is computed from the request and the data held; nothing is canned.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SigninServer {
    /** UserInfo's fields (userType is the app's own and never sent). */
    private static final List<String> USER_FIELDS = List.of("logo", "password", "org_key", "last_login_date",
            "regist_date", "enable", "send_email", "ad1", "ad2", "ad3", "user_num", "sheets_num", "devices_num",
            "signins_num", "group_num", "ad1_sys", "ad2_sys", "ad3_sys", "email", "company", "slogan", "is_paid",
            "nickName", "country", "other_reason");
    /** Sheet's fields. */
    private static final List<String> SHEET_FIELDS = List.of("rowkey", "sheet_name", "regist_date", "group",
            "enable", "html", "mobile", "is_check_out", "is_waiting", "is_excel", "has_id");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "/Signin/mobile/";

    /** A sheet's fields plus what only the server sees: its owner and the lists it checks visitors against. */
    private static final class SheetRec {
        final Map<String, String> f = new LinkedHashMap<>();
        String owner;                                        // lower-case email; null for a system sheet
        final List<String[]> visitors = new ArrayList<>();   // {first name, email}
        final List<String> ids = new ArrayList<>();
    }

    private final HttpServer http;
    private final String host;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();   // by lower-case email
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final Map<String, String> selected = new HashMap<>();
    private final Map<String, SheetRec> sheets = new LinkedHashMap<>();
    private final List<Map<String, String>> signins = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private final Random random = new Random();
    private int sheetSeq;

    private SigninServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        loadSeed();
        http.createContext(API, this::api);
        http.createContext("/img/", this::img);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free one) holding the seed data. */
    public static SigninServer start(int port) {
        try {
            return new SigninServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return host + API;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        SigninServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- read access for tests, and the billing flag ----

    /** Each stored sign-in: its params as received plus sign_time, sign_out_time, endpoint and signin_id. */
    public synchronized List<Map<String, String>> signins() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : signins) out.add(new LinkedHashMap<>(m));
        return out;
    }

    /** A copy of a stored sheet's fields, or null. */
    public synchronized Map<String, Object> sheet(String rowkey) {
        SheetRec s = sheets.get(rowkey);
        return s == null ? null : new LinkedHashMap<>(s.f);
    }

    /** The account as the app receives it, plus "selected_sheet" (the last selectForm), or null. */
    public synchronized Map<String, Object> user(String email) {
        Map<String, String> u = users.get(key(email));
        if (u == null) return null;
        Map<String, Object> out = new LinkedHashMap<>(userView(u));
        out.put("selected_sheet", selected.getOrDefault(key(email), ""));
        return out;
    }

    /** The only way is_paid changes. */
    public synchronized void setPaid(String email, String isPaid) {
        Map<String, String> u = users.get(key(email));
        if (u == null) throw new IllegalArgumentException("no account " + email);
        u.put("is_paid", isPaid);
    }

    /** For tests: the next call to this endpoint fails as on a fault of the server's own, with code 500. */
    public synchronized void failNext(String endpoint) {
        failing.add(endpoint);
    }

    // ---- HTTP ----

    private void api(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            String name = ex.getRequestURI().getPath().substring(API.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            String json;
            synchronized (this) {
                Map<String, Object> reply;
                try {
                    reply = failing.remove(name) ? r(500, "")
                            : name.equals("uploadImage") ? upload(body) : call(name, form(new String(body, ISO_8859_1)));
                } catch (RuntimeException e) {
                    reply = r(500, String.valueOf(e.getMessage()));
                }
                json = reply == null ? null : GSON.toJson(reply);
            }
            if (json == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void img(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/img/".length());
            byte[] data;
            synchronized (this) {
                data = images.get(name);
            }
            if (data == null && name.matches("[A-Za-z0-9_-]+\\.png")) {
                try (InputStream in = SigninServer.class.getResourceAsStream("/server/" + name)) {
                    if (in != null) data = in.readAllBytes();
                }
            }
            if (!"GET".equals(ex.getRequestMethod()) || data == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/png", data);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** application/x-www-form-urlencoded body to params (a key without "=" gets ""). */
    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return p;
    }

    private Map<String, Object> call(String name, Map<String, String> p) {
        switch (name) {
            case "registUser": return registUser(p);
            case "login": return login(p);
            case "orgkeyLogin": return orgkeyLogin(p);
            case "forgotPass": return users.containsKey(key(p.get("email"))) ? r(200, "") : r(113, "");
            case "updataUser": return updataUser(p);
            case "getUserInfo": return getUserInfo(p);
            case "getUserSheet": return getUserSheet(p);
            case "creatSheet": return creatSheet(p);
            case "editForm": return editForm(p);
            case "delSheet": return delSheet(p);
            case "getSheetByRowKey": return getSheetByRowKey(p);
            case "selectForm": return selectForm(p);
            case "signin": case "offlineSignin": return signin(name, p);
            case "signinForExcelSheet": return signinExcel(p);
            case "signinForIdExcelSheet": return signinId(p);
            case "signout": return signout(p);
            default: return null;
        }
    }

    // ---- accounts ----

    private Map<String, Object> registUser(Map<String, String> p) {
        String email = s(p, "email"), password = p.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) return r(500, "");
        if (users.containsKey(key(email))) return r(113, "");
        Map<String, String> u = newUser();
        u.put("email", email);
        u.put("password", password);
        u.put("company", s(p, "company"));
        u.put("slogan", s(p, "slogan"));
        u.put("logo", s(p, "logo_url"));
        u.put("nickName", s(p, "nickname"));
        u.put("country", s(p, "country"));
        u.put("other_reason", s(p, "other"));
        u.put("org_key", newOrgKey());
        u.put("regist_date", now());
        u.put("last_login_date", now());
        u.put("enable", "1");
        users.put(key(email), u);
        device(u, p);
        return r(199, userView(u));
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, String> u = users.get(key(p.get("email")));
        if (u == null) return r(101, "");
        if ("0".equals(u.get("enable"))) return r(114, "");
        if (!u.get("password").equals(p.getOrDefault("password", ""))) return r(102, "");
        u.put("last_login_date", now());
        device(u, p);
        return r(200, userView(u));
    }

    private Map<String, Object> orgkeyLogin(Map<String, String> p) {
        String orgKey = s(p, "org_key");
        for (Map<String, String> u : users.values()) {
            if (orgKey.isEmpty() || !orgKey.equals(u.get("org_key"))) continue;
            if ("0".equals(u.get("enable"))) return r(114, "");
            u.put("last_login_date", now());
            device(u, p);
            return r(200, userView(u));
        }
        return r(101, "");
    }

    private Map<String, Object> updataUser(Map<String, String> p) {
        Map<String, String> u = users.get(key(p.get("email")));
        if (u == null) return r(101, "");
        if (!p.getOrDefault("password", "").isEmpty()) u.put("password", p.get("password"));
        String[][] fields = {{"company", "company"}, {"slogan", "slogan"}, {"logo_url", "logo"},
                {"nickname", "nickName"}, {"country", "country"}};
        for (String[] f : fields) if (p.containsKey(f[0])) u.put(f[1], s(p, f[0]));
        return r(199, userView(u));
    }

    private Map<String, Object> getUserInfo(Map<String, String> p) {
        Map<String, String> u = users.get(key(p.get("email")));
        return u == null ? r(101, "") : r(200, userView(u));
    }

    private Map<String, String> newUser() {
        Map<String, String> u = new LinkedHashMap<>();
        for (String f : USER_FIELDS) u.put(f, f.endsWith("_num") || f.equals("is_paid") ? "0" : "");
        for (int i = 1; i <= 3; i++) u.put("ad" + i + "_sys", host + "/img/ad" + i + ".png");
        return u;
    }

    private String newOrgKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
            String k = b.toString();
            if (users.values().stream().noneMatch(u -> k.equals(u.get("org_key")))) return k;
        }
    }

    private void device(Map<String, String> u, Map<String, String> p) {
        String d = s(p, "device_identifier");
        if (!d.isEmpty()) devices.computeIfAbsent(key(u.get("email")), k -> new HashSet<>()).add(d);
    }

    /** The account as sent to the app, with its counts computed from what the server holds. */
    private Map<String, String> userView(Map<String, String> u) {
        String k = key(u.get("email"));
        Map<String, String> v = new LinkedHashMap<>(u);
        v.put("sheets_num", String.valueOf(sheets.values().stream().filter(s -> k.equals(s.owner)).count()));
        v.put("signins_num", String.valueOf(signins.stream().filter(m -> k.equals(key(m.get("email")))).count()));
        v.put("devices_num", String.valueOf(devices.getOrDefault(k, Set.of()).size()));
        return v;
    }

    // ---- sheets ----

    private Map<String, Object> getUserSheet(Map<String, String> p) {
        Map<String, String> u = users.get(key(p.get("email")));
        if (u == null) return r(101, "");
        device(u, p);
        List<Map<String, String>> sys = new ArrayList<>(), own = new ArrayList<>();
        for (SheetRec s : sheets.values()) {
            if (s.owner == null) sys.add(s.f);
            else if (s.owner.equals(key(u.get("email")))) own.add(s.f);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("para1", Map.of("data", sys));
        data.put("para2", Map.of("data", own));
        return r(200, data);
    }

    private Map<String, Object> creatSheet(Map<String, String> p) {
        if (!users.containsKey(key(p.get("email"))) || !isForm(p.get("sheet_data"))) return r(101, 101);
        SheetRec s = newSheet();
        String rowkey;
        do rowkey = "sheet-" + (++sheetSeq); while (sheets.containsKey(rowkey));
        s.f.put("rowkey", rowkey);
        s.f.put("sheet_name", s(p, "sheet_name"));
        if (!s(p, "sheet_time").isEmpty()) s.f.put("regist_date", s(p, "sheet_time"));
        s.f.put("mobile", p.get("sheet_data"));
        s.f.put("is_check_out", "1".equals(s(p, "is_signout")) ? "1" : "0");
        s.owner = key(p.get("email"));
        sheets.put(rowkey, s);
        return r(199, 199);
    }

    private Map<String, Object> editForm(Map<String, String> p) {
        SheetRec s = sheets.get(s(p, "sheet_rowkey"));
        if (s == null || s.owner == null || !s.owner.equals(key(p.get("email"))) || !isForm(p.get("sheet_data")))
            return r(101, "");
        s.f.put("mobile", p.get("sheet_data"));
        return r(199, "");
    }

    private Map<String, Object> delSheet(Map<String, String> p) {
        SheetRec s = sheets.get(s(p, "rowkey"));
        if (s == null) return r(101, "");
        if (s.owner == null) return r(115, "");
        if (!s.owner.equals(key(p.get("email")))) return r(101, "");
        sheets.remove(s(p, "rowkey"));
        return r(199, "");
    }

    private Map<String, Object> getSheetByRowKey(Map<String, String> p) {
        SheetRec s = sheets.get(s(p, "rowkey"));
        return s == null ? r(101, "") : r(200, s.f);
    }

    private Map<String, Object> selectForm(Map<String, String> p) {
        if (!users.containsKey(key(p.get("email"))) || !sheets.containsKey(s(p, "sheet_rowkey"))) return r(101, "");
        selected.put(key(p.get("email")), s(p, "sheet_rowkey"));
        return r(199, "");
    }

    private SheetRec newSheet() {
        SheetRec s = new SheetRec();
        for (String f : SHEET_FIELDS) s.f.put(f, "");
        s.f.put("regist_date", now());
        s.f.put("enable", "1");
        s.f.put("is_waiting", "0");
        s.f.put("is_excel", "0");
        s.f.put("has_id", "0");
        return s;
    }

    /** A form as the app sends it: {"form_name":..,"form_bean":[..]}. */
    private static boolean isForm(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            return o.has("form_bean") && o.get("form_bean").isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---- sign-in and sign-out ----

    private Map<String, Object> signin(String endpoint, Map<String, String> p) {
        SheetRec s = sheets.get(s(p, "sheet_rowkey"));
        if (s == null) return r(500, "");
        String email = s(p, "sign_email");
        if (!email.isEmpty() && active(s, m -> email.equalsIgnoreCase(s(m, "sign_email")))) return r(301, "");
        return store(endpoint, p);
    }

    private Map<String, Object> signinExcel(Map<String, String> p) {
        SheetRec s = sheets.get(s(p, "sheet_rowkey"));
        if (s == null) return r(500, "");
        String first = s(p, "sign_first_name"), email = s(p, "sign_email");
        if (!listed(s, first, email)) return r(302, "");
        if (active(s, sameVisitor(first, email))) return r(301, "");
        return store("signinForExcelSheet", p);
    }

    private Map<String, Object> signinId(Map<String, String> p) {
        SheetRec s = sheets.get(s(p, "sheet_rowkey"));
        if (s == null) return r(500, "");
        String id = s(p, "sign_id");
        if (!hasId(s, id)) return r(302, "");
        if (active(s, m -> id.equalsIgnoreCase(s(m, "sign_id")))) return r(301, "");
        return store("signinForIdExcelSheet", p);
    }

    private Map<String, Object> store(String endpoint, Map<String, String> p) {
        Map<String, String> m = new LinkedHashMap<>(p);
        m.put("sheet_rowkey", s(p, "sheet_rowkey"));
        if (s(p, "sign_time").isEmpty()) m.put("sign_time", now());
        m.put("sign_out_time", "");
        m.put("endpoint", endpoint);
        m.put("signin_id", String.valueOf(signins.size() + 1));
        signins.add(m);
        return r(199, "");
    }

    private Map<String, Object> signout(Map<String, String> p) {
        SheetRec s = sheets.get(s(p, "sheet_rowkey"));
        if (s == null) return r(500, "");
        Predicate<Map<String, String>> match;
        boolean listed = false;
        if (p.containsKey("sign_id")) {                     // ID sheets
            String id = s(p, "sign_id");
            if (!hasId(s, id)) return r(203, "");
            listed = true;
            match = m -> id.equalsIgnoreCase(s(m, "sign_id"));
        } else if (p.containsKey("sign_email")) {           // is_check_out "1": name and email
            String first = s(p, "sign_first_name"), email = s(p, "sign_email");
            listed = listed(s, first, email);
            match = sameVisitor(first, email);
        } else if (p.containsKey("sign_mobile_number")) {   // "2": a phone_type field's value
            String n = norm(p.get("sign_mobile_number"));
            match = m -> !n.isEmpty() && fieldValues(s, m, "phone_type").stream().anyMatch(v -> norm(v).equals(n));
        } else if (p.containsKey("sign_id_number")) {       // "3": an id_type field's value
            String n = norm(p.get("sign_id_number"));
            match = m -> !n.isEmpty() && fieldValues(s, m, "id_type").stream().anyMatch(v -> norm(v).equals(n));
        } else {
            return r(203, "");
        }
        Map<String, String> last = null;
        for (Map<String, String> m : signins)
            if (m.get("sheet_rowkey").equals(s.f.get("rowkey")) && match.test(m)
                    && (last == null || time(m.get("sign_time")) >= time(last.get("sign_time")))) last = m;
        if (last == null) return r(listed ? 302 : 203, "");
        if (!last.get("sign_out_time").isEmpty()) return r(301, "");
        String out = s(p, "sign_out_time").isEmpty() ? now() : s(p, "sign_out_time");
        if (time(out) <= time(last.get("sign_time"))) return r(207, "");
        last.put("sign_out_time", out);
        return r(199, "");
    }

    /** Whether a sign-in on this sheet that matches is not signed out yet. */
    private boolean active(SheetRec s, Predicate<Map<String, String>> match) {
        return signins.stream().anyMatch(m -> m.get("sheet_rowkey").equals(s.f.get("rowkey"))
                && m.get("sign_out_time").isEmpty() && match.test(m));
    }

    private static Predicate<Map<String, String>> sameVisitor(String first, String email) {
        return m -> email.equalsIgnoreCase(s(m, "sign_email")) && first.equalsIgnoreCase(s(m, "sign_first_name"));
    }

    private static boolean listed(SheetRec s, String first, String email) {
        return s.visitors.stream().anyMatch(v -> v[0].equalsIgnoreCase(first) && v[1].equalsIgnoreCase(email));
    }

    private static boolean hasId(SheetRec s, String id) {
        return !id.isEmpty() && s.ids.stream().anyMatch(id::equalsIgnoreCase);
    }

    /** The values a sign-in's sheet_data holds for the sheet's fields of the given form_type. */
    private static List<String> fieldValues(SheetRec s, Map<String, String> m, String type) {
        List<String> out = new ArrayList<>();
        try {
            JsonObject data = JsonParser.parseString(m.getOrDefault("sheet_data", "")).getAsJsonObject();
            for (JsonElement b : JsonParser.parseString(s.f.get("mobile")).getAsJsonObject().getAsJsonArray("form_bean")) {
                JsonObject bean = b.getAsJsonObject();
                JsonElement v = data.get(bean.get("form_id").getAsString());
                if (type.equals(bean.get("form_type").getAsString()) && v != null && v.isJsonPrimitive())
                    out.add(v.getAsString());
            }
        } catch (RuntimeException e) {
            // no sheet_data, or not a JSON map: nothing to match
        }
        return out;
    }

    // ---- images ----

    private Map<String, Object> upload(byte[] body) {
        if (body.length == 0) return r(500, "");
        String name = "upload" + (images.size() + 1) + ".png";
        images.put(name, body);
        return r(205, host + "/img/" + name);
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        try (InputStream in = SigninServer.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IOException("/server/seed.json is not on the classpath");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                Map<String, String> u = newUser();
                for (String f : USER_FIELDS) if (o.has(f)) u.put(f, o.get(f).getAsString());
                users.put(key(u.get("email")), u);
            }
            for (JsonElement e : seed.getAsJsonArray("sheets")) {
                JsonObject o = e.getAsJsonObject();
                SheetRec s = newSheet();
                for (String f : SHEET_FIELDS) if (o.has(f)) s.f.put(f, o.get(f).getAsString());
                JsonObject form = o.getAsJsonObject("form");
                for (JsonElement b : form.getAsJsonArray("form_bean")) {
                    JsonObject bean = b.getAsJsonObject();
                    for (String f : List.of("form_input_placeholder", "form_text_help", "form_value"))
                        if (!bean.has(f)) bean.addProperty(f, "");
                    if (!bean.has("optional")) bean.addProperty("optional", "true");
                    if (!bean.has("form_select_options")) bean.add("form_select_options", new JsonArray());
                }
                s.f.put("mobile", GSON.toJson(form));
                if (o.has("owner")) s.owner = key(o.get("owner").getAsString());
                if (o.has("visitors")) for (JsonElement v : o.getAsJsonArray("visitors"))
                    s.visitors.add(new String[] {v.getAsJsonObject().get("first_name").getAsString(),
                            v.getAsJsonObject().get("email").getAsString()});
                if (o.has("ids")) for (JsonElement v : o.getAsJsonArray("ids")) s.ids.add(v.getAsString());
                sheets.put(s.f.get("rowkey"), s);
            }
        }
    }

    // ---- small helpers ----

    private static Map<String, Object> r(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("data", data);
        return m;
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /** Letters and digits only, lower case: "+1 (555) 010-0" and "155501000" compare equal. */
    private static String norm(String v) {
        return v == null ? "" : v.replaceAll("[^0-9A-Za-z]", "").toLowerCase(Locale.ROOT);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static long time(String ms) {
        try {
            return Long.parseLong(ms.trim());
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }
}
