package com.syrovik.samtools.WebSocket;

import com.syrovik.samapp.Host;
import com.syrovik.samtools.Objects.SamError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Issue 9: on the gateway path the agent's certificate must be signed by the maker key. */
@RunWith(RobolectricTestRunner.class)
public class SocketWrapperCertificateTest {

    @Test
    public void gatewayAcceptsOnlyMakerSignedCertificates() throws Exception {
        Host.start();

        // the vendor's proxy presents a CA-signed certificate: not the maker's, so the gateway path refuses it
        AtomicReference<Certificate> refused = new AtomicReference<>();
        SocketWrapper other = connect("wss://127.0.0.2:443/proxy/app", refused);
        Host.waitFor("the refusal", () -> !ShadowLog.getLogsForTag("SocketWrapper").isEmpty());
        assertNull(refused.get());
        assertFalse(other.isSocketOpen);

        // the agent on the LAN presents the maker-signed certificate
        AtomicReference<Certificate> accepted = new AtomicReference<>();
        SocketWrapper lan = connect("wss://127.0.0.1:5500", accepted);
        Host.waitFor("the agent's certificate", () -> accepted.get() != null);
        assertEquals(StandIns.agentCertificate(), accepted.get());
        assertEquals(1, ShadowLog.getLogsForTag("SocketWrapper").size());
        lan.disconnect();
    }

    /** Connects as an unpaired gateway connection does: no stored certificate, gateway checks on. */
    private static SocketWrapper connect(String url, AtomicReference<Certificate> opened) {
        SocketWrapper socket = new SocketWrapper();
        socket.setListener(new SocketWrapper.Listener() {
            @Override public void onOpen(Certificate cert) { opened.set(cert); }
            @Override public void onClose(boolean byServer) { }
            @Override public void onMessage(String payload) { }
            @Override public void onError(SamError error) { }
        });
        socket.connect(url, null, true);
        return socket;
    }
}
