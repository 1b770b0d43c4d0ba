/*
 * Converts between an integer flag and a protection state: 1 is Enabled, 0 is Disabled and any
 * other value is Unknown.
 */
package com.syrovik.samtools.Objects.Enums;

@SuppressWarnings("WeakerAccess")
public enum ProtectionState {
    Enabled,
    Disabled,
    Unknown;

    public static ProtectionState valueOf(int rawValue) {
        ProtectionState result;

        switch (rawValue) {
            case 1:
                result = Enabled;
                break;
            case 0:
                result = Disabled;
                break;
            default:
                result = Unknown;
                break;
        }

        return result;
    }

    /**
     * Inverse of valueOf(int) for Enabled and Disabled, while Unknown becomes -1, so a 7 read in
     * becomes -1 written back. A null state throws NullPointerException at the switch.
     */
    public static int rawValue(ProtectionState state) {
        int result;

        switch (state) {
            case Enabled:
                result = 1;
                break;
            case Disabled:
                result = 0;
                break;
            default:
                result = -1;
                break;
        }

        return result;
    }
}
