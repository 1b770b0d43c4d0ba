/*
 * Maps the agent's 5 GHz channel strings to constants and back, using a linear search over
 * values().
 */
package com.syrovik.samtools.Objects.Enums;

/**
 * Raw values are the agent's channel_5 strings.
 */
@SuppressWarnings("WeakerAccess")
public enum WifiChannelType_5_GHz {
    Unknown(""),
    /**
     * This band has no Auto constant, so a raw "0", which means Auto on 2.4 GHz, gives Unknown
     * here.
     */
    Channel36("36"), Channel40("40"), Channel44("44"), Channel48("48"),
    Channel52("52"), Channel56("56"), Channel60("60"), Channel64("64"),
    Channel100("100"), Channel104("104"), Channel108("108"), Channel112("112"), Channel116("116"),
    Channel120("120"), Channel124("124"), Channel128("128"), Channel132("132"), Channel136("136"), Channel140("140"),
    Channel149("149"), Channel153("153"), Channel157("157"), Channel161("161"), Channel165("165");

    private final String rawValue;

    WifiChannelType_5_GHz(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Any unmatched string, null included, gives Unknown.
     */
    public static WifiChannelType_5_GHz valueOfRaw(String rawValue) {
        for (WifiChannelType_5_GHz c : values()) {
            // Equals runs on the constant's non-null raw value, so a null argument returns Unknown
            // instead of throwing.
            if (c.rawValue.equals(rawValue)) {
                return c;
            }
        }
        return Unknown;
    }

    public String getRawValue() {
        return rawValue;
    }
}
