/*
 * Sends a JSON-RPC "set_modules_state" call carrying the requested web UI and advanced-mode
 * switches. It reports to the listener whether the reply held a "result". send binds to the owner,
 * and respondToMessage releases it after the listener has been called, whatever the outcome.
 */
package com.syrovik.samtools.WebSocket.Requests

import com.syrovik.samtools.Misc.Logger
import com.syrovik.samtools.Objects.SamError
import com.syrovik.samtools.WebSocket.SocketManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A null webUI or advance leaves that key out of the request, so only the given switches are sent.
 */
class SetModulesState(private val webUI: Boolean?, private val advance: Boolean?, id: Int, owner: SocketManager, private val listener: Listener) : BaseRequest(id, owner) {

    override fun send() {
        bindToOwner()
        if (build(id) is String)
            owner.send(build(id))
    }

    private fun build(id: Int): String {
        val request = JSONObject()
        try {
            request.put("jsonrpc", "2.0")
            request.put("method", "set_modules_state")
            request.put("id", id)

            val params = JSONObject()
            val webUIEntry = JSONObject()
            val statusEntry = JSONArray()
            val wrapper = JSONArray()
            val paramsWrapper = JSONArray()

            // Booleans go out as 1 or 0; with webUI = true and advance = null, params becomes
            // {"web_ui":1}.
            webUI?.let { params.put("web_ui", if (it) 1 else 0) }
            advance?.let { params.put("advanced_mode", if (it) 1 else 0) }

            statusEntry.put(params)
            webUIEntry.put("status", statusEntry)
            wrapper.put(webUIEntry)
            paramsWrapper.put(wrapper)

            // The sent params is wrapper, an array holding one object whose "status" array holds
            // params, so the example gives [{"status":[{"web_ui":1}]}].
            request.put("params", wrapper)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return request.toString()
    }

    override fun respondToMessage(message: String) {
        val response = parse(message)
        listener.onModulesStateChanged(response)

        releaseFromOwner()
    }

    private fun parse(message: String): Boolean {
        val response: Boolean
        try {
            val responseJSON = JSONObject(message)
            // Success only means a "result" key is present; its content is not read.
            response = responseJSON.has("result")
        } catch (e: JSONException) {
            error = SamError.parsingError()
            Logger.Remote.print("Set Modules State Parsing Error - error was: ${e.message}", Logger.Remote.Event.Error)
            e.printStackTrace()

            return false
        }

        return response
    }

    interface Listener {
        fun onModulesStateChanged(success: Boolean)
    }
}
