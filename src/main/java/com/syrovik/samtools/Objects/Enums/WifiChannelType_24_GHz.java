/*
 * Maps the agent's 2.4 GHz channel strings to constants and back, using a linear search over
 * values().
 */
package com.syrovik.samtools.Objects.Enums;

/**
 * Raw values are the agent's channel_2_4 strings; "0" means Auto.
 */
@SuppressWarnings("WeakerAccess")
public enum WifiChannelType_24_GHz {
    Unknown(""),
    Auto("0"),
    Channel1("1"), Channel2("2"), Channel3("3"), Channel4("4"), Channel5("5"), Channel6("6"), Channel7("7"),
    Channel8("8"), Channel9("9"), Channel10("10"), Channel11("11"), Channel12("12"), Channel13("13");

    private final String rawValue;

    WifiChannelType_24_GHz(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Any unmatched string, null included, gives Unknown.
     */
    public static WifiChannelType_24_GHz valueOfRaw(String rawValue) {
        for (WifiChannelType_24_GHz c : values()) {
            // Equals is called on the constant's raw value and never on the argument, so a null
            // argument matches nothing and falls through to Unknown, while an empty string matches
            // Unknown directly.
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
