/*
 * Models one network device: identity, naming, traffic counters, zone, and parental-control and
 * protection state. Instance methods copy chosen groups of fields in from another Device. The
 * static helpers match devices only by their mac string. mergeOnlineWithRegisteredDevices copies
 * registered metadata onto the matching online entries. addOfflineRegisteredDevices then builds
 * one list in which registered devices with no online match are flagged offline. All fields are
 * public and start as empty strings, zero or Unknown/Disabled enums. This keeps the string
 * comparisons in isBlocked and the MAC matching from meeting null on a freshly built device.
 */
package com.syrovik.samtools.Objects;

import android.graphics.drawable.Drawable;

import com.syrovik.samtools.Objects.Enums.DeviceModel;
import com.syrovik.samtools.Objects.Enums.DeviceType;
import com.syrovik.samtools.Objects.Enums.NetworkInterface;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.TrackingState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Device {

    private static final String TAG = "Device";
    public static final String ANTI_VIRUS_INDICATOR = "Anti Virus";
    public static final String MOBILE_SECURITY_INDICATOR = "Mobile Security";

    public String requestID = "";
    public int isDirty = 0;
    public String cloudID = "";
    public String id = "";
    public String hostname = "";
    public String displayName = "";
    public String suggName = "";
    public String suggestedName = "";
    public String vendor = "";
    public String deviceClass = "";
    public String deviceModel = "";
    public String deviceProduct = "";
    public int device_type_id;
    public String os_version = "";
    public String ip = "";
    public String[] ipv6 = {""};
    public String mac = "";
    public String zone = "";
    public boolean isIoT = false;
    public boolean isNew = false;
    public NetworkInterface networkInterface = NetworkInterface.Unknown;
    public String manufacturer = "";
    public int signalStrength = 0;
    public int tx_bytes_persec = 0;
    public int rx_bytes_persec = 0;
    public int tx_packets_persec = 0;
    public int rx_packets_persec = 0;
    public long tx_bytes = 0;
    public long rx_bytes = 0;
    public int tx_packets = 0;
    public int rx_packets = 0;
    public int tx_rate = 0;
    public int rx_rate = 0;
    public boolean isOffline = false;
    public DeviceType type = DeviceType.Unknown;
    public DeviceModel model = DeviceModel.Unknown;
    public boolean isParentalControlEnabled = false;
    public boolean isEndpointProtectionEnabled = false;
    public double lastSeen;
    public boolean hasEPMobileSecurityCapability;
    public boolean hasEPAntiVirusCapability;
    public TrackingState trackingState = TrackingState.Disabled;
    public ProtectionState protectionState = ProtectionState.Disabled;
    public Drawable portrait = null;
    public String deviceImgPath = "";
    public boolean isHostNameIndicative = false;
    public HashMap<String,ArrayList<String>> installedSoftWare;
    public String nameToDisplay = "";

    public Device() {
    }

    /**
     * Copies nearly every field from device by plain assignment, so ipv6, portrait and enum values
     * are shared references, not copies. The following fields keep this object's values: isDirty,
     * isNew, isOffline, suggestedName, isEndpointProtectionEnabled, both hasEP capability flags,
     * deviceImgPath and installedSoftWare.
     */
    public void loadNewDataFrom(Device device) {
        requestID = device.requestID;
        id = device.id;
        cloudID = device.cloudID;
        hostname = device.hostname;
        ip = device.ip;
        ipv6 = device.ipv6;
        mac = device.mac;
        zone = device.zone;
        isIoT = device.isIoT;
        networkInterface = device.networkInterface;
        manufacturer = device.manufacturer;
        signalStrength = device.signalStrength;
        tx_bytes_persec = device.tx_bytes_persec;
        rx_bytes_persec = device.rx_bytes_persec;
        tx_packets_persec = device.tx_packets_persec;
        rx_packets_persec = device.rx_packets_persec;
        tx_bytes = device.tx_bytes;
        rx_bytes = device.rx_bytes;
        tx_packets = device.tx_packets;
        rx_packets = device.rx_packets;
        tx_rate = device.tx_rate;
        rx_rate = device.rx_rate;
        device_type_id = device.device_type_id;
        type = device.type;
        model = device.model;
        isParentalControlEnabled = device.isParentalControlEnabled;
        displayName = device.displayName;
        suggName = device.suggName;
        vendor = device.vendor;
        os_version = device.os_version;
        protectionState = device.protectionState;
        trackingState = device.trackingState;
        deviceClass = device.deviceClass;
        deviceModel = device.deviceModel;
        deviceProduct = device.deviceProduct;
        portrait = device.portrait;
        isHostNameIndicative = device.isHostNameIndicative;
        lastSeen = device.lastSeen;
        nameToDisplay = device.nameToDisplay;
    }

    /**
     * This is an exact, case-sensitive match on the zone text. zone must not be null, since equals
     * is called on it.
     */
    public boolean isBlocked(){
        return zone.equals("Blocked");
    }

    /**
     * Null and empty both fall back to the literal "Device", so callers always get a non-empty
     * label.
     */
    public String getNameForDisplay(){
        if (nameToDisplay==null||nameToDisplay.equals("")){
            return "Device";
        }
        return nameToDisplay;
    }
    
    /**
     * Takes only the network and traffic fields from the agent's copy. Identity, naming, type,
     * zone-independent flags and protection state stay as they are on this device. zone itself is
     * overwritten.
     */
    public void loadDataFromAgentDevice(Device agentDevice) {
        hostname = agentDevice.hostname;
        ip = agentDevice.ip;
        ipv6 = agentDevice.ipv6;
        zone = agentDevice.zone;
        networkInterface = agentDevice.networkInterface;
        signalStrength = agentDevice.signalStrength;
        tx_bytes_persec = agentDevice.tx_bytes_persec;
        rx_bytes_persec = agentDevice.rx_bytes_persec;
        tx_packets_persec = agentDevice.tx_packets_persec;
        rx_packets_persec = agentDevice.rx_packets_persec;
        tx_bytes = agentDevice.tx_bytes;
        rx_bytes = agentDevice.rx_bytes;
        tx_packets = agentDevice.tx_packets;
        rx_packets = agentDevice.rx_packets;
        tx_rate = agentDevice.tx_rate;
        rx_rate = agentDevice.rx_rate;
    }

    /**
     * Scales signalStrength by 10 with no clamping. For example, 7 gives "70%" and 12 would give
     * "120%".
     */
    public String getSignalPercentStr(){
        return String.valueOf(signalStrength*10)+"%";
    }

    /**
     * Compares every online device with every registered one. When several registered entries
     * share a MAC, each is merged in turn, so the last one in registeredDevices wins. Either list
     * being null makes this a no-op. Each registered device's mac must be non-null.
     */
    public static void mergeOnlineWithRegisteredDevices(ArrayList<Device> onlineDevices, ArrayList<Device> registeredDevices) {
        if (onlineDevices == null || registeredDevices == null)
            return;
        for (Device onlineDevice : onlineDevices){
            for (Device registeredDevice : registeredDevices){
                if (registeredDevice.mac.equals(onlineDevice.mac)){
                    mergeDevices(onlineDevice,registeredDevice);
                }
            }
        }
    }

    /**
     * Overwrites mainDevice's naming, type, zone, cloud ID, capability flags, lastSeen and
     * installedSoftWare with device's values. The installedSoftWare map reference becomes shared.
     * ip, mac and traffic counters on mainDevice are left untouched.
     */
    public static void mergeDevices(Device mainDevice, Device device){
        mainDevice.hostname = device.hostname;
        mainDevice.displayName = device.displayName;
        mainDevice.device_type_id = device.device_type_id;
        mainDevice.type = device.type;
        mainDevice.deviceProduct = device.deviceProduct;
        mainDevice.deviceModel = device.deviceModel;
        mainDevice.suggestedName = device.suggestedName;
        mainDevice.deviceClass = device.deviceClass;
        mainDevice.vendor = device.vendor;
        mainDevice.os_version = device.os_version;
        mainDevice.cloudID = device.cloudID;
        mainDevice.hasEPMobileSecurityCapability = device.hasEPMobileSecurityCapability;
        mainDevice.hasEPAntiVirusCapability = device.hasEPAntiVirusCapability;
        mainDevice.lastSeen = device.lastSeen;
        mainDevice.zone = device.zone;
        mainDevice.installedSoftWare = device.installedSoftWare;
        mainDevice.nameToDisplay = device.nameToDisplay;
    }

    /**
     * Membership is decided by equal mac strings, not by Device.equals, so two distinct objects
     * with the same MAC count as a match.
     */
    public static boolean contains(List<Device> devices, Device deviceToFind){
        if (devices==null || deviceToFind ==null)
            return false;
        for(Device device : devices){
            if (device.mac.equals(deviceToFind.mac)){
                return true;
            }
        }
        return false;
    }

    // Add all registered devices not appears in onlineDevices
    public static ArrayList<Device> addOfflineRegisteredDevices(ArrayList<Device> onlineDevices, ArrayList<Device> registeredDevices){
        // Online devices come first, in their order, with isOffline cleared on the input objects
        // themselves. Registered devices with no MAC match in onlineDevices follow, with isOffline
        // set. For example, online [A,B] and registered [B,C] give [A,B,C], where B is the online
        // object and C is flagged offline. A null list gives an empty result.
        ArrayList<Device> allDevices = new ArrayList<>();
        if (onlineDevices == null || registeredDevices == null)
            return allDevices;
        for (Device device : onlineDevices){
            device.isOffline = false;
            allDevices.add(device);
        }
        for (Device device : registeredDevices) {
            if (!Device.contains(onlineDevices, device)) {
                //Doesn't has an online version
                device.isOffline = true;
                allDevices.add(device);
            }
        }
        return allDevices;
    }

    @Override
    public String toString(){
        // A null type prints as 0 instead of throwing.
        return getNameForDisplay()+": ip: "+ip+" isOffline: "+isOffline+" type: "+(type == null ? 0 : type.getRawValue());
    }
}
