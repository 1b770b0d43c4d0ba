/*
 * Three named device models with no raw codes; ordinal() follows declaration order.
 */
package com.syrovik.samtools.Objects.Enums;

public enum DeviceModel {
    Unknown,
    BezeqWifiExtender,
    BezeqPiperCamera
}
