/*
 * Enum of tracked buttons, each paired with the readable label sent as the analytics value.
 */
package com.syrovik.samapp.SamTracker.Enums;

public enum Button
{
    Unknown(""),
    RegisterForService("Validate For Service"),
    Devices("Network Map"),
    Dashboard("Network Details"),
    WifiPassword("Wifi Password"),
    WifiSSID("Wifi Name"),
    SpeedTest("Speed Test");

    private final String rawValue;

    Button(String rawValue)
    {
        this.rawValue = rawValue;
    }

    /**
     * Returns the constant whose label equals the input exactly, so "Network Map" gives Devices;
     * anything else, null included, gives Unknown.
     */
    public static Button valueFrom(String value)
    {
        for (Button b : Button.values())
        {
            if (b.rawValue.equals(value))
            {
                return b;
            }
        }
        return Button.Unknown;
    }

    public String getRawValue()
    {
        return rawValue;
    }
}
