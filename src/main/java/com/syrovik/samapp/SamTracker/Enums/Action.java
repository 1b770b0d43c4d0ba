/*
 * Enum of tracked user actions, each paired with the readable label sent as the analytics value.
 */
package com.syrovik.samapp.SamTracker.Enums;

public enum Action
{
    Unknown(""),
    PasswordChangedFromTutorial("Password changed from tutorial"),
    PasswordSetFromTutorial("Password set from tutorial"),
    PasswordEncryptionChangedFromTutorial("Password encryption changed from tutorial");

    private final String rawValue;

    Action(String rawValue)
    {
        this.rawValue = rawValue;
    }

    /**
     * Linear, case-sensitive match on the label, not the constant name; unmatched or null input
     * yields Unknown, because String.equals(null) is false.
     */
    public static Action valueFrom(String value)
    {
        for (Action b : Action.values())
        {
            if (b.rawValue.equals(value))
            {
                return b;
            }
        }
        return Action.Unknown;
    }

    public String getRawValue()
    {
        return rawValue;
    }
}
