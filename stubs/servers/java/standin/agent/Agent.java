/*
 * Each text frame is parsed as a JSON-RPC request and answered by call() while holding the Home
 * lock, so requests from different connections and Home's own synchronized methods change the
 * shared state one at a time; followUp() may then add a notify on the same socket. Before a
 * successful app_login, only platform, app_register_begin, app_register and app_login are
 * answered, and registration and PPP changes are refused on the proxy path. Home's events, and a
 * bandwidth event every 3 s, go to every open, logged-in connection on both servers.
 */
package standin.agent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import standin.Home;
import standin.Home.Dev;

import static standin.Home.obj;

/**
 * Stands in for the security agent that runs on the home router: its JSON-RPC 2.0 WebSocket API,
 * served over TLS on the LAN (wss://127.0.0.1:5500, certificate signed by the maker key) and
 * through the vendor's proxy (wss://127.0.0.2:443/proxy/app, CA-signed certificate). Every answer
 * is read from, and every change written to, the shared {@link Home}; events go to the
 * connections that are logged in.
 */
public final class Agent {

    private static final class RpcError extends Exception {
        final JsonObject error;
        RpcError(JsonObject error) { super(error.toString()); this.error = error; }
    }

    /** One connection's state: path (LAN or proxy) and whether app_login succeeded. */
    private static final class Conn {
        final boolean lan;
        volatile boolean authed;
        Conn(boolean lan) { this.lan = lan; }
    }

    private final Home home;
    private final SecureRandom random = new SecureRandom();
    private Server lan, proxy;
    private ScheduledExecutorService timer;
    private volatile String pin;
    private volatile long rebootUntil;

    public Agent(Home home) {
        this.home = home;
    }

    /** The pin of the last app_register_begin (also printed to System.out), or null. */
    public String pin() {
        return pin;
    }

    public void start(SSLContext lanTls, SSLContext proxyTls) throws Exception {
        lan = new Server(new InetSocketAddress("127.0.0.1", 5500), true, lanTls);
        proxy = new Server(new InetSocketAddress("127.0.0.2", 443), false, proxyTls);
        lan.begin();
        proxy.begin();
        home.events = this::broadcast;
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-agent-bandwidth");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(this::bandwidth, 3, 3, TimeUnit.SECONDS);
        timer.scheduleWithFixedDelay(() -> { lan.flush(); proxy.flush(); }, 100, 100, TimeUnit.MILLISECONDS);
    }

    public void stop() throws InterruptedException {
        home.events = e -> { };
        if (lan != null) lan.stop(1000);
        if (proxy != null) proxy.stop(1000);
        // after the servers, so that a last answer can still be flushed
        if (timer != null) timer.shutdownNow();
    }

    private final class Server extends WebSocketServer {
        private final boolean isLan;
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failure;

        Server(InetSocketAddress address, boolean isLan, SSLContext tls) {
            super(address);
            this.isLan = isLan;
            setReuseAddr(true);
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        }

        void begin() throws Exception {
            start();
            if (!started.await(10, TimeUnit.SECONDS) || failure != null)
                throw new IllegalStateException("agent stand-in could not listen on " + getAddress(), failure);
        }

        @Override public void onStart() { started.countDown(); }

        @Override public void onOpen(WebSocket ws, ClientHandshake handshake) {
            if (System.currentTimeMillis() < rebootUntil || (!isLan && !"/proxy/app".equals(handshake.getResourceDescriptor()))) {
                ws.close(1013, "unavailable");
                return;
            }
            ws.setAttachment(new Conn(isLan));
        }

        @Override public void onClose(WebSocket ws, int code, String reason, boolean remote) { }

        @Override public void onMessage(WebSocket ws, String message) {
            Conn c = ws.getAttachment();
            if (c != null) answer(ws, c, message);
        }

        /**
         * Java-WebSocket now and then loses a write demand to its selector thread: what was queued
         * (an answer, an event, even the opening handshake's reply) stays queued while the connection
         * waits for reads only, until something else is sent on it. So every 100 ms the demand is
         * made again for each connection whose queue holds data.
         */
        void flush() {
            for (WebSocket ws : getConnections()) {
                try {
                    if (ws.isOpen() && !((WebSocketImpl) ws).outQueue.isEmpty()) onWriteDemand(ws);
                } catch (RuntimeException closing) {
                    // closed meanwhile: a failed sweep task would not be run again
                }
            }
        }

        @Override public void onError(WebSocket ws, Exception ex) {
            if (ws == null) {
                failure = ex;
                started.countDown();
            }
        }
    }

    // ---- JSON-RPC ----

    private void answer(WebSocket ws, Conn c, String message) {
        JsonObject req;
        try {
            req = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            ws.send(obj("jsonrpc", "2.0", "id", null, "error", obj("code", -32700, "message", "Parse error")).toString());
            return;
        }
        JsonElement id = req.get("id");
        String method = req.has("method") ? req.get("method").getAsString() : "";
        JsonArray params = req.has("params") && req.get("params").isJsonArray() ? req.getAsJsonArray("params") : new JsonArray();
        JsonObject reply = obj("jsonrpc", "2.0", "id", id);
        JsonObject after = null;
        synchronized (home) {
            try {
                reply.add("result", call(c, method, params));
                after = followUp(method, params);
            } catch (RpcError e) {
                reply.add("error", e.error);
            } catch (RuntimeException e) {
                reply.add("error", obj("code", -32602, "message", "Invalid params: " + e.getMessage()));
            }
        }
        ws.send(reply.toString());
        if (after != null) ws.send(notify(after));
        if ("reset_router".equals(method) && reply.has("result")) reboot();
    }

    private static RpcError error(int code, String message) {
        return new RpcError(obj("code", code, "message", message));
    }

    private JsonObject first(JsonArray params) {
        return params.size() > 0 ? params.get(0).getAsJsonObject() : new JsonObject();
    }

    private Dev device(String mac) throws RpcError {
        Dev d = mac == null ? null : home.devices.get(mac.toLowerCase(Locale.ROOT));
        if (d == null) throw error(-32004, "Unknown device " + mac);
        return d;
    }

    private JsonElement call(Conn c, String method, JsonArray params) throws RpcError {
        switch (method) {
            case "platform":
                return obj("platform", home.platform);
            case "app_register_begin":
            case "app_register":
                if (!c.lan) throw error(-32003, "Registration is allowed on the LAN only");
                if (method.equals("app_register_begin")) {
                    pin = String.format("%06d", random.nextInt(1_000_000));
                    System.out.println("[standin agent] pairing pin " + pin + " sent by SMS to " + home.ownerPhone);
                }
                return new JsonObject();
            case "app_login": {
                JsonObject p = first(params);
                boolean ok = home.samId.equals(str(p, "samid")) && home.samPwd.equals(str(p, "pwd"));
                c.authed = ok;
                // the app tells a wrong password from a wrong SAM id by comparing this samid with the one it sent
                if (!ok) throw new RpcError(obj("data", obj("samid", home.samId)));
                return new JsonObject();
            }
            default:
        }
        if (!c.authed)
            throw new RpcError(obj("code", -32001, "message", "Not logged in", "data", obj("samid", home.samId)));
        switch (method) {
            case "version":
                return obj("major", home.major, "minor", home.minor, "patch", home.patch);
            case "list_devices":
            case "list_devices_offline": {
                JsonArray macs = new JsonArray();
                for (Dev d : home.devices.values()) if (d.online == method.equals("list_devices")) macs.add(d.mac);
                return macs;
            }
            case "query_device": {
                JsonArray out = new JsonArray();
                for (JsonElement m : params) {
                    Dev d = home.devices.get(m.getAsString().toLowerCase(Locale.ROOT));
                    if (d != null) out.add(d.agentJson());
                }
                return out;
            }
            case "query_all_zones": {
                JsonObject z = new JsonObject();
                for (String zone : home.zones) {
                    JsonArray macs = new JsonArray();
                    for (Dev d : home.devices.values()) if (zone.equals(d.zone)) macs.add(d.mac);
                    z.add(zone, macs);
                }
                return z;
            }
            case "change_device": {
                JsonObject p = first(params);
                Dev d = device(str(p, "mac"));
                if (p.has("dname")) d.dname = str(p, "dname");
                if (p.has("zone")) { d.zone = str(p, "zone"); home.zones.add(d.zone); }
                if (p.has("pc")) d.pc = p.get("pc").getAsInt() == 1;
                if (p.has("is_av_enforced")) d.avEnforced = p.get("is_av_enforced").getAsInt();
                home.updated(d);
                return new JsonObject();
            }
            case "update_policy":
            case "disable_policy":
            case "endpoint_protection": {
                JsonArray out = new JsonArray();
                for (JsonElement m : params) {
                    Dev d = device(m.getAsString());
                    if (method.equals("endpoint_protection")) d.avEnforced = 1;
                    else d.policyState = method.equals("update_policy") ? 1 : 0;
                    home.updated(d);
                    out.add(obj("mac", d.mac, "res", 0));
                }
                return out;
            }
            case "set_track_device": {
                JsonObject p = first(params);
                Dev d = device(str(p, "mac"));
                d.tracked = p.get("is_tracked").getAsInt() == 1 ? 1 : 0;
                home.updated(d);
                return new JsonObject();
            }
            case "check_connectivity":
                return new JsonObject();
            case "get_ssid":
                return obj("ssid_2_4", home.ssid24, "ssid_5", home.ssid5);
            case "set_ssid":
            case "set_wifi_creds": {
                JsonObject p = first(params);
                String ssid = str(p, "ssid");
                if (ssid == null || ssid.isEmpty() || ssid.length() > 32) throw error(-32602, "Invalid SSID");
                if (method.equals("set_wifi_creds")) setPassword(p);
                home.ssid24 = home.ssid5 = ssid;
                return new JsonObject();
            }
            case "get_wifi_pwd":
                return obj("2.4G", obj("pass", home.pass24, "encrypt", home.encrypt24), "5.0G", obj("pass", home.pass5, "encrypt", home.encrypt5));
            case "set_wifi_pwd":
                setPassword(first(params));
                return new JsonObject();
            case "get_router_settings":
                return obj("wifi_2_4_on", home.wifi24On, "wifi_5_on", home.wifi5On);
            case "set_router_settings": {
                JsonObject p = first(params);
                home.wifi24On = p.get("wifi_2_4_on").getAsBoolean();
                home.wifi5On = p.get("wifi_5_on").getAsBoolean();
                return new JsonObject();
            }
            case "get_wifi_channel":
                return obj("channel_2_4", home.channel24, "channel_5", home.channel5);
            case "set_wifi_channel": {
                JsonObject p = first(params);
                String c24 = str(p, "channel_2_4"), c5 = str(p, "channel_5_0");
                if (c24 != null && !c24.matches("[0-9]|1[0-3]")) throw error(-32602, "Invalid 2.4 GHz channel");
                if (c5 != null && !c5.matches("36|40|44|48|52|56|60|64|100|104|108|112|116|120|124|128|132|136|140|149|153|157|161|165"))
                    throw error(-32602, "Invalid 5 GHz channel");
                if (c24 != null) home.channel24 = c24;
                if (c5 != null) home.channel5 = c5;
                return new JsonObject();
            }
            case "get_ppp_user":
                return obj("ppp_user", home.pppUser);
            case "get_ppp_pass":
                return obj("ppp_pass", home.pppPass);
            case "set_ppp_user":
            case "set_ppp_pass":
            case "set_ppp_creds": {
                if (!c.lan) throw error(-32003, "PPP settings can be changed on the LAN only");
                JsonObject p = first(params);
                String user = str(p, "username"), pass = str(p, "password");
                if (user != null && !user.matches("[^@\\s]+@[A-Za-z0-9.\\-]+")) throw error(-32602, "Invalid PPP user");
                if (pass != null && pass.isEmpty()) throw error(-32602, "Empty PPP password");
                if (user != null) home.pppUser = user;
                if (pass != null) home.pppPass = pass;
                return new JsonObject();
            }
            case "query_port_forwarding": {
                Dev d = device(str(first(params), "addr"));
                JsonArray rules = new JsonArray();
                d.rules.forEach(rules::add);
                return obj("mac_addr", d.mac, "rules", rules);
            }
            case "add_port_forwarding":
            case "delete_port_forwarding": {
                for (JsonElement e : params) {
                    JsonObject p = e.getAsJsonObject();
                    Dev d = device(str(p, "addr"));
                    String name = str(p, "rule_name");
                    int in = p.get("internal_port").getAsInt(), ext = p.get("external_port").getAsInt();
                    int proto = java.util.Arrays.asList("tcp", "udp", "icmp").indexOf(str(p, "protocol"));
                    JsonObject rule = obj("rule_name", name, "internal_port", in, "external_port", ext, "protocol", proto);
                    if (method.equals("delete_port_forwarding")) {
                        if (!d.rules.removeIf(r -> r.get("rule_name").getAsString().equals(name))) throw error(-32005, "No such rule " + name);
                        continue;
                    }
                    if (name == null || name.isEmpty() || proto < 0 || in < 1 || in > 65535 || ext < 1 || ext > 65535)
                        throw error(-32602, "Invalid rule");
                    for (Dev other : home.devices.values())
                        for (JsonObject r : other.rules)
                            if (r.get("external_port").getAsInt() == ext && r.get("protocol").getAsInt() == proto)
                                throw error(-32006, "External port " + ext + " is already forwarded");
                    d.rules.add(rule);
                }
                return new JsonObject();
            }
            case "reset_router":
                return new JsonObject();
            case "register_push":
                home.pushId = str(first(params), "id");
                return new JsonObject();
            case "get_modules_state":
                return obj("web_gui", home.webGui, "advanced_mode", home.advancedMode);
            case "set_modules_state": {
                JsonObject status = params.get(0).getAsJsonObject().getAsJsonArray("status").get(0).getAsJsonObject();
                if (status.has("web_ui")) home.webGui = status.get("web_ui").getAsInt();
                if (status.has("advanced_mode")) home.advancedMode = status.get("advanced_mode").getAsInt();
                return new JsonObject();
            }
            default:
                throw error(-32601, "Method not found: " + method);
        }
    }

    /** The event that follows a successful reply on the same connection, or null. */
    private JsonObject followUp(String method, JsonArray params) {
        switch (method) {
            case "app_register_begin":
                return obj("event", 11, "number", home.ownerPhone.substring(home.ownerPhone.length() - 3), "url", home.baseUrl);
            case "app_register": {
                String digits = str(first(params), "digits");
                if (pin == null || !pin.equals(digits)) return obj("event", 5);
                pin = null;
                return obj("event", 4, "samid", home.samId, "pwd", home.samPwd, "mobile_id", home.newMobile(str(first(params), "phone")));
            }
            case "check_connectivity":
                return home.internetEvent();
            default:
                return null;
        }
    }

    private void setPassword(JsonObject p) throws RpcError {
        String pass = str(p, "password");
        int enc = p.get("encrypt").getAsInt();
        if (enc < 0 || enc > 2) throw error(-32602, "Invalid encryption");
        if (enc != 2 && (pass == null || pass.length() < 8 || pass.length() > 63)) throw error(-32602, "Wi-Fi password must be 8-63 characters");
        home.pass24 = home.pass5 = enc == 2 ? "" : pass;
        home.encrypt24 = home.encrypt5 = enc;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---- events ----

    private static String notify(JsonObject params) {
        return obj("jsonrpc", "2.0", "method", "notify", "params", params).toString();
    }

    private void broadcast(JsonObject params) {
        String msg = notify(params);
        for (Server s : new Server[]{lan, proxy})
            if (s != null)
                for (WebSocket ws : s.getConnections()) {
                    Conn c = ws.getAttachment();
                    if (c != null && c.authed && ws.isOpen()) {
                        ws.send(msg);
                    }
                }
    }

    private void bandwidth() {
        JsonArray list = new JsonArray();
        synchronized (home) {
            for (Dev d : home.devices.values())
                if (d.online)
                    list.add(obj("mac", d.mac, "b_down", rate(d.down), "b_up", rate(d.up)));
        }
        broadcast(obj("event", 9, "bandwidth", list));
    }

    private String rate(double base) {
        double v = base * (0.7 + 0.6 * random.nextDouble());
        if (v >= 1e6) return String.format(Locale.ROOT, "%.1fM", v / 1e6);
        if (v >= 1e3) return String.format(Locale.ROOT, "%.0fK", v / 1e3);
        return String.format(Locale.ROOT, "%.0f", v);
    }

    /** reset_router: every connection drops, and for 3 s the router accepts none. */
    private void reboot() {
        rebootUntil = System.currentTimeMillis() + 3000;
        timer.schedule(() -> {
            for (Server s : new Server[]{lan, proxy})
                for (WebSocket ws : s.getConnections()) ws.close(1001, "rebooting");
        }, 200, TimeUnit.MILLISECONDS);
    }
}
