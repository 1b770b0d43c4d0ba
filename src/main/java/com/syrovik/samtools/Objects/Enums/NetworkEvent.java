/*
 * Pairs each network event with the string tag it is sent under, and maps a tag back to its event.
 */
package com.syrovik.samtools.Objects.Enums;

public enum NetworkEvent {
    Unknown(""),
    DeviceConnected("device:joined"),
    DeviceDisconnected("device:left"),
    DeviceIPChanged("device:ip-changed"),
    DeviceHostnameChanged("device:hostname-changed"),
    DevicePhishingBlocked("device:malicious:domain"),
    DeviceDdosBlocked("router:alert:ddos");

    private String rawValue;
    NetworkEvent(final String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Compares with equals, so matching is exact and case-sensitive; an empty tag, null or any
     * unlisted tag returns Unknown.
     */
    public static NetworkEvent valueOfRaw(String rawValue) {
        for (NetworkEvent e : values()) {
            if (e.getRawValue().equals(rawValue)) {
                return e;
            }
        }
        return Unknown;
    }

    public String getRawValue() { return rawValue; }
}
