package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import standin.Home;
import standin.Home.Dev;

import static standin.Home.arr;
import static standin.Home.obj;

/**
 * Stands in for the vendor's cloud behind the app: the agent gateway (app version, certificate
 * check, device catalogue, feed, tracking, push, parental control), the CRM (mobile numbers,
 * serial match, mobile records), the static language host, the remote-config file and the log
 * proxy. One HTTPS server on 127.0.0.1:443 with a certificate from the stand-in CA tells them
 * apart by the Host header. It answers from the shared {@link Home} and keeps there what it is told.
 */
public final class Cloud {

    private static final class Res {
        final int code;
        final JsonElement body;
        Res(int code, JsonElement body) { this.code = code; this.body = body; }
    }

    private static final Pattern VERIFY = Pattern.compile("/device/sam/([^/]+)/verifycert/?");
    private static final Pattern PUSH = Pattern.compile("/v1/mobile/push/([^/]+?)(/update|/enable|/disable)?/?");
    private static final Pattern REPUTATION = Pattern.compile("/v1/mobile/parental/reputation/parental_control/([^/]+)/?");
    private static final Pattern USER = Pattern.compile("users/(\\d+)(/.*)?");
    private static final Pattern MOBILE_PUSH = Pattern.compile("/v1\\.2/device/mobile/([^/]+)/push/?");
    private static final List<String> POLICY_KEYS = Arrays.asList("alcohol tobacco and narcotics", "electronic commerce",
            "violence", "gambling", "adult content", "social networking", "weapons", "religious associations");

    private final Home home;
    private final byte[] agentCert;
    private HttpsServer server;
    private ExecutorService pool;

    /** agentCert: the DER certificate the agent presents on the LAN, which verifycert compares against. */
    public Cloud(Home home, byte[] agentCert) {
        this.home = home;
        this.agentCert = agentCert;
    }

    public void start(SSLContext tls) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 32);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-cloud");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&"))
                if (!kv.isEmpty()) {
                    String[] p = kv.split("=", 2);
                    q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
                }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Res r;
        try {
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (home) {
                if (host.startsWith("agent-gateway.")) r = gateway(ex.getRequestMethod(), path, q, body, ex.getRequestHeaders());
                else if (host.startsWith("crm.")) r = crm(ex.getRequestMethod(), path, q, body);
                else if (host.startsWith("app-static.")) r = language(path);
                else if (host.startsWith("s3.") && path.endsWith("/RemoteConfigDefaults.json")) r = new Res(200, Home.tree(home.remoteConfig));
                else if (host.startsWith("logproxy.") && path.startsWith("/mobile_logs")) { home.logs.add(text); r = new Res(200, obj("ok", true)); }
                else r = null;
            }
        } catch (RuntimeException e) {
            r = new Res(400, obj("detail", "Bad request: " + e.getMessage()));
        }
        if (r == null) r = new Res(404, obj("detail", "Not found."));
        byte[] out = r.body == null ? new byte[0] : r.body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    private static Res ok(JsonElement body) { return new Res(200, body); }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private Dev dev(String mac) {
        return mac == null ? null : home.devices.get(mac.toLowerCase(Locale.ROOT));
    }

    private static JsonObject list(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return obj("count", a.size(), "next", null, "previous", null, "results", a);
    }

    // ---- agent gateway: https://agent-gateway{BASE}/ ----

    private Res gateway(String method, String path, Map<String, String> q, JsonObject body, Headers h) {
        Matcher m;
        if (path.equals("/v1/device/mobile/version/") && method.equals("PUT")) {
            String v = str(body, "version");
            return ok(obj("force_update", v == null || compare(v, home.minAppVersion) < 0, "minimum_version", home.minAppVersion));
        }
        if ((m = VERIFY.matcher(path)).matches() && method.equals("POST")) {
            byte[] sent = Base64.getMimeDecoder().decode(String.valueOf(str(body, "certificate")));
            return ok(obj("valid", m.group(1).equals(home.samId) && Arrays.equals(sent, agentCert)));
        }
        if ((m = REPUTATION.matcher(path)).matches()) {
            if (!home.samId.equals(h.getFirst("SAM-ID"))) return new Res(403, obj("detail", "Unknown SAM-ID."));
            Dev d = dev(m.group(1));
            if (d == null) return new Res(404, obj("detail", "Not found."));
            if (method.equals("PATCH")) {
                body.addProperty("mac_address", d.mac);
                home.reputation.put(d.mac, body);
            }
            JsonObject p = home.reputation.get(d.mac);
            if (p == null) {
                JsonObject config = new JsonObject();
                POLICY_KEYS.forEach(k -> config.addProperty(k, false));
                p = obj("enabled", false, "mac_address", d.mac, "safe_search", false, "config", config, "time_periods", new JsonArray());
            }
            return ok(p);
        }
        if (!(home.samId + ":" + home.samPwd).equals(h.getFirst("Authorization")))
            return new Res(401, obj("detail", "Invalid token."));
        String catalogue = "/v1/device_catalogue/mobile/";
        if (path.startsWith(catalogue)) return catalogue(method, path.substring(catalogue.length()), body);
        if (path.equals("/v1/mobile/feed") || path.equals("/v1/mobile/feed/")) return feed(q);
        if (path.equals("/v1/mobile/feed/dismiss_multi")) {
            boolean all = true;
            for (JsonElement id : body.getAsJsonArray("id_list")) {
                JsonObject f = home.feed.stream().filter(o -> o.get("id").getAsInt() == id.getAsInt()).findFirst().orElse(null);
                if (f == null) all = false;
                else f.addProperty("dismissed", true);
            }
            return ok(obj("success", all));
        }
        if (path.startsWith("/v1/mobile/tracked_devices")) {
            String id = path.replaceFirst("^/v1/mobile/tracked_devices/?", "").replace("/", "");
            if (method.equals("GET")) {
                List<JsonObject> out = new ArrayList<>();
                for (Dev d : home.devices.values()) if (d.tracked == 1) out.add(obj("id", d.deviceId, "mac", d.mac));
                return ok(list(out));
            }
            String wanted = method.equals("POST") ? str(body, "id") : id;
            Dev d = home.devices.values().stream().filter(x -> x.deviceId.equals(wanted)).findFirst().orElse(null);
            if (d == null) return new Res(404, obj("detail", "Not found."));
            d.tracked = method.equals("POST") ? 1 : 0;
            home.updated(d);
            return method.equals("POST") ? new Res(201, obj("id", d.deviceId, "network_id", home.samId)) : new Res(204, null);
        }
        if (path.equals("/v1/mobile/push/create") && method.equals("POST")) {
            home.pushes.put(str(body, "id"), obj("token", str(body, "token"), "os", str(body, "os"), "app_id", str(body, "app_id"), "push_enabled", true));
            return new Res(201, home.pushes.get(str(body, "id")));
        }
        if ((m = PUSH.matcher(path)).matches()) {
            JsonObject p = home.pushes.get(m.group(1));
            if (p == null) return new Res(404, obj("detail", "Not found."));
            if ("/update".equals(m.group(2))) p.addProperty("token", str(body, "token"));
            if (m.group(2) != null && !m.group(2).equals("/update")) p.addProperty("push_enabled", m.group(2).equals("/enable"));
            return ok(p);
        }
        if (path.startsWith("/v1/mobile/parental/")) return parental(method, path.substring("/v1/mobile/parental/".length()).replaceFirst("/$", ""), body);
        return null;
    }

    private Res catalogue(String method, String what, JsonObject body) {
        switch (what.replaceFirst("/$", "")) {
            case "registered_devices": {
                List<String> macs = new ArrayList<>();
                if (body.has("mac_list")) body.getAsJsonArray("mac_list").forEach(e -> macs.add(e.getAsString().toLowerCase(Locale.ROOT)));
                JsonArray out = new JsonArray();
                for (Dev d : home.devices.values()) if (macs.isEmpty() || macs.contains(d.mac)) out.add(d.cloudJson());
                return ok(obj("registered_devices", out));
            }
            case "zones":
                return ok(obj("zone_list", Home.tree(home.zones)));
            case "types":
                return ok(arr(obj("icon_id", 1, "device_type_id", 10001, "name", "iPhone"), obj("icon_id", 2, "device_type_id", 20001, "name", "Mac"),
                        obj("icon_id", 3, "device_type_id", 30003, "name", "Android tablet"), obj("icon_id", 4, "device_type_id", 40030, "name", "Chromecast"),
                        obj("icon_id", 5, "device_type_id", 40002, "name", "Light bulb"), obj("icon_id", 6, "device_type_id", 40008, "name", "Printer")));
            case "update_zone":
            case "update_dname":
            case "update_cyber_protection": {
                Dev d = dev(str(body, "mac"));
                if (d == null) return new Res(404, obj("message", "Device matching query does not exist."));
                if (what.startsWith("update_zone")) { d.zone = str(body, "zone"); home.zones.add(d.zone); }
                else if (what.startsWith("update_dname")) d.dname = str(body, "display_name");
                else d.policyState = body.get("cyber_protection").getAsBoolean() ? 1 : 0;
                home.updated(d);
                return ok(obj("message", what.substring("update_".length()).replace('_', ' ') + " updated"));
            }
            default:
                return null;
        }
    }

    private Res feed(Map<String, String> q) {
        List<String> cats = q.containsKey("categories") && !q.get("categories").isEmpty() ? Arrays.asList(q.get("categories").split(",")) : List.of();
        long since = System.currentTimeMillis() - Long.parseLong(q.getOrDefault("days", "30")) * 86_400_000L;
        List<String> userMacs = null;
        if (q.containsKey("user_id")) {
            JsonObject u = home.users.get(Integer.parseInt(q.get("user_id")));
            userMacs = new ArrayList<>();
            if (u != null) for (JsonElement e : u.getAsJsonArray("devices")) userMacs.add(e.getAsString());
        }
        List<JsonObject> base = new ArrayList<>();
        for (JsonObject f : home.feed) {
            String mac = f.get("device_id").getAsString();
            if (q.containsKey("dismissed") && f.get("dismissed").getAsBoolean() != Boolean.parseBoolean(q.get("dismissed"))) continue;
            if (Instant.parse(f.get("timestamp").getAsString()).toEpochMilli() < since) continue;
            if (q.containsKey("device_id") && !mac.equalsIgnoreCase(q.get("device_id"))) continue;
            if (userMacs != null && !userMacs.contains(mac)) continue;
            base.add(f);
        }
        JsonObject counts = new JsonObject();
        List<JsonObject> hits = new ArrayList<>();
        // "bezeq" is the tenant's own category: the app's feed page asks for it and it holds every entry
        java.util.function.BiPredicate<JsonObject, String> in = (f, c) -> c.equals("bezeq") || f.getAsJsonArray("categories").contains(new com.google.gson.JsonPrimitive(c));
        for (String c : cats) counts.addProperty(c, base.stream().filter(f -> in.test(f, c)).count());
        for (JsonObject f : base)
            if (cats.isEmpty() || cats.stream().anyMatch(c -> in.test(f, c))) hits.add(f);
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject f) -> f.get("timestamp").getAsString()).reversed();
        hits.sort(q.getOrDefault("ordering", "").startsWith("severity")
                ? Comparator.comparingInt((JsonObject f) -> f.get("severity").getAsInt()).thenComparing(newest) : newest);
        int size = Integer.parseInt(q.getOrDefault("page_size", "50")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        List<JsonObject> slice = hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size));
        return ok(obj("category_count", counts, "results", list(slice)));
    }

    private Res parental(String method, String what, JsonObject body) {
        switch (what) {
            case "users":
                if (method.equals("POST")) {
                    JsonObject u = obj("id", home.nextId++, "name", str(body, "name"), "PC_enabled", body.has("PC_enabled") && body.get("PC_enabled").getAsBoolean(),
                            "safe_search", body.has("safe_search") && body.get("safe_search").getAsBoolean(),
                            "devices", body.has("devices") ? body.get("devices") : new JsonArray());
                    home.users.put(u.get("id").getAsInt(), u);
                    return new Res(201, u);
                }
                return ok(list(new ArrayList<>(home.users.values())));
            case "categories":
                return ok(list(home.categories.asList()));
            case "presets":
                return ok(list(home.presets.asList()));
            case "services":
                return ok(list(home.services.asList()));
            default:
        }
        Matcher m = USER.matcher(what);
        if (!m.matches() || !home.users.containsKey(Integer.parseInt(m.group(1)))) return null;
        int id = Integer.parseInt(m.group(1));
        JsonObject u = home.users.get(id);
        String sub = m.group(2) == null ? "" : m.group(2);
        List<JsonObject> cats = home.userCategories.computeIfAbsent(id, k -> new ArrayList<>());
        List<JsonObject> servs = home.userServices.computeIfAbsent(id, k -> new ArrayList<>());
        switch (method + " " + sub) {
            case "GET ":
                return ok(u);
            case "PATCH ":
                for (String k : new String[]{"name", "PC_enabled", "safe_search", "devices"}) if (body.has(k)) u.add(k, body.get(k));
                return ok(u);
            case "DELETE ":
                home.users.remove(id);
                home.userCategories.remove(id);
                home.userServices.remove(id);
                return new Res(204, null);
            case "POST /devices": {
                u.add("devices", body.getAsJsonArray("mac_list"));
                List<JsonObject> out = new ArrayList<>();
                body.getAsJsonArray("mac_list").forEach(e -> out.add(obj("mac", e)));
                return ok(list(out));
            }
            case "GET /content-category":
                return ok(list(cats));
            case "GET /content-service":
                return ok(list(servs));
            case "POST /content-category":
                for (JsonElement e : body.getAsJsonArray("content_category_list")) put(cats, "category", e.getAsJsonObject(), e.getAsJsonObject().get("day").getAsInt());
                return ok(list(cats));
            case "POST /content-category/apply-by-days":
            case "POST /content-service/apply-by-days": {
                boolean c = sub.startsWith("/content-category");
                JsonArray entries = body.has(c ? "content_category_list" : "content_service_list") ? body.getAsJsonArray(c ? "content_category_list" : "content_service_list") : new JsonArray();
                for (JsonElement day : body.getAsJsonArray("days"))
                    for (JsonElement e : entries) put(c ? cats : servs, c ? "category" : "service", e.getAsJsonObject(), day.getAsInt());
                return ok(list(c ? cats : servs));
            }
            case "GET /content-category/weekly-blocked": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonElement cat : home.categories) {
                    int cid = cat.getAsJsonObject().get("id").getAsInt();
                    if (cats.stream().filter(e -> e.get("category").getAsInt() == cid && e.get("master_policy").getAsInt() == 1).count() == 7)
                        out.add(new com.google.gson.JsonPrimitive(cid));
                }
                return ok(list(out));
            }
            case "GET /mobile-policy":
                return ok(obj("result", obj("User", arr(u), "ContentCategory", Home.tree(cats))));
            default:
                return null;
        }
    }

    /** Replaces the entry of the same key and day, keeping the others. */
    private static void put(List<JsonObject> entries, String key, JsonObject e, int day) {
        JsonObject n = obj(key, e.get(key), "day", day, "master_policy", e.has("master_policy") ? e.get("master_policy") : 0,
                "off_time", e.has("off_time") ? e.get("off_time") : new JsonArray());
        entries.removeIf(x -> x.get(key).equals(e.get(key)) && x.get("day").getAsInt() == day);
        entries.add(n);
    }

    // ---- CRM: https://crm{BASE}/v1.2/ ----

    private Res crm(String method, String path, Map<String, String> q, JsonObject body) {
        Matcher m;
        String sam = method.equals("GET") ? q.get("sam_id") : str(body, "sam_id");
        if ((m = MOBILE_PUSH.matcher(path)).matches() && method.equals("PUT")) {
            JsonObject mobile = home.mobiles.get(m.group(1));
            if (mobile == null) return new Res(404, obj("error", 3));
            mobile.addProperty("device_token", str(body, "device_token"));
            return ok(obj("id", m.group(1)));
        }
        if (!path.startsWith("/v1.2/device/mobile")) return null;
        if (!home.samId.equals(sam)) return new Res(404, obj("error", 3));
        switch (method + " " + path) {
            case "GET /v1.2/device/mobile/mobile-number":
                return ok(obj("mobile_number", home.ownerPhone));
            case "GET /v1.2/device/mobile/match_sam_id":
                return home.serial.equalsIgnoreCase(q.get("serial_number")) ? ok(obj("match", true)) : new Res(400, obj("error", 1));
            case "POST /v1.2/device/mobile/": {
                if (!home.serial.equalsIgnoreCase(str(body, "serial_number"))) return new Res(400, obj("error", 1));
                home.ownerPhone = str(body, "phone_number");
                return ok(obj("id", home.newMobile(home.ownerPhone)));
            }
            case "POST /v1.2/device/mobile":
                return ok(obj("id", home.newMobile(home.ownerPhone)));
            default:
                return null;
        }
    }

    // ---- language host ----

    private Res language(String path) {
        if (path.equals("/multilang/android/configs.json"))
            return ok(arr(obj("language", "en", "file_version", home.langVersion)));
        if (!path.equals("/multilang/android/en/texts.json")) return null;
        String[][] texts = {
                {"device:joined", "%s joined", "%s joined the network guarded by %s"},
                {"device:left", "%s left", "%s left the network guarded by %s"},
                {"device:ip-changed", "%s changed address", "%s got a new IP address from %s"},
                {"device:hostname-changed", "%s changed name", "%s changed its name on the network guarded by %s"},
                {"device:malicious:domain", "Threat blocked on %s", "%s tried to open a malicious site; %s blocked it"},
                {"router:alert:ddos", "Attack on the %s stopped", "An attack on the %s was stopped by %s"}};
        JsonArray result = new JsonArray();
        for (String[] t : texts)
            result.add(obj("eventType", t[0], "version", 0,
                    "feed", obj("title", t[1], "subText", "", "text", t[2], "linkText", "Learn more",
                            "link", "https://app-static.demo.vendor-static.example/help/" + t[0].replace(':', '-')),
                    "push", obj("title", t[1], "text", t[2])));
        return ok(obj("language", "en", "file_version", home.langVersion, "result", result, "placeHolder", obj("company", "Stand-in Guard")));
    }

    /** Compares dotted versions number by number; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "")) : 0, i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
