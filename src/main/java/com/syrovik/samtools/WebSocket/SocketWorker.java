/*
 * Keeps one authenticated websocket session with the router on top of SocketManager. start()
 * connects, and onOpen logs in with the Credentials. Each login answer schedules a login-state
 * poll 10 s later; each poll either schedules the next one or logs in again, and onClose and
 * onError reconnect after 2 s. State and error change through setState and setError, and
 * fireEventIfNeeded reports them to the Listener only when the pair differs from the last report.
 * The CountDownTimers post to the Looper of the thread that built this object, and stopIfRunning
 * detaches from the manager, cancels both timers and resets state.
 */
package com.syrovik.samtools.WebSocket;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.text.format.Formatter;
import android.util.Log;

import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.Enums.SamLoginState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.Requests.GetLoginState;
import com.syrovik.samtools.WebSocket.Requests.Login;

import java.security.cert.Certificate;

public class SocketWorker implements SocketManager.Listener {

    private static final String TAG = SocketWorker.class.getSimpleName();

    interface Listener {
        void onStateChange(State state, SamError error);
    }

    interface LANListener {
        void onLoginLanListener(State state);
    }

    enum State {
        Close,
        Open,
        WrongPwd,
        WrongSamID,
        Authenticated
    }

    SocketManager manager;
    Credentials credentials;

    /**
     * oldState is null until the first setState; fireEventIfNeeded dereferences it, so it must
     * only run after a state has been set.
     */
    State state = State.Close;
    State oldState = null;

    /**
     * Only onError and stopIfRunning change error, so later Open or Authenticated reports still
     * carry the last error.
     */
    SamError error = SamError.none();
    SamError oldError = SamError.none();

    private Listener listener;
    private LANListener lanListener;
    private boolean useGatewayIP = false;
    private boolean isRunning = false;
    private Context context;

    private CountDownTimer reconnectTimer = null;
    private CountDownTimer checkLoginStateTimer = null;

    SocketWorker(SocketManager manager) {
        this.manager = manager;

        setTimers();
    }

    void setCredentials(Credentials credentials) {
        // When already Authenticated, new credentials take effect only at the next failed poll or
        // reconnect, and their certificate reaches the manager only on the next start().
        this.credentials = credentials;

        // If we're connected, and we get new credentials, we should use them!
        if (this.state == State.Open) {
            login();
        }

    }

    void setContext(Context context) { this.context = context; }

    private void setState (State newState) {
        // The previous state is kept so that fireEventIfNeeded can compare against it.
        this.oldState = this.state;
        this.state = newState;
    }

    private void setError (SamError newError ) {
        this.oldError = this.error;
        this.error = newError;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Every caller that waits for the forced LAN login (e.g. PPP user and password saved together)
     * is answered once, by the next login result.
     */
    public void setLanListener(LANListener lanListener) {
        // Wraps the earlier listener instead of replacing it. Example: with A registered and then
        // B, a login result clears the field, then calls A and then B with the same state; later
        // results reach nobody until someone registers again. The argument must not be null, since
        // the wrapper calls it unconditionally.
        LANListener earlier = this.lanListener;
        this.lanListener = state -> {
            this.lanListener = null;
            if (earlier != null) earlier.onLoginLanListener(state);
            lanListener.onLoginLanListener(state);
        };
    }

    void start (boolean useGatewayIP) {
        // A second start while running is ignored, even with a different useGatewayIP.
        if (this.isRunning) { return; }

        this.isRunning = true;

        this.manager.setListener(this);
        this.useGatewayIP = useGatewayIP;

        if (this.credentials != null) {
            // Without credentials, the manager keeps whatever certificate it held before.
            this.manager.setCertificate(this.credentials.cert);
        }

        // Get LAN gateway IP
        if (useGatewayIP) {
            // Outside gateway mode, the manager connects with the URL it already holds.
            this.manager.setURL(getGatewayIP(), useGatewayIP);
        }

        // Connect !
        this.manager.connect();
    }

    void stopIfRunning() {
        if (!this.isRunning) return;

        this.isRunning = false;

        // Detaching first means the close that this disconnect causes does not come back here and
        // schedule a reconnect.
        this.manager.setListener(null);
        this.manager.disconnect();
        this.reconnectTimer.cancel();
        this.checkLoginStateTimer.cancel();

        // Reset directly rather than through setState, so the Listener is not told about this
        // Close.
        this.state = State.Close;
        this.oldState = State.Close;

        this.error = SamError.none();
        this.oldError = SamError.none();
    }

    private String getGatewayIP() {
        String assumedGatewayIP = "wss://10.0.0.138:5500";
        if (this.context != null) {
            WifiManager wm = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
            if (ip != null) {
                return "wss://" + ip + ":5500";
            }
        }

        return assumedGatewayIP;
    }

    private void fireEventIfNeeded() {

        Log.i(TAG, "fireEventIfNeeded: old state: " + this.oldState.name() + " new state " + this.state.name() + " is gateway? " + this.useGatewayIP);

        // Example: after Open was reported, a Success login sets Authenticated, which differs, so
        // the Listener gets (Authenticated, error) and oldState becomes Authenticated; a repeat
        // with nothing changed reports nothing.
        if (this.state != this.oldState || !this.error.equals(this.oldError)) {
            if (this.listener != null) {
                this.listener.onStateChange(this.state, this.error);
            }

            this.oldState = this.state;
            this.oldError = this.error;
        }
    }

    void reconnectWithDelay () {
        this.reconnectTimer.start();
    }

    void checkLoginStateWithDelay() {
        this.checkLoginStateTimer.start();
    }

    void checkLoginState() {
        GetLoginState getLoginState = new GetLoginState(103, this.manager, new GetLoginState.Listener() {
            @Override
            public void onGetLoginState(boolean loggedIn, SamError error) {
                // If logged in, the next poll runs in 10 s; if not, Open is reported and login
                // runs again, and its callback schedules the poll, so each answer keeps one chain
                // of polls going.
                if (loggedIn) {
                    checkLoginStateWithDelay();

                    // Not fired here; the change is reported at the next fireEventIfNeeded.
                    if (!state.equals(State.Authenticated)) {
                        setState(State.Authenticated);
                    }
                } else {
                    if (!useGatewayIP){
                        Log.i(TAG, "evaluate onGetLoginState: " + State.Open.name());
                    }
                    setState(State.Open);
                    fireEventIfNeeded();

                    login();
                }
            }
        });
        getLoginState.send();
    }

    void login () {
        // Without credentials, neither a request nor a further poll happens; setCredentials
        // restarts the cycle if the state is Open.
        if (this.credentials == null) return;

        Login login = new Login(RequestType.LOGIN, this.manager, this.credentials.samID, this.credentials.samPwd, new Login.Listener() {
            @Override
            public void onLogin(SamLoginState loginState, SamError error) {
                if (!useGatewayIP){
                    Log.i(TAG, " evaluate onLogin: " + loginState);
                }
                // A null state, or a value not listed, leaves state as it was, but the event check
                // and the next poll still run.
                if (loginState != null) {
                    switch (loginState) {
                        case Success:
                            setState(State.Authenticated);
                            if (lanListener != null){
                                lanListener.onLoginLanListener(State.Authenticated);
                            }
                            break;
                        case WrongSamID:
                            setState(State.WrongSamID);
                            if (lanListener != null){
                                lanListener.onLoginLanListener(State.WrongSamID);
                            }
                            break;
                        case WrongPassword:
                            setState(State.WrongPwd);
                            if (lanListener != null){
                                lanListener.onLoginLanListener(State.WrongPwd);
                            }
                            break;
                    }
                }

                // try to fire an event with the new data
                fireEventIfNeeded();

                // setup the next timer for getting the status of the login
                checkLoginStateWithDelay();
            }
        });
        login.send();
    }

    private void setTimers () {
        // The interval equals the total, so no tick matters and onFinish runs once after 2 s.
        this.reconnectTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // On the gateway the URL is refreshed before the reconnect
                if (useGatewayIP) {
                    // Re-reading the gateway picks up a network that changed between attempts.
                    manager.setURL(getGatewayIP(), useGatewayIP);
                }

                manager.connect();
            }
        };

        // Polls the login state 10 s after each login answer or successful poll.
        this.checkLoginStateTimer = new CountDownTimer(10000, 10000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                checkLoginState();
            }
        };
    }

    // SocketManager.Listener

    @Override
    public void onOpen(Certificate cert) {

        // setState -> fireEvent
        if (!useGatewayIP){
            Log.i(TAG, "evaluate onOpen: " + State.Open.name());
        }
        setState(State.Open);
        // Keeps an exception from the listener from skipping the login below.
        try {
            fireEventIfNeeded();
        } catch (Exception e){
            Log.i(TAG, "evaluate exception in onOpen: " + e.getMessage().toString());
        }

        // login
        login();
    }

    @Override
    public void onClose(boolean clean) {
        setState(State.Close);
        fireEventIfNeeded();

        // Reconnection repeats after every close until stopIfRunning detaches the worker.
        reconnectWithDelay();
    }

    @Override
    public void onError(SamError error) {
        // Clearing isRunning lets a later start() go ahead, and the waiting LAN callers receive
        // Close.
        if (lanListener != null && error.equals(SamError.NoLanConnection())) {
            // SamError.NoLanConnection() -> we need to stop trying to connect to lan since we are not on the lan
            isRunning = false;
            lanListener.onLoginLanListener(State.Close);
        }

        setState(State.Close);
        // The error is stored before firing, so the Listener gets Close and this error in one
        // report.
        setError(error);
        fireEventIfNeeded();

        reconnectWithDelay();
    }
}
