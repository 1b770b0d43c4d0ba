/*
 * Enum of tracked screens, each paired with the readable label sent as the screen category in
 * analytics.
 */
package com.syrovik.samapp.SamTracker.Enums;

public enum Screen
{
    Unknown(""),
    Welcome("Welcome Screen"),
    CheckWifi("Connect To Network Screen"),
    Serial("Scan Serial Screen"),
    RoutersMenu("Routers Menu Screen"),
    RouterPhoto("Router Closeup Screen"),
    Phone("Enter Phone Screen"),
    Pincode("Enter Pincode Screen"),
    Network("Main Screen"),
    Dashboard("Network Details Screen"),
    Devices("Network Map Screen"),
    Feed("Feed Screen"),
    Device("Device Screen"),
    DeviceOptions("Device Advanced Options Screen"),
    DevicePortForwarding("Device Port Forwarding Screen");

    private final String rawValue;

    Screen(String rawValue)
    {
        this.rawValue = rawValue;
    }

    /**
     * Matches on the label, not the constant name: "Main Screen" gives Network, while "Network"
     * matches no label and so gives Unknown, as does null.
     */
    public static Screen valueFrom(String value)
    {
        for (Screen b : Screen.values())
        {
            if (b.rawValue.equals(value))
            {
                return b;
            }
        }
        return Screen.Unknown;
    }

    public String getRawValue()
    {
        return rawValue;
    }

}
