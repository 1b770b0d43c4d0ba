/*
 * Builds outgoing JSON-RPC 2.0 request strings for a router's app interface and turns the router's
 * replies back into app objects. Every request carries "jsonrpc", "method", "params" and a numeric
 * "id" supplied by the caller, and JSON-RPC replies echo that id so a reply can be matched to its
 * request. Both sides catch JSON errors and print them rather than throwing, so callers get a
 * partly filled object, null, an empty collection or false. Device and event parsers read most
 * fields through the two lenient helpers at the top, which never throw.
 */
package com.syrovik.samtools.WebSocket;

import com.syrovik.samtools.Misc.BandwidthParser;
import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Misc.ManufList;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.DeviceType;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.SamLoginState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_24_GHz;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_5_GHz;
import com.syrovik.samtools.Objects.Enums.WifiEncryptionType;
import com.syrovik.samtools.Objects.PortForwardingRule;
import com.syrovik.samtools.Objects.Router;
import com.syrovik.samtools.Objects.WifiData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups two static nested classes: BuildRequest for outgoing text and ParseResponse for replies.
 * The private helpers below are used by the response parsers.
 */
public class RequestParser {

    /**
     * Returns the value's string form, or null when the key is absent or data is null, because
     * every failure is printed and swallowed. A JSON number 1 comes back as "1", and JSON null
     * comes back as the text "null".
     */
    private static String getStringWithKey(JSONObject data, String key) {
        String ret = null;
        try {
            ret = data.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Returns -1 when the key is absent or its value cannot be read as an int. In that case the
     * enum valueOf conversions below receive -1 instead of an exception.
     */
    private static int getIntWithKey(JSONObject data, String key) {
        int ret = -1;
        try {
            ret = data.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Each builder returns a complete request as a JSON string and never throws: a JSONException
     * is printed and the partly built object is serialized anyway. Most builders wrap their
     * arguments in one object inside a one-element "params" array, and builders with nothing to
     * send use an empty array.
     */
    public static class BuildRequest {
        /**
         * Produces, for id 7,
         * {"jsonrpc":"2.0","method":"app_login","id":7,"params":[{"samid":...,"pwd":...}]}, with
         * the values taken as given.
         */
        public static String loginToRouter (String samID, String pwd,
                                            int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "app_login");
                root.put("id", id);
                JSONObject inner = new JSONObject();
                inner.put("samid", samID);
                inner.put("pwd", pwd);
                JSONArray params = new JSONArray();
                params.put(inner);
                root.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Unlike the other builders, org.json's escaped slash "\/" goes out as "/"; every
            // other escape stays.
            return root.toString().replace("\\/", "/");
        }

        /**
         * Uses the same envelope as login, but the object carries "phone" and "digits".
         */
        public static String registerToRouter (String phone, String digits,
                                                int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "app_register");
                root.put("id", id);
                JSONObject inner = new JSONObject();
                inner.put("phone", phone);
                inner.put("digits", digits);
                JSONArray params = new JSONArray();
                params.put(inner);
                root.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends a parameterless command: "params" is present as an empty array rather than
         * omitted.
         */
        public static String restartRouter (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "reset_router");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        public static String getSSID (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "get_ssid");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends one value under "ssid", whereas getSSID replies report the two bands separately as
         * ssid_2_4 and ssid_5.
         */
        public static String setSSID (String ssid, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("ssid", ssid);
                params.put(inner);
                root.put("params", params);
                root.put("jsonrpc", "2.0");
                root.put("method", "set_ssid");
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        public static String getPPPUser (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "get_ppp_user");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends the new user under "username", while the reply read by getPPPUser names the field
         * "ppp_user".
         */
        public static String setPPPUser (String ppoeUser, int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "set_ppp_user");
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("username", ppoeUser);
                params.put(inner);
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Declared package-private, like the other PPP password and Wi-Fi channel builders, so
         * only classes in this package can call it.
         */
        static String getPPPPassword (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "get_ppp_pass");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends the new password under "password". The reply goes through setPPPPassword, which
         * reports success when "result" is non-null.
         */
        static String setPPPPassword (String pppPassword, int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "set_ppp_pass");
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("password", pppPassword);
                params.put(inner);
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        static String getWifiChannel (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "get_wifi_channel");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Adds only the bands whose field is non-null, so a Channel with just channel_24 set
         * leaves the 5 GHz setting out entirely. With both fields null, the request carries one
         * empty object. The channel itself must not be null, because only JSONException is caught
         * here.
         */
        static String setWifiChannel (WifiData.Channel channel, int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "set_wifi_channel");
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                if(channel.channel_24 != null) {
                    inner.put("channel_2_4", channel.channel_24.getRawValue());
                }
                if(channel.channel_5 != null) {
                    inner.put("channel_5_0", channel.channel_5.getRawValue());
                }
                params.put(inner);
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends list_devices with an empty "params" array.
         */
        public static String getDevicesList (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "list_devices");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Unlike most builders, "params" is a flat array of MAC strings in list order, for example
         * ["m1","m2"], not an object. An empty list sends an empty array.
         */
        public static String queryDevicesData (ArrayList<String> macs,
                                               int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "query_device");
                root.put("id", id);
                JSONArray macArray = new JSONArray();
                for (String mac : macs) {
                    macArray.put(mac);
                }
                root.put("params", macArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return root.toString();
        }

        /**
         * Sends query_all_zones with an empty "params" array.
         */
        public static String queryZones (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "query_all_zones");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends change_device with the MAC and only the "zone" field. The next two builders use
         * the same method with "dname" or "pc" instead, so each request names one attribute
         * alongside the MAC.
         */
        public static String changeDeviceZone (String mac,
                                               String zone, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("zone", zone);
                inner.put("mac", mac);
                params.put(inner);
                root.put("params", params);
                root.put("jsonrpc", "2.0");
                root.put("method", "change_device");
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        public static String changeDeviceDisplayName (String mac,
                                                      String dname, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("dname", dname);
                inner.put("mac", mac);
                params.put(inner);
                root.put("params", params);
                root.put("jsonrpc", "2.0");
                root.put("method", "change_device");
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Encodes the boolean as 1 or 0. The device parsers read "pc" back and treat "1" as
         * enabled.
         */
        public static String changeDeviceParentalControl (String mac,
                                                          boolean enabled, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("pc", enabled ? 1 : 0);
                inner.put("mac", mac);
                params.put(inner);
                root.put("params", params);
                root.put("jsonrpc", "2.0");
                root.put("method", "change_device");
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends set_track_device rather than change_device, with "is_tracked" encoded as 1 or 0.
         */
        public static String changeDeviceTrackStatus (String mac,
                                                      boolean isTracked, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("is_tracked", isTracked ? 1 : 0);
                inner.put("mac", mac);
                params.put(inner);
                root.put("params", params);
                root.put("jsonrpc", "2.0");
                root.put("method", "set_track_device");
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Takes no id parameter; the request id is the fixed RequestType.REGISTER_WITH_ID
         * constant. The uuid travels inside params, also under the key "id", so "id" appears at
         * two levels with different meanings.
         */
        public static String registerWithUUID (String uuid) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("id", uuid);
                params.put(inner);
                root.put("jsonrpc", "2.0");
                root.put("method", "register_push");
                root.put("id", RequestType.REGISTER_WITH_ID);
                root.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return root.toString();
        }

        /**
         * Sends get_wifi_pwd with an empty "params" array. The reply is read by
         * ParseResponse.getWifiPassword, which takes raw reply text.
         */
        public static String getWifiPassword (int id) {
            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "get_wifi_pwd");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends the encryption type as its ordinal, the same index that getWifiPassword looks up
         * in values(). Reordering or inserting WifiEncryptionType constants therefore changes the
         * wire value in both directions. encryptionType must be non-null, because a
         * NullPointerException from ordinal() is not caught.
         */
        public static String setWifiPassword (String pwd, WifiEncryptionType encryptionType, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("password", pwd);
                inner.put("encrypt", encryptionType.ordinal());
                params.put(inner);
                root.put("jsonrpc", "2.0");
                root.put("method", "set_wifi_pwd");
                root.put("id", id);
                root.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends clean_wifi_pwd with an empty "params" array and no band or password argument.
         */
        public static String cleanWifiPassword (int id) {
            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "clean_wifi_pwd");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends the mac argument under the key "addr".
         */
        public static String queryPortForwardingRules (String mac, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("addr", mac);
                params.put(inner);
                root.put("jsonrpc", "2.0");
                root.put("method", "query_port_forwarding");
                root.put("id", id);
                root.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends five fields under addr, internal_port, external_port, rule_name and protocol, with
         * the protocol passed as a string.
         */
        public static String addPortForwardingRule (String mac, String name,
                                int internalPort, int externalPort, String protocol, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("addr", mac);
                inner.put("internal_port", internalPort);
                inner.put("external_port", externalPort);
                inner.put("rule_name", name);
                inner.put("protocol", protocol);
                params.put(inner);
                root.put("jsonrpc", "2.0");
                root.put("method", "add_port_forwarding");
                root.put("id", id);
                root.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Uses the same five fields as addPortForwardingRule, with only the method name changed,
         * so the caller must supply the rule's full data, not just its name.
         */
        public static String deletePortForwardingRule (String mac, String name,
                                    int internalPort, int externalPort, String protocol, int id) {

            JSONObject root = new JSONObject();
            try {
                JSONArray params = new JSONArray();
                JSONObject inner = new JSONObject();
                inner.put("addr", mac);
                inner.put("internal_port", internalPort);
                inner.put("external_port", externalPort);
                inner.put("rule_name", name);
                inner.put("protocol", protocol);
                params.put(inner);
                root.put("jsonrpc", "2.0");
                root.put("method", "delete_port_forwarding");
                root.put("id", id);
                root.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Requests the version; the reply is turned into "major.minor.patch" text by
         * ParseResponse.getSamVersion.
         */
        public static String getSamVersion (int id) {
            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "version");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends the method query_all_zones with an empty "params" array.
         */
        public static String getRouterSamID (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "query_all_zones");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends check_connectivity. ParseResponse.checkConnectivity reads is_connected and
         * ip_address from an already extracted object.
         */
        public static String checkConnectivity (int id) {

            JSONObject root = new JSONObject();
            try {
                root.put("jsonrpc", "2.0");
                root.put("method", "check_connectivity");
                JSONArray params = new JSONArray();
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }

        /**
         * Sends update_policy when on is true and disable_policy when it is false. "params" is a
         * flat array of MAC strings, and the reply lists one result per MAC, read by
         * ParseResponse.togglePolicy.
         */
        public static String togglePolicy (boolean on, ArrayList<String> macs, int id) {

            JSONObject root = new JSONObject();
            JSONArray params = new JSONArray();
            for (String mac : macs) {
                params.put(mac);
            }

            String method = "disable_policy";
            if (on) {
                method = "update_policy";
            }

            try {
                root.put("jsonrpc", "2.0");
                root.put("method", method);
                root.put("params", params);
                root.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return root.toString();
        }
    }

    /**
     * Parsers take either raw reply text, which they parse themselves, or an object the caller has
     * already extracted. On JSON errors each returns a default instead of throwing; depending on
     * the method, that is null, "", false, an empty collection or an object with unset fields.
     */
    public static class ParseResponse {

        /**
         * Reads is_connected before ip_address. If is_connected is missing, the exception also
         * skips the IP, leaving both fields at the Router defaults. If only ip_address is missing,
         * isConnected is already set.
         */
        public static Router checkConnectivity(JSONObject data) {
            Router router = new Router();
            try {
                router.isConnected = data.getBoolean("is_connected");
                router.publicIP = data.getString("ip_address");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return router;
        }

        /**
         * isNull("error") is true both when "error" is absent and when it is JSON null, and either
         * counts as Success. Otherwise error.data.samid decides the outcome: expected "A1" with
         * received "A1" gives WrongPassword, and any other received value gives WrongSamID. If
         * error lacks data or samid, the state stays Unknown. When an error is present,
         * expectedSamID must be non-null, since equals is called on it.
         */
        public static SamLoginState login(JSONObject data, String expectedSamID) {

            SamLoginState loginState = SamLoginState.Unknown;

            if (data.isNull("error")) {
                loginState = SamLoginState.Success;
            } else {
                try {
                    JSONObject error = data.getJSONObject("error");
                    JSONObject errorData = error.getJSONObject("data");
                    String gotSamID = errorData.getString("samid");
                    if (expectedSamID.equals(gotSamID)) {
                        loginState = SamLoginState.WrongPassword;
                    } else {
                        loginState = SamLoginState.WrongSamID;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return loginState;
        }

        /**
         * Turns result {"major":1,"minor":4,"patch":2} into "1.4.2". Any missing part, or text
         * that does not parse, yields null.
         */
        public static String getSamVersion(String data) {

            String version = null;
            try {
                JSONObject root = new JSONObject(data);
                JSONObject result = root.getJSONObject("result");
                int major = result.getInt("major");
                int minor = result.getInt("minor");
                int patch = result.getInt("patch");
                version = String.valueOf(major) + "." + minor + "." + patch;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return version;
        }

        /**
         * Reads the SAM ID from error.data.samid, not from "result". Returns null when the reply
         * has no error object, because getJSONObject throws and the exception is caught, or when
         * data or samid is absent or null.
         */
        public static String getSamID (String data) {

            String samID = null;
            try {
                JSONObject root = new JSONObject(data);
                JSONObject error = root.getJSONObject("error");
                if (!error.isNull("data")) {
                    JSONObject errorData = error.getJSONObject("data");
                    if (!errorData.isNull("samid")) {
                        samID = errorData.getString("samid");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return samID;
        }

        /**
         * Builds one Device per array element, in array order. Fields go through the lenient
         * helpers, so a missing field becomes null or -1 without dropping the device. Only an
         * element that is not an object makes getJSONObject throw, and then just that device is
         * skipped and the loop continues.
         */
        public static ArrayList<Device> queryDevices(JSONArray jsonArray) {

            ArrayList<Device> deviceArrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Device device = new Device();
                try {
                    device.mac = getStringWithKey(jsonArray.getJSONObject(i), "mac");
                    device.zone = getStringWithKey(jsonArray.getJSONObject(i), "zone");
                    // Sets isIoT only for the exact, case-sensitive zone "IoT"; other zones leave
                    // the Device default.
                    if ("IoT".equals(device.zone)) {
                        device.isIoT = true;
                    }
                    device.networkInterface =
                            NetworkInterface.valueOf(getIntWithKey(jsonArray.getJSONObject(i),
                                    "conn_type"));
                    // Treats number 1 and string "1" alike, since both become "1" through
                    // toString, and counts them as enabled. Values 0, true, or a missing key,
                    // which gives null, count as disabled.
                    device.isParentalControlEnabled =
                            "1".equals(getStringWithKey(jsonArray.getJSONObject(i), "pc"));
                    device.ip = getStringWithKey(jsonArray.getJSONObject(i), "ipv4");
                    device.hostname = getStringWithKey(jsonArray.getJSONObject(i), "hname");
                    device.displayName = getStringWithKey(jsonArray.getJSONObject(i), "dname");
                    device.signalStrength =
                            getIntWithKey(jsonArray.getJSONObject(i), "sig_str");
                    device.protectionState =
                            ProtectionState.valueOf(getIntWithKey(jsonArray.getJSONObject(i),
                                    "policy_state"));
                    device.trackingState =
                            TrackingState.valueOf(getIntWithKey(jsonArray.getJSONObject(i),
                                    "is_tracked"));
                    device.type =
                            DeviceType.valueOf(getIntWithKey(jsonArray.getJSONObject(i),
                                    "device_type"));
                    // Calls GlobalFunctions.setDeviceType only when the reported type maps to
                    // Unknown. This runs after every other field is filled, so it receives the
                    // complete device.
                    if (device.type == DeviceType.Unknown) {
                        GlobalFunctions.setDeviceType(device);
                    }
                    deviceArrayList.add(device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return deviceArrayList;
        }

        /**
         * Takes the zone names from the object's keys and ignores the values. An empty object
         * gives an empty set.
         */
        public static HashSet<String> queryAllZones (JSONObject jsonObject) {

            HashSet<String> zones = new HashSet<>();
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                String zone = iter.next();
                zones.add(zone);
            }
            return zones;
        }

        /**
         * Reduces the event payload to its MAC, which is null when "mac" is missing.
         * eventDeviceLeave does the same.
         */
        public static String eventDeviceConnected (JSONObject root) {
            return getStringWithKey(root, "mac");
        }

        public static String eventDeviceLeave (JSONObject root) {
            return getStringWithKey(root, "mac");
        }

        /**
         * Applies the same field mapping as one element of queryDevices, with two differences:
         * "pc" is compared ignoring case, and the manufacturer is looked up from the MAC through
         * the ManufList singleton. There is no try block because the helpers already absorb
         * missing fields, so a missing "mac" passes null to that lookup.
         */
        public static Device eventDeviceChanged (JSONObject data) {

            Device device = new Device();
            device.mac = getStringWithKey(data, "mac");
            device.hostname = getStringWithKey(data, "hname");
            device.ip = getStringWithKey(data, "ipv4");
            device.zone = getStringWithKey(data, "zone");
            if ("IoT".equals(device.zone)) {
                device.isIoT = true;
            }
            device.networkInterface = NetworkInterface.valueOf(getIntWithKey(data, "conn_type"));
            device.isParentalControlEnabled = "1".equalsIgnoreCase(getStringWithKey(data, "pc"));
            device.displayName = getStringWithKey(data, "dname");
            device.signalStrength = getIntWithKey(data, "sig_str");
            device.protectionState =
                    ProtectionState.valueOf(getIntWithKey(data, "policy_state"));
            device.trackingState = TrackingState.valueOf(getIntWithKey(data, "is_tracked"));
            device.type = DeviceType.valueOf(getIntWithKey(data, "device_type"));
            if (device.type == DeviceType.Unknown) {
                GlobalFunctions.setDeviceType(device);
            }
            device.manufacturer = ManufList.getInstance().getManufacturerForMac(device.mac);
            return device;

        }

        /**
         * Returns a two-element array with the SAM ID at index 0 and the password at index 1, each
         * null when absent or JSON null. Position is the only thing that tells the two apart, so
         * the order must stay fixed.
         */
        public static String[] eventRegisterApp (JSONObject data) {

            String samID = null;
            String password = null;

            try {
                if (!data.isNull("samid")) {
                    samID = data.getString("samid");
                }
                if (!data.isNull("pwd")) {
                    password = data.getString("pwd");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new String[]{samID, password};
        }

        /**
         * Reads the "bandwidth" array. Each entry's b_down and b_up strings go through
         * BandwidthParser's converter and then normalize, and entries for which normalize returns
         * null are dropped. A JSONException stops the loop but keeps the entries already added.
         */
        public static ArrayList<BandwidthEntry> bandwidthData(JSONObject data) {

            ArrayList<BandwidthEntry> bandwidthList = new ArrayList<>();
            try {

                BandwidthParser bandwidthParser = BandwidthParser.getInstance();
                JSONArray jsonArray = data.getJSONArray("bandwidth");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject bandwidthData = jsonArray.getJSONObject(i);
                    BandwidthEntry bdw = new BandwidthEntry();
                    bdw.mac = bandwidthData.getString("mac");
                    bdw.download = bandwidthParser.bandwidthStringToDoubleConverter(bandwidthData.getString("b_down"));
                    bdw.upload = bandwidthParser.bandwidthStringToDoubleConverter(bandwidthData.getString("b_up"));
                    bdw = bandwidthParser.normalize(bdw);
                    if (bdw != null){
                        bandwidthList.add(bdw);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns null rather than an empty list when no entry survived, including when
            // "bandwidth" is missing, so callers must check for null.
            if (bandwidthList.size() == 0) {
                return null;
            } else {
                return bandwidthList;
            }
        }

        /**
         * Reads each band, keyed literally "5.0G" and "2.4G", in its own try block, so a bad 5.0G
         * section still lets 2.4G be read. The outer catch covers text that does not parse or a
         * missing "result". "encrypt" is an index into WifiEncryptionType.values(), the inverse of
         * the ordinal that setWifiPassword sends. An out-of-range index throws after "pass" was
         * stored, leaving that band's password set and its type unset.
         */
        public static WifiData.Encryption getWifiPassword(String data) {

            WifiData.Encryption encryption = new WifiData.Encryption();

            try {

                JSONObject root = new JSONObject(data);
                JSONObject result = root.getJSONObject("result");


                try {
                    if (!result.isNull("5.0G")) {
                        JSONObject gig5 = result.getJSONObject("5.0G");
                        encryption.pwd5G = gig5.getString("pass");
                        encryption.encryptionType5G = WifiEncryptionType.values()[gig5.getInt("encrypt")];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (!result.isNull("2.4G")) {
                        JSONObject gig24 = result.getJSONObject("2.4G");
                        encryption.pwd24G = gig24.getString("pass");
                        encryption.encryptionType24G = WifiEncryptionType.values()[gig24.getInt("encrypt")];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return encryption;
        }

        /**
         * Returns map keys "2.4" and "5.0"; for example {"result":{"ssid_2_4":"Home"}} gives
         * {"2.4":"Home"}. A band that is absent or null is simply left out of the map, and a reply
         * that does not parse yields an empty map.
         */
        public static HashMap<String, String> getSSID(String data) {

            HashMap<String, String> ssids = new HashMap<>();

            try {

                JSONObject root = new JSONObject(data);
                JSONObject result = root.getJSONObject("result");

                if (!result.isNull("ssid_2_4")) {
                    String ssid24G = result.getString("ssid_2_4");
                    ssids.put("2.4", ssid24G);
                }

                if (!result.isNull("ssid_5")) {
                    String ssid5G = result.getString("ssid_5");
                    ssids.put("5.0", ssid5G);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ssids;
        }

        /**
         * Returns "" rather than null when the user is absent or the reply cannot be parsed, so an
         * empty user and a failure look the same to callers.
         */
        public static String getPPPUser(String data) {

            String ret = "";
            try {
                JSONObject root = new JSONObject(data);
                JSONObject result = root.getJSONObject("result");
                if (!result.isNull("ppp_user")) {
                    ret = result.getString("ppp_user");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Counts a reply as successful when it has a non-null "result" of any value. An error
         * reply without "result", or text that does not parse, gives false. setPPPPassword and
         * setWifiChannel apply the same rule.
         */
        public static boolean setPPPUser(String data) {

            boolean success = false;
            try {
                JSONObject root = new JSONObject(data);
                success = !root.isNull("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return success;
        }

        /**
         * Works like getPPPUser but reads "ppp_pass", again returning "" on absence or a parse
         * failure.
         */
        public static String getPPPPassword(String data) {

            String ret = "";
            try {
                JSONObject root = new JSONObject(data);
                JSONObject result = root.getJSONObject("result");
                if (!result.isNull("ppp_pass")) {
                    ret = result.getString("ppp_pass");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        public static boolean setPPPPassword(String data) {

            boolean success = false;
            try {
                JSONObject root = new JSONObject(data);
                success = !root.isNull("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return success;
        }

        /**
         * For 2.4 GHz, maps the string "0" straight to Auto without calling valueOfRaw; the 5 GHz
         * value always goes through valueOfRaw. A band that is absent or null leaves its Channel
         * field null, which setWifiChannel then leaves out of a request.
         */
        static WifiData.Channel getWifiChannel(String data) {

            WifiData.Channel channel = new WifiData.Channel();

            try {
                JSONObject root = new JSONObject(data);
                JSONObject result = root.getJSONObject("result");
                if (!result.isNull("channel_2_4")) {
                    String channel_24_string =
                            result.getString("channel_2_4");
                    if (channel_24_string.equals("0")) {
                        channel.channel_24 = WifiChannelType_24_GHz.Auto;
                    } else {
                        channel.channel_24 = WifiChannelType_24_GHz.valueOfRaw(result.getString("channel_2_4"));
                    }
                }
                if (!result.isNull("channel_5")) {
                    channel.channel_5 = WifiChannelType_5_GHz.valueOfRaw(result.getString("channel_5"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return channel;
        }

        static boolean setWifiChannel(String data) {

            boolean success = false;
            try {
                JSONObject root = new JSONObject(data);
                success = !root.isNull("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return success;
        }

        /**
         * Always returns a map with two entries: "mac", a String or null when absent, and "rules",
         * an ArrayList of PortForwardingRule that may be empty, so callers must cast by key. A
         * malformed rule stops the loop but keeps the rules parsed before it. The protocol arrives
         * as an int and is mapped through typeFromInt.
         */
        public static HashMap<String, Object> queryPortForwardingRules(String data) {

            HashMap<String, Object> rules = new HashMap<>();
            ArrayList<PortForwardingRule> rulesList = new ArrayList<>();
            String mac = null;
            try {
                JSONObject root = new JSONObject(data);
                JSONObject result = root.getJSONObject("result");
                if (!result.isNull("mac_addr")) {
                    mac = result.getString("mac_addr");
                }
                if (!result.isNull("rules")) {
                    JSONArray list = result.getJSONArray("rules");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject info = list.getJSONObject(i);
                        String ruleName = info.getString("rule_name");
                        int internalPort = info.getInt("internal_port");
                        int externalPort = info.getInt("external_port");
                        PortForwardingRule.ProtocolType protocol = PortForwardingRule.ProtocolType.typeFromInt(info.getInt("protocol"));
                        rulesList.add(new PortForwardingRule(ruleName, internalPort,
                                externalPort,protocol));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            rules.put("mac", mac);
            rules.put("rules", rulesList);
            return rules;
        }

        /**
         * Maps each MAC to its integer "res" code; a MAC repeated in the array keeps the last
         * code. A JSONException stops reading but keeps the pairs already stored. A reply that
         * does not parse, or has no "result" array, gives an empty map.
         */
        public static HashMap<String, Integer> togglePolicy(String data) {

            HashMap<String, Integer> results = new HashMap<>();

            try {
                JSONObject root = new JSONObject(data);
                JSONArray array = root.getJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject result = array.getJSONObject(i);
                    String mac = result.getString("mac");
                    int res = result.getInt("res");
                    results.put(mac, res);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return results;
        }
    }
}
