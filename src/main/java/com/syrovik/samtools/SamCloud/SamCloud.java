/*
 * Serves as one shared entry point for the app's cloud calls. Each public method reads stored
 * credentials or the device UUID from a Locker, and then does one of three things: it configures
 * and starts one AsyncTask request object, it builds a Request directly, or it hands the call to a
 * lazily created feed, push or device manager. Endpoint URLs and the root CA come from UrlManager
 * and are cached in static fields on first use. Most methods silently skip the call when no
 * credentials are stored, so their listener never fires; a few report SamError.loggedOut()
 * instead.
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;
import android.util.Log;

import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.SamInitProvider;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.PushState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.Feed;
import com.syrovik.samtools.Objects.ParentalControlPolicy;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.User;
import com.syrovik.samtools.SamCloud.FeedManager.FeedCategory;
import com.syrovik.samtools.UrlManager;
import com.syrovik.samtools.WebSocket.NaiveSSLContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class SamCloud {
    private final static String TAG = "SamCloud";
    /**
     * Supplies every endpoint URL (CRM, GATEWAY, FEED, DEVICES) and the root CA that the requests
     * below are pinned to.
     */
    private UrlManager urlManager = UrlManager.getInstance();
    /**
     * Built when the singleton is constructed, so SamInitProvider.context must already be set
     * before the first getInstance() call.
     */
    private Locker locker = new Locker(SamInitProvider.context);

    private static SamCloud instance = null;

    private FeedManager feedManager;
    private PushManager pushManager;
    private DeviceManager deviceManager;

    private SamCloud() {}

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * lazily built managers and the locker are shared by all callers.
     */
    public static SamCloud getInstance() {
        if(instance == null) {
            instance = new SamCloud();
        }

        return instance;
    }

    //once it is being used it will only be once and then saved.
    private static String cloudURL;

    /**
     * Reads UrlManager.CRM() only while the cached value is null; a null result is not cached, so
     * the next call asks UrlManager again.
     */
    private String getCloudURL() {
        if (cloudURL == null) {
            cloudURL =  urlManager.CRM();
        }

        return cloudURL;
    }

    //once it is being used it will only be once and then saved.
    private static ArrayList<Certificate> serverCertificates;

    /**
     * The list only ever holds the root CA, and every caller reads it with get(0).
     */
    private ArrayList<Certificate> getServerCertificates() {
        if (serverCertificates == null) {
            serverCertificates = new ArrayList<Certificate>() {{
                add(urlManager.getCertificates().getRootCA());
            }};
        }

        return serverCertificates;
    }

    //once it is being used it will only be once and then saved.
    private static String samURL;

    private String getSamURL() {
        if (samURL == null) {
            samURL =  urlManager.GATEWAY();
        }

        return samURL;
    }
    //once it is being used it will only be once and then saved.
    private static Certificate samCertificate;

    /**
     * Holds the same root CA as getServerCertificates() but is cached separately; it is paired
     * with the gateway URL instead of the cloud URL.
     */
    private Certificate getSamCertificate() {
        if (samCertificate == null) {
            samCertificate = urlManager.getCertificates().getRootCA();
        }

        return samCertificate;
    }

    /**
     * The feed manager and the push manager are both built against the FEED endpoint, and each is
     * created once per singleton.
     */
    private FeedManager getFeedManager() {
        if(feedManager == null) {
            feedManager = new FeedManager(urlManager.FEED(), urlManager.getCertificates().getRootCA());
        }

        return feedManager;
    }

    private PushManager getPushManager() {
        if(pushManager == null) {
            pushManager = new PushManager(urlManager.FEED(), urlManager.getCertificates().getRootCA());
        }

        return pushManager;
    }

    /**
     * Only the device manager uses the DEVICES endpoint; every device call below goes through this
     * one instance.
     */
    private DeviceManager getDeviceManager() {
        if(deviceManager == null) {
            deviceManager = new DeviceManager(urlManager.DEVICES(), urlManager.getCertificates().getRootCA());
        }

        return deviceManager;
    }

    /**
     * UpdateToken sends the token only when both mobileID and token are non-null; otherwise the
     * listener still fires, with success false.
     */
    public void registerForPush(String mobileID, String samID, String token, Listeners.RegisterForPush listener) {
        Log.i(TAG, "registerForPush: " + token);

        UpdateToken updateToken = new UpdateToken();
        // Adapts UpdateToken.Listener to the public listener; updatedToken is just the token
        // passed in here, echoed back.
        updateToken.setListener((success, updatedToken, error) -> listener.onRegisterForPush(success, updatedToken, error));
        updateToken.mobileID = mobileID;
        updateToken.samID = samID;
        updateToken.token = token;
        updateToken.serverUrl = SamCloud.getInstance().getCloudURL();
        updateToken.certificate = getServerCertificates().get(0);
        // THREAD_POOL_EXECUTOR lets this request run in parallel with other tasks instead of
        // queuing on AsyncTask's default serial executor.
        updateToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the cloud URL and pinned root CA; the samID, phone and serial fields are all filled in
     * before the task starts.
     */
    public void registerMobile(String samID, String phone, String deviceSerialNumber, Listeners.RegisterMobile listener) {
        Register register = new Register();
        register.listener = (success, response, error) -> listener.onRegisterMobile(success, response, error);
        register.serverUrl = SamCloud.getInstance().getCloudURL();
        register.certificate = getServerCertificates().get(0);
        register.samID = samID;
        register.phone = phone;
        register.serial = deviceSerialNumber;
        register.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns without calling the listener when no credentials are stored, so the caller gets no
     * callback in that case.
     */
    public void getMobileId(Listeners.GetMobileId listener) {
        if (locker.getCredentials() == null) {
            return;
        }

        String samID = locker.getCredentials().samID;

        Register_Lean register_lean = new Register_Lean();
        register_lean.listener = (success, response, error)->listener.onGetMobileId(success,response,error);
        register_lean.serverUrl = SamCloud.getInstance().getCloudURL();
        register_lean.certificate = getServerCertificates().get(0);
        register_lean.samID = samID;
        register_lean.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike getMobileId, the samID comes from the caller rather than from the stored credentials.
     */
    public void getMobile(String samID, Listeners.GetMobile listener) {
        GetMobile getMobile = new com.syrovik.samtools.SamCloud.GetMobile();
        getMobile.listener = (success, response, error)->listener.onGetMobile(success,response,error);
        getMobile.serverUrl = SamCloud.getInstance().getCloudURL();
        getMobile.certificate = getServerCertificates().get(0);
        getMobile.samID = samID;
        getMobile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void verifySerialForSamID(String samID, String serialToVerify, Listeners.VerifySerialForSamID listener) {
        VerifySerialForSamID verifySerial = new VerifySerialForSamID();
        verifySerial.listener = (success, error)->listener.onVerifySerialForSamID(success,error);
        verifySerial.serverUrl = SamCloud.getInstance().getCloudURL();
        verifySerial.certificate = getServerCertificates().get(0);
        verifySerial.samID = samID;
        verifySerial.serial = serialToVerify;
        verifySerial.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Targets the gateway URL and gateway certificate, not the cloud endpoint used by the
     * registration calls above.
     */
    public void verifyCertForSamID(String samID, Certificate certToVerify, Listeners.VerifyCertForSamID listener) {
        VerifyCertificateForSamID verifyCertificate = new VerifyCertificateForSamID();
        verifyCertificate.listener = (success, error)->listener.onVerifyCertForSamID(success,error);
        verifyCertificate.serverUrl = SamCloud.getInstance().getSamURL();
        // The certificate to check is sent as data; the separate certificate field is the one the
        // connection is pinned to.
        verifyCertificate.certificateToVerify = certToVerify;
        verifyCertificate.certificate = getSamCertificate();
        verifyCertificate.samID = samID;
        verifyCertificate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also goes to the gateway; the listener receives the app version back along with the success
     * flag.
     */
    public void checkAppVersionSupport(String version, Listeners.CheckAppVersionSupport listener) {
        CheckAppVersionSupport checkAppVersionSupport= new CheckAppVersionSupport();
        checkAppVersionSupport.listener = (appVersion, success, error)->listener.onCheckAppVersionSupport(appVersion, success,error);
        checkAppVersionSupport.serverUrl = SamCloud.getInstance().getSamURL();
        checkAppVersionSupport.certificate = getSamCertificate();
        checkAppVersionSupport.appVersion = version;
        checkAppVersionSupport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The device-manager calls from here on share one pattern: the stored credentials are passed
     * whole, and no request is made and no callback fires when they are null.
     */
    public void getRegisteredDevices(@Nullable ArrayList<String> macAddresses, Listeners.Device.GetRegisteredDevice listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().getRegisteredDevice(cred, macAddresses, listener);
        }
    }

    public void getChildAppVerificationCode(@Nullable String mac, boolean bitDefender, boolean parental,
                                            Listeners.Device.GetChildAppVerificationCode listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().getChildAppVerificationCode(cred, mac, bitDefender, parental, listener);
        }
    }

    public void getChildDeviceStatus(String deviceSerial, Listeners.Device.GetChildDeviceStatus listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().getChildDeviceStatus(cred, deviceSerial, listener);
        }
    }

    public void getChildUnpairCode(String deviceSerial, Listeners.Device.GetChildUnpairCode listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().getChildUnpairCode(cred, deviceSerial, listener);
        }
    }

    public void unpairEndPointApp(String deviceSerial, Listeners.Device.UnpairEndPointApp listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().unpairEndPointApp(cred, deviceSerial, listener);
        }
    }

    public void getDeviceTypeList(Listeners.Device.GetDeviceTypesList listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().getDeviceTypesList(cred, listener);
        }
    }

    public void updateDisplayName(String deviceUUID, String newDisplayName, Listeners.Device.UpdateDisplayName listener){
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().updateDisplayName(cred, deviceUUID, newDisplayName, listener);
        }
    }

    public void updateDeviceType(String deviceUUID, int newDeviceType, Listeners.Device.UpdateDeviceType listener){
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().updateDeviceType(cred, deviceUUID, newDeviceType, listener);
        }
    }

    public void updateCyberProtection(String deviceUUID, boolean enabled, Listeners.Device.UpdateCyberProtection listener){
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().updateCyberProtection(cred, deviceUUID, enabled, listener);
        }
    }

    public void updateChildDeviceConfig(String deviceUUID, boolean bitDefender, boolean parental, Listeners.Device.EditChildDeviceStatus listener){
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().editChildDeviceConfig(cred, deviceUUID, bitDefender, parental, listener);
        }
    }

    public void setAvEnforce(String deviceSerial, int avEnforce, Listeners.Device.SetAvEnforce listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().setAvEnforce(cred, deviceSerial, avEnforce, listener);
        }
    }

    public void deleteDeviceByID(Device device, Listeners.Device.DeleteDeviceByID listener){
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().deleteDeviceByID(cred, device, listener);
        }
    }

    /**
     * Passes the stored samID as the mobile ID argument; nothing is sent if the credentials or
     * their samID are missing.
     */
    public void getBitDefenderStatus(@NotNull Listeners.Device.GetBitDefenderStatus listener) {
        Credentials cred = locker.getCredentials();
        String mobileID = cred != null ? cred.samID : null;
        if(mobileID != null) {
            getDeviceManager().getBitDefenderStatus(mobileID, listener);
        }
    }

    public void setBitDefenderStatus(boolean active, @NotNull Listeners.Device.SetBitDefenderStatus listener) {
        Credentials cred = locker.getCredentials();
        String mobileID = cred != null ? cred.samID : null;
        if(mobileID != null) {
            getDeviceManager().setBitDefenderStatus(active, mobileID, listener);
        }
    }

    /**
     * The credentials only gate the call; neither samID nor any other credential is passed to the
     * device manager.
     */
    public void sendDownloadLinkViaSms(String phoneNumber, @NotNull Listeners.Device.SendDownloadLinkViaSms listener) {
        Credentials cred = locker.getCredentials();
        String mobileID = cred != null ? cred.samID : null;
        if(mobileID != null) {
            getDeviceManager().sendDownloadLinkViaSms(phoneNumber, listener);
        }
    }

    /**
     * The feed calls below require a stored samID, and some then pass only their own arguments, so
     * samID serves purely as a logged-in check there.
     */
    public void getFeedMainCategories(@NotNull Listeners.Feed.GetMainCategories listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().getFeedForCategoriesInDashboard(samID, listener);
        }
    }

    public void getParentalFeed(@NotNull User user, @NotNull Listeners.Feed.GetCategory listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().getParentalFeedForUser(samID, user, listener);
        }
    }

    public void getUserFeed(int userId, @NotNull Listeners.Feed.GetUserFeed listener, boolean isSync) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().getUserFeed(samID, userId, listener, isSync);
        }
    }

    /**
     * samID is checked but not forwarded; the device is identified by macAddress, and days bounds
     * the feed window.
     */
    public void getFeedByCategoriesForDevice(@NotNull List<FeedCategory> categories,
                                             @NotNull String macAddress,
                                             int days,
                                             @NotNull Listeners.Feed.GetCategories listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().getFeedByCategoriesForDevice(categories, macAddress, days, listener);
        }
    }

    /**
     * Same as the unpaged version, with the page index passed through unchanged.
     */
    public void getFeedByCategoriesForDeviceByPage(int page,
                                             @NotNull List<FeedCategory> categories,
                                             @NotNull String macAddress,
                                             int days,
                                             @NotNull Listeners.Feed.GetCategories listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().getFeedByCategoriesForDeviceByPage(page, categories, macAddress, days, listener);
        }
    }

    /**
     * Only the presence of a samID is checked; the manager receives nothing but the listener.
     */
    public void getBezeqFeed(@NotNull Listeners.Feed.Get listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().getBezeqFeed(listener);
        }
    }

    public void getFeedCategory(@NotNull FeedCategory feedCategory, @NotNull Listeners.Feed.GetCategory listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().getFeedByCategory(samID, feedCategory, listener);
        }
    }

    public void deleteFeeds(@NotNull ArrayList<Feed> feeds, @NotNull Listeners.Feed.Delete listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getFeedManager().deleteAllFeed(samID, feeds, listener);
        }
    }

    /**
     * Push calls are routed to the push manager, which shares the FEED endpoint with the feed
     * manager.
     */
    public void getTrackStatus(@NotNull Listeners.Push.GetTrackStatus listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null) {
            getPushManager().getTrackStatus(samID, listener);
        }
    }

    /**
     * Besides a stored samID, the device must already have a cloudID; otherwise the request is
     * skipped without a callback.
     */
    public void setTrackState(@NotNull Device device, @NotNull TrackingState trackingState, @NotNull Listeners.Push.SetTrackState listener) {
        Credentials cred = locker.getCredentials();
        String samID = cred != null ? cred.samID : null;
        if(samID != null && device.cloudID != null) {
            getPushManager().setTrackState(device, trackingState, listener);
        }
    }

    /**
     * Keyed by the stored device UUID rather than by credentials; the locker is passed along so
     * the push manager can use it directly.
     */
    public void getPushState(@NotNull Listeners.Push.GetPushState listener) {
        String uuid = locker.getDeviceUUID();
        if(uuid != null) {
            getPushManager().getPushState(uuid, listener, locker);
        }
    }

    public void setPushState(@NotNull PushState state, @NotNull Listeners.Push.SetPushState listener) {
        String uuid = locker.getDeviceUUID();
        if(uuid != null) {
            getPushManager().setPushState(state, uuid, listener, locker);
        }
    }

    /**
     * Needs both a samID and an authorization header from the stored credentials; if either is
     * missing, nothing is sent and the listener is not called.
     */
    public void updateTokenUsingUUID(String uuid,
                          String fcmToken,
                          Listeners.Push.UpdateTokenUsingUUID listener) {
        Credentials cred = locker.getCredentials();
        if(cred != null){
            if ((cred.samID != null) &&
                    (cred.getAuthorizationHeader() != null)) {
                getPushManager().updateTokenUsingUUID(uuid, fcmToken, cred, listener);
            }
        }
    }

    /**
     * Exchanges a device serial and a temporary token for full credentials with a GET whose path
     * is appended directly to the cloud URL.
     */
    public void getCredentialsForToken(String serialNumber, String credToken, Listeners.GetCredentialsWithToken listener) {
        String url = getCloudURL() + "device/mobile/get_app_data";
        Request request = new Request(url, Request.Method.GET);
        request.setCertificate(getServerCertificates().get(0));
        request.addHeader("serial", serialNumber);
        request.addHeader("temp-token", credToken);
        request.setListener((bundle, code, response, error) -> {
            // A transport error, a null body or any code other than 200 all map to
            // SamError.unknown() with null credentials; for example, a 401 with a body still lands
            // here.
            if (error != null || response == null || code != 200) {
                Logger.Remote.print("Sam Cloud get credentials with token failed: Code: " + code + "" +
                        "Exception: " +  (error != null? error.getMessage() : "null"), Logger.Remote.Event.Error);
                listener.getCredentialsForToken(null, SamError.unknown());
            } else {
                try {
                    // Expects the keys id, consumer_key, ssl_certificate (Base64) and mobile_id; a
                    // missing key or a bad certificate throws and is reported as parsingError().
                    JSONObject json = new JSONObject(response);
                    String samID = json.getString("id");
                    String secret = json.getString("consumer_key");
                    Certificate certificate = Utils.convertBase64StringToCertificate(json.getString("ssl_certificate"));
                    Credentials credentials = new Credentials(samID, secret, certificate);
                    credentials.mobileID = json.getString("mobile_id");
                    listener.getCredentialsForToken(credentials, SamError.none());
                } catch (Exception parsingError) {
                    parsingError.printStackTrace();
                    Logger.Remote.print("Sam Cloud get credentials with token failed: " + parsingError.getMessage(), Logger.Remote.Event.Error);
                    listener.getCredentialsForToken(null, SamError.parsingError());
                }
            }
        });

        request.send();
    }

    void trustEveryone() {
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }});
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {}
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {}
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }}}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS context that trusts exactly the given certificates by loading them into an
     * in-memory KeyStore and initialising a TrustManagerFactory from it.
     */
    public static SSLContext createSSLContext(Certificate[] certs)
            throws NoSuchAlgorithmException, KeyStoreException,
            IOException, CertificateException, KeyManagementException {


        if (certs != null && certs.length > 0) {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

            // Loading with a null stream creates an empty key store; the store must be loaded
            // before entries can be added.
            ks.load(null, null);

            for (Certificate cert : certs) {
                // Each entry needs its own alias, because setting an entry under an existing alias
                // replaces the earlier one.
                ks.setCertificateEntry("ca" + Math.random(), cert);
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            tmf.init(ks);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager means no client certificate is offered, and a null random source
            // uses the provider default.
            sslContext.init(null, tmf.getTrustManagers(), null);

            return sslContext;
        }
        else {
            return NaiveSSLContext.getInstance("TLS");
        }
    }


    /**
     * Groups every callback type: Device, Push and Feed re-expose the managers' listener sets so
     * callers can name them all through SamCloud.Listeners.
     */
    public interface Listeners {
        interface Device extends DeviceManager.Listeners {}
        interface Push extends PushManager.Listeners {}
        interface Feed extends FeedManager.Listeners {}

        /**
         * phoneApi receives the token that UpdateToken echoes back, not a value parsed from the
         * server.
         */
        interface RegisterForPush {
            void onRegisterForPush(boolean success, String phoneApi, SamError error);
        }

        interface RegisterMobile {
            void onRegisterMobile(boolean success, String response, SamError error);
        }

        interface GetMobileId {
            void onGetMobileId(boolean success, String response, SamError error);
        }
        interface GetMobile {
            void onGetMobile(boolean success, @Nullable String response, SamError error);
        }

        interface VerifySerialForSamID {
            void onVerifySerialForSamID(boolean success, SamError error);
        }

        interface VerifyCertForSamID {
            void onVerifyCertForSamID(boolean success, SamError error);
        }

        interface CheckAppVersionSupport {
            void onCheckAppVersionSupport(String currentVersion, boolean Success, SamError error);
        }

        /**
         * credentials is null whenever error is not SamError.none().
         */
        interface GetCredentialsWithToken {
            void getCredentialsForToken(Credentials credentials, SamError error);
        }

    }


    /**
     * Uses a fresh Locker rather than the field, and plain execute(), which queues on AsyncTask's
     * serial executor unlike the thread-pool calls above.
     */
    public void updateDeviceParentalControlPolicy(ParentalControlPolicy policy,
                                                  UpdateDeviceParentalControlPolicy.Listener listener) {
        UpdateDeviceParentalControlPolicy task = new UpdateDeviceParentalControlPolicy();
        task.setListener(listener);
        task.setCertificate(this.getSamCertificate());
        Locker locker = new Locker(SamInitProvider.context);
        // When logged out, the listener receives loggedOut() through onGetPolicy and the prepared
        // task is never run.
        if (locker.getCredentials() == null) {
            listener.onGetPolicy(SamError.loggedOut());
            return;
        }

        task.setSamID(locker.getCredentials().samID);
        task.setPolicy(policy);
        task.execute();
    }

    /**
     * mac may be null and is passed to the task as given; when logged out, the listener receives
     * loggedOut() and a null policy.
     */
    public void getDeviceParentalControlPolicy(@Nullable String mac, GetDeviceParentalControlPolicy.Listener listener) {
        GetDeviceParentalControlPolicy task = new GetDeviceParentalControlPolicy();

        task.setListener(listener);
        task.setCertificate(this.getSamCertificate());

        Locker locker = new Locker(SamInitProvider.context);
        if (locker.getCredentials() == null) {
            listener.onGetPolicy(SamError.loggedOut(), null);
            return;
        }

        task.setSamID(locker.getCredentials().samID);
        task.setMac(mac);
        task.execute();
    }



    public void getAllZones(Listeners.Device.GetAllZones listener) {
        Credentials cred = locker.getCredentials();
        if (cred != null) {
            getDeviceManager().getAllZones(cred, listener);
        }
    }

    /**
     * Unlike the other device calls, a missing login is reported to the listener as a failure with
     * loggedOut().
     */
    public void changeDeviceZone(Device device, String newZoneName, Listeners.Device.UpdateDeviceZone listener){
        Credentials cred = locker.getCredentials();
        if (cred == null) {
            listener.onUpdateDeviceZone(false, SamError.loggedOut());
            return;
        }
        // Reads the credentials from the locker a second time instead of reusing cred.
        getDeviceManager().updateDeviceZone(locker.getCredentials(), device, newZoneName, listener);
    }
}
