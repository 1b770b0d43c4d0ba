/*
 * Asks the server for its platform with a JSON-RPC "platform" call and hands the platform string,
 * or null, to the listener together with the request's error. The request binds to its owner in
 * send and releases it after the reply has been passed on.
 */
package com.syrovik.samtools.WebSocket.Requests

import com.syrovik.samtools.Misc.Logger
import com.syrovik.samtools.Objects.SamError
import com.syrovik.samtools.WebSocket.SocketManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetRouterModel(id: Int, owner: SocketManager, private val listener: Listener) : BaseRequest(id, owner) {

    override fun send() {
        bindToOwner()
        // build returns null when the JSON cannot be assembled, so nothing is sent in that case.
        if (build(id) is String)
            owner.send(build(id))
    }

    private fun build(id: Int): String? {
        val request = JSONObject()
        try {
            request.put("jsonrpc", "2.0")
            request.put("method", "platform")
            request.put("params", JSONArray())
            request.put("id", id)
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return request.toString()
    }

    override fun respondToMessage(message: String) {
        val response = parse(message)
        // Called for every reply, so the listener gets a null model whenever no platform was
        // read. Error is only set to a parsing error when the JSON could not be read.
        listener.onGetRouterModel(response, error)

        releaseFromOwner()
    }

    /**
     * Reads result.platform as the model. An "error" object nested inside result is only logged,
     * and only when both its code and message are non-null. A result holding neither key logs a
     * missing-result line. A reply with no "result" at all is neither logged nor flagged and still
     * yields null.
     */
    private fun parse(message: String): String? {
        var response: String? = null
        try {
            val responseJSON = JSONObject(message)
            if (responseJSON.has("result")) {
                val result = responseJSON.getJSONObject("result")
                if (result.has("platform")) {
                    response = result.getString("platform")
                } else if (result.has("error")) {
                    val errors = result.getJSONObject("error")
                    if (!errors.isNull("code") && !errors.isNull("message"))
                        Logger.Remote.print("Get Router Model Error - error code: ${errors.getInt("code")}, error message: ${errors.getString("message")}", Logger.Remote.Event.Error)
                } else
                    Logger.Remote.print("Get Router Model Parsing Error - missing result", Logger.Remote.Event.Error)
            }
        } catch (e: JSONException) {
            // error is set only here, so the other null outcomes leave error untouched.
            error = SamError.parsingError()
            Logger.Remote.print("Get Router Model Parsing Error - error was: ${e.message}", Logger.Remote.Event.Error)
            e.printStackTrace()
        }

        return response
    }

    interface Listener {
        fun onGetRouterModel(model: String?, error: SamError)
    }
}
