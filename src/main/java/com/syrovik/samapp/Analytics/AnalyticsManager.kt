/*
 * Sends analytics to Mixpanel through one shared object that, on first use, also starts AppsFlyer
 * tracking; each public method forwards straight to the Mixpanel instance.
 */
package com.syrovik.samapp.Analytics

import com.appsflyer.AppsFlyerLib
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syrovik.samapp.Misc.AppHolder
import com.syrovik.samtools.Misc.SamInitProvider

object AnalyticsManager {

    /**
     * Created with the production token when the object is first accessed, before the init block
     * runs.
     */
    var mixpanel: MixpanelAPI = MixpanelAPI.getInstance(SamInitProvider.context, AnalyticsConstants.mixpanel_prod_token)

    init {
        AppsFlyerLib.getInstance().startTracking(AppHolder.getApp(), com.syrovik.samapp.Analytics.AnalyticsConstants.appsflyer_key);
    }

    fun trackEvent(event: AnalyticsEvent, status: AnalyticsStatus, properties: Map<String, String>) {
        // The event name sent is event.toString(), which for an enum is the constant's name.
        mixpanel.trackMap(event.toString(), properties)
    }

    fun timeEvent(event: AnalyticsEvent, properties: Map<String, String>) {
        mixpanel.timeEvent(event.toString())
        mixpanel.trackMap(event.toString(), properties)
    }

    fun registerSuperProperties(properties: Map<String, String>) {
        mixpanel.registerSuperPropertiesMap(properties)
    }

    fun createAliasForCurrentUser(alias: String) {
        // Links alias to the current distinct id, then identifies with that same id.
        mixpanel.alias(alias, mixpanel.distinctId)
        mixpanel.identify(mixpanel.distinctId)
    }

    fun identify() {
        mixpanel.identify(mixpanel.distinctId)
    }

    fun setPeopleProperty(key: String, value: String) {
        mixpanel.people.set(key, value)
    }

    fun incrementPeopleProperty(property: String, by: Double) {
        mixpanel.people.increment(property, by)
    }
}
