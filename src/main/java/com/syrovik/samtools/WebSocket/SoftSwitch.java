/*
 * Combines a proxy connection and a gateway (LAN) connection into one SamState for a single
 * listener; each connection is driven by a SocketWorker around its own SocketManager. Every worker
 * state change calls evaluateStatus. That method picks the combined state and error and records in
 * auto which manager serves. When the proxy closes, it starts a gateway login as LAN fallback, and
 * it notifies the listener only on a change. Gateway credentials select the paired path (proxy
 * first) or the unpaired path (gateway only). When both workers are Close, evaluateStatus calls
 * run again.
 */
package com.syrovik.samtools.WebSocket;

import android.content.Context;
import android.util.Log;

import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.UrlManager;

/**
 * automatically switches between gateway and proxy
 */

@SuppressWarnings("FieldCanBeLocal")
public class SoftSwitch {

    private static final String TAG = SoftSwitch.class.getSimpleName();
    private Listener listener;
    /**
     * auto is the manager chosen by evaluateStatus, or null while neither serves.
     */
    SocketManager proxy = new SocketManager(), gateway = new SocketManager(), auto = null;
    private SocketWorker proxyWorker = new SocketWorker(proxy), gatewayWorker = new SocketWorker(gateway);
    private boolean isRunning = false;
    private SamWebSocket.SamState state = SamWebSocket.SamState.Close, oldState = SamWebSocket.SamState.Close;
    private SamError error = SamError.none(), oldError = SamError.none();
    /**
     * LANShouldConnect lets the fallback start one gateway login, and is set again once the
     * gateway authenticates.
     */
    private Boolean fallbackToLAN = true, LANShouldConnect = true;

    public Boolean getLANShouldConnect() {
        return LANShouldConnect;
    }

    public void setLANShouldConnect(Boolean LANShouldConnect) {
        this.LANShouldConnect = LANShouldConnect;
    }

    public Boolean getFallbackToLAN() {
        return fallbackToLAN;
    }

    public void setFallbackToLAN(Boolean fallbackToLAN) {
        this.fallbackToLAN = fallbackToLAN;
    }

    SoftSwitch() {
        initListeners();
    }

    void run() {
        if (isRunning) return;
        isRunning = true;
        // Gateway credentials mean the device is paired, so the proxy is started; otherwise only
        // the gateway worker runs.
        if (gatewayWorker.credentials != null) runProxyWorkerOnlyIfNoFallback();
        else gatewayWorker.start(true);
    }

    void runProxyWorkerOnlyIfNoFallback() {
        setProxyUrl(UrlManager.getInstance().PROXY());
        // The proxy worker is always started here; the gateway worker is stopped only when LAN
        // fallback is off.
        proxyWorker.start(false);
        if (!fallbackToLAN) gatewayWorker.stopIfRunning();
    }

    public boolean isInLAN() {
        return gatewayWorker.state == SocketWorker.State.Open | gatewayWorker.state == SocketWorker.State.Authenticated;
    }

    void forceUseGateway(SocketWorker.LANListener listener) {
        // A gateway that is not serving is started and logged in with the caller's listener. One
        // already serving and Authenticated answers at once. One serving but not yet Authenticated
        // gets nothing done.
        if (auto != gateway) {
            gatewayWorker.start(true);
            gatewayWorker.setLanListener(listener);
            gatewayWorker.login();
        } else if (gatewayWorker.state == SocketWorker.State.Authenticated) {
            listener.onLoginLanListener(SocketWorker.State.Authenticated);
        }
    }

    void setProxyUrl(String proxyUrl) {
        proxy.setURL(proxyUrl, false);
    }

    void stop() {
        proxyWorker.stopIfRunning();
        gatewayWorker.stopIfRunning();
        isRunning = false;
        // With both reset to Close, a later Close evaluation with an unchanged error fires no
        // event.
        state = oldState = SamWebSocket.SamState.Close;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setContext(Context context) {
        proxyWorker.setContext(context);
        gatewayWorker.setContext(context);
    }

    void setCredentials(Credentials credentialsGateway, Credentials credentialsProxy) {
        gatewayWorker.setCredentials(credentialsGateway);
        proxyWorker.setCredentials(credentialsProxy);
    }

    private void initListeners() {
        proxyWorker.setListener((state, error) -> {
            Log.i("SoftSwitch", "Proxy state is: " + state.name() + "  With Error: " + (error == null ? "null" : error.description));
            evaluateStatus();
        });
        gatewayWorker.setListener((state, error) -> {
            Log.i("SoftSwitch", "Gateway state is: " + state.name() + "  With Error: " + (error == null ? "null" : error.description));
            evaluateStatus();
        });
    }

    private void setState(SamWebSocket.SamState s) {
        oldState = state;
        state = s;
    }

    private void setError(SamError e) {
        oldError = error;
        error = e;
    }

    private void fireEventIfNeeded() {
        Log.i(TAG, "fireEventIfNeeded: old state: " + oldState.name() + " new state " + state.name() + " is gateway? " + (auto == gateway));
        // Compares against the last fired values: Authenticated then WrongPwd fires once, and a
        // repeated WrongPwd with the same error fires nothing.
        boolean shouldFire = (state != oldState || !error.equals(oldError));
        if (shouldFire) {
            if (listener != null)
                listener.connection(state, error);
            oldState = state;
            oldError = error;
        }
    }

    private void evaluateStatus() {

        if (gatewayWorker.credentials != null) {

            // Branch order sets priority: a wrong password on either worker, then an authenticated
            // proxy, then an authenticated gateway, so the proxy wins when both are logged in.
            if (gatewayWorker.state == SocketWorker.State.WrongPwd || proxyWorker.state == SocketWorker.State.WrongPwd) {
                setError(SamError.none());
                setState(SamWebSocket.SamState.WrongPwd);
                Log.i("SoftSwitch", "evaluation: Paired, Wrong Password");
            } else if (proxyWorker.state == SocketWorker.State.Authenticated) {
                auto = proxy;
                setError(SamError.none());
                setState(SamWebSocket.SamState.Authenticated);
                Log.i("SoftSwitch", "evaluation: Paired, Authenticated (Proxy)");

            } else if (fallbackToLAN && gatewayWorker.state == SocketWorker.State.Authenticated) {
                auto = gateway;
                // The error is not reset on this path, so an earlier error stays with
                // Authenticated.
                setState(SamWebSocket.SamState.Authenticated);
                LANShouldConnect = true;

            } else if (fallbackToLAN && LANShouldConnect && proxyWorker.state == SocketWorker.State.Close) {
                // Cleared before starting, so further proxy Close reports while the gateway
                // connects do not restart its login.
                LANShouldConnect = false;
                gatewayWorker.start(true);
                gatewayWorker.login();
            } else if (fallbackToLAN && gatewayWorker.state != SocketWorker.State.Close) {
                // State and error stay as they were, so usually nothing fires.
                Log.i("LAN fallback", "waiting for login to finish");
            } else {
                auto = null;
                if (proxyWorker.state == SocketWorker.State.Close) error = proxyWorker.error;
                setState(SamWebSocket.SamState.Close);
                Log.i("SoftSwitch", "evaluation: Paired, Closed");
            }

        } else {
            if (gatewayWorker.state == SocketWorker.State.Open) {
                auto = gateway;
                setError(SamError.none());
                setState(SamWebSocket.SamState.Open);
                Log.i("SoftSwitch", "evaluation: Unpaired, Open");
            } else {
                auto = null;
                // Assigned directly rather than through setError/setState; fireEventIfNeeded still
                // detects a change because oldState and oldError hold the last fired values.
                error = gatewayWorker.error;
                state = SamWebSocket.SamState.Close;
                Log.i("SoftSwitch", "evaluation: Unpaired, Close");
            }
        }

        Log.i(TAG, "evaluateStatus: proxy " + proxyWorker.state.name());
        Log.i(TAG, "evaluateStatus: gateway " + gatewayWorker.state.name());

        fireEventIfNeeded();

        // After both connections are lost, clearing isRunning lets run start a new attempt.
        if (proxyWorker.state == SocketWorker.State.Close && gatewayWorker.state == SocketWorker.State.Close) {
            isRunning = false;
            run();
        }
    }

    interface Listener {
        void connection(SamWebSocket.SamState state, SamError error);
    }

    public void setAgentVersion(String version) {
        if (gateway != null) gateway.setAgentVersion(version);
        if (proxy != null) proxy.setAgentVersion(version);
    }
}
