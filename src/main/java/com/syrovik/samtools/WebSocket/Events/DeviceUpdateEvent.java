/*
 * Turns a device-change push message into a Device and passes it to the listener with the
 * inherited error. parse reads the fields from params. Identity, address, name, signal and
 * enum-code keys are required, so any one of them missing raises JSONException and yields null.
 * Traffic counters, the antivirus flag, the IPv6 list and the suggested-name details are filled
 * only when present. A device whose type code maps to Unknown gets a local fallback type.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.DeviceType;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.RequestType;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpdateEvent extends BaseEvent {
    private Listener listener;

    public DeviceUpdateEvent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return RequestType.SAM_NETWORK_EVENT_DEVICE_CHANGE;
    }

    @Override
    public void respondToMessage(String message) {
        // device is null when parsing fails, and the listener is still called with it.
        Device device = parse(message);
        listener.onDeviceUpdateEvent(this, device, error);
    }

    private Device parse(String JSONString) {
        try {
            JSONObject json = new JSONObject(JSONString);
            JSONObject jsonDevice = json.getJSONObject("params");
            Device device = new Device();

            device.mac = jsonDevice.getString("mac");
            device.zone = jsonDevice.getString("zone");

            // Counters are optional, and absent ones keep whatever default Device gives them.
            // Per-second values are read as int, while byte totals use getLong so large cumulative
            // counts fit.
            if (jsonDevice.has("tx_bytes_persec"))
                device.tx_bytes_persec = jsonDevice.getInt("tx_bytes_persec");

            if (jsonDevice.has("rx_bytes_persec"))
                device.rx_bytes_persec = jsonDevice.getInt("rx_bytes_persec");

            if (jsonDevice.has("tx_packets_persec"))
                device.tx_packets_persec = jsonDevice.getInt("tx_packets_persec");

            if (jsonDevice.has("rx_packets_persec"))
                device.rx_packets_persec = jsonDevice.getInt("rx_packets_persec");

            if (jsonDevice.has("tx_bytes"))
                device.tx_bytes = jsonDevice.getLong("tx_bytes");

            if (jsonDevice.has("rx_bytes"))
                device.rx_bytes = jsonDevice.getLong("rx_bytes");

            if (jsonDevice.has("tx_packets"))
                device.tx_packets = jsonDevice.getInt("tx_packets");

            if (jsonDevice.has("rx_packets"))
                device.rx_packets = jsonDevice.getInt("rx_packets");

            if (jsonDevice.has("tx_rate"))
                device.tx_rate = jsonDevice.getInt("tx_rate");

            if (jsonDevice.has("rx_rate"))
                device.rx_rate = jsonDevice.getInt("rx_rate");

            if (device.zone == "DECT")
                device.zone = device.zone;

            if(device.hostname == "light bulb")
                device.zone = device.zone;

            // Zone matching is case-sensitive: only the exact string IoT sets isIoT, and any other
            // zone leaves it at its default.
            if (device.zone.equals("IoT")) {
                device.isIoT = true;
            }

            // conn_type is required and is mapped by its numeric code through
            // NetworkInterface.valueOf(int).
            device.networkInterface = NetworkInterface.valueOf(jsonDevice.getInt("conn_type"));

            // Parental control counts as on only when pc is the string "1"; any other value, such
            // as "0", gives false.
            device.isParentalControlEnabled = jsonDevice.getString("pc").equals("1");

            if (jsonDevice.has("is_av_enforced")) {
                // Only the string "1" turns endpoint protection on; other values set it false, and
                // an absent key leaves the default.
                String isAvEnforced = jsonDevice.getString("is_av_enforced");
                if (isAvEnforced != null)
                    device.isEndpointProtectionEnabled = isAvEnforced.equals("1");
            }

            device.ip = jsonDevice.getString("ipv4");

            // When ipv6s is present the array is copied into a String array, so an empty JSON
            // array gives a zero-length array rather than null; when the key is absent, ipv6 keeps
            // its default.
            if(jsonDevice.has("ipv6s")){
                JSONArray ipv6JsonArr = jsonDevice.getJSONArray("ipv6s");
                List<String> ipv6List = new ArrayList<>();
                if(ipv6JsonArr != null) {
                    for (int i = 0; i < ipv6JsonArr.length(); i++){
                        ipv6List.add(ipv6JsonArr.getString(i));
                    }
                }
                device.ipv6 = ipv6List.toArray(new String[ipv6List.size()]);
            }

            if (jsonDevice.has("sugg_name")) {
                device.suggName = jsonDevice.getString("sugg_name");
                if (device.suggName != null) {
                    // vendor,class,product,model,os version; "N/A" means unknown
                    String [] devDetSplit = device.suggName.split(",");
                    // Fewer than five comma-separated parts leaves all five detail fields
                    // untouched, and parts beyond the fifth are ignored. Example:
                    // "VendorA,phone,N/A,X1,10" gives vendor VendorA, class phone, empty product,
                    // model X1 and os_version 10.
                    if (devDetSplit.length > 4) {
                        device.vendor = devDetSplit[0].equals("N/A")?"":devDetSplit[0];
                        device.deviceClass = devDetSplit[1].equals("N/A")?"":devDetSplit[1];
                        device.deviceProduct = devDetSplit[2].equals("N/A")?"":devDetSplit[2];
                        device.deviceModel = devDetSplit[3].equals("N/A")?"":devDetSplit[3];
                        device.os_version = devDetSplit[4].equals("N/A")?"":devDetSplit[4];
                    }
                }
            }

            // These required keys are read after the optional ones, so a missing one discards
            // everything already parsed and the method returns null.
            device.cloudID = jsonDevice.getString("device_id");
            device.hostname = jsonDevice.getString("hname");
            device.displayName = jsonDevice.getString("dname");
            device.signalStrength = jsonDevice.getInt("sig_str");

            device.protectionState = ProtectionState.valueOf(jsonDevice.getInt("policy_state"));
            device.trackingState = TrackingState.valueOf(jsonDevice.getInt("is_tracked"));
            device.type = DeviceType.valueOf(jsonDevice.getInt("device_type"));
            // An Unknown result from the server's device_type code triggers a local fallback that
            // sets the type on the device itself.
            if (device.type == DeviceType.Unknown)
                GlobalFunctions.setDeviceType(device);

            return device;
        } catch (JSONException e) {
            Logger.Remote.print("Device Update Event Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }

    public interface Listener {
        void onDeviceUpdateEvent(DeviceUpdateEvent event, Device device, SamError error);
    }
}
