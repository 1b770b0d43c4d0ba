/*
 * Converts Wi-Fi encryption types to and from integer codes. The order differs from the on/off
 * enums: 0 is WPA2, 1 WPA, 2 None, so 0 does not mean off here.
 */
package com.syrovik.samtools.Objects.Enums;

@SuppressWarnings("WeakerAccess")
public enum WifiEncryptionType {
    WPA2,
    WPA,
    None,
    Unknown;

    public static WifiEncryptionType valueOf(int rawValue) {
        WifiEncryptionType encryptionType;

        switch (rawValue) {
            case 0:
                encryptionType = WPA2;
                break;
            case 1:
                encryptionType = WPA;
                break;
            case 2:
                encryptionType = None;
                break;
            default:
                encryptionType = Unknown;
                break;
        }

        return encryptionType;
    }

    /**
     * Unknown writes -1, which valueOf(int) maps back to Unknown. For example, None gives 2 and
     * valueOf(2) gives None again. A null argument throws NullPointerException.
     */
    public static int rawValue(WifiEncryptionType encryptionType) {
        int result;

        switch (encryptionType) {
            case WPA2:
                result = 0;
                break;
            case WPA:
                result = 1;
                break;
            case None:
                result = 2;
                break;
            default:
                result = -1;
                break;
        }

        return result;
    }
}
