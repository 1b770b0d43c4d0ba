/*
 * Holds the keys and tokens the analytics code reads: Mixpanel prod and staging tokens, a
 * Bugfender token and an AppsFlyer key.
 */
package com.syrovik.samapp.Analytics

class AnalyticsConstants {
    companion object {
        const val mixpanel_prod_token: String = "YOUR_MIXPANEL_PROD_TOKEN"
        const val mixpanel_staging_token: String = "YOUR_MIXPANEL_STAGING_TOKEN"
        const val bugfender_token: String = "YOUR_BUGFENDER_TOKEN"
        const val appsflyer_key: String = "YOUR_APPSFLYER_KEY"
    }
}
