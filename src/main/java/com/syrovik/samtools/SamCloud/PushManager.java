/*
 * Wraps the cloud's device-tracking and push-notification endpoints. Each method builds a Request
 * against baseURL, attaches the certificate and an Authorization header, sets a completion
 * callback and sends it. Results go back only through one of the nested Listeners interfaces,
 * never as return values. Tracking calls read credentials from the Locker built in the
 * constructor, the push-state methods use a Locker the caller passes in, and the token methods
 * take Credentials directly. updateTokenUsingUUID falls back to createTokenForUUID when the server
 * answers 404.
 */
package com.syrovik.samtools.SamCloud;

import android.util.Log;

import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.SamInitProvider;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.PushState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.SamError;

import java.security.cert.Certificate;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    private static final String TAG = "PushManager";
    /**
     * Every endpoint path here begins with '/', so a base URL ending in '/' would produce a double
     * slash.
     */
    private String baseURL = null;
    /**
     * Gives credentials to the tracking calls only; getPushState and setPushState take a Locker
     * parameter that shadows this field.
     */
    private Locker locker;
    /**
     * Handed unchanged to every Request through setCertificate.
     */
    private Certificate certificate = null;

    PushManager(String baseUrl, Certificate certificate) {
        locker = new Locker(SamInitProvider.context);
        this.baseURL = baseUrl;
        this.certificate = certificate;
    }

    /**
     * Enabling POSTs to /tracked_devices with a JSON body holding network_id (the stored samID)
     * and id (the device's cloudID). Disabling sends DELETE to /tracked_devices/{cloudID} with no
     * body. Only a transport exception counts as failure: the status code and body are never
     * checked, so any HTTP reply is reported as success.
     */
    void setTrackState(Device device, TrackingState state, final Listeners.SetTrackState listener) {
        if (!device.cloudID.equals("")) {
            Request.Method method = state == TrackingState.Enabled ? Request.Method.POST : Request.Method.DELETE;
            String url = state == TrackingState.Enabled ? "/tracked_devices" : "/tracked_devices/" + device.cloudID;
            final Request request = new Request(baseURL + url, method);
            request.addHeader("Authorization", locker.getCredentials().getAuthorizationHeader());
            request.setCertificate(certificate);
            // Only the POST carries a body; the DELETE names the device in its path instead.
            if (state == TrackingState.Enabled){
                HashMap<String, String> body = new HashMap<>();
                body.put("network_id", locker.getCredentials().samID);
                body.put("id", String.valueOf(device.cloudID));
                request.setBody(new JSONObject(body).toString());
            }
            request.setListener((finalUrl, finalStatusCode, finalBody, finalException) -> {
                if (finalException != null) {
                    // A transport exception is reported as a lost connection, whatever its actual
                    // cause.
                    if (listener != null) listener.onSetTrackState(false, SamError.noInternetConnection());
                    return;
                }
                if (listener != null) listener.onSetTrackState(true, SamError.none());
            });
            request.send();

        } else {
            // Without a cloud ID neither URL can be built, so the call fails locally with an
            // unknown error and no request is sent.
            listener.onSetTrackState(false, SamError.unknown());
       }
    }

    /**
     * GETs the account's whole tracked-device list and turns results[].id into a map. Each listed
     * id maps to Enabled, and untracked devices get no entry rather than a Disabled one. For
     * example, results [{"id":"a"},{"id":"b"}] gives {a=Enabled, b=Enabled}.
     */
    void getTrackStatus(String deviceCloudID, final Listeners.GetTrackStatus listener) {
        final Request request = new Request(baseURL + "/tracked_devices", Request.Method.GET);
        request.addHeader("Authorization", locker.getCredentials().getAuthorizationHeader());
        request.setCertificate(certificate);

        request.setListener((finalUrl, finalStatusCode, finalBody, finalException) -> {
            if (finalException != null) {
                if (listener != null) listener.onGetTrackStatus(false, null, SamError.noInternetConnection());
                return;
            }
            try {
                // A fresh map per reply, so repeated calls never mix results; duplicate ids
                // collapse into one key.
                HashMap<String, TrackingState> tracked = new HashMap<>();
                JSONObject body = new JSONObject(finalBody);
                JSONArray results = body.getJSONArray("results");
                for (int i = 0 ; i < results.length() ; i++) {
                    JSONObject trackedDevice = results.getJSONObject(i);
                    String id = trackedDevice.getString("id");
                    tracked.put(id, TrackingState.Enabled);

                }
                if (listener!= null) listener.onGetTrackStatus(true, tracked, SamError.none());
            } catch (Exception e) {
                if (listener!= null){
                    listener.onGetTrackStatus(false, null, SamError.parsingError());
                    // The remote error log is written only when a listener is present.
                    Logger.Remote.print("Sam Cloud Get Track Status Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                }
            }
        });
        request.send();
     }

    /**
     * GETs /push/{deviceUUID} and maps the boolean push_enabled to PushState.Enabled or Disabled.
     * There is no separate branch for a transport exception. Any failure to read push_enabled from
     * finalBody, whatever its cause, goes through the catch and is reported as parsingError with a
     * null state.
     */
    void getPushState(String deviceUUID, final Listeners.GetPushState listener, Locker locker) {
        Request pushStatusRequest = new Request(baseURL + "/push/" + deviceUUID, Request.Method.GET);
        Log.i(TAG, "getPushState: deviceUUID: " + deviceUUID);
        pushStatusRequest.setCertificate(certificate);
        pushStatusRequest.addHeader("Authorization", locker.getCredentials().getAuthorizationHeader());

        pushStatusRequest.setListener((finalUrl, finalStatusCode, finalBody, finalException) -> {
            try {
                JSONObject jsonObject = new JSONObject(finalBody);
                boolean pushEnabled = jsonObject.getBoolean("push_enabled");
                PushState pushState = pushEnabled ? PushState.Enabled : PushState.Disabled;
                if (listener != null)
                    listener.onGetPushState(true, pushState, SamError.none());
            } catch (Exception e) {
                if (listener != null){
                    Logger.Remote.print("Sam Cloud Get Push State Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                    listener.onGetPushState(false, null, SamError.parsingError());
                }
                // The stack trace is printed even when no listener is registered.
                e.printStackTrace();
            }
        });

        pushStatusRequest.send();
     }

    /**
     * PATCHes /push/{deviceUUID}/enable or /disable with no body. For example, Enabled with "u1"
     * targets baseURL + "/push/u1/enable". Every state other than Enabled selects /disable. Only a
     * transport exception fails; any status code counts as success.
     */
    void setPushState(PushState pushState, String deviceUUID, Listeners.SetPushState listener, Locker locker) {
        String endPoint = (pushState == PushState.Enabled) ? "/enable" : "/disable";
        Request pushControlRequest = new Request(baseURL + "/push/" + deviceUUID  + endPoint, Request.Method.PATCH);
        pushControlRequest.setCertificate(certificate);
        pushControlRequest.addHeader("Authorization", locker.getCredentials().getAuthorizationHeader());

        pushControlRequest.setListener((finalUrl, finalStatusCode, finalBody, finalException) -> {
            if (finalException != null) {
                if (listener != null) {
                    listener.onSetPushState(false, SamError.noInternetConnection());
                    // Unlike the other methods, this logs the failure remotely only when a
                    // listener exists.
                    Logger.Remote.print("Sam Cloud Set Push State Error - error was: " + finalException.getMessage(), Logger.Remote.Event.Error);
}
                return;
            }

            if (listener != null) listener.onSetPushState(true, SamError.none());

        });

        pushControlRequest.send();
     }

    /**
     * POSTs the new token to /push/{UUID}/update. A 200 reports success with the token. A 404
     * falls back to createTokenForUUID with the same fields and forwards its result. Any other
     * status reports failure. A JSONException while building the body is only printed, and the
     * listener is not called.
     */
    void updateTokenUsingUUID(String UUID, String token, Credentials credentials,final Listeners.UpdateTokenUsingUUID listener) {
        try {

            final Request pushTokenRequest = new Request(baseURL + "/push/" + UUID + "/update", Request.Method.POST);
            pushTokenRequest.setCertificate(certificate);
            JSONObject pushTokenBodyJson = new JSONObject();
            // The same five fields are built again in createTokenForUUID, so the 404 fallback
            // sends an identical body.
            pushTokenBodyJson.put("sam_id", credentials.getSamID());
            pushTokenBodyJson.put("id", UUID);
            pushTokenBodyJson.put("token", token);
            pushTokenBodyJson.put("os", "android");
            pushTokenBodyJson.put("app_id", Utils.getPackageName());
            pushTokenRequest.setBody(pushTokenBodyJson.toString());
            pushTokenRequest.addHeader("Authorization", credentials.getAuthorizationHeader());

            pushTokenRequest.setListener((finalUrl, finalStatusCode, finalBody, finalException) -> {
                if (finalException != null) {
                    // A failure reports an empty token, not the one that was passed in.
                    if (listener != null) listener.updateTokenUsingUUID(false, "", SamError.updateTokenFailed());
                } else {
                    // The 404 fallback lives inside this null check, so with no listener a 404
                    // never triggers a create request.
                    if (listener != null) {
                        if (finalStatusCode == 200) listener.updateTokenUsingUUID(true, token, SamError.none());
                        else if (finalStatusCode == 404) {
                            // Both create failures (noInternetConnection and unknown) collapse
                            // into updateTokenFailed. Success also requires the returned error to
                            // equal SamError.none().
                            createTokenForUUID(UUID, token, credentials, (success, error) -> {
                                if (success && error.equals(SamError.none())) listener.updateTokenUsingUUID(true, token, SamError.none());
                                else listener.updateTokenUsingUUID(false, "", SamError.updateTokenFailed());
                            });
                        }
                        else listener.updateTokenUsingUUID(false, "", SamError.updateTokenFailed());
                    }
                }
            });

            pushTokenRequest.send();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same body as updateTokenUsingUUID to /push/create. Only status 201 counts as
     * created; any other status reports failure.
     */
    private void createTokenForUUID(String UUID, String token, Credentials credentials, final Listeners.CreateTokenForUUID listener) {
        try {
            // Private and reached only from the 404 branch of updateTokenUsingUUID.
            final Request pushTokenRequest = new Request(baseURL + "/push/create", Request.Method.POST);
            pushTokenRequest.setCertificate(certificate);
            pushTokenRequest.addHeader("Authorization", credentials.getAuthorizationHeader());

            JSONObject pushTokenBodyJson = new JSONObject();
            pushTokenBodyJson.put("sam_id", credentials.getSamID());
            pushTokenBodyJson.put("id", UUID);
            pushTokenBodyJson.put("token", token);
            pushTokenBodyJson.put("os", "android");
            pushTokenBodyJson.put("app_id", Utils.getPackageName());
            pushTokenRequest.setBody(pushTokenBodyJson.toString());

            pushTokenRequest.setListener((finalUrl, finalStatusCode, finalBody, finalException) -> {
                if (finalException != null) {
                    // A transport failure reports noInternetConnection, while a non-201 reply
                    // reports unknown; the caller above treats both the same.
                    if (listener != null) listener.createTokenUsingUUID(false, SamError.noInternetConnection());
                } else {
                    if (listener != null) {
                        if (finalStatusCode == 201) listener.createTokenUsingUUID(true, SamError.none());
                        else listener.createTokenUsingUUID(false, SamError.unknown());
                    }
                }
            });

            pushTokenRequest.send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback type per operation. Each receives a success flag and a SamError, which is
     * SamError.none() on success.
     */
    public interface Listeners {
        interface SetTrackState {
            void onSetTrackState(boolean success, SamError error);
        }
        interface GetTrackStatus {
            /**
             * trackStates is null whenever success is false.
             */
            void onGetTrackStatus(boolean success, HashMap<String, TrackingState> trackStates, SamError error);
        }
        interface GetPushState {
            /**
             * pushState is null whenever success is false.
             */
            void onGetPushState(boolean success, PushState pushState, SamError error);
        }
        interface SetPushState {
            void onSetPushState(boolean success, SamError error);
        }

        interface UpdateTokenUsingUUID {
            /**
             * token is the submitted token on success and an empty string on failure.
             */
            void updateTokenUsingUUID(boolean success, String token, SamError error);
        }

        interface CreateTokenForUUID {
            void createTokenUsingUUID(boolean success, SamError error);
        }
    }
}
