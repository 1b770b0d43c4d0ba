/*
 * Integer codes for websocket requests, grouped by area in hundreds, plus the small numbers that
 * tag network events. SocketWorker passes LOGIN as the Login request's first argument, and
 * SocketManager routes replies to registered requests by the message "id".
 */
package com.syrovik.samtools.WebSocket;

public class RequestType {

    // DEVICE MANAGEMENT

    public static final int QUERY_ZONES = 0x12d;
    /**
     * Together with QUERY_ZONES, these run from 301 to 307.
     */
    public static final int CHANGE_ZONE = 0x12e;
    public static final int CHANGE_PC = 0x12f;
    public static final int REGISTER_WITH_ID = 0x130;
    public static final int CHANGE_DISPLAY_NAME = 0x131;
    public static final int TOGGLE_POLICY = 0x132;
    public static final int TRACK_DEVICE = 0x133;
    /**
     * These are 101 and 102; the login-state query in SocketWorker uses the literal 103.
     */
    public static final int LOGIN = 0x65;
    public static final int REGISTER = 0x66;

    /**
     * These are 201 to 203.
     */
    public static final int LIST_DEVICES = 0xC9;
    public static final int QUERY_DEVICES = 0xCA;
    public static final int QUERY_SINGLE_DEVICE = 0xCB;

    // WIFI MANAGEMENT

    public static final int CLEAN_WIFI_PASS = 0x1F6;
    /**
     * This is 501; CLEAN_WIFI_PASS above is 502 and SET 503, so declaration order is not numeric
     * order.
     */
    public static final int GET_WIFI_PASS = 0x1F5;
    public static final int SET_WIFI_PASS = 0x1F7;
    /**
     * These are 620 and 621, outside the 601–610 router block.
     */
    public static final int GET_WIFI_CHANNEL = 0x26C;
    public static final int SET_WIFI_CHANNEL = 0x26D;


    // ROUTER MANAGEMENT

    public static final int GET_ROUTER_SAM_ID = 0x259;
    public static final int RESTART_ROUTER = 0x25A;
    public static final int GET_SSID = 0x25B;
    /**
     * This is 605; 604 is unassigned here.
     */
    public static final int SET_SSID = 0x25D;
    public static final int GET_SAM_VERSION = 0x25E;
    public static final int GET_PPP_USER = 0x25F;
    public static final int GET_PPP_PASSWORD = 0x260;
    public static final int SET_PPP_USER = 0x261;
    public static final int SET_PPP_PASSWORD = 0x262;

    // PORT FORWARDING

    public static final int ADD_PORT_FORWARDING_RULE = 0x191;
    /**
     * These are 402 and 403, after the add rule at 401.
     */
    public static final int DELETE_PORT_FORWARDING_RULE = 0x192;
    public static final int QUERY_PORT_FORWARDING_RULES = 0x193;

    //Device Event Types

    public static final int SAM_NETWORK_EVENT_DEVICE_NEW             = 0x0;
    /**
     * Event numbers run from 0 to 6 and then 9; 7 and 8 have no constant.
     */
    public static final int SAM_NETWORK_EVENT_DEVICE_JOIN            = 0x1;
    public static final int SAM_NETWORK_EVENT_DEVICE_LEAVE           = 0x2;
    public static final int SAM_NETWORK_EVENT_DEVICE_CHANGE          = 0x3;
    public static final int SAM_NETWORK_EVENT_REGISTER_APP           = 0x4;
    public static final int SAM_NETWORK_EVENT_INVALID_PINCODE        = 0x5;
    public static final int SAM_NETWORK_EVENT_CHECK_CONECTIVITY      = 0x6;
    public static final int SAM_NETWORK_EVENT_BANDWIDTH_DATA         = 0x9;

}
