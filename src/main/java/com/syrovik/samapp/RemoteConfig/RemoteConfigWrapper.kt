/*
 * Loads a JSON object of config values over HTTP with Volley on construction, layering it over the
 * defaults, and serves typed reads; callers can register blocks that run once the fetch succeeds.
 */
package com.syrovik.samapp.RemoteConfig

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.syrovik.samapp.BuildConfig

class RemoteConfigWrapper(context: Context) {

    private var onConfigUpdateBlocks = arrayListOf<() -> Int>()

    private var remoteConfig = HashMap<String, String>()

    private var dataFetched: Boolean = false;

    init {
        // Takes the defaults map itself, not a copy, so fetched values below are written into
        // RemoteConfigDefaults.remoteConfigDefaults.
        remoteConfig = RemoteConfigDefaults.remoteConfigDefaults

        // The path includes BuildConfig.VERSION_NAME, so each app version reads its own file.
        val url = ("https://s3.eu-central-1.amazonaws.com/mobile-app-config/android/"
                + "prod"
                + "/"
                + BuildConfig.VERSION_NAME
                + "/RemoteConfigDefaults.json")

        val jsonObjectRequest = JsonObjectRequest(
                Request.Method.GET, url, null,
                Response.Listener { response ->
                    Log.i("", response.toString())
                    val keys = response.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        remoteConfig[key] = response.get(key).toString()
                    }
                    // Queued blocks run before dataFetched is set and their Int results are
                    // ignored; on a request error only a log line is written, so queued blocks
                    // never run.
                    onConfigUpdateBlocks.forEach {
                        it.invoke()
                    }
                    dataFetched = true
                },
                Response.ErrorListener { error ->
                    Log.i("", error.toString())
                })
        Volley.newRequestQueue(context).add(jsonObjectRequest)
    }

    fun addOnConfigUpdateBlock(block: () -> Int) {
        if (dataFetched) {
            block.invoke()
        } else {
            onConfigUpdateBlocks.add(block)
        }
    }

    fun getString(key: String): String {
        return remoteConfig[key] ?: ""
    }

    fun getBoolean(key: String): Boolean {
        return remoteConfig[key]?.toBoolean() ?: false
    }

    /**
     * Missing keys give 0.0 or 0; a present non-numeric value throws NumberFormatException, while
     * days_until_prompt as "30" parses to 30.
     */
    fun getDouble(key: String): Double {
        return remoteConfig[key]?.toDouble() ?: 0.0
    }

    fun getInt(key: String): Int {
        return remoteConfig[key]?.toInt() ?: 0
    }

}
