/*
 * Fallback remote-config values, all held as strings, that RemoteConfigWrapper starts from and
 * parses on read.
 */
package com.syrovik.samapp.RemoteConfig

object RemoteConfigDefaults {

    val remoteConfigDefaults = hashMapOf<String, String>(
        "reset_on_new_app_version " to "false",
        "days_until_prompt" to "30",
        "uses_until_prompt" to "20",
        "significant_events_unitil_prompt" to "1",
        "app_rater_toggle" to "false"
    )

}
