/*
 * Fetches one device's parental-control policy from the cloud and turns the JSON reply into a
 * ParentalControlPolicy. The caller sets listener, certificate, samID and mac, then calls execute.
 * Execute builds a GET request on the device path, adds the SAM-ID header and the certificate, and
 * sends it. The result arrives through the request callback. A transport error or any parse
 * failure gives the listener a parsing error and a null policy, while a complete reply gives a
 * null error and the filled policy.
 */
package com.syrovik.samtools.SamCloud

import com.syrovik.samtools.BuildConfig
import com.syrovik.samtools.Misc.Locker
import com.syrovik.samtools.Misc.Logger
import com.syrovik.samtools.Misc.SamInitProvider
import com.syrovik.samtools.Objects.ParentalControlPolicy
import com.syrovik.samtools.Objects.SamError
import com.syrovik.samtools.UrlManager

import java.security.cert.Certificate

import org.json.JSONObject

class GetDeviceParentalControlPolicy {

    var listener:         Listener?     = null
    var certificate:      Certificate?  = null
    var samID:            String?       = null
    var baseURL           = UrlManager.getInstance().PARENTAL()
    var mac:              String?        = null


    /**
     * baseURL is reassigned on every call, so any value set on the field before execute is
     * replaced.
     */
    fun execute() {
        // Demo builds take the parental URL from the locker
        baseURL = if (BuildConfig.BUILD_TYPE.equals("demo")) {
            val locker = Locker(SamInitProvider.context)
            locker.parentalURL
        } else {
            UrlManager.getInstance().PARENTAL()
        }

        // mac is appended to the path as it stands, so it must be set before execute.
        val request = Request(baseURL + "parental/reputation/parental_control/" + mac, Request.Method.GET)

        request.addHeader("SAM-ID", this.samID)

        request.setCertificate(certificate)

        request.setListener(object : Request.Listener {
            override fun onResponse(bundle: Request.Bundle, code: Int, body: String?, exception: Exception?) {
                if (exception != null) {
                    if (listener != null) {
                        Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + exception.message, Logger.Remote.Event.Error)
                        listener?.onGetPolicy(SamError.parsingError(), null)
                    }
                } else {
                    try {
                        // Every key below is read with a get method, which throws if the key is
                        // missing or has the wrong type. Any such throw lands in the catch and is
                        // reported as a parsing error.
                        val json = JSONObject(body)
                        val configJson = json.getJSONObject("config")
                        val policy = ParentalControlPolicy()
                        policy.enabled = json.getBoolean("enabled")
                        policy.mac = json.getString("mac_address")
                        policy.safeSearch = json.getBoolean("safe_search")
                        // Config keys are the phrases with spaces that
                        // UpdateDeviceParentalControlPolicy writes. Time periods are not read, so
                        // timeIntervals stays empty.
                        policy.config.alcohol = configJson.getBoolean("alcohol tobacco and narcotics")
                        policy.config.ecommerce = configJson.getBoolean("electronic commerce")
                        policy.config.violence = configJson.getBoolean("violence")
                        policy.config.gambling = configJson.getBoolean("gambling")
                        policy.config.adult = configJson.getBoolean("adult content")
                        policy.config.social = configJson.getBoolean("social networking")
                        policy.config.weapons = configJson.getBoolean("weapons")
                        policy.config.religious = configJson.getBoolean("religious associations")
                        listener?.onGetPolicy(null, policy)
                    } catch (e: Exception) {
                        if (listener != null) {
                            Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + e.message, Logger.Remote.Event.Error)
                            listener?.onGetPolicy(SamError.parsingError(), null)
                        }
                    }
                }
            }
        })

        request.send()
    }

    interface Listener {
        fun onGetPolicy(error: SamError?, policy: ParentalControlPolicy?)
    }
}
