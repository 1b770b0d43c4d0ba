/*
 * Ties the two internet connection states to a boolean, true for CONNECTED.
 */
package com.syrovik.samtools.Objects.Enums;

public enum RouterInternetConnectionState {
    CONNECTED(true),
    DISCONNECTED(false);

    private boolean rawValue;
    RouterInternetConnectionState(final boolean rawValue) {
        this.rawValue = rawValue;
    }

    public static RouterInternetConnectionState valueOf(boolean rawValue) {
        for (RouterInternetConnectionState e : values()) {
            if (e.getRawValue() == rawValue) {
                return e;
            }
        }
        // The loop matches both boolean values, so this return only satisfies the compiler.
        return CONNECTED;
    }

    public boolean getRawValue() { return rawValue; }
}
