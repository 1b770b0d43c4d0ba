/*
 * Keeps one client-side view of a SAM agent's connected devices and turns callback-style app calls
 * into requests sent over SoftSwitch socket managers. The constructor attaches device and
 * bandwidth handlers to both the gateway and proxy managers, so either path updates the shared
 * currentDevices and filteredDevices maps and fans changes out to every registered Events
 * listener. It also starts a timer that polls the router's internet state every minute. Most
 * public methods first require softSwitch.auto and, usually, stored credentials in locker, then
 * send one request and pass its answer to the caller's Listeners callback. connect hands locker's
 * stored credentials, or null, to SoftSwitch; validate is what stores them, and several calls
 * depend on the agent version cached by getSamVersion.
 */
package com.syrovik.samtools.WebSocket;

import android.util.Log;

import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.SamInitProvider;
import com.syrovik.samtools.Misc.Tracker;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.RouterInternetConnectionState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.PortForwardingRule;
import com.syrovik.samtools.Objects.RegistrationSmsRecieved;
import com.syrovik.samtools.Objects.Router;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.UrlManager;
import com.syrovik.samtools.WebSocket.Events.BandwidthDataEvent;
import com.syrovik.samtools.WebSocket.Events.BaseEvent;
import com.syrovik.samtools.WebSocket.Events.DeviceConnectedEvent;
import com.syrovik.samtools.WebSocket.Events.DeviceDisconnectedEvent;
import com.syrovik.samtools.WebSocket.Events.DeviceUpdateEvent;
import com.syrovik.samtools.WebSocket.Events.InternetStateEvent;
import com.syrovik.samtools.WebSocket.Events.InvalidPincodeEvent;
import com.syrovik.samtools.WebSocket.Events.NewDeviceConnectedEvent;
import com.syrovik.samtools.WebSocket.Events.ValidateEvent;
import com.syrovik.samtools.WebSocket.Requests.BeginRegistration;
import com.syrovik.samtools.WebSocket.Requests.ChangeDevice;
import com.syrovik.samtools.WebSocket.Requests.QueryDevices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared access goes through getInstance, which creates the instance on its first call; the
 * constructor is public too, and each constructed instance starts its own polling timer and
 * registers its own handlers on its SoftSwitch managers.
 */
public class SamWebSocket {

    private static final String TAG = "SamWebSocket";
    /**
     * Seconds between the periodic internet-state checks started in the constructor; the first
     * check runs with no delay.
     */
    private static final int SCHEDULER_INTERVAL = 60;
    private static SamWebSocket instance;

    /**
     * Registered Events receivers; every device, bandwidth, connection and internet-state
     * notification is delivered to each entry in insertion order. The list is read from the
     * timer's thread and from request and event callbacks.
     */
    private ArrayList<Events> listeners = new ArrayList<Events>();
    /**
     * Persists the pairing credentials and mobile ID; a non-null getCredentials() is what isPaired
     * and most request guards treat as logged in.
     */
    public Locker locker = new Locker(SamInitProvider.context);
    /**
     * Every device whose details were fetched by a QueryDevices answer, keyed by MAC, whether or
     * not it passes deviceFilter. Entries leave on a disconnect event, when absent from a
     * bandwidth report, or when getAllDevices rebuilds the map.
     */
    private Hashtable<String, Device> currentDevices = new Hashtable<String, Device>();
    /**
     * Subset of currentDevices that passed deviceFilter and was announced to listeners with
     * onDeviceConnected; DeviceDisconnectedEvent notifies listeners only for MACs found here.
     */
    private Hashtable<String, Device> filteredDevices = new Hashtable<String, Device>();
    private boolean ignoreIntervaledTask = false;
    private int counter = 1000;
    /**
     * Agent version string, empty until getSamVersion answers; it selects the query batch size and
     * gates the Wi-Fi state and PPP credential requests, which fetch the version first when this
     * is empty.
     */
    private String currentAgentVersion = "";
    /**
     * Last state reported to listeners by updateRouterInternetConnectionState; checkInternetState
     * compares against it so only changes are broadcast.
     */
    private RouterInternetConnectionState routerInternetConnectionState;
    /**
     * Single-thread scheduler running checkInternetState every SCHEDULER_INTERVAL seconds for the
     * life of the instance; nothing in this class cancels it.
     */
    private ScheduledThreadPoolExecutor  interentStateTimer;
    /**
     * Owns the socket managers: gateway and proxy get the event handlers, auto carries most
     * requests, and the guards report noConnection whenever auto is null.
     */
    private SoftSwitch softSwitch = new SoftSwitch();
    /**
     * Agent ID from the last successful getSamID; used only in pincode-failure logs, so it is null
     * there if getSamID has not answered yet.
     */
    private String currentSamID;

    public static SamWebSocket getInstance() {

        if (instance == null) {

            instance = new SamWebSocket();
        }

        return instance;
    }

    /**
     * gets a random request id
     *
     * @return ID
     */
    private int generateID() {

        // Random request ID in 1..99999999: nextInt(99999999) yields 0..99999998 and the +1 keeps
        // 0 out. A new Random is built per call and IDs are not checked for repeats.
        return (new Random()).nextInt(99999999) + 1;
    }

    /**
     * A device is shown to listeners only with a non-empty IP and isOffline false; for example ip
     * "" or isOffline true keeps it in currentDevices but out of filteredDevices. ip must be
     * non-null, since length() is called on it.
     */
    private boolean deviceFilter(Device device) {

        if (device.ip.length() > 0 && !device.isOffline ) {

            return true;
        }

        return false;
    }

    private void checkInternetState(){

        // The answer arrives asynchronously through getInternetState; a null router, which that
        // method passes on no connection, logout or request error, is mapped as false.
        getInternetState((router, err) -> {
           RouterInternetConnectionState state = RouterInternetConnectionState.valueOf(router!= null? router.isConnected: false);
           // Broadcast only when the mapped state differs from the last one stored, so a steady
           // state produces no listener calls on each timed check.
           if (state != routerInternetConnectionState) {
               updateRouterInternetConnectionState(state);
           }
        });
    }


    /**
     * Stores the new state first, then tells every listener true for CONNECTED and false for any
     * other state; the error passed is always SamError.none().
     */
    private void updateRouterInternetConnectionState(RouterInternetConnectionState state){

        routerInternetConnectionState = state;
        if(state == RouterInternetConnectionState.CONNECTED) {
            Log.i(TAG, "onGetInternetState: router internet connected");
            for (Events listener : listeners) {
                listener.onRouterInternetConnectionChange(true, SamError.none());
            }
        }

        else{
            Log.i(TAG, "onGetInternetState: router internet disconnected");
            for (Events listener : listeners) {
                listener.onRouterInternetConnectionChange(false, SamError.none());
            }
        }

    }
    public SamWebSocket() {

        // SoftSwitch receives the application context from SamInitProvider, the same one Locker
        // was built with.
        softSwitch.setContext(SamInitProvider.context);

        // Attaches the same device and bandwidth handlers to both managers, so whichever one
        // delivers an event updates the shared maps; each handler's follow-up QueryDevices goes
        // back out on the manager that raised the event.
        this.setEventHandlersForManager(softSwitch.gateway);
        this.setEventHandlersForManager(softSwitch.proxy);
        // Each SoftSwitch state change is forwarded to every listener through connection; the
        // Firestore log entry is built and sent inside the loop, so it is sent once per registered
        // listener and not at all when none is registered.
        softSwitch.setListener((state, err) -> {

           for (Events listener: listeners){
               HashMap<String, Object> details = new HashMap<>();
               details.put("Class", "SamWebSocket");
               details.put("SamState",state);
               Utils.sendLogToFireStore("onStateChanged_SamWebSocket",details);
               listener.connection(state, err);
           }

        });
        // Polling starts at construction with zero delay, so a check runs even before connect;
        // with no softSwitch.auto yet, that check resolves with a null router, which
        // checkInternetState maps as false.
        interentStateTimer = new ScheduledThreadPoolExecutor(1);
        interentStateTimer.scheduleAtFixedRate(this::checkInternetState, 0,
                SCHEDULER_INTERVAL,
                TimeUnit.SECONDS);
    }

    /**
     * connects to sam
     */
    public void connect() {

        // connect passes whatever locker holds; with nothing stored, both credential sets are null
        // when SoftSwitch starts.
        Credentials credentials = locker.getCredentials();

        Credentials proxyCreds = null;

        if (credentials != null) {

            // The proxy credentials reuse the SAM ID and password but carry the root CA from
            // UrlManager instead of the certificate stored with the credentials.
            proxyCreds = new Credentials(credentials.samID, credentials.samPwd, UrlManager.getInstance().getCertificates().getRootCA());
        }

        softSwitch.setCredentials(credentials, proxyCreds);
        softSwitch.run();
    }

    /**
     * disconnects from sam
     */
    public void disconnect() {

        // Stops SoftSwitch only; the cached device maps, the listeners and the internet-state
        // timer are left as they are.
        softSwitch.stop();
    }

    //region Events

    /**
     * adds a listener for socket events
     */
    public void addListener(Events listener) {

        // The same listener can be added twice and then receives every notification twice;
        // removeListener drops one occurrence per call.
        this.listeners.add(listener);
    }

    /**
     * removes a listener for socket events
     */
    public void removeListener(Events listener) {

        this.listeners.remove(listener);
    }

    /**
     * sets event listeners for a given socket manager
     */
    private void setEventHandlersForManager(SocketManager manager) {

        // The event carries only a MAC, so a one-MAC QueryDevices is sent on the same manager to
        // fetch details, and only the first returned device is used. A null or empty answer drops
        // the event without telling listeners.
        new DeviceConnectedEvent(manager, (DeviceConnectedEvent sender, String mac, SamError err) -> {

            ArrayList<String> macs = new ArrayList<>();

            macs.add(mac);

            QueryDevices query = new QueryDevices(generateID(), manager, macs, (ArrayList<Device> devices, SamError err1) -> {

                if (devices != null && devices.size() > 0) {

                    Log.i(TAG, "onDeviceConnectedEvent: onQueryDevices: " + devices);

                    Device device = devices.get(0);
                    // Stored even when filtered out, so a later DeviceUpdateEvent for this MAC can
                    // still promote it into filteredDevices.
                    currentDevices.put(device.mac, device);

                    if (deviceFilter(device)) {

                        filteredDevices.put(device.mac, device);

                        for (Events l : listeners) {

                            l.onDeviceConnected(device, err1);
                        }
                    }
                }

            });
            query.send();

        }).bindToOwner();

        // Same flow as the connected handler, except the fetched device is marked isNew before it
        // is stored; listeners still receive it through onDeviceConnected.
        new NewDeviceConnectedEvent(manager, (NewDeviceConnectedEvent sender, String mac, SamError err) -> {

            ArrayList<String> macs = new ArrayList<>();
            macs.add(mac);

            QueryDevices query = new QueryDevices(generateID(), manager, macs, (ArrayList<Device> devices, SamError err1) -> {

                if (devices != null && devices.size() > 0) {

                    Log.i(TAG, "onNewDeviceConnectedEvent: onQueryDevices: " + devices);

                    Device device = devices.get(0);
                    device.isNew = true;
                    currentDevices.put(device.mac, device);

                    if (deviceFilter(device)) {

                        filteredDevices.put(device.mac, device);

                        for (Events l : listeners) {

                            l.onDeviceConnected(device, err1);
                        }
                    }
                }

            });
            query.send();

        }).bindToOwner();

        new DeviceDisconnectedEvent(manager, (DeviceDisconnectedEvent sender, String mac, SamError err) -> {

            // Listeners hear about the disconnect only for MACs in filteredDevices, the ones
            // previously announced as connected; a device that never passed deviceFilter is
            // dropped silently.
            if (filteredDevices.containsKey(mac)) {

                for (Events l : listeners) {

                    l.onDeviceDisconnected(mac, err);
                }
            }

            if (filteredDevices.containsKey(mac)) {

                Log.i(TAG, "onDeviceDisconnectedEvent: filtered" + filteredDevices.get(mac));
            }

            if (currentDevices.containsKey(mac)) {

                Log.i(TAG, "onDeviceDisconnectedEvent: current" + currentDevices.get(mac));
            }

            // Removal comes after the checks and logs above, which read the entries; removing an
            // absent MAC changes nothing.
            currentDevices.remove(mac);
            filteredDevices.remove(mac);

        }).bindToOwner();

        new DeviceUpdateEvent(manager, (DeviceUpdateEvent sender, Device device, SamError err) -> {

            // Updates for MACs not in currentDevices are ignored, so an update can only refresh a
            // device already fetched by a connect, bandwidth or getAllDevices query.
            if (device == null) {

                return;
            }

            Log.i(TAG, "onDeviceUpdateEvent: " + device);

            if (!currentDevices.containsKey(device.mac)) {

                return;
            }

            // The stored object is updated in place, while the filter checks and notifications
            // below use the incoming device.
            currentDevices.get(device.mac).loadDataFromAgentDevice(device);

            // Three transitions: a shown device still passing the filter gets onDeviceChanged; a
            // shown device now failing is removed from filteredDevices and reported disconnected
            // while it stays in currentDevices; a hidden device now passing is added and reported
            // connected. A device hidden before and after produces no call.
            if (filteredDevices.containsKey(device.mac)) {

                if (deviceFilter(device)) {

                    for (Events l : listeners) {

                        l.onDeviceChanged(device, err);
                    }

                } else {

                    if (filteredDevices.containsKey(device.mac))
                        filteredDevices.remove(device.mac);

                    for (Events l : listeners) {

                        l.onDeviceDisconnected(device.mac, err);
                    }
                }

            } else {

                if (deviceFilter(device)) {

                    // The incoming object is what goes into filteredDevices here, while
                    // currentDevices keeps the stored object updated above.
                    filteredDevices.put(device.mac, device);

                    for (Events l : listeners) {

                        l.onDeviceConnected(device, err);
                    }
                }
            }


        }).bindToOwner();

        // Each bandwidth report doubles as a presence list: unknown MACs are fetched and
        // announced, and once all those fetches answer, stored MACs missing from the report are
        // treated as disconnected.
        new BandwidthDataEvent(manager, (BandwidthDataEvent sender, ArrayList<BandwidthEntry> entries, SamError err) -> {

            Log.i(TAG, "onBandwidthDataEvent: "+ entries);
            ArrayList<String> onlineMacs = new ArrayList<>();
            ArrayList<String> reportedMacs = new ArrayList<>();
            String logCurrent = " num online: " +currentDevices.size() + ". macs: ";

            for (int i=0; i<currentDevices.size(); i++){

                if (currentDevices.get(i) == null ){

                    logCurrent = logCurrent + "index " + i +" has no data, ";
                }
                else if(currentDevices.get(i).ip != null){

                    logCurrent = logCurrent + currentDevices.get(i).ip+ ", ";
                }
                else if (currentDevices.get(i).mac != null) {

                    logCurrent = logCurrent +  currentDevices.get(i).mac+ ", ";
                }
            }

            logCurrent = logCurrent + " **num from BW: " + entries.size() + ". macs: " ;
            for (int i=0; i<entries.size(); i++){

                if(entries.get(i) != null){

                    logCurrent= logCurrent+ entries.get(i).mac+ ", ";
                }
            }

            logCurrent = logCurrent + " **new from bw event: ";
            // Entries whose MACs are not yet known are queued for a details query. Every entry MAC
            // also goes into reportedMacs, which removeDisconnectedMacs treats as the list of MACs
            // to keep.
            for (BandwidthEntry entry : entries) {

                if (!currentDevices.containsKey(entry.mac)){

                    onlineMacs.add(entry.mac);
                    logCurrent = logCurrent + entry.mac + ", ";
                }
                reportedMacs.add(entry.mac);
            }

            // Agents whose version Utils.isVersion32Batch accepts get 32 MACs per QueryDevices,
            // others 8.
            int batchSize = 8;
            if (Utils.isVersion32Batch(currentAgentVersion))
                batchSize = 32;

            List<ArrayList<String>> batches = new ArrayList<>();
            // Example: 20 unknown MACs with batch size 8 give ceil(20/8.0) = 3 batches of 8, 8 and
            // 4; with 32 they fit in one. With no unknown MACs this is 0, no query is sent, and
            // removeDisconnectedMacs is not reached from this report.
            int numberOfOnlineBatches = (int) Math.ceil((float) onlineMacs.size() / batchSize);

            // Shared by all batch callbacks as a counter: each answer adds one element, and the
            // answer that brings the size to numberOfOnlineBatches triggers the disconnect sweep,
            // whatever order the answers arrive in.
            ArrayList<Integer> onlineBatchesCounter = new ArrayList<>();
            for (int i = 0; i<onlineMacs.size(); i+=batchSize) {

                 batches.add(new ArrayList<>(onlineMacs.subList(i, Math.min(i + batchSize, onlineMacs.size()))));
            }

            for (ArrayList<String> batch: batches){
                QueryDevices query = new QueryDevices(generateID(), manager, batch, (ArrayList<Device> devices, SamError err1) -> {

                    // Counted before the result check, so a batch that fails still counts toward
                    // the sweep.
                    onlineBatchesCounter.add(0);
                    if (devices != null && devices.size() > 0) {

                        Log.i(TAG, "onBandwidthDataEvent: onQueryDevices: add batch " + devices);
                        for (Device device: devices) {

                            // Devices found through a bandwidth report are marked isNew, like
                            // those from NewDeviceConnectedEvent.
                            device.isNew = true;
                            currentDevices.put(device.mac, device);

                            if(deviceFilter(device)) {
                                filteredDevices.put(device.mac, device);
                                for (Events l : listeners) {

                                    l.onDeviceConnected(device, err1);
                                }
                            }

                        }

                    }
                    if(onlineBatchesCounter.size() == numberOfOnlineBatches) {
                        // The sweep receives the error of whichever batch answered last and runs
                        // after every batch's devices are stored; those MACs are all in
                        // reportedMacs, so they are kept.
                        removeDisconnectedMacs(reportedMacs, err1);
                    }


                });
                query.send();
            }
            // Bandwidth data is passed on right after the queries are sent, without waiting for
            // their answers, so listeners may receive it before the matching onDeviceConnected
            // calls.
            for (Events listener : listeners) {

                listener.onBandwidthDataArrived(entries, err);
            }

        }).bindToOwner();
    }

    /**
     * Example: stored A, B, C and reported A, C, D give B, so listeners get onDeviceDisconnected
     * for B and it is removed from both maps. Unlike DeviceDisconnectedEvent, listeners are told
     * even when the MAC was never in filteredDevices.
     */
    private void removeDisconnectedMacs(ArrayList<String> reportedMacs, SamError err){

        // MACs are collected first and removed after the loop because removing from a Hashtable
        // while iterating its keySet makes the iterator throw ConcurrentModificationException.
        Set<String> disconnectedMacs = new HashSet<>();
        String offlineDevice =  "";
        for (String key: currentDevices.keySet()) {

            if(!reportedMacs.contains(key)){

                for (Events l : listeners) {

                    l.onDeviceDisconnected(key, err);
                }
                offlineDevice = offlineDevice + key+", ";
                disconnectedMacs.add(key);
            }


        }



        Log.i(TAG, "onBandwidthDataEvent: onDeviceDisconnectedEvent: "+ disconnectedMacs);
        if (filteredDevices.containsKey(disconnectedMacs)) {

            Log.i(TAG, "onBandwidthDataEvent: onDeviceDisconnectedEvent: filtered" + filteredDevices.get(disconnectedMacs));
        }

        if (currentDevices.containsKey(disconnectedMacs)) {

            Log.i(TAG, "onBandwidthDataEvent: onDeviceDisconnectedEvent: current" + currentDevices.get(disconnectedMacs));
        }

        for (String mac : disconnectedMacs) {
            currentDevices.remove(mac);
            filteredDevices.remove(mac);
        }
    }

    /**
     * validates the pincode with sam and stores the received credentials
     */
    public void validate(String phone, String pincode, Listeners.Validate validated) {

        // Only softSwitch.auto is checked; the request and both answer events use
        // softSwitch.gateway, and no stored credentials are needed because this call is what
        // stores them.
        if (this.softSwitch.auto == null) {

            validated.onValidate(false, SamError.noConnection());
            return;
        }

        // Either event answers this validation, so the first to fire releases both; a failed
        // request releases both as well.
        BaseEvent[] answers = new BaseEvent[2];

        // Both slots are filled before validate.send(), so either handler's release loop finds two
        // events when a reply arrives.
        answers[0] = new ValidateEvent(softSwitch.gateway, (sender, samID, samPwd, mobileID, certificate, err) -> {

            // If any of samID, samPwd or certificate is missing, the handler only releases the
            // events and the caller is not called from this path.
            if (samID != null && samPwd != null && certificate != null) {

                // The agent's reply supplies the credentials; the proxy set swaps in UrlManager's
                // root CA the same way connect does.
                Credentials credentials = new Credentials(samID, samPwd, certificate);
                Credentials proxyCreds = new Credentials(credentials.samID, credentials.samPwd, UrlManager.getInstance().getCertificates().getRootCA());

                softSwitch.runProxyWorkerOnlyIfNoFallback();
                this.softSwitch.setCredentials(credentials, proxyCreds);

                // Persisting to locker is what later makes isPaired true and lets connect reuse
                // the credentials.
                this.locker.setCredentials(credentials);
                this.locker.setMobileID(mobileID);
                // The caller sees success only when err equals SamError.none(), though the
                // credentials were already stored above either way.
                validated.onValidate(err.equals(SamError.none()), err);

                Tracker.getInstance().remoteLog.pincodeVerified(true, pincode, samID, err.description);

                Tracker.getInstance().remoteLog.setDeviceDetails(samID, samPwd, phone, this.locker.getMobileID(), null);
            }

            for (BaseEvent answer : answers) answer.releaseFromOwner();

        });
        answers[0].bindToOwner();

        // A wrong pincode answers with SamError.wrongPincode() whatever the event's own error is;
        // that error is only logged.
        answers[1] = new InvalidPincodeEvent(softSwitch.gateway, (InvalidPincodeEvent sender, SamError err) -> {

            validated.onValidate(false, SamError.wrongPincode());
            Tracker.getInstance().remoteLog.pincodeVerified(false, pincode, this.currentSamID, err.description);
            for (BaseEvent answer : answers) answer.releaseFromOwner();

        });
        answers[1].bindToOwner();

        // The request's own callback handles only failures: with SamError.none() it returns and
        // leaves the answer to the events, and any other error releases both events and reports
        // the failure.
        com.syrovik.samtools.WebSocket.Requests.Validate validate = new com.syrovik.samtools.WebSocket.Requests.Validate(generateID(), softSwitch.gateway, phone, pincode, (boolean success, SamError err) -> {

            if (err.equals(SamError.none()))
                return;

            for (BaseEvent answer : answers) answer.releaseFromOwner();
            validated.onValidate(success, err);
            Tracker.getInstance().remoteLog.pincodeVerified(false, pincode, this.currentSamID, err.description);
        });
        validate.send();
    }

    public void setMobileID(String mobileID, Listeners.SetMobileID setMobileID) {
        // Pattern shared by most calls below: report noConnection when softSwitch.auto is null,
        // loggedOut when locker has no credentials, otherwise send one request on auto and hand
        // its result to the callback.
        if (this.softSwitch.auto == null) {
            setMobileID.onSetMobileID(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            setMobileID.onSetMobileID(false, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.SetMobileID setMobileIDRequest = new com.syrovik.samtools.WebSocket.Requests.SetMobileID(generateID(), this.softSwitch.auto, mobileID,
                (success, error) -> {
                    // The remote log is written before the caller's callback runs.
                    Tracker.getInstance().remoteLog.updatingMobileID(success, error.description);
                    setMobileID.onSetMobileID(success, error);
                });
        setMobileIDRequest.send();
    }

    /**
     * Follows the shared guard pattern; the agent's success flag and error reach the caller
     * unchanged.
     */
    public void restartRouter(Listeners.RestartRouter restartRouter){
        if (this.softSwitch.auto == null) {
            restartRouter.onRestartRouter(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            restartRouter.onRestartRouter(false, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.RestartRouter restartRequest = new com.syrovik.samtools.WebSocket.Requests.RestartRouter(generateID(), this.softSwitch.auto, (success, error) -> {
            restartRouter.onRestartRouter(success, error);
        });
        restartRequest.send();
    }

    /**
     * Requires only a connection, not stored credentials. A parsing error becomes the model
     * "unknown", and every answer, other errors included, reaches the caller with SamError.none().
     */
    public void getRouterModel(Listeners.GetRouterModel getRouterModel){
        if (this.softSwitch.auto == null) {
            getRouterModel.onGetRouterModel(null, SamError.noConnection());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetRouterModel request = new com.syrovik.samtools.WebSocket.Requests.GetRouterModel(generateID(), this.softSwitch.auto, (model,error) -> {
            if(error.code == SamError.parsingError().code)
                getRouterModel.onGetRouterModel("unknown", SamError.none());
            else
                getRouterModel.onGetRouterModel(model, SamError.none());

        });
        request.send();

    }

    /**
     * The callback takes only a Boolean, so both guard failures report false with no reason
     * attached.
     */
    public void setModulesState(boolean webUI, boolean advance, Listeners.SetModulesState setModulesState){
        if (this.softSwitch.auto == null) {
            setModulesState.onModulesStateChanged(false);
            return;
        }
        if (this.locker.getCredentials() == null) {
            setModulesState.onModulesStateChanged(false);
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.SetModulesState request = new com.syrovik.samtools.WebSocket.Requests.SetModulesState(webUI, advance, generateID(), this.softSwitch.auto, success -> setModulesState.onModulesStateChanged(success));
        request.send();
    }

    public void getModulesState(Listeners.GetModulesState getModulesState){
        if (this.softSwitch.auto == null) {
            // Guard failures report false with null for both module flags.
            getModulesState.onModulesStateChanged(false,null,null);
            return;
        }
        if (this.locker.getCredentials() == null) {
            getModulesState.onModulesStateChanged(false,null,null);
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetModulesState request = new com.syrovik.samtools.WebSocket.Requests.GetModulesState(generateID(), this.softSwitch.auto,
                (success, webUI, advance)
                        -> getModulesState.onModulesStateChanged(success,webUI,advance));
        request.send();
    }

    /**
     * Shares the SetModulesState request with setModulesState but supplies only the web UI flag,
     * passing null for the advanced one; setAdvancedState does the reverse.
     */
    public void setWebUIState(boolean active, Listeners.SetModulesState setWebUIState){
        if (this.softSwitch.auto == null) {
            setWebUIState.onModulesStateChanged(false);
            return;
        }
        if (this.locker.getCredentials() == null) {
            setWebUIState.onModulesStateChanged(false);
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.SetModulesState request = new com.syrovik.samtools.WebSocket.Requests.SetModulesState(active, null, generateID(), this.softSwitch.auto, success -> setWebUIState.onModulesStateChanged(success));
        request.send();
    }

    public void setAdvancedState(boolean active, Listeners.SetModulesState setAdvancedState){
        if (this.softSwitch.auto == null) {
            setAdvancedState.onModulesStateChanged(false);
            return;
        }
        if (this.locker.getCredentials() == null) {
            setAdvancedState.onModulesStateChanged(false);
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.SetModulesState request = new com.syrovik.samtools.WebSocket.Requests.SetModulesState(null, active, generateID(), this.softSwitch.auto, success -> setAdvancedState.onModulesStateChanged(success));
        request.send();

    }

    public void getWifiSSID(Listeners.GetWifiSSID getWifiSSID){
        if (this.softSwitch.auto == null) {
            getWifiSSID.onGetWifiSSID(null, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            getWifiSSID.onGetWifiSSID(null, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetWifiSSID request = new com.syrovik.samtools.WebSocket.Requests.GetWifiSSID(generateID(), this.softSwitch.auto, (wifiSSID, error) -> {
            getWifiSSID.onGetWifiSSID(wifiSSID, error);
        });
        request.send();
    }


    public void setWifiSSID(WifiData.SSID wifiSSID, Listeners.SetWifiSSID setWifiSSID){
        if (this.softSwitch.auto == null) {
            setWifiSSID.onSetWifiSSID(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            setWifiSSID.onSetWifiSSID(false, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.SetWifiSSID request = new com.syrovik.samtools.WebSocket.Requests.SetWifiSSID(generateID(), this.softSwitch.auto, wifiSSID, (success, error) -> {
            setWifiSSID.onSetWifiSSID(success, error);
        });
        request.send();
    }

    public void getPPPUser(Listeners.GetPPPUser getPPPUser){
        if (this.softSwitch.auto == null) {
            getPPPUser.onGetPPPUser(null, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            getPPPUser.onGetPPPUser(null, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetPPPUser request = new com.syrovik.samtools.WebSocket.Requests.GetPPPUser(generateID(), this.softSwitch.auto, (userName, error) -> {
            getPPPUser.onGetPPPUser(userName, error);
        });
        request.send();
    }
    /**
     * PPP writes go over the gateway, not auto: forceUseGateway first logs in over the LAN and
     * calls back with the resulting worker state; only Authenticated sends the change, any other
     * state reports NoLanConnection.
     */
    public void setPPPUser(String pppUser, Listeners.SetPPPUser setPPPUser){

        if (this.softSwitch.auto == null) {
            setPPPUser.onSetPPPUser(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            setPPPUser.onSetPPPUser(false, SamError.loggedOut());
            return;
        }

        this.softSwitch.forceUseGateway(new SocketWorker.LANListener() {

            @Override
            public void onLoginLanListener(SocketWorker.State state) {

                if(state.equals(SocketWorker.State.Authenticated))
                    setPPPUserInLAN(pppUser, setPPPUser);
                else
                    setPPPUser.onSetPPPUser(false,SamError.NoLanConnection());
            }
        });
    }

    private void setPPPUserInLAN(String pppUser, Listeners.SetPPPUser setPPPUser){
        com.syrovik.samtools.WebSocket.Requests.SetPPPUser request = new com.syrovik.samtools.WebSocket.Requests.SetPPPUser(generateID(), this.softSwitch.gateway, pppUser, (success, error) -> {
            setPPPUser.onSetPPPUser(success, error);
            // runProxyWorkerOnlyIfNoFallback is called only on this answer path, after the
            // caller's callback; a failed LAN login skips it.
            this.softSwitch.runProxyWorkerOnlyIfNoFallback();
        });
        request.send();
    }

    public void getPPPPassword(Listeners.GetPPPPassword getPPPPassword){
        if (this.softSwitch.auto == null) {
            getPPPPassword.onGetPPPPassword(null, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            getPPPPassword.onGetPPPPassword(null, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetPPPPassword request = new com.syrovik.samtools.WebSocket.Requests.GetPPPPassword(generateID(), this.softSwitch.auto, (pass,error) -> {
            getPPPPassword.onGetPPPPassword(pass, error);
        });
        request.send();

    }
    public void setPPPPassword(String pppPassword, Listeners.SetPPPPassword setPPPPassword){

        if (this.softSwitch.auto == null) {
            setPPPPassword.onSetPPPPassword(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            setPPPPassword.onSetPPPPassword(false, SamError.loggedOut());
            return;
        }

        this.softSwitch.forceUseGateway(new SocketWorker.LANListener() {
            @Override
            public void onLoginLanListener(SocketWorker.State state) {
                if(state.equals(SocketWorker.State.Authenticated))
                    setPPPPasswordInLAN(pppPassword, setPPPPassword);
                else
                    setPPPPassword.onSetPPPPassword(false, SamError.NoLanConnection());
            }
        });

    }

    private void setPPPPasswordInLAN(String pppPassword, Listeners.SetPPPPassword setPPPPassword){

        com.syrovik.samtools.WebSocket.Requests.SetPPPPassword request = new com.syrovik.samtools.WebSocket.Requests.SetPPPPassword(generateID(), this.softSwitch.gateway, pppPassword, (success, error) -> {
            setPPPPassword.onSetPPPPassword(success, error);
            this.softSwitch.runProxyWorkerOnlyIfNoFallback();
        });
        request.send();
    }
    /**
     * Unlike the separate user and password calls, this one also needs the agent version: after
     * the LAN login succeeds it uses the cached version or fetches it with getSamVersion, then
     * checkVersionAndSetPPPFields decides.
     */
    public void setPPPCredentials(String pppUser, String pppPass, Listeners.SetPPPCredentials setCredentials){
        if (this.softSwitch.auto == null) {
            setCredentials.onSetPPPCredentials(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            setCredentials.onSetPPPCredentials(false, SamError.loggedOut());
            return;
        }

        this.softSwitch.forceUseGateway(new SocketWorker.LANListener() {
            @Override
            public void onLoginLanListener(SocketWorker.State state) {


                if(state.equals(SocketWorker.State.Authenticated)) {
                    if (currentAgentVersion == null || currentAgentVersion.equals(""))

                        getSamVersion(new Listeners.GetSamVersion() {
                            @Override
                            public void onGetSamVersion(String version, SamError error) {
                                // The version fetch's error is ignored; a failed fetch passes its
                                // version, possibly null, straight to the version check.
                                checkVersionAndSetPPPFields(version, pppUser, pppPass, setCredentials);
                            }
                        });
                    else
                        checkVersionAndSetPPPFields(currentAgentVersion, pppUser, pppPass, setCredentials);


                }
                else
                    setCredentials.onSetPPPCredentials(false, SamError.NoLanConnection());
            }
        });

    }

    private void checkVersionAndSetPPPFields(String version, String pppUser, String pppPass, Listeners.SetPPPCredentials setPPPCredentials){
        Log.i(TAG, "onGetSamVersion: "+ "current: "+currentAgentVersion+ "toCheck: "+version);

        // Only versions that Utils.isVersionLaterThan accepts against 3.1.3 get the combined
        // request; older agents get versionIncompatibilty and nothing is sent.
        if(Utils.isVersionLaterThan(version, 3,1,3)) {
            com.syrovik.samtools.WebSocket.Requests.SetPPPCredentials request = new com.syrovik.samtools.WebSocket.Requests.SetPPPCredentials(generateID(), this.softSwitch.gateway, pppUser, pppPass, (success,error) -> {
                // Clears ignoreIntervaledTask, notifies the caller, calls
                // runProxyWorkerOnlyIfNoFallback, then runs checkInternetState at once so a
                // connectivity change after the new PPP settings reaches listeners without waiting
                // for the next timed check.
                ignoreIntervaledTask = false;
                setPPPCredentials.onSetPPPCredentials(success,error);
                this.softSwitch.runProxyWorkerOnlyIfNoFallback();

                checkInternetState();
            });
            request.send();
        }
        else
            setPPPCredentials.onSetPPPCredentials(false, SamError.versionIncompatibilty());
    }

    public void getWifiChannel(Listeners.GetWifiChannel getWifiChannel){
        if (this.softSwitch.auto == null) {
            getWifiChannel.onGetWifiChannel(null, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            getWifiChannel.onGetWifiChannel(null, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetWifiChannel request = new com.syrovik.samtools.WebSocket.Requests.GetWifiChannel(generateID(), this.softSwitch.auto, (channel,error) -> {
            getWifiChannel.onGetWifiChannel(channel, error);
        });
        request.send();
    }

    public void setWifiChannel(WifiData.Channel wifiChannel, Listeners.SetWifiChannel setWifiChannel){
        if (this.softSwitch.auto == null) {
            setWifiChannel.onSetWifiChannel(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            setWifiChannel.onSetWifiChannel(false, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.SetWifiChannel request = new com.syrovik.samtools.WebSocket.Requests.SetWifiChannel(generateID(), this.softSwitch.auto, wifiChannel, (success,error) -> {
            setWifiChannel.onSetWifiChannel(success, error);
        });
        request.send();

    }

    public void changeDeviceParentalControl(Device device, boolean state, Listeners.ChangeDevicePC changeDevicePC) {

        if (this.softSwitch.auto == null) {

            changeDevicePC.onChangeDevicePC(false, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            changeDevicePC.onChangeDevicePC(false, SamError.loggedOut());
            return;
        }

        // ChangeDevice is built with only the MAC and the field to change is set before send, here
        // parentalControl as 1 or 0; changeDeviceZone, changeDeviceDisplayName and
        // enforceEndpointProtection use the same request with a different field.
        ChangeDevice changeDevice = new ChangeDevice(generateID(), this.softSwitch.auto, device.mac, (boolean isSuccess, SamError err) -> {

            changeDevicePC.onChangeDevicePC(isSuccess, err);
        });
        changeDevice.parentalControl = state ? 1 : 0;
        changeDevice.send();
    }

    public void changeDeviceTrackStatus(Device device, boolean state, Listeners.ChangeDeviceTrack changeDeviceTrack) {

        if (this.softSwitch.auto == null) {

            changeDeviceTrack.onChangeDeviceTrack(false, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            changeDeviceTrack.onChangeDeviceTrack(false, SamError.loggedOut());
            return;
        }

        com.syrovik.samtools.WebSocket.Requests.ChangeDeviceTrack changeDeviceTrackRequest = new com.syrovik.samtools.WebSocket.Requests.ChangeDeviceTrack(generateID(), this.softSwitch.auto, device.mac,
                state ? TrackingState.Enabled : TrackingState.Disabled, (boolean isSuccess, SamError err) -> {

            changeDeviceTrack.onChangeDeviceTrack(isSuccess, err);
        });
        changeDeviceTrackRequest.send();
    }

    public void changeDeviceZone(Device device, String zoneName, Listeners.ChangeDeviceZone changeDeviceZone) {

        if (this.softSwitch.auto == null) {

            changeDeviceZone.onChangeDeviceZone(false, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            changeDeviceZone.onChangeDeviceZone(false, SamError.loggedOut());
            return;
        }

        ChangeDevice changeDevice = new ChangeDevice(generateID(), this.softSwitch.auto, device.mac, (boolean isSuccess, SamError err) -> {

            changeDeviceZone.onChangeDeviceZone(isSuccess, err);
        });
        changeDevice.zone = zoneName;
        changeDevice.send();
    }

    public void changeDeviceDisplayName(Device device, String displayName,Listeners.ChangeDeviceDisplayName changeDeviceDisplayName) {

        if (this.softSwitch.auto == null) {

            changeDeviceDisplayName.onChangeDeviceDisplayName(false, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            changeDeviceDisplayName.onChangeDeviceDisplayName(false, SamError.loggedOut());
            return;
        }

        ChangeDevice changeDevice = new ChangeDevice(generateID(), this.softSwitch.auto, device.mac, (boolean isSuccess, SamError err) -> {

            changeDeviceDisplayName.onChangeDeviceDisplayName(isSuccess, err);
        });
        changeDevice.name = displayName;
        changeDevice.send();
    }

    public void getAllZones(Listeners.GetAllZones getAllZones ) {

        if (this.softSwitch.auto == null) {

            getAllZones.onGetAllZones(null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            getAllZones.onGetAllZones(null, SamError.loggedOut());
            return;
        }

        com.syrovik.samtools.WebSocket.Requests.GetAllZones getAllZonesRequest = new com.syrovik.samtools.WebSocket.Requests.GetAllZones(generateID(), this.softSwitch.auto, (ArrayList<String> zones, SamError err) -> {

            getAllZones.onGetAllZones(zones, err);
        });

        getAllZonesRequest.send();
    }

    /**
     * Answers synchronously from the cache with no connection check: a copy of all fetched
     * devices, filtered-out ones included, in Hashtable order. Empty until devices have been
     * fetched.
     */
    public void getAllDevicesIncludingOffline(Listeners.GetAllDevices getAllDevices){

        ArrayList<Device> listOfDevices = new ArrayList<>(currentDevices.values());

        getAllDevices.onGetAllDevices(listOfDevices, SamError.none());

    }

    public void getOnlineMacs(Listeners.GetOnlineMacs getOnlineMacs) {
        if (this.softSwitch.auto == null) {

            getOnlineMacs.onGetOnlineMacs(null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            getOnlineMacs.onGetOnlineMacs(null, SamError.loggedOut());
            return;
        }
        // The GetAllDevices request answers with MACs only; a null list or any error gives the
        // caller null together with the error.
        com.syrovik.samtools.WebSocket.Requests.GetAllDevices getOnlineMacsRequest = new com.syrovik.samtools.WebSocket.Requests.GetAllDevices(generateID(), this.softSwitch.auto, (onlineMacs, err) ->{
            if(onlineMacs == null || !err.equals(SamError.none())){
                getOnlineMacs.onGetOnlineMacs(null, err);
            }
            else{
                getOnlineMacs.onGetOnlineMacs(onlineMacs, err);
            }

        });
        getOnlineMacsRequest.send();
    }

    /**
     * Rebuilds both maps from a full device query. A null or empty MAC list answers null with
     * SamError.none() and leaves the maps untouched; otherwise both maps are cleared before any
     * query is sent, so they stay empty until every batch has answered.
     */
    public void getAllDevices(ArrayList<String> onlineMacs, Listeners.GetAllDevices getAllDevices) {

        if (this.softSwitch.auto == null) {

            getAllDevices.onGetAllDevices(null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            getAllDevices.onGetAllDevices(null, SamError.loggedOut());
            return;
        }

        if(onlineMacs == null || onlineMacs.size() == 0){

             getAllDevices.onGetAllDevices(null, SamError.none());
             return;
        }

        final ArrayList<Device> devicesList = new ArrayList<Device>();
        currentDevices.clear();
        filteredDevices.clear();

        int batchSize = 8;
        if (Utils.isVersion32Batch(currentAgentVersion))
            batchSize = 32;

        List<ArrayList<String>> batches = new ArrayList<>();
        // Same batching as the bandwidth handler: 40 MACs in batches of 8 give 5 queries, and a
        // version accepted by isVersion32Batch gives 2, of 32 and 8.
        int numberOfOnlineBatches = (int) Math.ceil((float) onlineMacs.size() / batchSize);
        ArrayList<Integer> onlineBatchesCounter = new ArrayList<>();

        for (int i = 0; i<onlineMacs.size(); i+=batchSize) {

            batches.add(new ArrayList<>(onlineMacs.subList(i, Math.min(i + batchSize, onlineMacs.size()))));
        }

        if(batches.size() >0) {
            for (ArrayList<String> batch : batches) {

                // Each failed batch calls the caller with null and its error immediately and is
                // not counted, so the combined answer is then never delivered, and the caller may
                // be called once per failed batch.
                QueryDevices.Listener listener = (ArrayList<Device> devices, SamError err) -> {

                    if (devices == null || !err.equals(SamError.none())){

                        getAllDevices.onGetAllDevices(null, err);

                    }else{

                        devicesList.addAll(devices);
                        onlineBatchesCounter.add(0);
                        // answer only once every batch has been queried
                        if(onlineBatchesCounter.size()== numberOfOnlineBatches){
                            for (Device device : devicesList) {

                                // Devices are marked online and stored in currentDevices before
                                // filtering, so filtered-out devices stay available to
                                // getAllDevicesIncludingOffline and to later updates.
                                device.isOffline = false;
                                currentDevices.put(device.mac, device);
                            }

                            for (Device device : devicesList) {

                                if (deviceFilter(device))
                                    filteredDevices.put(device.mac, device);
                            }

                            // The caller receives only the filtered devices, as a fresh list;
                            // listeners are not sent onDeviceConnected for them.
                            getAllDevices.onGetAllDevices(new ArrayList<>(filteredDevices.values()), err);
                        }

                    }
                };

                QueryDevices getAllDevicesDetails = new QueryDevices(generateID(), this.softSwitch.auto,
                        batch, listener);
                getAllDevicesDetails.send();

            }
        }
        else{
            Collection<Device> valuesCols = filteredDevices.values();
            getAllDevices.onGetAllDevices(new ArrayList<>(valuesCols), SamError.none());
        }

    }

    /**
     * No connection or login guard: macs go to softSwitch.auto as it is, and the listener gets the
     * raw QueryDevices result without the cached maps being touched.
     */
    public void queryDevices(ArrayList<String> macs, QueryDevices.Listener listener) {

        QueryDevices query = new QueryDevices(generateID(), this.softSwitch.auto, macs, listener);
        query.send();
    }

    public void getWifiState(Listeners.GetWifiState getWifiState) {
        if (this.softSwitch.auto == null) {
            getWifiState.onGetWifiState(false, null, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            getWifiState.onGetWifiState(false, null, SamError.loggedOut());
            return;
        }

        // Wi-Fi state needs the agent version: when none is cached it is fetched first, and that
        // fetch also caches it for later calls.
        if (currentAgentVersion == null || currentAgentVersion.equals(""))

            getSamVersion(new Listeners.GetSamVersion() {
                @Override
                public void onGetSamVersion(String version, SamError error) {
                    checkVersionAndGetwifiState(version, getWifiState);
                }
            });
        else
            checkVersionAndGetwifiState(currentAgentVersion, getWifiState);
    }

    private void checkVersionAndGetwifiState(String version, Listeners.GetWifiState getWifiState){
        // Versions accepted by isVersionLaterThan against 3.1.2 get the request; otherwise
        // versionIncompatibilty is reported and nothing is sent.
        if(Utils.isVersionLaterThan(version, 3,1,2)) {
            com.syrovik.samtools.WebSocket.Requests.GetWifiState getWifiStateRequest = new com.syrovik.samtools.WebSocket.Requests.GetWifiState(generateID(), this.softSwitch.auto, (success, state, err) -> {
                getWifiState.onGetWifiState(success, state, err);
            });
            getWifiStateRequest.send();
        }
        else
            getWifiState.onGetWifiState(false, null, SamError.versionIncompatibilty());
    }

    public void setWifiState(WifiData.State state, Listeners.SetWifiState setState) {
        if (this.softSwitch.auto == null) {
            setState.onSetWifiState(false, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {
            setState.onSetWifiState(false, SamError.loggedOut());
            return;
        }
        if (currentAgentVersion == null || currentAgentVersion.equals(""))

            getSamVersion(new Listeners.GetSamVersion() {
                @Override
                public void onGetSamVersion(String version, SamError error) {
                    checkVersionAndSetwifiState(version,state, setState);
                }
            });
        else
            checkVersionAndSetwifiState(currentAgentVersion, state, setState);
    }

    /**
     * Same 3.1.2 gate as checkVersionAndGetwifiState, applied before the write.
     */
    private void checkVersionAndSetwifiState(String version, WifiData.State state, Listeners.SetWifiState setWifiState){
        if(Utils.isVersionLaterThan(version, 3,1,2)) {
            com.syrovik.samtools.WebSocket.Requests.SetWifiState setWifiStateRequest = new com.syrovik.samtools.WebSocket.Requests.SetWifiState(generateID(),
                    this.softSwitch.auto, state, (success, err) -> {
                setWifiState.onSetWifiState(success, err);
            });
            setWifiStateRequest.send();
        }
        else
            setWifiState.onSetWifiState(false, SamError.versionIncompatibilty());
    }

    public void getWifiPassword(Listeners.GetWifiPassword getWifiPassword) {
        if (this.softSwitch.auto == null) {
            getWifiPassword.onGetWifiPassword(null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {
            getWifiPassword.onGetWifiPassword(null, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetWifiPassword getWifiPass = new com.syrovik.samtools.WebSocket.Requests.GetWifiPassword(generateID(), this.softSwitch.auto, (WifiData.Encryption enc, SamError err) -> {
            getWifiPassword.onGetWifiPassword(enc, err);
        });
        getWifiPass.send();
    }

    public void setWifiPassword(WifiData.Encryption enc, Listeners.SetWifiPassword setWifiPassword) {
        if (this.softSwitch.auto == null) {
            setWifiPassword.onSetWifiPassword(false, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {
            setWifiPassword.onSetWifiPassword(false, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.SetWifiPassword setWifiPass = new com.syrovik.samtools.WebSocket.Requests.SetWifiPassword(generateID(), this.softSwitch.auto, enc, (success, err) -> {
            setWifiPassword.onSetWifiPassword(success, err);
        });
        setWifiPass.send();
    }

    public void setWifiCreds(WifiData.Encryption enc, WifiData.SSID ssid, Listeners.SetWifiCreds setWifiCreds){
        if(this.softSwitch.auto == null){
            setWifiCreds.onSetWifiCreds(false,SamError.noConnection());
            return;
        }

        if(this.locker.getCredentials() == null){
            setWifiCreds.onSetWifiCreds(false, SamError.loggedOut());
            return;
        }

        com.syrovik.samtools.WebSocket.Requests.SetWifiCreds setWifiCredsRequest = new com.syrovik.samtools.WebSocket.Requests.SetWifiCreds(generateID(), this.softSwitch.auto, ssid, enc, (boolean success, SamError error) -> {
            // The agent's own error is dropped: success maps to SamError.none(), failure to
            // SamError.unknown().
            if (success) {
                setWifiCreds.onSetWifiCreds(success, SamError.none());
            } else
                setWifiCreds.onSetWifiCreds(success, SamError.unknown());
        });
        setWifiCredsRequest.send();
    }

    public void queryPFRules(Device device, Listeners.QueryPFRules queryPFRules) {

        if (this.softSwitch.auto == null) {

            // Guard failures still echo the device's MAC so the caller can match the answer to its
            // device.
            queryPFRules.onQueryPFRules(device.mac, null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            queryPFRules.onQueryPFRules(device.mac, null, SamError.loggedOut());
            return;
        }

        com.syrovik.samtools.WebSocket.Requests.QueryPFRules queryRules = new com.syrovik.samtools.WebSocket.Requests.QueryPFRules(generateID(), this.softSwitch.auto, device.mac, (String mac, ArrayList<PortForwardingRule> rules, SamError err) -> {
            queryPFRules.onQueryPFRules(mac, rules, err);
        });
        queryRules.send();
    }

    public void setPFRules(Device device, ArrayList<PortForwardingRule> rules, Listeners.SetPFRules setPFRules) {

        if (this.softSwitch.auto == null) {

            setPFRules.onSetPFRules(null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            setPFRules.onSetPFRules(null, SamError.loggedOut());
            return;
        }

        com.syrovik.samtools.WebSocket.Requests.SetPFRules setRules = new com.syrovik.samtools.WebSocket.Requests.SetPFRules(generateID(), this.softSwitch.auto, device.mac, rules, (boolean isSuccess, SamError err) -> {
            // The submitted rules are echoed back whatever isSuccess is; a refused add is reported
            // as an unknown error, so the caller must check err.
            setPFRules.onSetPFRules(rules, isSuccess ? err : SamError.unknown());
        });
        setRules.send();
    }

    public void deletePFRules(Device device, ArrayList<PortForwardingRule> rules, Listeners.DeletePFRules deletePFRules) {

        if (this.softSwitch.auto == null) {

            deletePFRules.onDeletePFRules(null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            deletePFRules.onDeletePFRules(null, SamError.loggedOut());
            return;
        }

        com.syrovik.samtools.WebSocket.Requests.DeletePFRules deleteRules = new com.syrovik.samtools.WebSocket.Requests.DeletePFRules(generateID(), this.softSwitch.auto, device.mac, rules, (boolean isSuccess, SamError err) -> {
            // The submitted rules are passed back with the agent's error; isSuccess itself is not
            // forwarded.
            deletePFRules.onDeletePFRules(rules, err);
        });
        deleteRules.send();
    }

    /**
     * Besides answering the caller, this caches the version in currentAgentVersion and in
     * SoftSwitch; the caller is notified first, and the value is stored even when err reports a
     * failure.
     */
    public void getSamVersion(Listeners.GetSamVersion getSamVersion) {

        if (this.softSwitch.auto == null) {

            getSamVersion.onGetSamVersion(null, SamError.noConnection());
            return;
        }

        if (this.locker.getCredentials() == null) {

            getSamVersion.onGetSamVersion(null, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.GetSamVersion getSamVersionRequest = new com.syrovik.samtools.WebSocket.Requests.GetSamVersion(generateID(), this.softSwitch.auto, (version, err) -> {
            getSamVersion.onGetSamVersion(version, err);
            this.currentAgentVersion = version;
            this.softSwitch.setAgentVersion(version);
        });
        getSamVersionRequest.send();
    }



    /**
     * Only a connection is required here. The answer comes from an OnRegistrationSMSSent event
     * bound before BeginRegistration is sent; the request callback only reports failures.
     */
    public void sendSMSForRegistration(Listeners.OnRegistrationSMSSent onRegistrationSMSSent) {
        if (this.softSwitch.auto == null) {

            onRegistrationSMSSent.onRegistrationSMSSent(false, "", SamError.noConnection());
            return;
        }

        com.syrovik.samtools.WebSocket.Events.OnRegistrationSMSSent onRegistrationSMSEvent = new com.syrovik.samtools.WebSocket.Events.OnRegistrationSMSSent(this.softSwitch.auto, (sender, smsRecieved,err) ->{

            if(!err.equals(SamError.none()))
                onRegistrationSMSSent.onRegistrationSMSSent(false,"", err);
            else {
                // A successful SMS reply reconfigures UrlManager with the URL it carries before
                // the caller receives the phone postfix.
                UrlManager.getInstance().configure(smsRecieved.url);
                onRegistrationSMSSent.onRegistrationSMSSent(true, smsRecieved.phonePostFix, err);
            }
            // The event releases itself after one answer, success or not.
            sender.releaseFromOwner();
        });
                onRegistrationSMSEvent.bindToOwner();
        BeginRegistration beginRegistrationRequest = new BeginRegistration(generateID(), this.softSwitch.auto, (boolean success, SamError error) -> {
           // A failed or refused request releases the pending event, so no later SMS answer
           // reaches the caller.
           if(!success || !error.equals(SamError.none())){
               onRegistrationSMSEvent.releaseFromOwner();
               onRegistrationSMSSent.onRegistrationSMSSent(success, "", error);
           }
        });
        beginRegistrationRequest.send();
    }


    /**
     * Needs only a connection. A non-null ID is cached in currentSamID and logged as a connection
     * before the caller is called; a null ID leaves the cached one untouched.
     */
    public void getSamID(Listeners.GetSamID getSamID){

        if (this.softSwitch.auto == null) {

            getSamID.onGetSamID(null, SamError.noConnection());
            return;
        }

        com.syrovik.samtools.WebSocket.Requests.GetSamID getSamIDRequest = new com.syrovik.samtools.WebSocket.Requests.GetSamID(generateID(), this.softSwitch.auto, (samID,err) -> {
           if(samID != null){
               this.currentSamID = samID;
               Tracker.getInstance().remoteLog.connectedToSam(samID,null);
           }
            getSamID.onGetSamID(samID, err);
        });
        getSamIDRequest.send();
    }

    public void getInternetState(Listeners.GetInternetState getInternetState){
        if (this.softSwitch.auto == null) {

            getInternetState.onGetInternetState(null, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {

            getInternetState.onGetInternetState(null, SamError.loggedOut());
            return;
        }
        // The router state arrives as an InternetStateEvent bound before the GetInternetState
        // request is sent; the request callback only handles failure, answering null and releasing
        // the event, while on success the event answers and releases itself.
        InternetStateEvent intState = new InternetStateEvent(this.softSwitch.auto, (sender, router, err) -> {
            Log.i(TAG, "getInternetState: " + router + " error: " + err.description);
            getInternetState.onGetInternetState(router, err);
            sender.releaseFromOwner();
        });
        intState.bindToOwner();
        com.syrovik.samtools.WebSocket.Requests.GetInternetState ping = new com.syrovik.samtools.WebSocket.Requests.GetInternetState(generateID(), this.softSwitch.auto, (success, err) -> {
            Log.i(TAG, "getInternetState: error: " + err.description);
            if (!err.equals(SamError.none())) {
                getInternetState.onGetInternetState(null, err);
                intState.releaseFromOwner();
            }
        });
        ping.send();

    }

    public void changeDevicePolicy(Device device, ProtectionState protectionState, Listeners.ChangeDevicePolicy changeDevicePolicy) {
        if (this.softSwitch.auto == null) {
            changeDevicePolicy.onChangeDevicePolicy(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            changeDevicePolicy.onChangeDevicePolicy(false, SamError.loggedOut());
            return;
        }
        com.syrovik.samtools.WebSocket.Requests.ChangeDevicePolicy changeDevicePolicyRequest = new com.syrovik.samtools.WebSocket.Requests.ChangeDevicePolicy(generateID(), this.softSwitch.auto, device.mac, protectionState, (success, err) -> {
            changeDevicePolicy.onChangeDevicePolicy(success, err);
        });
        changeDevicePolicyRequest.send();
    }

    /**
     * Shares the ChangeDevicePolicy callback with changeDevicePolicy but sends a ChangeDevice
     * request with enforceEndpointProtection set to 1 or 0.
     */
    public void enforceEndpointProtection(Device device, boolean enforceEndpointProtection, Listeners.ChangeDevicePolicy changeDevicePolicy) {
        if (this.softSwitch.auto == null) {
            changeDevicePolicy.onChangeDevicePolicy(false, SamError.noConnection());
            return;
        }
        if (this.locker.getCredentials() == null) {
            changeDevicePolicy.onChangeDevicePolicy(false, SamError.loggedOut());
            return;
        }
        ChangeDevice changeDevice = new ChangeDevice(generateID(), this.softSwitch.auto, device.mac, (success, err) -> {
            changeDevicePolicy.onChangeDevicePolicy(success, err);
        });
        changeDevice.enforceEndpointProtection = enforceEndpointProtection ? 1 : 0;
        changeDevice.send();
    }

    /**
     * True whenever locker holds credentials; nothing here checks whether the agent still accepts
     * them.
     */
    public boolean isPaired() {

        return this.locker.getCredentials() != null;

    }

    //endregion

    //region Classes
    public enum SamState {
        Close,
        Open,
        WrongPwd,
        Authenticated
    }

    /**
     * Notifications delivered to each registered listener. onDeviceConnected and
     * onDeviceDisconnected follow filteredDevices membership, except in removeDisconnectedMacs,
     * which reports any stored MAC missing from a bandwidth report.
     */
    public interface Events {

        void connection(SamWebSocket.SamState state, SamError err);
        void onDeviceDisconnected(String mac, SamError err);
        void onDeviceConnected(Device device, SamError err);
        void onDeviceChanged(Device device, SamError err);
        void onBandwidthDataArrived(ArrayList<BandwidthEntry> entries, SamError err);
        void onRouterInternetConnectionChange(Boolean isConnected, SamError err);

    }

    /**
     * One-shot callback types, each paired with the request method of the same name; guard
     * failures call them synchronously, request answers later from the socket callbacks.
     */
    public interface Listeners {

        interface Validate {
            void onValidate(boolean isChanged, SamError err);
        }

        interface GetPhonePostFix{
            void onGetPhonePostFix(RegistrationSmsRecieved smsRecieved, SamError err);
        }

        interface SetMobileID{
            void onSetMobileID(boolean success, SamError err);
        }

        interface RestartRouter{
            void onRestartRouter(boolean success, SamError err);
        }

        interface GetRouterModel{
            void onGetRouterModel(String model, SamError err);
        }

        interface SetModulesState{
            /**
             * Boolean rather than boolean; this class passes either false or the request's success
             * value.
             */
            void onModulesStateChanged(Boolean success);
        }
        interface GetModulesState{
            void onModulesStateChanged(Boolean success, Boolean webUI, Boolean advance);
        }

        interface GetWifiChannel{
            void onGetWifiChannel(WifiData.Channel channel, SamError err);
        }
        interface SetWifiChannel{
            void onSetWifiChannel(boolean success, SamError err);
        }

        interface SetPPPCredentials{
            void onSetPPPCredentials(boolean success, SamError err);
        }

        interface SetPPPUser{
            void onSetPPPUser(boolean success, SamError err);
        }
        interface SetPPPPassword{
            void onSetPPPPassword(boolean success, SamError err);
        }
        interface GetPPPPassword{
            void onGetPPPPassword(String password, SamError err);
        }
        interface GetPPPUser{
            void onGetPPPUser(String userName, SamError err);
        }
        interface SetWifiCreds{
            void onSetWifiCreds(boolean success, SamError err);
        }

        interface SetWifiSSID{
            void onSetWifiSSID(boolean success, SamError err);
        }
        interface GetWifiSSID{
            void onGetWifiSSID(WifiData.SSID ssid, SamError err);
        }
        interface SetWifiPassword{
            void onSetWifiPassword(boolean success, SamError err);
        }
        interface GetWifiPassword{
            void onGetWifiPassword(WifiData.Encryption enc, SamError err);
        }

        interface SetWifiState {
            void onSetWifiState(boolean isChanged, SamError err);
        }
        interface GetWifiState {
            void onGetWifiState(boolean success, WifiData.State state, SamError err);
        }

        interface QueryPFRules {
            void onQueryPFRules(String mac, ArrayList<PortForwardingRule> rules, SamError err);
        }

        interface DeletePFRules {
            void onDeletePFRules(ArrayList<PortForwardingRule> rules, SamError err);
        }

        interface SetPFRules {
            void onSetPFRules(ArrayList<PortForwardingRule> rules, SamError err);
        }

        interface ChangeDeviceTrack {
            void onChangeDeviceTrack(boolean isChanged, SamError err);
        }

        interface ChangeDevicePolicy {
            void onChangeDevicePolicy(boolean isChanged, SamError err);
        }

        interface ChangeDevicePC {
            void onChangeDevicePC(boolean isChanged, SamError err);
        }

        interface ChangeDeviceDisplayName {
            void onChangeDeviceDisplayName(boolean isChanged, SamError err);
        }

        interface ChangeDeviceZone {
            void onChangeDeviceZone(boolean isChanged, SamError err);
        }

        interface GetAllZones {
            void onGetAllZones(ArrayList<String> zones, SamError err);
        }

        interface GetOnlineMacs{
            void onGetOnlineMacs(ArrayList<String> onlineMacList, SamError err);
        }

        interface GetAllDevices {
            void onGetAllDevices(ArrayList<Device> deviceList, SamError err);
        }

        interface GetInternetState{
            void onGetInternetState(Router router, SamError err);
        }

        interface GetSamID{
            void onGetSamID(String id, SamError err);
        }
        interface OnRegistrationSMSSent{
            void onRegistrationSMSSent(boolean success, String phonePostFix, SamError err);
        }

        interface GetSamVersion{
            void onGetSamVersion(String version, SamError err);
        }
    }
    //endregion

}
