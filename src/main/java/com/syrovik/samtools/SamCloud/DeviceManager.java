/*
 * Sends asynchronous HTTPS calls to the cloud device catalogue and child-app endpoints, and turns
 * their JSON replies into Device lists, ConnectionToEndPointData, zones, tokens and flags, which
 * it hands back through the single-method interfaces in Listeners. Each public or package method
 * builds a Request from baseURL plus a path, adds a header that identifies the caller, attaches
 * the shared certificate, sets a JSON body where the endpoint takes one, registers a callback and
 * only then calls send. Two status methods use a fixed host instead of baseURL. In the callback, a
 * transport error usually maps to noInternetConnection and a reply that cannot be read maps to
 * parsingError. The only state is baseURL and certificate, both set at construction; parse and
 * installedAppsToHashMap are reached only from getRegisteredDevice.
 */
package com.syrovik.samtools.SamCloud;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.ConnectionToEndPointData;
import com.syrovik.samtools.Objects.Credentials;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.DeviceType;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.ServerDeviceTypeObject;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {
    private final static String TAG = "DeviceManager";
    /**
     * Paths such as device_catalogue/mobile/types are appended to this value with no separator
     * added, so it must already end with one.
     */
    private String baseURL;

    private static final String tempAuth = "SAM_ID_PLACEHOLDER:SAM_PASSWORD_PLACEHOLDER";

    /**
     * The same certificate is attached to every request this class builds, including the two sent
     * to the fixed status host.
     */
    private Certificate certificate;

    DeviceManager(String baseURL, Certificate certificate) {
        this.baseURL = baseURL;
        this.certificate = certificate;
    }


    /**
     * Asks which of the given MACs are registered and returns them as Device objects built by
     * parse. A null list is treated as empty, so the body becomes {"mac_list":[]}. Unlike most
     * methods here, the Authorization value is built directly from the credentials instead of
     * through getAuthorizationHeader.
     */
    void getRegisteredDevice(Credentials credentials, ArrayList<String> macs, Listeners.GetRegisteredDevice listener) {
        if (macs == null) {
            macs = new ArrayList<>();
        }
        JSONObject body = new JSONObject();
        JSONArray macsJsonArray = new JSONArray();
        for (String mac : macs) {
            macsJsonArray.put(mac);
        }
        // The id and password are joined with a single colon, so samID "a" and samPwd "b" give the
        // header value "a:b".
        String connectionToken = credentials.samID + ":" + credentials.samPwd;

        try {
            body.put("mac_list", macsJsonArray);
            Request request = new Request(baseURL + "device_catalogue/mobile/registered_devices", Request.Method.POST);
            request.addHeader("Authorization", connectionToken);
            request.setCertificate(certificate);

            request.setBody(body.toString());
            // The raw reply is logged before any checks, so it appears in the log on both the
            // error path and the success path.
            request.setListener((tag, code, result, error) -> {
                Log.i(TAG, "getRegisteredDevice: " + result);
                if (error != null) {
                    if (listener != null) {
                        Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + error.getMessage(), Logger.Remote.Event.Error);
                        listener.onRegisteredDevicesFetched(false, null, SamError.noInternetConnection());
                    }
                    return;
                }
                try {
                    // Any JSONException from parse lands in the catch below. A missing required
                    // key in one device therefore fails the whole call.
                    List<Device> registeredDevices = parse(result);
                    Log.i(TAG, "getRegisteredDevice: registeredDevices: " + registeredDevices);
                    listener.onRegisteredDevicesFetched(true, registeredDevices, SamError.none());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    listener.onRegisteredDevicesFetched(false, null, SamError.parsingError());
                }
            });
            // send comes after setBody and setListener, and every method in this class keeps that
            // order.
            request.send();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Remote.print("Sam Cloud GetRegisteredDevices Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            listener.onRegisteredDevicesFetched(false, null, SamError.parsingError());
        }

    }

    /**
     * Turns a registered_devices response into Device objects. Every getString and getInt here
     * throws on a missing key, so one incomplete device fails the whole list with parsingError
     * instead of being skipped. A body with no registered_devices is logged and fails with
     * parsingError as well.
     */
    private ArrayList<Device> parse(String s) throws JSONException {
        ArrayList<Device> devices = new ArrayList<>();
        JSONObject body = new JSONObject(s);
        // isNull is true both when the key is absent and when it holds JSON null. In either case
        // control falls through to the error and missing-result checks.
        if (!body.isNull("registered_devices")) {
            JSONArray resultsJSON = body.getJSONArray("registered_devices");
            for (int i = 0; i < resultsJSON.length(); i++) {
                Device device = new Device();
                JSONObject deviceJson = resultsJSON.getJSONObject(i);
                // The fields from suggested_name through zone are required, and each one is read
                // with getString, which throws when the key is missing.
                device.suggestedName = deviceJson.getString("suggested_name");
                device.nameToDisplay = deviceJson.getString("name_to_display");
                device.vendor = deviceJson.getString("device_manufacturer");
                device.deviceClass = deviceJson.getString("device_class");
                device.deviceProduct = deviceJson.getString("device_product");
                device.deviceModel = deviceJson.getString("device_model");
                device.os_version = deviceJson.getString("device_os");
                device.mac = deviceJson.getString("mac");
                device.zone = deviceJson.getString("zone");

                device.cloudID = deviceJson.getString("device_id");

                // last_seen is the only timestamp read here. It is optional and defaults to 0 when
                // absent or not numeric.
                device.lastSeen = deviceJson.optLong("last_seen", 0);

                // The device is keyed by its MAC. cloudID holds the server's device_id separately,
                // and deleteDeviceByID uses that value in its path.
                device.id = device.mac;

                // ep_capabilities is required, even when it is empty. Each entry is compared by
                // exact, case-sensitive equality with the two capability names, and other entries
                // are ignored. A flag is only ever set to true here; it is never cleared.
                JSONArray epCapabilities = deviceJson.getJSONArray("ep_capabilities");

                for (int y = 0; y < epCapabilities.length(); y++) {
                    if (epCapabilities.get(y).equals("Mobile Security")) {
                        device.hasEPMobileSecurityCapability = true;
                    }
                    if (epCapabilities.get(y).equals("Anti Virus")) {
                        device.hasEPAntiVirusCapability = true;
                    }
                }
                // software is optional. When it is absent, installedSoftWare is left as the Device
                // constructor set it.
                JSONObject jsonObject = deviceJson.optJSONObject("software");
                if (jsonObject != null) {
                    device.installedSoftWare = installedAppsToHashMap(jsonObject);
                }
                // A missing conn_type, or one for which NetworkInterface.valueOf returns null,
                // becomes Unknown. A conn_type that is present but not numeric makes getInt throw
                // and fails the whole list.
                if (deviceJson.has("conn_type") && NetworkInterface.valueOf(deviceJson.getInt("conn_type")) != null) {
                    device.networkInterface = NetworkInterface.valueOf(deviceJson.getInt("conn_type"));
                } else {
                    device.networkInterface = NetworkInterface.Unknown;
                }

                // pc is required. Only the exact string "1" turns parental control on; every other
                // value leaves it off.
                device.isParentalControlEnabled = deviceJson.getString("pc").equals("1");
                // is_av_enforced is optional. When it is absent, isEndpointProtectionEnabled keeps
                // its default; otherwise "1" means enabled and anything else means disabled.
                if (deviceJson.has("is_av_enforced")) {
                    String is_av_enforced_string = deviceJson.getString("is_av_enforced");
                    if (is_av_enforced_string != null) {
                        device.isEndpointProtectionEnabled = is_av_enforced_string.equals("1");
                    }
                }


                if (deviceJson.has("ipv4")) {
                    device.ip = deviceJson.getString("ipv4");
                } else {
                    device.ip = "0.0.0.0";
                }


                // hname is required. displayName is read from the same name_to_display key as
                // nameToDisplay, while updateDeviceType fills displayName from dname instead.
                device.hostname = deviceJson.getString("hname");
                device.displayName = deviceJson.getString("name_to_display");
                // sig_str is optional. When it is absent, signalStrength keeps its default.
                if (deviceJson.has("sig_str")) {
                    device.signalStrength = deviceJson.getInt("sig_str");
                }
                // policy_state and is_tracked are required integers. Each is converted by the
                // enum's own valueOf(int).
                device.protectionState = ProtectionState.valueOf(deviceJson.getInt("policy_state"));
                device.trackingState = TrackingState.valueOf(deviceJson.getInt("is_tracked"));
                // When device_type_id is absent, the field is left untouched. When it is present
                // but not an integer, the field is set to 0; for example, "abc" gives 0.
                if (deviceJson.has("device_type_id")) {
                    try {
                        device.device_type_id = deviceJson.getInt("device_type_id");
                    } catch (JSONException jsonException) {
                        device.device_type_id = 0;
                    }
                }
                // device_type is required. For an Unknown type, GlobalFunctions.setDeviceType
                // receives a device whose other fields are already filled in, which is why this
                // step runs last, just before the add.
                device.type = DeviceType.valueOf(deviceJson.getInt("device_type"));
                if (device.type == DeviceType.Unknown) {
                    GlobalFunctions.setDeviceType(device);
                }
                devices.add(device);
            }
        } else if (body.has("error")) {

            // An error object under the registered_devices check is only logged here. The method
            // still throws, so the caller reports parsingError and not the server's code.
            JSONObject errorObject = body.getJSONObject("error");
            // The code and message are logged only when both are present. In every branch of this
            // else-if the caller gets an error rather than a list.
            if (!errorObject.isNull("code") && !errorObject.isNull("message")) {
                Logger.Remote.print("Query Devices Error - error code: " + errorObject.getInt("code") + ", error message: " + errorObject.getString("message"), Logger.Remote.Event.Error);
            }
            throw new JSONException("registered_devices error");
        } else {
            Logger.Remote.print("Query Devices Error missing result", Logger.Remote.Event.Error);
            throw new JSONException("registered_devices missing");
        }
        return devices;
    }

    /**
     * Builds a map from each key of the software object to its list of strings, keeping the array
     * order. For example, {"x":["1.2","1.3"],"y":5} gives x -> [1.2, 1.3] and y -> []. A value
     * that is not an array still keeps its key, but maps to an empty list.
     */
    private HashMap<String, ArrayList<String>> installedAppsToHashMap(JSONObject jsonObject) {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            ArrayList<String> versions = new ArrayList<String>();
            try {
                JSONArray arrayOfArrays = jsonObject.getJSONArray(key);

                for (int i = 0; i < arrayOfArrays.length(); i++) {
                    versions.add(arrayOfArrays.getString(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put(key, versions);
        }
        return map;
    }

    /**
     * Reads a boolean status from a fixed host instead of baseURL, and identifies the caller with
     * a sam-id header instead of Authorization. Both a transport error and a missing or
     * non-boolean status reach the listener as parsingError, with false as the status. A null
     * listener is allowed; every call to it is checked first.
     */
    void getBitDefenderStatus(String samID, Listeners.GetBitDefenderStatus listener) {
        Request request = new Request("https://bitdefender.staging.example/bitdefender/get_status", Request.Method.GET);
        request.addHeader("sam-id", samID);
        request.setCertificate(certificate);
        request.setListener((tag, code, result, error) -> {
            if (error != null) {
                if (listener != null) {
                    Logger.Remote.print("Sam Cloud Get BitDefender status Error - error was: " + error.getMessage(), Logger.Remote.Event.Error);
                    listener.onGetBitDefenderStatus(false, false, SamError.parsingError());
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean status = jsonObject.getBoolean("status");
                    if (listener != null) {
                        listener.onGetBitDefenderStatus(true, status, SamError.none());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        Logger.Remote.print("Sam Cloud Get BitDefender status Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                        listener.onGetBitDefenderStatus(false, false, SamError.parsingError());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Sends {"status":newStatus} with PATCH to the same fixed host. The status in the reply is
     * what reaches the listener, so it can differ from newStatus. The first callback argument only
     * says whether the exchange itself succeeded.
     */
    void setBitDefenderStatus(boolean newStatus, String samID, Listeners.SetBitDefenderStatus listener) {
        try {
            Request request = new Request("https://bitdefender.staging.example/bitdefender/set_status", Request.Method.PATCH);
            request.addHeader("sam-id", samID);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", newStatus);
            // The body is set before setListener and send, as in every other method here.
            request.setBody(jsonObject.toString());
            request.setCertificate(certificate);
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    Logger.Remote.print("Sam Cloud Set BitDefender status Error - error was: " + error.getMessage(), Logger.Remote.Event.Error);
                    if (listener != null) {
                        listener.onSetBitDefenderStatus(false, false, SamError.noInternetConnection());
                    }

                } else {
                    try {
                        JSONObject resultJsonObject = new JSONObject(result);
                        boolean status = resultJsonObject.getBoolean("status");
                        if (listener != null) {
                            listener.onSetBitDefenderStatus(true, status, SamError.none());
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            Logger.Remote.print("Sam Cloud Set BitDefender status Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                            listener.onSetBitDefenderStatus(false, false, SamError.parsingError());
                        }
                    }
                }
            });
            request.send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a child-device record for the MAC and returns the server's temp_token as the
     * verification code. The body has the shape
     * {"mac":m,"configuration":{"anti_virus":a,"parental_control":p}}. Every failure passes an
     * empty string, not null, as the code.
     */
    void getChildAppVerificationCode(Credentials connectionToken, String mac, boolean bitDefender, boolean parental, Listeners.GetChildAppVerificationCode listener) {
        try {
            Request request = new Request(baseURL + "device/create_child_device", Request.Method.POST);
            request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
            request.setCertificate(certificate);
            JSONObject jsonObject = new JSONObject();
            JSONObject configuration = new JSONObject();
            configuration.put("anti_virus", bitDefender);
            configuration.put("parental_control", parental);
            jsonObject.put("mac", mac);
            jsonObject.put("configuration", configuration);
            request.setBody(jsonObject.toString());
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    Logger.Remote.print("Sam cloud get child app verification code error - error was" + error.getMessage(), Logger.Remote.Event.Error);
                    if (listener != null) {
                        listener.onGetChildAppVerificationCode(false, "", SamError.noInternetConnection());
                    }
                } else {
                    try {
                        JSONObject resultJsonObject = new JSONObject(result);
                        String token = resultJsonObject.getString("temp_token");
                        if (listener != null) {
                            listener.onGetChildAppVerificationCode(true, token, SamError.none());
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            Logger.Remote.print("Sam cloud get child app verification code error - error was" + e.getMessage(), Logger.Remote.Event.Error);
                            listener.onGetChildAppVerificationCode(false, "", SamError.parsingError());
                        }

                    }
                }
            });
            request.send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the child-app record for the MAC, which is placed directly into the path. The reply
     * must contain configuration, coupled and device_id, even when the device is not coupled; if
     * any of them is missing, the call fails with parsingError.
     */
    void getChildDeviceStatus(Credentials connectionToken, String mac, Listeners.GetChildDeviceStatus listener) {
        Request request = new Request(baseURL + "mobile/push/child_app/" + mac, Request.Method.GET);
        request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
        request.setCertificate(certificate);
        request.setListener((tag, code, result, error) -> {
            if (error != null) {
                Logger.Remote.print("Sam cloud get child device status - error was" + error.getMessage(), Logger.Remote.Event.Error);
                if (listener != null) {
                    listener.onGetChildDeviceStatus(false, null, SamError.noInternetConnection());
                }
            } else {
                try {
                    JSONObject resultJsonObject = new JSONObject(result);
                    JSONObject configuration = resultJsonObject.getJSONObject("configuration");
                    Boolean isCoupled = resultJsonObject.getBoolean("coupled");
                    String deviceUUID = resultJsonObject.getString("device_id");
                    ConnectionToEndPointData data = new ConnectionToEndPointData();
                    data.setCoupled(isCoupled);
                    // For an uncoupled device, anti-virus is reported as off and no UUID is set,
                    // whatever configuration says. anti_virus is required only when the device is
                    // coupled.
                    if (!isCoupled) {
                        data.setAntiVirusStatus(false);
                    } else {
                        data.setAntiVirusStatus(configuration.getBoolean("anti_virus"));
                        data.setDeviceUUID(deviceUUID);
                    }
                    if (listener != null) {
                        listener.onGetChildDeviceStatus(true, data, SamError.none());
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (listener != null) {
                        Logger.Remote.print("Sam cloud get child device status - error was" + jsonException.getMessage(), Logger.Remote.Event.Error);
                        listener.onGetChildDeviceStatus(false, null, SamError.parsingError());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Uses the same child_app path with an unpair_token suffix and returns temp_token from the
     * reply. Unlike getChildAppVerificationCode, failures pass a null token.
     */
    void getChildUnpairCode(Credentials connectionToken, String mac, Listeners.GetChildUnpairCode listener) {
        Request request = new Request(baseURL + "mobile/push/child_app/" + mac + "/unpair_token", Request.Method.GET);
        request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
        request.setCertificate(certificate);
        request.setListener((tag, code, result, error) -> {
            if (error != null) {
                Logger.Remote.print("Sam cloud get child device status - error was" + error.getMessage(), Logger.Remote.Event.Error);
                if (listener != null) {
                    listener.onGetChildUnpairCode(false, null, SamError.noInternetConnection());
                }
            } else {
                try {
                    JSONObject resultJsonObject = new JSONObject(result);
                    String unPairToken = resultJsonObject.getString("temp_token");
                    if (listener != null) {
                        listener.onGetChildUnpairCode(true, unPairToken, SamError.none());
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (listener != null) {
                        Logger.Remote.print("Sam cloud get child device status - error was" + jsonException.getMessage(), Logger.Remote.Event.Error);
                        listener.onGetChildUnpairCode(false, null, SamError.parsingError());
                    }
                }
            }
        });
        request.send();
    }


    /**
     * Sends DELETE to the child_app path with a destroy_child suffix. Success depends only on the
     * status code: 204 succeeds, any other code without a transport error, including 200, is
     * reported as unknown, and the body is never read.
     */
    void unpairEndPointApp(Credentials connectionToken, String mac, Listeners.UnpairEndPointApp listener) {
        Request request = new Request(baseURL + "mobile/push/child_app/" + mac + "/destroy_child", Request.Method.DELETE);
        request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
        request.setCertificate(certificate);
        request.setListener((tag, code, result, error) -> {
            if (error != null) {
                Logger.Remote.print("Sam cloud unpair no code - error was" + error.getMessage(), Logger.Remote.Event.Error);
                if (listener != null) {
                    listener.onUnpairEndPointApp(false, SamError.noInternetConnection());
                }
            } else {
                if (code == 204) {
                    if (listener != null) {
                        listener.onUnpairEndPointApp(true, SamError.none());
                    }
                } else {
                    Logger.Remote.print("Sam cloud unpair no code - didnt receive 204 on request", Logger.Remote.Event.Error);
                    listener.onUnpairEndPointApp(false, SamError.unknown());
                }
            }
        });
        request.send();
    }


    /**
     * Fetches the catalogue of device types and maps the JSON array into ServerDeviceTypeObject
     * instances with Gson. The Authorization value is the raw id:password pair, the same as in
     * getRegisteredDevice.
     */
    void getDeviceTypesList(Credentials credentials, Listeners.GetDeviceTypesList listener) {
        String connectionToken = credentials.samID + ":" + credentials.samPwd;
        try {
            Request request = new Request(baseURL + "device_catalogue/mobile/types", Request.Method.GET);
            request.addHeader("Authorization", connectionToken);
            request.setCertificate(certificate);
            request.setListener((tag, code, result, error) -> {
                Log.i(TAG, "getDeviceTypesList: " + result);
                if (error != null) {
                    if (listener != null) {
                        Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + error.getMessage(), Logger.Remote.Event.Error);
                        listener.onGetDeviceTypesList(false, null, SamError.noInternetConnection());
                    }
                    return;
                }
                // Gson returns null for an empty or null body, so a success callback can carry a
                // null list. Only JsonSyntaxException is mapped to parsingError.
                Gson gson = new Gson();
                try {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds ServerDeviceTypeObject instances rather than untyped maps.
                    List<ServerDeviceTypeObject> typesList = gson.fromJson(result, new TypeToken<List<ServerDeviceTypeObject>>() {
                    }.getType());
                    Log.i(TAG, "getDeviceTypesList: typeList: " + typesList);
                    listener.onGetDeviceTypesList(true, typesList, SamError.none());
                } catch (JsonSyntaxException jsonException) {
                    jsonException.printStackTrace();
                    listener.onGetDeviceTypesList(false, null, SamError.parsingError());
                }
            });
            request.send();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Remote.print("Sam Cloud getDeviceTypesList Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            listener.onGetDeviceTypesList(false, null, SamError.parsingError());
        }
    }

    /**
     * Sends the MAC and the new display name with PATCH. On a readable reply, the listener
     * receives the server's message text as the second argument, not the name that was sent.
     */
    void updateDisplayName(Credentials connectionToken, String mac, String name, Listeners.UpdateDisplayName listener) {
        try {
            Request request = new Request(baseURL + "device_catalogue/mobile/update_dname", Request.Method.PATCH);
            request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
            request.setCertificate(certificate);
            JSONObject body = new JSONObject();
            body.put("mac", mac);
            body.put("display_name", name);
            request.setBody(body.toString());
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    Logger.Remote.print("Sam cloud update display name for mac:" + mac + " - error was" + error.getMessage(), Logger.Remote.Event.Error);
                    if (listener != null) {
                        listener.onDisplayNameUpdate(false, "", SamError.noInternetConnection());
                    }
                } else {
                    try {
                        JSONObject messageJsonObject = new JSONObject(result);
                        // optString gives an empty string when message is absent, so a reply
                        // without that key still reports success, with "" as the message.
                        String message = messageJsonObject.optString("message");
                        if (message != null) {
                            if (listener != null) {
                                listener.onDisplayNameUpdate(true, message, SamError.none());
                            }
                        } else {
                            listener.onDisplayNameUpdate(false, "Failed to Change Display Name", SamError.unknown());
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        if (listener != null) {
                            Logger.Remote.print("Sam cloud update cyber protection - error was" + jsonException.getMessage(), Logger.Remote.Event.Error);
                            listener.onDisplayNameUpdate(false, "Failed to Change Display Name", SamError.parsingError());
                        }
                    }
                }
            });
            request.send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the device type for the MAC and tells two reply shapes apart. A reply with a message
     * key means the change was not applied: status is false, error is none and the device is null.
     * Any other reply is read as a full device record and returned with status true.
     */
    void updateDeviceType(Credentials connectionToken, String mac, int typeID, Listeners.UpdateDeviceType listener) {
        try {
            Request request = new Request(baseURL + "device_catalogue/mobile/update_device_type", Request.Method.PATCH);
            request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
            request.setCertificate(certificate);
            JSONObject body = new JSONObject();
            body.put("mac", mac);
            body.put("device_type_id", typeID);
            request.setBody(body.toString());
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    Logger.Remote.print("Sam cloud update device type for mac:" + mac + " - error was" + error.getMessage(), Logger.Remote.Event.Error);
                    if (listener != null) {
                        listener.onDeviceTypeUpdate(false, "", null, SamError.noInternetConnection());
                    }
                } else {
                    try {
                        JSONObject messageJsonObject = new JSONObject(result);
                        // Only the presence of the message key is checked here; its text is passed
                        // through and never inspected.
                        if (messageJsonObject.has("message")) {
                            String message = messageJsonObject.optString("message");
                            if (listener != null) {
                                listener.onDeviceTypeUpdate(false, message, null, SamError.none());
                            }
                        } else {
                            // The keys here match parse with these differences: displayName comes
                            // from dname; name_to_display, last_seen, ep_capabilities and software
                            // are not read; and device_type_id is required.
                            Device device = new Device();
                            device.suggestedName = messageJsonObject.getString("suggested_name");
                            device.vendor = messageJsonObject.getString("device_manufacturer");
                            device.deviceClass = messageJsonObject.getString("device_class");
                            device.deviceProduct = messageJsonObject.getString("device_product");
                            device.deviceModel = messageJsonObject.getString("device_model");
                            device.os_version = messageJsonObject.getString("device_os");
                            device.mac = messageJsonObject.getString("mac");
                            device.zone = messageJsonObject.getString("zone");

                            device.cloudID = messageJsonObject.getString("device_id");
                            device.id = device.mac;

                            if (messageJsonObject.has("conn_type") && NetworkInterface.valueOf(messageJsonObject.getInt("conn_type")) != null) {
                                device.networkInterface = NetworkInterface.valueOf(messageJsonObject.getInt("conn_type"));
                            } else {
                                device.networkInterface = NetworkInterface.Unknown;
                            }
                            device.isParentalControlEnabled = messageJsonObject.getString("pc").equals("1");
                            if (messageJsonObject.has("is_av_enforced")) {
                                String is_av_enforced_string = messageJsonObject.getString("is_av_enforced");
                                if (is_av_enforced_string != null) {
                                    device.isEndpointProtectionEnabled = is_av_enforced_string.equals("1");
                                }
                            }
                            if (messageJsonObject.has("ipv4")) {
                                device.ip = messageJsonObject.getString("ipv4");
                            } else {
                                device.ip = "0.0.0.0";
                            }
                            device.hostname = messageJsonObject.getString("hname");
                            device.displayName = messageJsonObject.getString("dname");
                            if (messageJsonObject.has("sig_str")) {
                                device.signalStrength = messageJsonObject.getInt("sig_str");
                            }
                            device.protectionState = ProtectionState.valueOf(messageJsonObject.getInt("policy_state"));
                            device.trackingState = TrackingState.valueOf(messageJsonObject.getInt("is_tracked"));
                            device.type = DeviceType.valueOf(messageJsonObject.getInt("device_type"));
                            // device_type_id is read with getInt and has no fallback, so a missing
                            // or non-integer value fails the call with parsingError.
                            device.device_type_id = messageJsonObject.getInt("device_type_id");
                            if (device.type == DeviceType.Unknown) {
                                GlobalFunctions.setDeviceType(device);
                            }
                            listener.onDeviceTypeUpdate(true, "", device, SamError.none());
                        }

                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        if (listener != null) {
                            Logger.Remote.print("Sam cloud update device type - error was" + jsonException.getMessage(), Logger.Remote.Event.Error);
                            listener.onDeviceTypeUpdate(false, "Failed to Change device type", null, SamError.parsingError());
                        }
                    }
                }
            });
            request.send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets cyber protection for the MAC. On success, the first callback argument is the requested
     * status, not a success flag, so switching protection off reports false together with
     * SamError.none(); callers must check the error to tell a real failure apart.
     */
    void updateCyberProtection(Credentials connectionToken, String mac, boolean status, Listeners.UpdateCyberProtection listener) {
        try {
            Request request = new Request(baseURL + "device_catalogue/mobile/update_cyber_protection", Request.Method.PATCH);
            request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
            request.setCertificate(certificate);
            JSONObject body = new JSONObject();
            body.put("mac", mac);
            body.put("cyber_protection", status);
            request.setBody(body.toString());
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    Logger.Remote.print("Sam cloud update cyber protection - error was" + error.getMessage(), Logger.Remote.Event.Error);
                    if (listener != null) {
                        listener.onUpdateCyberProtection(false, SamError.noInternetConnection());
                    }
                } else {
                    try {
                        JSONObject messageJsonObject = new JSONObject(result);
                        String message = messageJsonObject.optString("message");
                        // Acceptance depends on the message text. For example, "Device updated"
                        // passes, while "" or the exact no-match sentence fails and is reported as
                        // costumerNotFound.
                        if (message != null && message.contains("updated") && !message.equals("Device matching query does not exist.")) {
                            if (listener != null) {
                                listener.onUpdateCyberProtection(status, SamError.none());
                            }
                        } else {
                            listener.onUpdateCyberProtection(false, SamError.costumerNotFound());
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        if (listener != null) {
                            Logger.Remote.print("Sam cloud update cyber protection - error was" + jsonException.getMessage(), Logger.Remote.Event.Error);
                            listener.onUpdateCyberProtection(false, SamError.parsingError());
                        }
                    }
                }
            });
            request.send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void sendDownloadLinkViaSms(String phone, Listeners.SendDownloadLinkViaSms listener) {
        listener.onDownLoadLinkSent(true, SamError.none());
    }


    /**
     * Sends a PATCH with the new anti-virus and parental-control settings to the same child_app
     * path that getChildDeviceStatus reads. The reply must echo configuration with both booleans.
     * Only those two values are copied into the result; coupled and the UUID are not set.
     */
    void editChildDeviceConfig(Credentials connectionToken, String mac, boolean status, boolean isParentalOn, Listeners.EditChildDeviceStatus listener) {
        try {
            Request request = new Request(baseURL + "mobile/push/child_app/" + mac, Request.Method.PATCH);
            request.setCertificate(certificate);
            request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
            JSONObject jsonObject = new JSONObject();
            JSONObject configuration = new JSONObject();

            configuration.put("anti_virus", status);
            configuration.put("parental_control", isParentalOn);
            jsonObject.put("mac", mac);
            jsonObject.put("configuration", configuration);
            request.setBody(jsonObject.toString());
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    Logger.Remote.print("Sam cloud update child device config - error was" + error.getMessage(), Logger.Remote.Event.Error);
                    if (listener != null)
                        listener.onEditChildDeviceStatus(false, null, SamError.noInternetConnection());
                } else {
                    try {
                        JSONObject messageJsonObject = new JSONObject(result);
                        boolean isAvEnforced = messageJsonObject.getJSONObject("configuration").getBoolean("anti_virus");
                        boolean isParentalEnforced = messageJsonObject.getJSONObject("configuration").getBoolean("parental_control");
                        ConnectionToEndPointData connectionToEndPointData = new ConnectionToEndPointData();
                        connectionToEndPointData.setAntiVirusStatus(isAvEnforced);
                        connectionToEndPointData.setParentalControlStatus(isParentalEnforced);
                        if (listener != null)
                            listener.onEditChildDeviceStatus(true, connectionToEndPointData, SamError.none());
                    } catch (JSONException e) {
                        Logger.Remote.print("Sam cloud update child device config - error was" + e.getMessage(), Logger.Remote.Event.Error);
                        listener.onEditChildDeviceStatus(false, null, SamError.parsingError());
                    }
                }
            });
            request.send();
        } catch (JSONException jsonException) {
            Logger.Remote.print("Sam cloud update child device config - error was" + jsonException.getMessage(), Logger.Remote.Event.Error);
            listener.onEditChildDeviceStatus(false, null, SamError.parsingError());
        }
    }

    /**
     * Posts the MAC and the av_enforce integer. The listener receives the av_enforce value from
     * the server's reply; -1 stands for failure on both the transport-error path and the
     * unreadable-reply path.
     */
    public void setAvEnforce(Credentials connectionToken, String mac, int type, Listeners.SetAvEnforce listener) {
        try {
            Request request = new Request(baseURL + "device/update_av_enforce", Request.Method.POST);
            request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
            request.setCertificate(certificate);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", mac);
            jsonObject.put("av_enforce", type);
            request.setBody(jsonObject.toString());
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    Logger.Remote.print("Sam cloud set av enforce - error was" + error.getMessage(), Logger.Remote.Event.Error);
                    if (listener != null) {
                        listener.onSetAvEnforce(false, -1, SamError.noInternetConnection());
                    }
                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        int resultAVEnforce = response.getInt("av_enforce");
                        if (listener != null) {
                            listener.onSetAvEnforce(true, resultAVEnforce, SamError.none());
                        }
                    } catch (JSONException jsonException) {
                        Logger.Remote.print("Sam cloud set av enforce - error was" + jsonException.getMessage(), Logger.Remote.Event.Error);
                        listener.onSetAvEnforce(false, -1, SamError.parsingError());
                    }
                }
            });
            request.send();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    /**
     * The path uses device.cloudID, the device_id that parse read, not the MAC. Success requires
     * both status 200 and a body containing the substring "deleted". When the listener is null, no
     * outcome is reported.
     */
    public void deleteDeviceByID(Credentials connectionToken, Device device, Listeners.DeleteDeviceByID listener) {
        Request request = new Request(baseURL + "device_catalogue/mobile/delete_device/" + device.cloudID, Request.Method.DELETE);
        request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
        request.setCertificate(certificate);
        request.setListener((tag, code, result, error) -> {
            if (error != null) {
                Logger.Remote.print("Sam cloud delete device - error was" + error.getMessage(), Logger.Remote.Event.Error);
                if (listener != null) {
                    listener.onDeleteDevice(false, SamError.noInternetConnection());
                }
            } else {
                if (listener != null) {
                    if (code == 200 && result.contains("deleted")) {
                        listener.onDeleteDevice(true, SamError.none());
                    } else {
                        Logger.Remote.print("Sam cloud delete device - error was" + code, Logger.Remote.Event.Error);
                        listener.onDeleteDevice(false, SamError.unknown());
                    }
                }
            }
        });
        request.send();
    }

    /**
     * Collects the zone_list strings in their order. A reply without zone_list still succeeds,
     * with an empty list. The callback has no boolean, so a null list together with the error is
     * the only sign of failure.
     */
    void getAllZones(Credentials connectionToken, Listeners.GetAllZones listener) {
        Request request = new Request(baseURL + "device_catalogue/mobile/zones", Request.Method.GET);
        request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
        request.setCertificate(certificate);
        request.setListener((tag, code, result, error) -> {
            if (error != null) {
                if (listener != null) {
                    listener.onGetAllZones(null,SamError.noInternetConnection());
                }
            } else {
                try {
                    ArrayList<String> zones = new ArrayList<>();
                    JSONObject body = new JSONObject(result);
                    if (body.has("zone_list")) {
                        JSONArray jsonArray = body.getJSONArray("zone_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            zones.add(jsonArray.getString(i));
                        }
                    }

                    if (listener != null) {
                        listener.onGetAllZones(zones, SamError.none());
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (listener != null) {
                        listener.onGetAllZones(null, SamError.parsingError());
                    }
                }
            }
        });
        request.send();
    }

    void updateDeviceZone(Credentials connectionToken, Device deviceToUpdate, String zone, Listeners.UpdateDeviceZone listener) {
        try {
            Request request = new Request(baseURL + "device_catalogue/mobile/update_zone", Request.Method.POST);
            request.addHeader("Authorization", connectionToken.getAuthorizationHeader());
            request.setCertificate(certificate);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", deviceToUpdate.mac);
            jsonObject.put("zone", zone);
            jsonObject.put("ipv4", deviceToUpdate.ip);
            request.setBody(jsonObject.toString());
            request.setListener((tag, code, result, error) -> {
                if (error != null) {
                    if (listener != null) {
                        listener.onUpdateDeviceZone(false, SamError.noInternetConnection());
                    }
                } else {
                    if (code == 200) {
                        if (listener != null) {
                            listener.onUpdateDeviceZone(true, SamError.none());
                        }
                    } else {
                        listener.onUpdateDeviceZone(false, SamError.costumerNotFound());
                    }

                }
            });
            request.send();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }


    /**
     * Every nested interface declares exactly one method, so each can be given as a lambda. Most
     * take a success flag first; the two status-flag listeners take a request-success flag
     * followed by the flag itself, and UpdateCyberProtection receives the requested status
     * instead.
     */
    public interface Listeners {

        interface UnpairEndPointApp {
            void onUnpairEndPointApp(boolean status, SamError error);
        }

        interface UpdateDeviceZone {
            void onUpdateDeviceZone(boolean status, SamError error);
        }

        /**
         * zones is null exactly when the request or its parsing failed.
         */
        interface GetAllZones {
            void onGetAllZones(ArrayList<String> zones, SamError error);
        }

        interface DeleteDeviceByID {
            void onDeleteDevice(boolean status, SamError error);
        }

        /**
         * newAvEnforce is -1 whenever status is false.
         */
        interface SetAvEnforce {
            void onSetAvEnforce(boolean status, int newAvEnforce, SamError error);
        }

        /**
         * newDevice is set only when the reply was a full device record. When the reply carried a
         * message, status is false while error is none.
         */
        interface UpdateDeviceType {
            void onDeviceTypeUpdate(boolean status, String message, Device newDevice, SamError error);
        }

        interface UpdateDisplayName {
            void onDisplayNameUpdate(boolean status, String message, SamError error);
        }

        interface UpdateCyberProtection {
            void onUpdateCyberProtection(boolean status, SamError error);
        }

        interface SendDownloadLinkViaSms {
            void onDownLoadLinkSent(boolean status, SamError error);
        }

        /**
         * On success, only the anti-virus and parental-control values in connectionToEndPointData
         * are filled in.
         */
        interface EditChildDeviceStatus {
            void onEditChildDeviceStatus(boolean status, ConnectionToEndPointData connectionToEndPointData, SamError error);
        }

        interface GetDeviceTypesList {
            void onGetDeviceTypesList(boolean status, List<ServerDeviceTypeObject> typeList, SamError error);
        }

        interface GetChildUnpairCode {
            void onGetChildUnpairCode(boolean status, String token, SamError error);
        }

        /**
         * connectionToEndPointData is null on failure. On success its UUID is set only for a
         * coupled device.
         */
        interface GetChildDeviceStatus {
            void onGetChildDeviceStatus(boolean status, ConnectionToEndPointData connectionToEndPointData, SamError error);
        }

        interface GetChildAppVerificationCode {
            void onGetChildAppVerificationCode(boolean status, String verificationCode, SamError error);
        }

        interface SetBitDefenderStatus {
            void onSetBitDefenderStatus(boolean appRequestSuccess, boolean status, SamError error);
        }

        interface GetBitDefenderStatus {
            void onGetBitDefenderStatus(boolean appRequestSuccess, boolean status, SamError error);
        }

        /**
         * response is null whenever status is false.
         */
        interface GetRegisteredDevice {
            void onRegisteredDevicesFetched(boolean status, List<Device> response, SamError error);
        }
    }
}
