/*
 * Keeps the app-wide state of the connection to the Sam router agent and fronts its commands for
 * the UI. Many command methods first record an analytics event, sometimes with the device type or
 * the chosen value, then pass the call and its callback to the shared Sam instance. As a
 * registered Sam listener, the model receives connection, device, bandwidth and certificate
 * callbacks, updates devicesList and zonesList, and republishes each change on its RxBus. When the
 * state becomes Authenticated it chains loads in order: version, zones, online devices, then
 * tracking states and stored pictures, ending with OnDataReady. setContext should run before
 * authentication, because the saved version is written through the context it stores.
 */
package com.syrovik.samapp;

import android.content.Context;
import android.util.Log;

import com.syrovik.samapp.Analytics.AnalyticsEvent;
import com.syrovik.samapp.Analytics.AnalyticsManager;
import com.syrovik.samapp.Analytics.AnalyticsStatus;
import com.syrovik.samapp.DB.Room.SamDB;
import com.syrovik.samapp.RxEventBus.Events.Connection;
import com.syrovik.samapp.RxEventBus.Events.OnBandwidthDataArrived;
import com.syrovik.samapp.RxEventBus.Events.OnDataReady;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceConnected;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDataChanged;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDisconnected;
import com.syrovik.samapp.RxEventBus.Events.OnRouterConnectionStateChange;
import com.syrovik.samapp.RxEventBus.Events.OnWrongCert;
import com.syrovik.samapp.RxEventBus.RxBus;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.PushState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.Feed;
import com.syrovik.samtools.Objects.PortForwardingRule;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.Sam;
import com.syrovik.samtools.SamCloud.DeviceManager;
import com.syrovik.samtools.SamCloud.FeedManager;
import com.syrovik.samtools.SamCloud.PushManager;
import com.syrovik.samtools.SamCloud.SamCloud;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import static com.syrovik.samtools.Misc.GlobalFunctions.getIPAddress;
import static com.syrovik.samtools.Misc.GlobalFunctions.readValueForKey;
import static com.syrovik.samtools.Misc.GlobalFunctions.writeValueForKey;
import static com.syrovik.samtools.Misc.Utils.sendLogToFireStore;

/**
 * Lazily created singleton that is also the Sam listener, so Sam callbacks start arriving once
 * getInstance first builds it.
 */
public class MainModel implements Sam.Listeners.Events {
    private static MainModel instance;

    /**
     * Shared Sam instance that every command goes to; setWifiChannels is the only method that
     * checks it for null.
     */
    public Sam sam;

    /**
     * Read only by register to look up the stored mobile id; setContext does not assign it.
     */
    public Context appContext;
    /**
     * Stored by setContext and used after authentication to save the router version.
     */
    private Context context;
    private SamTracker tracker;

    /**
     * Known devices keyed by MAC. Any state other than Authenticated swaps in a new empty table
     * instead of clearing it, so a reference taken earlier keeps the old entries.
     */
    public Hashtable<String, Device> devicesList;
    /**
     * Zone names from the cloud with IoT removed; a device whose zone is not in this list is moved
     * to Home when it arrives.
     */
    public ArrayList<String> zonesList;

    /**
     * Each change the model sees is republished here as an event object for subscribers.
     */
    public RxBus bus;

    /**
     * Last state passed to connection, which can be null; it is Close until the first callback.
     */
    public SamWebSocket.SamState samState;
    private static final String TAG = "MainModel";

    private MainModel() {
        sam = Sam.getInstance();

        devicesList = new Hashtable<>();
        zonesList = new ArrayList<>();

        bus = new RxBus();

        samState = SamWebSocket.SamState.Close;

        // The listener is added last, after the collections and bus exist, so a callback that
        // arrives early finds them ready.
        sam.addListener(this);

    }

    public static MainModel getInstance(){

        // No locking here, so the first call creates the one instance that every later call
        // returns.
        if (instance == null) {
            instance = new MainModel();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        // Each call runs tracker init again with the new context.
        tracker = SamTracker.getInstance();
        tracker.init(context);

    }

    public Context getContext() {
        return context;
    }



    // region Connections
    public void connect() {

        Map<String,String> values = new HashMap<>();
        // The bundle id is registered before the connect event is tracked, so the property is
        // already set when that event is recorded.
        values.put("bundle_id", "com.syrovik.samtools");
        AnalyticsManager.INSTANCE.registerSuperProperties(values);

        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.connect, AnalyticsStatus.none, new HashMap<>());
        sam.connect();
    }

    public void disconnect() {
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.disconnect, AnalyticsStatus.none, new HashMap<>());
        sam.disconnect();
    }

    public void samReset() {
        // Resetting means unpairing from the router agent; devicesList and zonesList are left as
        // they are.
        sam.unPair();
    }

    public void register(String phone, String pincode, SamWebSocket.Listeners.Validate listener) {
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.register, AnalyticsStatus.none, new HashMap<>());
        // When a stored mobile id exists, the analytics user is identified and tagged with it
        // before validation runs. Without one, validation still runs, just with no identity set.
        String mobileID = readValueForKey("mobile_id", appContext);
        if (mobileID != null) {
            Map<String,String> values = new HashMap<>();
            values.put("mobileID", mobileID);
            AnalyticsManager.INSTANCE.identify();
            AnalyticsManager.INSTANCE.setPeopleProperty("mobileID", mobileID);
            AnalyticsManager.INSTANCE.registerSuperProperties(values);
        }
        sam.validate(phone, pincode, listener);
    }

    // endregion

    // region router commands

    public void restartRouter(SamWebSocket.Listeners.RestartRouter listener) {
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.restart_router, AnalyticsStatus.none, new HashMap<>());
        sam.restartRouter(listener);
    }

    /**
     * Untracked pass-through, like the other plain getters that do not call trackEvent.
     */
    public void getRouterModel(SamWebSocket.Listeners.GetRouterModel listener) {
        sam.getRouterModel(listener);
    }
    // region SSID
    public void getSSID(SamWebSocket.Listeners.GetWifiSSID listener) {
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.get_wifi_ssid, AnalyticsStatus.none, new HashMap<>());
        sam.getWifiSSID(listener);
    }

    public void setSSID(WifiData.SSID ssid, SamWebSocket.Listeners.SetWifiSSID listener) {
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.set_wifi_ssid, AnalyticsStatus.none, new HashMap<>());
        sam.setWifiSSID(ssid, listener);
    }
    // endregion
    // region ppp commands
    public void getPPPUser(SamWebSocket.Listeners.GetPPPUser listener){
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.get_ppp_user, AnalyticsStatus.none, new HashMap<>());
        sam.getPPPUser(listener);
    }

    public void setPPPUser(String user, SamWebSocket.Listeners.SetPPPUser listener){
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.set_ppp_user, AnalyticsStatus.none, new HashMap<>());
        sam.setPPPUser(user, listener);
    }

    public void getPPPPassword(SamWebSocket.Listeners.GetPPPPassword listener){
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.get_ppp_password, AnalyticsStatus.none, new HashMap<>());
        sam.getPPPPassword(listener);
    }

    public void setPPPPassword(String password, SamWebSocket.Listeners.SetPPPPassword listener){
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.set_ppp_password, AnalyticsStatus.none, new HashMap<>());
        sam.setPPPPassword(password, listener);
    }

    /**
     * Sends user and password in one request, as an alternative to calling setPPPUser and
     * setPPPPassword separately.
     */
    public void setPPPCredentials(String user, String password, SamWebSocket.Listeners.SetPPPCredentials listener){
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.set_ppp_credentials, AnalyticsStatus.none, new HashMap<>());
        sam.setPPPCredentials(user, password, listener);
    }

    // endregion
    // region channels
    public void getWifiChannels(SamWebSocket.Listeners.GetWifiChannel listener){
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.get_wifi_channel, AnalyticsStatus.none, new HashMap<>());
        sam.getWifiChannel(listener);
    }

    public void setWifiChannels(WifiData.Channel channel, SamWebSocket.Listeners.SetWifiChannel listener) {
        Map<String,String> values = new HashMap<>();
        // The channel is recorded by its toString text, because the analytics map holds only
        // strings.
        values.put("channel", channel.toString());
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.set_wifi_channel, AnalyticsStatus.none, values);
        // With no Sam instance the request is dropped and the listener is never called.
        if (sam != null)
            sam.setWifiChannel(channel, listener);
    }
    // endregion

    public void getSamVersion(SamWebSocket.Listeners.GetSamVersion listener) { sam.getSamVersion(listener); }

    public void sendSMSForRegistration(SamWebSocket.Listeners.OnRegistrationSMSSent listener) { sam.sendSMSForRegistration(listener); }
    // endregion

    // region get and sets
    public void getSamID(SamWebSocket.Listeners.GetSamID listener){;

        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.get_sam_id, AnalyticsStatus.none, new HashMap<>());
        sam.getSamID(listener);

    }


    /**
     * Only hands the list to the listener; devicesList is filled from online devices only by the
     * authentication chain in connection.
     */
    public void getOnlineDevices(SamWebSocket.Listeners.GetAllDevices listener){
        sam.getOnlineDevices(listener);
    }

    /**
     * Takes a websocket listener, while getAllZones takes a DeviceManager one; the authentication
     * chain uses getAllZones.
     */
    public void getAllZones_ws(SamWebSocket.Listeners.GetAllZones listener){
        sam.getAllZones_ws(listener);
    }

    public void getAllZones(DeviceManager.Listeners.GetAllZones listener){
        sam.getAllZones(listener);
    }

    public void changeDeviceZone(Device device, String zone, DeviceManager.Listeners.UpdateDeviceZone listener) {

        Map<String,String> values = new HashMap<>();
        // Analytics records the device type, not its MAC or name.
        values.put("device", device.type.name());
        values.put("zone", zone);
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.change_device_zone, AnalyticsStatus.none, values);
        sam.changeDeviceZone(device, zone, listener);
    }

    public void changeDeviceDisplayName(Device device, String displayName, DeviceManager.Listeners.UpdateDisplayName listener) {

        Map<String,String> values = new HashMap<>();
        values.put("device", device.type.name());
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.change_device_display_name, AnalyticsStatus.none, values);
        // Only the MAC goes to Sam; the local Device object is not renamed here.
        sam.updateDisplayName(device.mac, displayName, listener);
    }

    public void changeDeviceTrackStatus_ws(Device device, boolean state, SamWebSocket.Listeners.ChangeDeviceTrack listener) {
        Map<String,String> values = new HashMap<>();
        values.put("device", device.type.name());
        // The flag is written as the strings "true" or "false" to fit the string-only property
        // map.
        values.put("is_on", state ? "true" : "false");
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.change_device_track, AnalyticsStatus.none, values);
        sam.changeDeviceTrackStatus_ws(device, state, listener);
    }

    public void changeDeviceParentalControl(Device device, boolean state, SamWebSocket.Listeners.ChangeDevicePC listener) {

        Map<String,String> values = new HashMap<>();
        values.put("device", device.type.name());
        values.put("is_on", state ? "true" : "false");
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.change_device_parental_control, AnalyticsStatus.none, values);
        sam.changeDeviceParentalControl(device, state, listener);
    }

    public void getInternetState(SamWebSocket.Listeners.GetInternetState listener) { sam.getInternetState(listener); }

    // endregion

    // region cloud operations

        public void registerMobile(String samID,  String phone, String serial, SamCloud.Listeners.RegisterMobile listener) {
        // These cloud calls are forwarded without any analytics event.
        sam.registerMobile(samID, phone, serial, listener);
    }

    public void getMobile(String samID, SamCloud.Listeners.GetMobile listener ){
        sam.getMobile(samID, listener);
    }

    public void registerForPush(String token, SamCloud.Listeners.RegisterForPush listener){
        sam.registerForPush(token, listener);
    }

    public void verifySerialForSamID(String samID, String serial, SamCloud.Listeners.VerifySerialForSamID listener) {
        sam.verifySerialForSamID(samID, serial, listener);
    }

    public void checkAppVersionSupport(String app_version, SamCloud.Listeners.CheckAppVersionSupport listener) {
        sam.checkAppVersionSupport(app_version, listener);
    }
    // endregion

    // region Port Forwarding

    public void queryPFRules(Device device,SamWebSocket.Listeners.QueryPFRules listener){
        Map<String,String> values = new HashMap<>();
        values.put("device", device.type.name());
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.query_port_forwarding_rules, AnalyticsStatus.none, values);
        sam.queryPFRules(device, listener);
    }

    public void SetPFRule(Device device, PortForwardingRule rule, SamWebSocket.Listeners.SetPFRules listener){
        Map<String,String> values = new HashMap<>();
        values.put("device", device.type.name());
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.set_port_forwarding_rules, AnalyticsStatus.none, values);
        // Sam takes a list of rules, so the single rule is wrapped in a one-element list;
        // deletePFRule does the same.
        ArrayList<PortForwardingRule> list = new ArrayList<>();
        list.add(rule);
        sam.setPFRules(device, list, listener);
    }

    public void deletePFRule(Device device, PortForwardingRule rule, SamWebSocket.Listeners.DeletePFRules listener){
        Map<String,String> values = new HashMap<>();
        values.put("device", device.type.name());
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.delete_port_forwarding_rules, AnalyticsStatus.none, values);
        ArrayList<PortForwardingRule> list = new ArrayList<>();
        list.add(rule);
        sam.deletePFRules(device, list, listener);
    }
    // endregion

    // region wifi state
    public void getWifiState(SamWebSocket.Listeners.GetWifiState listener){
        sam.getWifiState(listener);
    }
    /**
     * Untracked, unlike the password and SSID setters.
     */
    public void setWifiState(WifiData.State state, SamWebSocket.Listeners.SetWifiState listener){
        sam.setWifiState(state, listener);
    }
    // endregion

    public void getWifiPassword(SamWebSocket.Listeners.GetWifiPassword listener){
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.get_wifi_password, AnalyticsStatus.none, new HashMap<>());
        sam.getWifiPassword(listener);
    }
    public void setWifiPassword(WifiData.Encryption encryption, SamWebSocket.Listeners.SetWifiPassword listener){

        Map<String,String> values = new HashMap<>();
        // Only the 5G encryption type goes into the event properties.
        values.put("encryption_type", encryption.encryptionType5G.name());
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.get_wifi_password, AnalyticsStatus.none, values);
        sam.setWifiPassword(encryption, listener);
    }

    // region Cyber Protection

    public void changeDevicePolicy(Device device, ProtectionState toPolicyState, DeviceManager.Listeners.UpdateCyberProtection listener) {

        Map<String,String> values = new HashMap<>();
        values.put("device", device.type.name());
        values.put("to_state", toPolicyState.name());
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.change_device_parental_control, AnalyticsStatus.none, values);
        // The protection state becomes a boolean: Enabled sends true and any other state sends
        // false.
        sam.updateCyberProtection(device.mac, toPolicyState.equals(ProtectionState.Enabled), listener);
    }
    // endregion

    // region Feed
    public void getAllFeeds(FeedManager.Listeners.Get listener) {
        sam.getAllFeeds(listener);
    }

    public void deleteFeeds(ArrayList<Feed> objects, FeedManager.Listeners.Delete listener) {
        sam.deleteFeeds(objects, listener);
    }
    // endregion

    // region Push
    public void getTrackStatus(PushManager.Listeners.GetTrackStatus listener) {
        sam.getTrackStatus(listener);
    }
    /**
     * Tracking state is sent to the cloud only; the matching Device in devicesList is not updated
     * here.
     */
    public void setTrackState(Device device, TrackingState state, PushManager.Listeners.SetTrackState listener) {
        sam.setTrackState(device, state, listener);
    }
    public void getPushState(PushManager.Listeners.GetPushState listener){
        sam.getPushState(listener);
    }
    public void setPushState(PushState state, PushManager.Listeners.SetPushState listener){
        sam.setPushState(state, listener);
    }
    //endregion

    // region listeners
    @Override
    public void connection(SamWebSocket.SamState state, SamError error) {

        // Stored before anything else, including when state is null; the null check below only
        // guards the log call.
        samState = state;

        if (state != null)
            Log.i(TAG, "connection: state: " + state.name());

        if (state == SamWebSocket.SamState.Authenticated) {

            // The version is saved only when the returned error equals SamError.none().
            getSamVersion((version,error1) -> {
                Log.i(TAG, "getSamVersion: " + version);
                if (error1.equals(SamError.none()))
                    writeValueForKey("sam_version", version, context);
            });

            getAllZones((zones, zonesError) -> {
                Log.i(TAG, "getAllZones: " + String.valueOf(zones));
                if (zones == null)
                    return;

                // Zones are replaced in place and IoT is removed. A device reporting zone IoT
                // therefore fails the contains check below and is shown under Home.
                zonesList.clear();
                zonesList.addAll(zones);

                zonesList.remove("IoT");


                // Devices are requested only after zones arrive, so the zone check runs against
                // the fresh list.
                getOnlineDevices((devices, devicesError) -> {

                    Log.i(TAG, "getAllDevices: " + String.valueOf(devices));

                    // A cloud error gives a null list, which stops the chain as a null zone list
                    // does.
                    if (devices == null)
                        return;

                    // Fresh device data is applied before the table is rebuilt. Each device keeps
                    // the tracking state of the entry with the same MAC, and an unknown zone
                    // becomes Home, so a device in zone Garage with no Garage zone ends up as
                    // Home.
                    for (Device device : devices) {
                        if (devicesList.containsKey(device.mac))
                            device.trackingState = devicesList.get(device.mac).trackingState;

                        if (!zonesList.contains(device.zone))
                            device.zone = "Home";
                    }

                    // Clearing and refilling drops devices that are no longer online; if two
                    // devices share a MAC, the last one in the list wins.
                    devicesList.clear();

                    for (Device device : devices)
                        devicesList.put(device.mac, device);


                    // Track states are keyed by cloud ID, and devices with an empty cloud ID are
                    // skipped. Nothing waits for this callback, so OnDataReady can be posted
                    // before these states are applied.
                    getTrackStatus((success, map, trackError) -> {

                        if (map == null)
                            return;


                        for (Device device1 : devicesList.values()){
                            if (!device1.cloudID.equals("") && map.containsKey(device1.cloudID))
                                device1.trackingState = map.get(device1.cloudID);
                        }
                    });

                    // MACs are gathered so the database returns stored data only for the devices
                    // now in the table.
                    ArrayList<String> macs =  new ArrayList<>();
                    for (Device device : devicesList.values())
                        macs.add(device.mac);

                    // Stored portrait and image path are copied onto live entries by MAC; rows
                    // whose MAC is no longer in the table are skipped.
                    SamDB.getInstance().getDevices(devices1 -> {

                        for (Device device : devices1) {
                            if (devicesList.get(device.mac) != null) {
                                devicesList.get(device.mac).portrait = device.portrait;
                                devicesList.get(device.mac).deviceImgPath = device.deviceImgPath;
                            }
                        }

                        // Marks the end of the authentication chain; it is reached only if zones
                        // and devices both came back non-null.
                        bus.post(new OnDataReady());

                    }, macs);
                });
            });

        } else {
            // Any state other than Authenticated, null included, empties the device table through
            // a new instance.
            devicesList = new Hashtable<>();
        }


        // Every state change is logged to Firestore, whether or not the authentication chain
        // started.
        HashMap<String, Object> params = new HashMap<>();
        params.put("Class", "MainModel");
        params.put("SamState", state);
        sendLogToFireStore("onStateChanged_MainModel", params);

        // Posted once the chain has only been started, so subscribers see Connection before
        // OnDataReady.
        Connection event = new Connection(state, error);
        bus.post(event);
    }

    @Override
    public void onDeviceConnected(Device device, SamError error) {

        // A null device is ignored: no table change and no event.
        if (device == null)
            return;

        // Same rule as in the authentication chain: an unknown zone falls back to Home.
        if (!zonesList.contains(device.zone))
            device.zone = "Home";

        // The device enters the table and OnDeviceConnected is posted only inside the database
        // callback. A stored portrait is copied when one exists; the image path is not copied
        // here.
        SamDB.getInstance().getDevice(device.mac, new SamDB.Listener<Device>() {
            @Override
            public void onResult(Device result) {

                if (result != null)
                    device.portrait = result.portrait;

                devicesList.put(device.mac, device);

                OnDeviceConnected event = new OnDeviceConnected(device);
                bus.post(event);
            }
        });

        // Refreshes tracking states for all known devices; it may finish before the new device is
        // in the table, which then keeps its incoming state.
        sam.getTrackStatus((success, map, trackError) -> {

            if (success) {
                for (Device device1 : devicesList.values()){
                    if (!device1.cloudID.equals("") && map.containsKey(device1.cloudID))
                        device1.trackingState = map.get(device1.cloudID);
                }
            }
        });
    }

    @Override
    public void onDeviceDisconnected(String mac, SamError error) {
        // Disconnects for unknown MACs are ignored; otherwise the removed Device itself is posted.
        if (devicesList.containsKey(mac)) {
            Device device = devicesList.get(mac);
            devicesList.remove(mac);

            OnDeviceDisconnected event = new OnDeviceDisconnected(device);
            bus.post(event);
        }
    }

    @Override
    public void onDeviceChanged(Device device, SamError error) {

        // The zone is fixed even for devices that are not in the table, but those raise no event.
        if (!zonesList.contains(device.zone))
            device.zone = "Home";

        // Tracking state and portrait are local data the incoming object lacks, so they are taken
        // from the stored entry before merging.
        if (devicesList.containsKey(device.mac))
            device.trackingState = devicesList.get(device.mac).trackingState;

        if (devicesList.containsKey(device.mac)) {
            device.portrait = devicesList.get(device.mac).portrait;

            // The old values are copied into a fresh Device, then the stored object is updated in
            // place. Holders of that object see the new data, and the event carries both versions.
            Device device1 = devicesList.get(device.mac);
            Device oldDeviceData = new Device();
            oldDeviceData.loadNewDataFrom(device1);

            device1.loadNewDataFrom(device);

            OnDeviceDataChanged event = new OnDeviceDataChanged(device1, error);
            event.oldDeviceData = oldDeviceData;
            bus.post(event);
        }
    }

    @Override
    public void onBandwidthDataArrived(ArrayList<BandwidthEntry> data, SamError error) {

        // Builds a total entry under the mac total_bw. For entries with download 100 and 250, it
        // adds 350 to the new entry's download, and upload works the same way.
        BandwidthEntry bandwidthEntry = new BandwidthEntry();
        bandwidthEntry.mac = "total_bw";
        for (BandwidthEntry entry : data) {
            bandwidthEntry.download += entry.download;
            bandwidthEntry.upload += entry.upload;
        }

        // The total is appended to the caller's list, so the saved and posted list holds one more
        // entry than arrived.
        data.add(bandwidthEntry);

        SamDB.getInstance().saveBandwidthEntries(data);

        OnBandwidthDataArrived event = new OnBandwidthDataArrived();
        event.data = data;
        bus.post(event);
    }

    @Override
    public void onRouterInternetConnectionChange(Boolean state, SamError error) {
        // Concatenating with an empty string lets a null state log as "null" instead of failing.
        Log.i("connection change", state + "");
        OnRouterConnectionStateChange event = new OnRouterConnectionStateChange(state);
        bus.post(event);
    }

    @Override
    public void onWrongCert() {

        // Forwarded as an event with no data, leaving the handling to subscribers.
        OnWrongCert event = new OnWrongCert();
        bus.post(event);
    }

    public String getDeviceIP() {
        return  getIPAddress(true);
    }


    // endregion
}
