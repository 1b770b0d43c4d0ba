package com.syrovik.samtools.Objects.Enums;

/**
 * How a device is attached to the router. Raw values are the agent's conn_type codes.
 */
@SuppressWarnings("WeakerAccess")
public enum NetworkInterface {
    Unknown(-1),
    Ethernet(0),
    Wifi_24_GHz(1),
    Wifi_5_GHz(2),
    Dect(3);

    private final int rawValue;

    NetworkInterface(int rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * -1 (no conn_type) gives Unknown. Any other unlisted code gives null.
     */
    public static NetworkInterface valueOf(int rawValue) {
        for (NetworkInterface n : values()) {
            if (n.rawValue == rawValue) {
                return n;
            }
        }
        return null;
    }

    public int getRawValue() {
        return rawValue;
    }
}
