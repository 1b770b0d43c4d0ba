/*
 * Wraps one nv-websocket-client socket behind a small Listener interface. connect first tears down
 * any previous socket, then builds a new one whose TLS setup depends on whether a pinned
 * certificate was given and whether the peer is a gateway, and connects in the background. The
 * library's callbacks update isSocketOpen and forward events to the listener. Only text messages
 * are posted to the main looper; open, close and error callbacks run on the library's thread. A
 * gateway is accepted only after its leaf certificate passes verifyCertificate; otherwise the
 * socket is dropped.
 */
package com.syrovik.samtools.WebSocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.SamError;

import java.io.IOException;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

@SuppressWarnings("WeakerAccess")

public class SocketWrapper {

    /**
     * The live socket, or null before the first connect, after disconnect, or when initSocket
     * failed.
     */
    private WebSocket mWebSocketClient = null;

    private String address = null;

    private Certificate cert = null;
    private SSLContext context = null;
    /**
     * Set true once onConnected accepts the peer, and false again in onDisconnected.
     */
    boolean isSocketOpen = false;
    /**
     * Timeout in milliseconds passed to createSocket: 30 * 1000 = 30 seconds.
     */
    private int connectionTimeOut = 30 * 1000;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    boolean isGateway;

    interface Listener {

        void onOpen(Certificate cert);

        void onClose(boolean byServer);

        void onMessage(String payload);

        void onError(SamError error);

    }

    void connect(String ws, Certificate cert, boolean isGateway) {
        disconnect();
        address = ws;
        this.cert = cert;
        this.isGateway = isGateway;
        initSocket();
        // If initSocket threw before createSocket, the field is still null from disconnect, so no
        // connection is attempted and the listener has already had onError.
        if (mWebSocketClient != null)
            mWebSocketClient.connectAsynchronously();
    }

    void disconnect() {
        if (mWebSocketClient != null) {
            // Listeners are removed before disconnecting, so closing an old socket does not send
            // onClose to the listener.
            mWebSocketClient.clearListeners();
            mWebSocketClient.disconnect();
            mWebSocketClient.flush();
            mWebSocketClient = null;
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    private void initSocket() {

        Log.i("WebSocket", "Trying to connect... " + address);
        try {
            WebSocketFactory factory = new WebSocketFactory();
            Certificate[] trustedCerts = null;
            if (cert != null) trustedCerts = new Certificate[]{cert};

            // Only a non-gateway peer with no pinned certificate gets the default context with
            // hostname verification. A gateway with no certificate leaves trustedCerts null, so
            // createSSLContext returns NaiveSSLContext's context.
            if (trustedCerts == null && !isGateway) {
                context = SSLContext.getDefault();
                factory.setSSLContext(context);
                factory.setVerifyHostname(true);
            } else {
                context = createSSLContext(trustedCerts);
                factory.setSSLContext(context);
                factory.setVerifyHostname(false);
            }

            mWebSocketClient = factory.createSocket(address, connectionTimeOut);
            mWebSocketClient.addListener(new WebSocketAdapter() {

                @Override
                public void onTextMessage(WebSocket websocket, String payload) throws Exception {
                    Log.i("WebSocket", "onTextMessageArrived:    " + payload);
                    // The listener is read when the posted task runs on the main thread, not when
                    // the message arrives.
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onMessage(payload);
                        }
                    });
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    Log.i("WebSocket", "onWebSocketOpened:   " + address);
                    Socket socket = mWebSocketClient.getSocket();
                    SSLSocket sslSocket = (SSLSocket) socket;
                    Certificate[] certArray = sslSocket.getSession().getPeerCertificates();
                    boolean valid = false;
                    // a gateway must present a certificate signed by the expected key
                    if (isGateway) {
                        valid = certArray.length > 0 && verifyCertificate(certArray[0]);
                    }

                    // Non-gateway peers are accepted after the TLS handshake alone. A gateway
                    // failing verification is disconnected, and because disconnect clears
                    // listeners first, the listener gets neither onOpen nor onClose.
                    if (valid || !isGateway) {
                        isSocketOpen = true;
                        if (listener != null)
                            listener.onOpen(certArray.length > 0 ? certArray[0] : null);
                    } else {
                        disconnect();
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    Log.i("WebSocket", "onWebSocketClosed: Closed By " + (closedByServer ? "Server" : "Client"));
                    isSocketOpen = false;
                    if (listener != null)
                        listener.onClose(closedByServer);
                }

                @Override
                public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                    Log.i("WebSocket", "onWebSocketError:   " + cause.toString());
                    if (listener != null)
                        listener.onError(getErrorForCause(cause));
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                    // The listener is cast to SocketManager here. A connect failure is reported,
                    // as NoLanConnection, only while that manager has a pending LOGIN request and
                    // is a gateway; otherwise it is not reported.
                    if (((SocketManager) listener).requests.containsKey(RequestType.LOGIN) && ((SocketManager) listener).isGateway())
                        listener.onError(SamError.NoLanConnection());
                }
            });

        } catch (Exception e) {
            // Any failure while building the context or socket reaches the listener as
            // SamError.none().
            e.printStackTrace();
            if (listener != null) {
                listener.onError(SamError.none());
            }
        }
    }

    private boolean verifyCertificate(Certificate certificate) throws CertificateEncodingException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        X509Certificate cert = (X509Certificate) certificate;
        // Checks the signature over the certificate's to-be-signed bytes with Utils.verify,
        // separately from the TLS trust chain.
        boolean verify = Utils.verify(cert.getTBSCertificate(), cert.getSignature());
        if (!verify) Log.e("SocketWrapper", "verifyCertificate: ", new IllegalAccessException("invalid agent certificate"));
        return verify;
    }

    public void sendMessage(String msg) {
        try {
            Log.i("WebSocket", msg);
            // A send failure, including a call while no socket exists, is only printed and the
            // listener is not told.
            mWebSocketClient.sendText(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SamError getErrorForCause(WebSocketException cause) {
        switch (cause.getError()) {
            case SOCKET_CONNECT_ERROR:
                return SamError.noConnection();
            default:
                return SamError.noConnection();
        }
    }

    /**
     * Given at least one certificate, this builds an in-memory key store whose only trust anchors
     * are those certificates. Given null or an empty array, it returns NaiveSSLContext's TLS
     * context instead.
     */
    private SSLContext createSSLContext(Certificate[] certificates) throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException, KeyManagementException {
        if (certificates != null && certificates.length > 0) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            for (Certificate cA : certificates) {
                // The random suffix gives each certificate its own alias, so entries from one
                // array do not replace each other.
                keyStore.setCertificateEntry("ca" + String.valueOf(Math.random()), cA);
            }
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        }
        return NaiveSSLContext.getInstance("TLS");
    }
}
