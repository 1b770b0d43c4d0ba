/*
 * Reads and writes a push setting as an integer, with 1 for Enabled, 0 for Disabled and Unknown
 * for anything else.
 */
package com.syrovik.samtools.Objects.Enums;

@SuppressWarnings("WeakerAccess")
public enum PushState {
    Enabled,
    Disabled,
    Unknown;

    public static PushState valueOf(int rawValue) {
        PushState result;

        switch (rawValue) {
            case 1:
                result = PushState.Enabled;
                break;
            case 0:
                result = PushState.Disabled;
                break;
            default:
                result = PushState.Unknown;
                break;
        }

        return result;
    }

    /**
     * Writes Unknown as -1, so valueOf(rawValue(s)) returns s for all three constants. Passing
     * null throws NullPointerException when the switch reads the ordinal.
     */
    public static int rawValue(PushState state) {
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
