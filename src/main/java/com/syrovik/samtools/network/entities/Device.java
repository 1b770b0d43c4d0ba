/*
 * Plain holder for a network device's identifiers, MAC, display and notification flags, and
 * timestamps.
 */
package com.syrovik.samtools.network.entities;

public class Device {
    String network_id;
    boolean should_notify;
    boolean should_be_displayed;
    String udid;
    String mac;
    String created_at;
    String updated_at;

    Device() {
    }
}
