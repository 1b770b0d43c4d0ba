/*
 * Sends a device's whole parental-control policy to the cloud as a PATCH on the same device path
 * the fetch reads. The caller sets listener, certificate, samID and policy, then calls execute.
 * Execute serializes the policy to JSON with the same top-level and config keys the fetch parses,
 * adds the time intervals as a time_periods array, and sends the request. The listener learns only
 * whether the server accepted the change.
 */
package com.syrovik.samtools.SamCloud

import com.syrovik.samtools.BuildConfig
import com.syrovik.samtools.Misc.Locker
import com.syrovik.samtools.Misc.SamInitProvider
import com.syrovik.samtools.Objects.ParentalControlPolicy
import com.syrovik.samtools.Objects.SamError
import com.syrovik.samtools.UrlManager

import java.security.cert.Certificate

import org.json.JSONArray
import org.json.JSONObject

class UpdateDeviceParentalControlPolicy {

    var listener: Listener?    = null
    var certificate: Certificate? = null
    var samID:       String?      = null
    var baseURL                   = UrlManager.getInstance().PARENTAL()
    var policy:      ParentalControlPolicy? = null

    fun execute() {

        // Demo builds take the parental URL from the locker
        baseURL = if (BuildConfig.BUILD_TYPE.equals("demo")) {
            val locker = Locker(SamInitProvider.context)
            locker.parentalURL
        } else {
            UrlManager.getInstance().PARENTAL()
        }

        // The path uses the policy's own MAC, not a separate field. policy must be set before
        // execute, or the !! below throws before anything is sent.
        val request = Request(
                baseURL + "parental/reputation/parental_control/" + this.policy?.mac,
                Request.Method.PATCH)
        request.addHeader("SAM-ID", this.samID)
        request.setCertificate(certificate)

        val o = JSONObject()
        val config = JSONObject()
        val timeIntervals = JSONArray()

        val policy = this.policy!!

        o.put("enabled", policy.enabled)
        o.put("mac_address", policy.mac)
        o.put("safe_search", policy.safeSearch)
        config.put("alcohol tobacco and narcotics", policy.config.alcohol)
        config.put("electronic commerce", policy.config.ecommerce)
        config.put("violence", policy.config.violence)
        config.put("gambling", policy.config.gambling)
        config.put("adult content", policy.config.adult)
        config.put("social networking", policy.config.social)
        config.put("weapons", policy.config.weapons)
        config.put("religious associations", policy.config.religious)

        // Only the map values are sent, in HashMap iteration order, which is unspecified. Each
        // value becomes an object with day, start, end, name and a categories array.
        for (interval in policy.timeIntervals.values) {
            var obj = JSONObject()
            var cats = JSONArray()

            obj.put("day", interval.day)
            obj.put("start", interval.start)
            obj.put("end", interval.end)
            obj.put("name", interval.name)

            for (c in interval.categories) {
                cats.put(c)
            }

            obj.put("categories", cats)

            timeIntervals.put(obj)
        }

        o.put("config", config)
        // The key time_periods differs from the field name timeIntervals, and the fetch does not
        // read it back.
        o.put("time_periods", timeIntervals)

        // The body is set only after both config and time_periods are attached, so it carries the
        // full policy.
        request.setBody(o.toString())

        request.setListener(object : Request.Listener {
            override fun onResponse(bundle: Request.Bundle, code: Int, body: String?, exception: Exception?) {
                // The listener fires on every response. It gets a null error only for a 2xx reply;
                // a transport failure or any other status is passed on as an error.
                val error = if (exception != null) SamError.noInternetConnection() else if (code !in 200..299) SamError.unknown() else null
                this@UpdateDeviceParentalControlPolicy.listener?.onGetPolicy(error)
            }
        })

        request.send()
    }


    interface Listener {
        fun onGetPolicy(error: SamError?)
    }
}
