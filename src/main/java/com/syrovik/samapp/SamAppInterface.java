/*
 * Callback contract for events from the SAM connection: WebSocket open and close, login state, the
 * registration result, and connectivity checks. It also covers device connect, disconnect and
 * attribute changes, the arrival of the SAM ID, zone and device lists, port-forwarding rules, and
 * Wi-Fi password events. An implementer receives each event through the matching method.
 */
package com.syrovik.samapp;

import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.SamLoginState;
import com.syrovik.samtools.Objects.PortForwardingRule;

import java.security.cert.Certificate;
import java.util.HashMap;

public interface SamAppInterface
{
    void onWebSocketOpened();
    void onWebSocketClosed();
    void onLogin(SamLoginState loginState);
    /**
     * Registration delivers the outcome together with the identifier, port and certificate it
     * produced.
     */
    void onRegister(boolean isSuccessful, String samIdentifier, String samPort, Certificate certificate);
    void onCheckConnectivity(boolean isSamReady);
    void onDeviceConnected(Device device);
    void onDeviceDisconnected(Device device);
    void onDeviceHostnameChanged(Device device, boolean isHostname);
    void onDevicePCChanged(Device device, boolean isNewPc);
    void onDeviceDisplayNameChanged(Device device, boolean isDisplayName);
    void onDeviceIPChanged(Device device, boolean isNewIp);
    void onDeviceZoneChanged(Device device, boolean isZone);
    void onSamIDArrived(String samIdentifier);
    void onZonesListArrived();
    void onDevicesListArrived();
    void onPortForwardingRuleAdded();
    void onPortForwardingRuleDeleted();
    /**
     * Delivers the port-forwarding rules for one device, keyed by that device's MAC.
     */
    void onPortForwardingRuleForDeviceArrived(String deviceMac, PortForwardingRule[] ports);
    void onWifiPassArrived(HashMap<String, String> network);
    void onWifiPassChanged();
    void onWifiPassCleaned();
}
