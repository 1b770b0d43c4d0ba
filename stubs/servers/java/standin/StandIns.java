package standin;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.agent.Agent;
import standin.cloud.Cloud;

/**
 * Stands in for everything outside the phone: starts the home router's agent and the vendor's cloud
 * on loopback (see the hosts file beside this tree), both answering from one {@link Home}.
 * start() is idempotent; tests reach the state through home() and the pairing pin through agent().pin().
 * Needs to bind 127.0.0.1:443, 127.0.0.2:443 and 127.0.0.1:5500 (root, as on the build machines).
 */
public final class StandIns {

    private static Home home;
    private static Agent agent;
    private static Cloud cloud;

    private StandIns() { }

    public static synchronized void start() {
        if (home != null) return;
        try {
            KeyStore lan = keys("lan.p12");
            Home h = new Home();
            Agent a = new Agent(h);
            Cloud c = new Cloud(h, lan.getCertificate("lan").getEncoded());
            a.start(tls(lan), tls(keys("cloud.p12")));
            try {
                c.start(tls(keys("cloud.p12")));
            } catch (Exception e) {
                a.stop();
                throw e;
            }
            home = h;
            agent = a;
            cloud = c;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    public static synchronized void stop() {
        if (home == null) return;
        cloud.stop();
        try {
            agent.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        home = null;
        agent = null;
        cloud = null;
    }

    public static synchronized Home home() {
        return home;
    }

    public static synchronized Agent agent() {
        return agent;
    }

    /** The certificate the agent presents on the LAN (what the app stores when it pairs). */
    public static Certificate agentCertificate() throws Exception {
        return keys("lan.p12").getCertificate("lan");
    }

    private static KeyStore keys(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandIns.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource standin/" + name);
            ks.load(in, "changeit".toCharArray());
        }
        return ks;
    }

    private static SSLContext tls(KeyStore ks) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
