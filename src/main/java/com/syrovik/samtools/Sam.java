/*
 * Gives the app one shared entry point that forwards each request either to the router agent over
 * the web socket (router, Wi-Fi, PPP and `_ws` methods) or to the cloud service (feeds, push,
 * device registry, child apps). Most calls pass the caller's listener straight through; a few
 * adapt the backend callback first. The instance registers itself for the web socket's events and
 * relays each one to its own listener set, enriching connected and changed devices with their
 * cloud record first. Two flags, read from stored keys at construction and written back by their
 * setters, gate certificate checking and push registration. getDevices joins an agent query and a
 * cloud query on a private executor and delivers the merged list on the main thread.
 */
package com.syrovik.samtools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.SamInitProvider;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.PushState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.Feed;
import com.syrovik.samtools.Objects.ParentalControlPolicy;
import com.syrovik.samtools.Objects.PortForwardingRule;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.User;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.SamCloud.DeviceManager;
import com.syrovik.samtools.SamCloud.FeedManager;
import com.syrovik.samtools.SamCloud.GetDeviceParentalControlPolicy;
import com.syrovik.samtools.SamCloud.PushManager;
import com.syrovik.samtools.SamCloud.SamCloud;
import com.syrovik.samtools.SamCloud.UpdateDeviceParentalControlPolicy;
import com.syrovik.samtools.WebSocket.SamWebSocket;
import com.syrovik.samtools.network.retrofit.NetworkManager;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Sam implements SamWebSocket.Events {

    /**
     * connect and unPair read and clear pairing data through this object's own locker, whereas
     * pairWithToken, getMobileId, updateTokenUsingUUID and getSamCloud use the separate Locker
     * held in the locker field.
     */
    private SamWebSocket samWebSocket;
    private SamCloud samCloud;
    private Locker locker;
    /**
     * Set once in the constructor and never reassigned, so it records whether the process started
     * paired; connection() relies on it to log the end of a first-time registration.
     */
    private boolean isPairedAtStartup;

    /**
     * Set semantics mean a listener added twice still gets each event once. Every relay loop
     * iterates this set directly, so a listener that adds or removes listeners from inside a
     * callback changes the set mid-iteration, which HashSet's fail-fast iterator typically reports
     * with ConcurrentModificationException.
     */
    private HashSet<Listeners.Events> listeners;
    /**
     * Both flags are true unless their stored "dont_..." key holds a value; the setters below keep
     * the field and the stored key in step.
     */
    private boolean shouldVerifyCert;
    private boolean shouldRegisterForPush;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Sam instance = null;

    private static final String TAG = "Sam";

    /**
     * Fields, flags and the pairing snapshot are all set before the instance registers with the
     * web socket, so any event delivered to connection() or the device callbacks finds the
     * listener set and isPairedAtStartup already initialised.
     */
    private Sam() {
        //initialization
        samWebSocket = SamWebSocket.getInstance();
        samCloud = SamCloud.getInstance();
        locker = new Locker(SamInitProvider.context);
        listeners = new HashSet<>();

        // Any stored value under the key turns verification off; setShouldVerifyCert writes null
        // to turn it back on.
        shouldVerifyCert = Utils.readValueForKey("dont_verify_cert",
                SamInitProvider.context) == null;
        shouldRegisterForPush = Utils.readValueForKey("dont_register_for_push",
                SamInitProvider.context) == null;

        // Must come after samWebSocket is assigned, because isPaired() delegates to it.
        isPairedAtStartup = isPaired();
        samWebSocket.addListener(this);
    }

    /**
     * The first call must happen after SamInitProvider.context is available, because the
     * constructor reads it for the Locker and both stored flags.
     */
    public static Sam getInstance() {
        if (instance == null) {
            instance = new Sam();
        }
        return instance;
    }

    /**
     * Listeners receive relayed web socket events plus onWrongCert from connect().
     */
    public void addListener(Listeners.Events listener) {
        listeners.add(listener);
    }

    public void removeListener(Listeners.Events listener) {
        listeners.remove(listener);
    }

    public boolean isPaired() {
        return samWebSocket.isPaired();
    }

    /**
     * Clears only the web socket locker's pairing data (UUID, phone, credentials, push token,
     * serial). It neither disconnects the socket nor changes isPairedAtStartup.
     */
    public void unPair() {
        samWebSocket.locker.clearInstallationUUID();
        samWebSocket.locker.setPhone(null);
        samWebSocket.locker.setCredentials(null);
        samWebSocket.locker.setPushToken(null);
        samWebSocket.locker.setSerial(null);
    }

    // Web Socket startup functions

    public void connect() {
        // The socket connects first and the certificate check runs alongside it, so a
        // wrong-certificate event can arrive after the connection is already open. When isPaired()
        // is true, stored credentials are assumed present, since credentials.samID is read without
        // a null check.
        samWebSocket.connect();
        if (isPaired()) {
            Credentials credentials = samWebSocket.locker.getCredentials();
            // When shouldVerifyCert is false, verifyCertForSamID never calls back, so onWrongCert
            // never fires. A check that could not be made (error set) is not a wrong certificate.
            verifyCertForSamID(credentials.samID, credentials.cert, (valid, error) -> {
                // Only a definite negative answer reaches listeners: valid=false together with
                // SamError.none().
                if (!valid && SamError.none().equals(error)) {
                    for (Listeners.Events lis : listeners) {
                        lis.onWrongCert();
                    }
                }
            });
        } else {
            // Remote registration log; it is written only on the unpaired path so that the
            // registration flow can be traced.
            Logger.Remote.print("Connecting to agent... (Unpaired)", Logger.Remote.Event.Registration);
        }
    }

    public void disconnect() {
        samWebSocket.disconnect();
    }

    public void validate(String phone, String pincode, Listeners.Validate listener) {
        samWebSocket.validate(phone, pincode, listener);
        // The log is written after the request is sent and reflects pairing state at that moment,
        // not the outcome of validation.
        if (!isPaired()) {
            Logger.Remote.print("Verifying Pincode (Unpaired)", Logger.Remote.Event.Registration);
        }
    }

    public void setMobileID(String mobileID, Listeners.SetMobileID listener) {
        samWebSocket.setMobileID(mobileID, listener);
    }

    public void restartRouter(Listeners.RestartRouter listener) {
        samWebSocket.restartRouter(listener);
    }

    public void getRouterModel(Listeners.GetRouterModel listener) {
        samWebSocket.getRouterModel(listener);
    }

    public void setModulesState(boolean webUI, boolean advance, Listeners.SetModulesState listener) {
        samWebSocket.setModulesState(webUI, advance, listener);
    }

    public void getModulesState(Listeners.GetModulesState listener) {
        samWebSocket.getModulesState(listener);
    }

    /**
     * setWebUIState and setAdvancedState each change one module, but they report through the same
     * SetModulesState listener that setModulesState uses for both.
     */
    public void setWebUIState(boolean enabled, Listeners.SetModulesState listener) {
        samWebSocket.setWebUIState(enabled, listener);
    }

    public void setAdvancedState(boolean enabled, Listeners.SetModulesState listener) {
        samWebSocket.setAdvancedState(enabled, listener);
    }

    public void getWifiSSID(Listeners.GetWifiSSID listener) {
        samWebSocket.getWifiSSID(listener);
    }

    public void setWifiSSID(WifiData.SSID ssidData, Listeners.SetWifiSSID listener) {
        samWebSocket.setWifiSSID(ssidData, listener);
    }

    public void getPPPUser(Listeners.GetPPPUser listener) {
        samWebSocket.getPPPUser(listener);
    }

    public void setPPPUser(String pppUserName, Listeners.SetPPPUser listener) {
        samWebSocket.setPPPUser(pppUserName, listener);
    }

    public void getPPPPassword(Listeners.GetPPPPassword listener) {
        samWebSocket.getPPPPassword(listener);
    }

    public void setPPPPassword(String pppPassword, Listeners.SetPPPPassword listener) {
        samWebSocket.setPPPPassword(pppPassword, listener);
    }

    public void setPPPCredentials(String pppUserName, String pppPassword, Listeners.SetPPPCredentials listener) {
        samWebSocket.setPPPCredentials(pppUserName, pppPassword, listener);
    }

    public void getWifiChannel(Listeners.GetWifiChannel listener) {
        samWebSocket.getWifiChannel(listener);
    }

    public void setWifiChannel(WifiData.Channel channelData, Listeners.SetWifiChannel listener) {
        samWebSocket.setWifiChannel(channelData, listener);
    }

    public void changeDeviceParentalControl(Device device, boolean enable, Listeners.ChangeDevicePC listener) {
        samWebSocket.changeDeviceParentalControl(device, enable, listener);
    }

    /**
     * The `_ws` suffix marks the variant that goes to the router agent; the unsuffixed method of
     * the same name goes to the cloud.
     */
    public void changeDeviceTrackStatus_ws(Device device, boolean state, Listeners.ChangeDeviceTrack listener) {
        samWebSocket.changeDeviceTrackStatus(device, state, listener);
    }

    public void changeDeviceZone_ws(Device device, String parentalZoneName, Listeners.ChangeDeviceZone listener) {
        samWebSocket.changeDeviceZone(device, parentalZoneName, listener);
    }

    /**
     * Cloud variant. It adapts the DeviceManager callback to the Sam listener and passes isDone
     * and error through unchanged.
     */
    public void changeDeviceZone(Device device, String parentalZoneName, Listeners.ChangeDeviceZone listener) {
        SamCloud.getInstance().changeDeviceZone(device, parentalZoneName, new DeviceManager.Listeners.UpdateDeviceZone() {
            @Override
            public void onUpdateDeviceZone(boolean isDone, SamError error) {
                listener.onChangeDeviceZone(isDone, error);
            }
        });
    }

    public void changeDeviceDisplayName_ws(Device device, String displayName, Listeners.ChangeDeviceDisplayName listener) {
        samWebSocket.changeDeviceDisplayName(device, displayName, listener);
    }

    public void changeDeviceDisplayName(Device device, String displayName, Listeners.ChangeDeviceDisplayName listener) {
        // The cloud call is keyed by device.mac. The display name the cloud returns is dropped, so
        // callers should keep the name they sent if they need it.
        SamCloud.getInstance().updateDisplayName(device.mac, displayName, (isDone, respDisplayName, error) -> listener.onChangeDeviceDisplayName(isDone, error));
    }

    public void getAllZones_ws(Listeners.GetAllZones listener) {
        samWebSocket.getAllZones(listener);
    }


    public void getWifiState(Listeners.GetWifiState listener) {
        samWebSocket.getWifiState(listener);
    }

    public void setWifiState(WifiData.State state, Listeners.SetWifiState listener) {
        samWebSocket.setWifiState(state, listener);
    }

    /**
     * Agent-only list. getAllDevicesIncludingOffline_v2 instead merges agent data with the cloud
     * registry.
     */
    public void getAllDevicesIncludingOffline_v1(Listeners.GetAllDevices listener) {
        samWebSocket.getAllDevicesIncludingOffline(listener);
    }

    public void getWifiPassword(Listeners.GetWifiPassword listener) {
        samWebSocket.getWifiPassword(listener);
    }

    public void setWifiPassword(WifiData.Encryption password, Listeners.SetWifiPassword listener) {
        samWebSocket.setWifiPassword(password, listener);
    }

    /**
     * Sends encryption and SSID in one call, instead of separate setWifiPassword and setWifiSSID
     * requests.
     */
    public void setWifiCreds(WifiData.Encryption ssid_encr, WifiData.SSID ssid_name, Listeners.SetWifiCreds listener) {
        samWebSocket.setWifiCreds(ssid_encr, ssid_name, listener);
    }

    public void queryPFRules(Device device, Listeners.QueryPFRules listener) {
        samWebSocket.queryPFRules(device, listener);
    }

    /**
     * Port-forwarding rules are scoped to the given device; setPFRules and deletePFRules both take
     * the whole rule list in one call.
     */
    public void setPFRules(Device device, ArrayList<PortForwardingRule> rules, Listeners.SetPFRules listener) {
        samWebSocket.setPFRules(device, rules, listener);
    }

    public void deletePFRules(Device device, ArrayList<PortForwardingRule> rules, Listeners.DeletePFRules listener) {
        samWebSocket.deletePFRules(device, rules, listener);
    }

    public void getSamVersion(Listeners.GetSamVersion listener) {
        samWebSocket.getSamVersion(listener);
    }


    // Registration process methods

    public void sendSMSForRegistration(Listeners.OnRegistrationSMSSent listener) {
        samWebSocket.sendSMSForRegistration(listener);
        // As with validate, the log reflects pairing state when the request is sent.
        if (!isPaired()) {
            Logger.Remote.print("Begin Registration (Unpaired)", Logger.Remote.Event.Registration);
        }

    }

    public void getSamID(Listeners.GetSamID listener) {
        samWebSocket.getSamID(listener);
        if (!isPaired()) {
            Logger.Remote.print("Get SamID (Unpaired)", Logger.Remote.Event.Registration);
        }

    }

    public void getInternetState(Listeners.GetInternetState listener) {
        samWebSocket.getInternetState(listener);
    }


    public void changeDevicePolicy_ws(Device device, ProtectionState devicePP, Listeners.ChangeDevicePolicy listener) {
        samWebSocket.changeDevicePolicy(device, devicePP, listener);
    }

    public void changeDevicePolicy(Device device, ProtectionState devicePP, Listeners.ChangeDevicePolicy listener) {
        // Only ProtectionState.Enabled maps to true; every other state asks the cloud to turn
        // protection off.
        boolean lowLvlCyberProtection = (devicePP == ProtectionState.Enabled);
        SamCloud.getInstance().updateCyberProtection(device.mac, lowLvlCyberProtection, new DeviceManager.Listeners.UpdateCyberProtection() {
            @Override
            public void onUpdateCyberProtection(boolean updated, SamError error) {
                // Done means the cloud's answer matches the request. For example, Enabled with
                // updated=true gives true, a non-Enabled state with updated=false gives true, and
                // Enabled with updated=false gives false.
                boolean isDone = (devicePP == ProtectionState.Enabled && updated) || (devicePP != ProtectionState.Enabled && !updated);
                listener.onChangeDevicePolicy(isDone, error);
            }
        });
    }


    /**
     * Agent-side call that reports through the same ChangeDevicePolicy listener as
     * changeDevicePolicy.
     */
    public void enforceEndpointProtection(Device device, boolean enable, Listeners.ChangeDevicePolicy listener) {
        samWebSocket.enforceEndpointProtection(device, enable, listener);
    }


    public void getOnlineMacs(Listeners.GetOnlineMacs listener) {
        samWebSocket.getOnlineMacs(listener);
    }

    public void registerForPush(String pushToken, Listeners.RegisterForPush listener) {
        // When push registration is disabled, the listener is never called, so callers must not
        // wait on it.
        if (shouldRegisterForPush) {
            updateTokenUsingUUID(pushToken, (isOk, respToken, error) -> {
                // The first argument is true in both branches. Success shows up only as the
                // returned token plus SamError.none(); on failure the token is "" and the cloud's
                // error is passed on.
                if (isOk && SamError.none().equals(error)) {
                    listener.onRegisterForPush(true, respToken, error);
                } else {
                    listener.onRegisterForPush(true, "", error);
                }
            });
        }
    }

    public void updateTokenUsingUUID(String pushToken, PushManager.Listeners.UpdateTokenUsingUUID listener) {
        // The UUID comes from the locker field, not from the web socket's locker that unPair
        // clears.
        String uuid = locker.getDeviceUUID();
        SamCloud.getInstance().updateTokenUsingUUID(uuid, pushToken, listener);
    }


    @Deprecated
    public void registerMobile(String samID, String phone, String serial, Listeners.RegisterMobile listener) {
        SamCloud.getInstance().registerMobile(samID, phone, serial, (isSuccessful, mobileId, error) -> {
            // Serial and phone are stored only when the cloud reports success, so a failed attempt
            // leaves earlier values in place.
            if (isSuccessful) {
                samWebSocket.locker.setSerial(serial);
                samWebSocket.locker.setPhone(phone);
            }
            listener.onRegisterMobile(isSuccessful, mobileId, error);
            // error.description is read on every outcome, so the cloud must pass a non-null error
            // even on success.
            Log.i("Cloud", "Validate - success: " + isSuccessful + ",  mobileID: " + mobileId + ",  error: " + error.description);
        });
    }

    @Deprecated
    public void getMobileId(Listeners.GetMobileId listener) {
        SamCloud.getInstance().getMobileId(listener);
        // Guarded so the log can include the stored Sam ID without dereferencing missing
        // credentials.
        if (!isPaired() && locker.getCredentials() != null) {
            Logger.Remote.print("Requesting SMS from Cloud for router with Sam ID: " + locker.getCredentials().samID + " (Unpaired)", Logger.Remote.Event.Registration);
        }
    }

    @Deprecated
    public void getMobile(String sam_id, Listeners.GetMobile listener) {
        SamCloud.getInstance().getMobile(sam_id, listener);
    }

    public void verifySerialForSamID(String samID, String serial, Listeners.VerifySerialForSamID listener) {
        SamCloud.getInstance().verifySerialForSamID(samID, serial, listener);
    }

    public void verifyCertForSamID(String samID, Certificate certificate, Listeners.VerifyCertForSamID listener) {
        // With verification off, the listener is never invoked; connect() depends on that to
        // suppress onWrongCert.
        if (shouldVerifyCert) {
            SamCloud.getInstance().verifyCertForSamID(samID, certificate, listener);
        }
    }

    public void checkAppVersionSupport(String version, Listeners.CheckAppVersionSupport listener) {
        SamCloud.getInstance().checkAppVersionSupport(version, listener);
    }

    public void getFeedMainCategories(FeedManager.Listeners.GetMainCategories listener) {
        SamCloud.getInstance().getFeedMainCategories(listener);
    }

    public void getParentalFeed(User user, FeedManager.Listeners.GetCategory listener) {
        SamCloud.getInstance().getParentalFeed(user, listener);
    }

    /**
     * isSync is passed to the cloud layer unchanged.
     */
    public void getUserFeed(int userID, FeedManager.Listeners.GetUserFeed listener, boolean isSync) {
        SamCloud.getInstance().getUserFeed(userID, listener, isSync);
    }

    public void getFeedByCategoriesForDevice(List<FeedManager.FeedCategory> categoryList,
                                             String macAddress,
                                             int days,
                                             FeedManager.Listeners.GetCategories listener) {
        SamCloud.getInstance().getFeedByCategoriesForDevice(categoryList, macAddress, days, listener);
    }

    /**
     * Paged form of getFeedByCategoriesForDevice; page is passed through unchanged with the same
     * category, MAC and day-range arguments.
     */
    public void getFeedByCategoriesForDeviceByPage(int page,
                                                   List<FeedManager.FeedCategory> categoryList,
                                                   String macAddress,
                                                   int days,
                                                   FeedManager.Listeners.GetCategories listener) {
        SamCloud.getInstance().getFeedByCategoriesForDeviceByPage(page, categoryList, macAddress, days, listener);
    }

    public void getFeedCategory(FeedManager.FeedCategory category, FeedManager.Listeners.GetCategory listener) {
        SamCloud.getInstance().getFeedCategory(category, listener);
    }

    public void getAllFeeds(FeedManager.Listeners.Get listener) {
        SamCloud.getInstance().getBezeqFeed(listener);
    }

    public void deleteFeeds(ArrayList<Feed> arrFeeds, FeedManager.Listeners.Delete listener) {
        SamCloud.getInstance().deleteFeeds(arrFeeds, listener);
    }

    public void getTrackStatus(PushManager.Listeners.GetTrackStatus listener) {
        SamCloud.getInstance().getTrackStatus(listener);
    }

    public void setTrackState(Device device, TrackingState trackingState, PushManager.Listeners.SetTrackState listener) {
        SamCloud.getInstance().setTrackState(device, trackingState, listener);
    }

    public void getPushState(PushManager.Listeners.GetPushState listener) {
        SamCloud.getInstance().getPushState(listener);
    }


    public void setPushState(PushState pushState, PushManager.Listeners.SetPushState listener) {
        SamCloud.getInstance().setPushState(pushState, listener);
    }

    public boolean getShouldVerifyCert() {
        return shouldVerifyCert;
    }

    public boolean getShouldRegisterForPush() {
        return shouldRegisterForPush;
    }

    public void setShouldVerifyCert(boolean shouldVerifyCert) {
        this.shouldVerifyCert = shouldVerifyCert;
        // The in-memory flag changes at once, so the next connect() sees it. The stored key gets
        // null to enable checking, or a non-null marker that makes the constructor read it as
        // disabled on the next start.
        Utils.writeValueForKey("dont_verify_cert", shouldVerifyCert ? null : "st", SamInitProvider.context);
    }

    public void setShouldRegisterForPush(boolean shouldRegisterForPush) {
        this.shouldRegisterForPush = shouldRegisterForPush;
        // Same storage rule as setShouldVerifyCert, applied to push registration.
        Utils.writeValueForKey("dont_register_for_push", shouldRegisterForPush ? null : "st", SamInitProvider.context);
    }

    public void updateDeviceParentalControlPolicy(ParentalControlPolicy parentalControlPolicy, UpdateDeviceParentalControlPolicy.Listener listener) {
        SamCloud.getInstance().updateDeviceParentalControlPolicy(parentalControlPolicy, listener);
    }

    public void getDeviceParentalControlPolicy(String deviceMac, GetDeviceParentalControlPolicy.Listener listener) {
        SamCloud.getInstance().getDeviceParentalControlPolicy(deviceMac, listener);
    }

    public void pairWithToken(String token, String mac, Listeners.PairWithToken listener) {
        // Any non-null response is stored as the new credentials in the locker field. A null
        // response is reported as SamError.unknown(), and the error the cloud returned is
        // discarded.
        SamCloud.getInstance().getCredentialsForToken(token, mac, (resp, error) -> {
            if (resp != null) {
                locker.setCredentials(resp);
                listener.onPaired(true, SamError.none());
            } else {
                listener.onPaired(false, SamError.unknown());
            }
        });
    }

    /**
     * Gathers the agent and cloud listener types under one name, so callers can write
     * Sam.Listeners.X for either backend.
     */
    public interface Listeners extends SamWebSocket.Listeners, SamCloud.Listeners {
        interface PairWithToken {
            void onPaired(boolean isOk, SamError error);
        }

        /**
         * Adds onWrongCert, which only connect() fires, to the relayed web socket events.
         */
        interface Events extends SamWebSocket.Events {
            void onWrongCert();
        }
    }

    public void getRegisteredDevices(ArrayList<String> macs, DeviceManager.Listeners.GetRegisteredDevice listener) {
        SamCloud.getInstance().getRegisteredDevices(macs, listener);
    }

    public void getChildAppVerificationCode(String mac, boolean bitDefender, boolean parental, DeviceManager.Listeners.GetChildAppVerificationCode listener) {
        SamCloud.getInstance().getChildAppVerificationCode(mac, bitDefender, parental, listener);
    }

    public void getChildDeviceStatus(String deviceID, DeviceManager.Listeners.GetChildDeviceStatus listener) {
        SamCloud.getInstance().getChildDeviceStatus(deviceID, listener);
    }

    public void getChildUnpairCode(String deviceID, DeviceManager.Listeners.GetChildUnpairCode listener) {
        SamCloud.getInstance().getChildUnpairCode(deviceID, listener);
    }

    public void unpairEndPointApp(String deviceID, DeviceManager.Listeners.UnpairEndPointApp listener) {
        SamCloud.getInstance().unpairEndPointApp(deviceID, listener);
    }

    public void getDeviceTypeList(DeviceManager.Listeners.GetDeviceTypesList listener) {
        SamCloud.getInstance().getDeviceTypeList(listener);
    }

    public void updateDisplayName(String deviceID, String newDisplayName, DeviceManager.Listeners.UpdateDisplayName listener) {
        SamCloud.getInstance().updateDisplayName(deviceID, newDisplayName, listener);
    }

    public void updateDeviceType(String deviceId, int newDeviceType, DeviceManager.Listeners.UpdateDeviceType listener) {
        SamCloud.getInstance().updateDeviceType(deviceId, newDeviceType, listener);
    }

    public void updateCyberProtection(String deviceId, boolean enabled, DeviceManager.Listeners.UpdateCyberProtection listener) {
        SamCloud.getInstance().updateCyberProtection(deviceId, enabled, listener);
    }

    public void updateChildDeviceConfig(String deviceId, boolean bitDefender, boolean parental, DeviceManager.Listeners.EditChildDeviceStatus listener) {
        SamCloud.getInstance().updateChildDeviceConfig(deviceId, bitDefender, parental, listener);
    }

    public void setAvEnforce(String deviceId, int status, DeviceManager.Listeners.SetAvEnforce listener) {
        SamCloud.getInstance().setAvEnforce(deviceId, status, listener);
    }

    public void deleteDeviceByID(Device device, DeviceManager.Listeners.DeleteDeviceByID listener) {
        SamCloud.getInstance().deleteDeviceByID(device, listener);
    }

    public void getBitDefenderStatus(DeviceManager.Listeners.GetBitDefenderStatus listener) {
        SamCloud.getInstance().getBitDefenderStatus(listener);
    }

    /**
     * Forwards to the cloud's setBitDefenderStatus; isEnabled is passed through unchanged.
     */
    public void setBiteDefenderStatus(boolean isEnabled, DeviceManager.Listeners.SetBitDefenderStatus listener) {
        SamCloud.getInstance().setBitDefenderStatus(isEnabled, listener);
    }

    public void sendDownloadLinkViaSms(String phone, DeviceManager.Listeners.SendDownloadLinkViaSms listener) {
        SamCloud.getInstance().sendDownloadLinkViaSms(phone, listener);
    }

    public void getAllZones(DeviceManager.Listeners.GetAllZones listener) {
        SamCloud.getInstance().getAllZones(listener);
    }

    /**
     * This overload is chosen by listener type. Unlike the Sam.Listeners.ChangeDeviceZone
     * overload, it passes the cloud listener through without adapting it.
     */
    public void changeDeviceZone(Device device, String parentalZoneName, DeviceManager.Listeners.UpdateDeviceZone listener) {
        SamCloud.getInstance().changeDeviceZone(device, parentalZoneName, listener);
    }

    @Override
    public void connection(SamWebSocket.SamState state, SamError error) {
        // Listeners hear the state change before the remote logging below runs.
        for (Listeners.Events lis : listeners) {
            lis.connection(state, error);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("Class", "Sam");
        map.put("SamState", state);
        Utils.sendLogToFireStore("onStateChanged_Sam", map);
        // Open and Close are logged only while unpaired, judged by pairing state at the moment the
        // event arrives.
        if (state == SamWebSocket.SamState.Open && !isPaired()) {
            Logger.Remote.print("Connected to agent (Unpaired)", Logger.Remote.Event.Registration);
        }
        if (state == SamWebSocket.SamState.Close && !isPaired()) {
            Logger.Remote.print("Disconnected from agent (Unpaired)", Logger.Remote.Event.Registration);
        }
        // Uses the startup snapshot rather than isPaired(), so the message marks authentication of
        // an app that began unpaired, whatever the current pairing state is.
        if (state == SamWebSocket.SamState.Authenticated && !isPairedAtStartup) {
            Logger.Remote.print("Authenticated - Registration Done (Unpaired)", Logger.Remote.Event.Registration);
        }
    }

    @Override
    public void onDeviceConnected(Device device, SamError error) {
        ArrayList<String> dl = new ArrayList<>();
        dl.add(device.mac);
        getRegisteredDevices(dl, (isSuccessful, registeredDevices, error1) -> {
            if (isSuccessful && error1.equals(SamError.none())) {
                if (registeredDevices != null && registeredDevices.size() >= 1) {
                    // Merges the first returned record with device; any further records are
                    // ignored.
                    Device.mergeDevices(device, registeredDevices.get(0));
                    for (Listeners.Events l : listeners) {
                        l.onDeviceConnected(device, error1);
                    }
                }
            }
        });
    }

    @Override
    public void onDeviceDisconnected(String mac, SamError error) {
        // Relayed at once with no cloud lookup, since only the MAC is known.
        for (Listeners.Events l : listeners) {
            l.onDeviceDisconnected(mac, error);
        }
    }

    @Override
    public void onDeviceChanged(Device device, SamError error) {
        ArrayList<String> dl = new ArrayList<>();
        dl.add(device.mac);
        getRegisteredDevices(dl, (isSuccessful, registeredDevices, error1) -> {
            Log.i(TAG, "onDeviceChanged: " + device);
            if (isSuccessful && error1.equals(SamError.none())) {
                if (registeredDevices != null && registeredDevices.size() >= 1) {
                    Device.mergeDevices(device, registeredDevices.get(0));
                    Log.i(TAG, "onDeviceChanged: merge with server info completed. device: " + device);
                    for (Listeners.Events l : listeners) {
                        l.onDeviceChanged(device, error1);
                    }
                }
            }
        });
    }

    @Override
    public void onBandwidthDataArrived(ArrayList<BandwidthEntry> data, SamError error) {
        for (Listeners.Events l : listeners) {
            l.onBandwidthDataArrived(data, error);
        }
    }


    @Override
    public void onRouterInternetConnectionChange(Boolean internetState, SamError error) {
        for (Listeners.Events l : listeners) {
            l.onRouterInternetConnectionChange(internetState, error);
        }
    }

        /**
         * Behaves the same as getAllDevices: both restrict the cloud lookup to the online MACs.
         */
        public void getOnlineDevices(Listeners.GetAllDevices listener) {
            getDevices(true, listener);
        }


        public void getAllDevices(Listeners.GetAllDevices listener) {
            getDevices(true, listener);
        }


        /**
         * Passing false makes the cloud return every registered device, so offline registered
         * devices appear in the result.
         */
        public void getAllDevicesIncludingOffline_v2(Listeners.GetAllDevices listener) {
            getDevices(false, listener);
        }

    // Fetches online devices from the agent and registered devices from the cloud in parallel,
    // then merges both results once the second one arrives.
    private void getDevices(boolean shouldFilterUnregistered, Listeners.GetAllDevices listener) {
        // Both follow-up queries wait for this answer. The error from this call is not checked,
        // and onlineMacs is used whatever it holds.
        samWebSocket.getOnlineMacs((onlineMacs, error) -> {
            ArrayList<Device> wsDevices = new ArrayList<>();
            ArrayList<Device> registeredDevices = new ArrayList<>();

            // Concurrency variables
            final Boolean[] getAllDevicesOk = {false};
            // Single-element arrays serve as mutable cells, because the lambdas below can only
            // capture effectively final locals.
            final Boolean[] getRegisteredOk = {false};
            final SamError[] getAllDevicesError = new SamError[1];
            final SamError[] getRegisteredError = new SamError[1];
            // A new one-thread executor per call runs both completion tasks one at a time, so
            // setting a done flag and checking the other one never interleave. Whichever result
            // lands second sees the other's flag and builds the answer; the first only records.
            // The no-op handler drops any rejected task silently.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                    (r, executor1) -> {
                    });
            // the thread ends once idle for the keep-alive time, as nothing shuts this executor down
            executor.allowCoreThreadTimeOut(true);
            // Results are posted to the main thread whichever thread the backend callbacks use, so
            // listeners can update UI directly.
            Handler handler = new Handler(Looper.getMainLooper());

            // With filtering, only the online MACs are looked up; with null, every registered
            // device is requested. For example, v2 passes false and gets offline devices too.
            samCloud.getRegisteredDevices(shouldFilterUnregistered ? onlineMacs : null, (getRegisteredDevicesOk, getRegisteredDevicesRegisteredDevices, getRegisteredDevicesError) -> {
                executor.execute(() -> {
                    Log.i(TAG, "getAllDevices: registeredDevices: " + registeredDevices);
                    // A null cloud result leaves the shared list empty instead of failing the
                    // addAll.
                    if (getRegisteredDevicesRegisteredDevices != null) {
                        registeredDevices.addAll(getRegisteredDevicesRegisteredDevices);
                    }
                    getRegisteredError[0] = getRegisteredDevicesError;
                    getRegisteredOk[0] = true;

                    if (getAllDevicesOk[0]) {
                        // A cloud error fails the whole call with a null list and the cloud's
                        // error, even when the agent answered.
                        if (!getRegisteredError[0].equals(SamError.none())) {
                            handler.post(() -> listener.onGetAllDevices(null, getRegisteredError[0]));
                        } else {
                            Device.mergeOnlineWithRegisteredDevices(wsDevices, registeredDevices);
                            // When filtering, the second argument is the online list itself, not
                            // the cloud records.
                            ArrayList<Device> fullList = Device.addOfflineRegisteredDevices(wsDevices, shouldFilterUnregistered ? wsDevices : registeredDevices);
                            SamError sError = SamError.none();
                            if (!getRegisteredError[0].equals(SamError.none()) && !getAllDevicesError[0].equals(SamError.none())) {
                                sError = getRegisteredError[0];
                            }
                            // Copied into a final local because the posted lambda can capture only
                            // effectively final values.
                            SamError finalSError = sError;
                            handler.post(() -> listener.onGetAllDevices(fullList, finalSError));
                        }
                    }
                });
            });

            // Mirrors the cloud callback. For example, if the cloud answers first it only sets
            // getRegisteredOk; when this task later runs it finds that flag set and emits the
            // merged list.
            samWebSocket.getAllDevices(onlineMacs, (devices, err) -> {
                executor.execute(() -> {
                    Log.i(TAG, "getAllDevices: onlineDevices: " + devices);
                    if (devices != null) {
                        wsDevices.addAll(devices);
                    }
                    // The error is stored before the done flag, so the other task never sees the
                    // flag set without the error.
                    getAllDevicesError[0] = err;
                    getAllDevicesOk[0] = true;

                    if (getRegisteredOk[0]) {
                        // The same rule as the cloud task: only the cloud error decides failure,
                        // and an agent error never stops the list from being delivered.
                        if (!getRegisteredError[0].equals(SamError.none())) {
                            handler.post(() -> listener.onGetAllDevices(null, getRegisteredError[0]));
                        } else {
                            Device.mergeOnlineWithRegisteredDevices(wsDevices, registeredDevices);
                            ArrayList<Device> fullList = Device.addOfflineRegisteredDevices(wsDevices, shouldFilterUnregistered ? wsDevices : registeredDevices);
                            SamError sError = SamError.none();
                            if (!getRegisteredError[0].equals(SamError.none()) && !getAllDevicesError[0].equals(SamError.none())) {
                                sError = getRegisteredError[0];
                            }
                            SamError finalSError = sError;
                            handler.post(() -> listener.onGetAllDevices(fullList, finalSError));
                        }
                    }
                });
            });
        });
    }

    public NetworkManager getSamCloud() {
        // Builds the client from the locker field's stored credentials, so it must only be called
        // after pairing has stored them; otherwise getCredentials() yields null and the header
        // call throws.
        return NetworkManager.getInstance(locker.getCredentials().getAuthorizationHeader());
    }


}
