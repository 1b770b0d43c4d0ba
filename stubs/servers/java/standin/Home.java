package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stands in for the world behind the app: one home network as its router knows it, and what the
 * vendor's cloud keeps about that router (mobiles, push registrations, feed, parental policies,
 * language texts, remote config). The agent and the cloud stand-ins both answer from this object,
 * so what one of them is told the other reads. Tests read and change it through the public
 * members; every method that changes the network sends the agent's events.
 */
public final class Home {

    /** One device of the home network (router side and cloud catalogue side). */
    public static final class Dev {
        public String mac, ipv4, hname, dname, zone, vendor, cls, product, model, os, deviceId;
        public int connType, deviceType, sigStr, policyState = 1, tracked, avEnforced; // sigStr: Wi-Fi level 1-10, as the app reads it
        public boolean online = true, pc;
        public double down, up; // bytes per second, the base of the bandwidth events
        public final List<JsonObject> rules = new ArrayList<>(); // port forwarding

        public JsonObject agentJson() {
            return obj("mac", mac, "zone", zone, "device_id", deviceId, "pc", pc ? "1" : "0", "hname", hname,
                    "dname", dname, "policy_state", policyState, "is_tracked", tracked, "device_type", deviceType,
                    "conn_type", connType, "is_av_enforced", String.valueOf(avEnforced), "ipv4", online ? ipv4 : "",
                    "ipv6s", new JsonArray(), "sugg_name", String.join(",", vendor, cls, product, model, os), "sig_str", sigStr);
        }

        public JsonObject cloudJson() {
            JsonObject o = agentJson();
            o.addProperty("suggested_name", product);
            o.addProperty("name_to_display", dname);
            o.addProperty("device_manufacturer", vendor);
            o.addProperty("device_class", cls);
            o.addProperty("device_product", product);
            o.addProperty("device_model", model);
            o.addProperty("device_os", os);
            o.addProperty("last_seen", System.currentTimeMillis() / 1000);
            o.add("ep_capabilities", new JsonArray());
            return o;
        }
    }

    static final Gson GSON = new Gson();

    /** Receives the params of every agent event ({"event":N,...}); set by the agent stand-in. */
    public volatile Consumer<JsonObject> events = e -> { };

    // router
    public String samId, samPwd, platform, serial, ownerPhone, baseUrl, publicIp;
    public int major, minor, patch;
    public boolean internet, wifi24On, wifi5On;
    public String ssid24, ssid5, pass24, pass5, channel24, channel5, pppUser, pppPass;
    public int encrypt24, encrypt5, webGui, advancedMode;
    public final LinkedHashSet<String> zones = new LinkedHashSet<>();
    public final Map<String, Dev> devices = new LinkedHashMap<>();
    public String pushId; // register_push

    // cloud
    public String minAppVersion;
    public final Map<String, JsonObject> mobiles = new LinkedHashMap<>();   // mobile id -> {phone, device_token}
    public final Map<String, JsonObject> pushes = new LinkedHashMap<>();   // installation uuid -> {token, os, app_id, push_enabled}
    public final List<JsonObject> feed = new ArrayList<>();                // feed entries, newest last
    public final Map<String, JsonObject> reputation = new LinkedHashMap<>(); // mac -> parental policy
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();  // parental users
    public final Map<Integer, List<JsonObject>> userCategories = new LinkedHashMap<>(), userServices = new LinkedHashMap<>();
    public final JsonArray categories = new JsonArray(), services = new JsonArray(), presets = new JsonArray();
    public final Map<String, Object> remoteConfig = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public int langVersion, nextId;

    public Home() {
        seed();
    }

    /** Puts the whole state back to the seeded home (the agent's pin and connections are not touched). */
    public synchronized void seed() {
        samId = "3f2a9c7e5b1d4e8a9c6f0d2e4b7a1c53";
        samPwd = "agent-secret-7741";
        platform = "sam-home-2";
        serial = "SAM0142857139";
        ownerPhone = "0521234567";
        baseUrl = ".prod.tenant.vendor.example";
        publicIp = "203.0.113.45";
        major = 3; minor = 2; patch = 0;
        internet = wifi24On = wifi5On = true;
        ssid24 = "HomeNet"; ssid5 = "HomeNet-5G";
        pass24 = pass5 = "Blue-Kettle-42"; encrypt24 = encrypt5 = 0;
        channel24 = "0"; channel5 = "36";
        pppUser = "home42@isp-one.example"; pppPass = "ppp-pass-9";
        webGui = 1; advancedMode = 0;
        pushId = null;
        zones.clear();
        zones.add("Home"); zones.add("Guest"); zones.add("Blocked");
        devices.clear();
        dev("a4:83:e7:12:34:01", "192.168.1.21", "Danas-iPhone", "Dana's iPhone", "Home", 2, 10001, 8, 2.5e6, 3e5, "Apple,Mobile,iPhone,iPhone 12,iOS 16");
        dev("3c:22:fb:45:67:02", "192.168.1.22", "Family-MacBook", "Family MacBook", "Home", 0, 20001, 0, 4.2e6, 8e5, "Apple,Computer,MacBook Air,A2337,macOS 13");
        dev("f4:f5:d8:89:ab:03", "192.168.1.23", "Chromecast", "Living room TV", "Guest", 1, 40030, 5, 6e6, 4e4, "Google,Streamer,Chromecast,NC2-6A5,N/A");
        dev("b0:be:76:cd:ef:04", "192.168.1.24", "Kids-Tab", "Kids tablet", "Guest", 1, 30003, 6, 1.2e6, 9e4, "Samsung,Tablet,Galaxy Tab,SM-T500,Android 12").pc = true;
        dev("00:17:88:aa:bb:05", "192.168.1.25", "Philips-hue", "Hue bridge", "Home", 0, 40002, 0, 2e3, 1e3, "Philips,IoT,Hue Bridge,BSB002,N/A").online = false;
        devices.get("00:17:88:aa:bb:05").rules.add(obj("rule_name", "hue-remote", "internal_port", 443, "external_port", 8443, "protocol", 0));
        devices.get("3c:22:fb:45:67:02").rules.add(obj("rule_name", "ssh", "internal_port", 22, "external_port", 2222, "protocol", 0));
        devices.get("3c:22:fb:45:67:02").rules.add(obj("rule_name", "game", "internal_port", 27015, "external_port", 27015, "protocol", 1));

        minAppVersion = "3.0.0";
        mobiles.clear(); pushes.clear(); feed.clear(); reputation.clear(); logs.clear();
        nextId = 100;
        long now = System.currentTimeMillis();
        addFeed("device:joined", "f4:f5:d8:89:ab:03", 10, now - 86_400_000L, "network", "device_new");
        addFeed("device:malicious:domain", "b0:be:76:cd:ef:04", 3, now - 7_200_000L, "security", "security_network");
        addFeed("router:alert:ddos", "", 2, now - 3_600_000L, "security", "security_network");
        JsonObject pcFeed = addFeed("", "b0:be:76:cd:ef:04", 5, now - 1_800_000L, "parental_control");
        pcFeed.addProperty("text", "A blocked site was visited on Kids tablet");
        pcFeed.add("feed_params", null);

        users.clear(); userCategories.clear(); userServices.clear();
        categories.asList().clear(); services.asList().clear(); presets.asList().clear();
        String[] cats = {"Adult content", "Gambling", "Violence", "Social networking", "Games", "Weapons"};
        for (int i = 0; i < cats.length; i++) categories.add(obj("id", i + 1, "name", cats[i], "should_block", i < 3, "editable", i >= 1));
        for (String s : new String[]{"YouTube", "TikTok", "Facebook", "WhatsApp", "Netflix"}) services.add(obj("name", s, "should_block", false));
        String[] ps = {"Young kids", "Teens", "Adults"};
        for (int i = 0; i < ps.length; i++) presets.add(obj("id", i + 1, "name", ps[i]));
        JsonObject kid = obj("id", nextId++, "name", "Noa", "PC_enabled", true, "safe_search", true, "devices", arr("b0:be:76:cd:ef:04"));
        users.put(kid.get("id").getAsInt(), kid);

        remoteConfig.clear();
        remoteConfig.put("app_rater_toggle", false);
        remoteConfig.put("uses_until_prompt", 20);
        langVersion = 3;
    }

    private Dev dev(String mac, String ip, String hname, String dname, String zone, int conn, int type, int sig, double down, double up, String sugg) {
        Dev d = new Dev();
        String[] s = sugg.split(",");
        d.mac = mac; d.ipv4 = ip; d.hname = hname; d.dname = dname; d.zone = zone; d.connType = conn; d.deviceType = type;
        d.sigStr = sig; d.down = down; d.up = up;
        d.vendor = s[0]; d.cls = s[1]; d.product = s[2]; d.model = s[3]; d.os = s[4];
        d.deviceId = UUID.nameUUIDFromBytes(mac.getBytes()).toString();
        devices.put(mac, d);
        return d;
    }

    /** Adds a feed entry in the shape the cloud's feed list returns; categories are the feed categories it counts in. */
    public synchronized JsonObject addFeed(String event, String mac, int severity, long time, String... categories) {
        Dev d = devices.get(mac);
        String name = d != null ? d.dname : "router";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = obj("id", nextId++, "text", name + " " + event, "event", event, "device_id", mac, "severity", severity,
                "version", "1", "timestamp", f.format(new Date(time)), "dismissed", false, "categories", arr((Object[]) categories),
                "feed_params", obj("title", arr(obj("device_name", name)), "subtitle", new JsonArray(), "text", arr(obj("device_name", name), obj("company", null))),
                "buttons", arr(obj("type", "link", "url", "https://app-static.demo.vendor-static.example/help/" + event.replace(':', '-'))));
        feed.add(o);
        return o;
    }

    // ---- changes that the router announces ----

    /** Sends event 3 for the device, after one of its fields was changed. */
    public synchronized void updated(Dev d) {
        JsonObject e = d.agentJson();
        e.addProperty("event", 3);
        events.accept(e);
    }

    /** A known device comes online (event 1) and the cloud records a join in the feed. */
    public synchronized void join(String mac) {
        Dev d = devices.get(mac);
        if (d == null || d.online) return;
        d.online = true;
        addFeed("device:joined", mac, 10, System.currentTimeMillis(), "network");
        events.accept(obj("event", 1, "mac", mac));
    }

    /** A device never seen before joins (event 0); returns it so a test can read its MAC and cloud id. */
    public synchronized Dev addDevice(String mac, String ip, String name, int deviceType) {
        Dev d = dev(mac, ip, name.replace(' ', '-'), name, "Home", 1, deviceType, 7, 8e5, 1e5, "N/A,N/A,N/A,N/A,N/A");
        addFeed("device:joined", mac, 10, System.currentTimeMillis(), "network", "device_new");
        events.accept(obj("event", 0, "mac", mac));
        return d;
    }

    /** A device goes offline (event 2) and the cloud records it in the feed. */
    public synchronized void leave(String mac) {
        Dev d = devices.get(mac);
        if (d == null || !d.online) return;
        d.online = false;
        addFeed("device:left", mac, 10, System.currentTimeMillis(), "network");
        events.accept(obj("event", 2, "mac", mac));
    }

    /** The router's internet link changes (event 6). */
    public synchronized void setInternet(boolean up) {
        internet = up;
        events.accept(internetEvent());
    }

    public synchronized JsonObject internetEvent() {
        return obj("event", 6, "is_connected", internet, "ip_address", internet ? publicIp : "");
    }

    /** Creates a mobile record the way the cloud does when a phone is paired or registered. */
    public synchronized String newMobile(String phone) {
        String id = UUID.randomUUID().toString();
        mobiles.put(id, obj("phone", phone, "device_token", null));
        return id;
    }

    // ---- JSON helpers ----

    /** Builds an object from name/value pairs; values go through Gson (null stays JSON null). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    public static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(tree(i));
        return a;
    }

    public static JsonElement tree(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }
}
