/*
 * Enum of user-facing error kinds, each paired with the readable label sent as the analytics
 * value.
 */
package com.syrovik.samapp.SamTracker.Enums;

public enum UserError
{
    Unknown(""),
    NoSamOnRouter("Cant find service on router"),
    NoInternetConnection("No internet connection"),
    WrongSerial("Serial does not match router"),
    WrongPhone("Phone does not match customer"),
    WrongPincode("Pincode is wrong");

    private final String rawValue;

    UserError(String rawValue)
    {
        this.rawValue = rawValue;
    }

    /**
     * Exact, case-sensitive label match; "Pincode is wrong" gives WrongPincode, and any unmatched
     * or null input gives Unknown.
     */
    public static UserError valueFrom(String value)
    {
        for (UserError b : UserError.values())
        {
            if (b.rawValue.equals(value))
            {
                return b;
            }
        }
        return UserError.Unknown;
    }

    public String getRawValue()
    {
        return rawValue;
    }

}
