/*
 * Four plain constants with no codes or conversion methods attached.
 */
package com.syrovik.samtools.Objects.Enums;

@SuppressWarnings("unused")
public enum  SamLoginState {
        Success,
        Unknown,
        WrongPassword,
        WrongSamID
    }
