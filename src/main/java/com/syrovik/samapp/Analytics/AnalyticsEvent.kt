/*
 * Lists the analytics events the app can record, each constant paired with a fixed string in
 * value; AnalyticsManager takes these constants when tracking or timing an event.
 */
package com.syrovik.samapp.Analytics

enum class AnalyticsEvent(val value: String) {
    /**
     * Connection lifecycle calls; register is paired with api_validate rather than a string built
     * from its own name.
     */
    connect("api_connect"),
    disconnect("api_disconnect"),
    register("api_validate"),

    /**
     * Router-level calls; this group and the device, port-forwarding, Wi-Fi and PPP groups below
     * all carry an api_ prefix in value.
     */
    get_sam_id("api_get_sam_id"),
    get_internet_state("api_get_internet_state"),
    set_mobile_id("api_set_mobile_id"),
    restart_router("api_restart_router"),

    get_all_devices("api_get_all_devices"),
    get_all_zones("api_get_all_zones"),
    change_device_zone("api_change_device_zone"),
    change_device_display_name("api_change_device_display_name"),

    /**
     * Per-device settings changes for parental control, policy and tracking.
     */
    change_device_parental_control("api_change_device_parental_control"),
    change_device_policy("api_change_device_policy"),
    change_device_track("api_change_device_track"),

    set_port_forwarding_rules("api_set_port_forwarding_rules"),
    delete_port_forwarding_rules("api_delete_port_forwarding_rules"),
    query_port_forwarding_rules("api_query_port_forwarding_rules"),

    get_wifi_password("api_get_wifi_password"),
    set_wifi_password("api_set_wifi_password"),
    get_wifi_ssid("api_get_wifi_ssid"),
    set_wifi_ssid("api_set_wifi_ssid"),
    get_wifi_channel("api_get_wifi_channel"),
    set_wifi_channel("api_set_wifi_channel"),

    get_ppp_user("api_get_ppp_user"),
    set_ppp_user("api_set_ppp_user"),
    get_ppp_password("api_get_ppp_password"),
    set_ppp_password("api_set_ppp_password"),
    set_ppp_credentials("api_set_ppp_credentials"),

    /**
     * The last api_ entry; the notification entries after it use their own name as value, with no
     * prefix.
     */
    connection("api_connection"),

    remote_notification_opened("remote_notification_opened"),
    did_register_for_remote_notifications("did_register_for_remote_notifications"),

    /**
     * Security watch events come in stages: a status shown, an alert, a fix pressed, then
     * confirmed or canceled; value repeats each constant's name.
     */
    security_watch_showed_unknown("security_watch_showed_unknown"),
    security_watch_showed_no_password("security_watch_showed_no_password"),
    security_watch_showed_weak_password("security_watch_showed_weak_password"),
    security_watch_showed_weak_encryption("security_watch_showed_weak_encryption"),
    security_watch_showed_secured("security_watch_showed_secured"),
    security_watch_no_password_alert("security_watch_no_password_alert"),
    security_watch_weak_password_alert("security_watch_weak_password_alert"),
    security_watch_weak_encryption_alert("security_watch_weak_encryption_alert"),

    security_watch_fix_no_password_pressed("security_watch_fix_no_password_pressed"),
    security_watch_fix_weak_password_pressed("security_watch_fix_weak_password_pressed"),
    security_watch_fix_encryption_pressed("security_watch_fix_encryption_pressed"),

    security_watch_fix_no_password_confirmed("security_watch_fix_no_password_confirmed"),
    security_watch_fix_weak_password_confirmed("security_watch_fix_weak_password_confirmed"),
    security_watch_fix_encryption_confirmed("security_watch_fix_encryption_confirmed"),

    /**
     * Only the no-password and weak-password fixes have a canceled event.
     */
    security_watch_fix_no_password_canceled("security_watch_fix_no_password_canceled"),
    security_watch_fix_weak_password_canceled("security_watch_fix_weak_password_canceled"),

    /**
     * Feed segment taps; the semicolon after the last entry closes the constant list.
     */
    feed_cyber_segment_pressed("feed_cyber_segment_pressed"),
    feed_network_segment_pressed("feed_network_segment_pressed");
}
