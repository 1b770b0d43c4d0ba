/*
 * Sends a JSON-RPC "get_modules_state" call with empty params through the owning SocketManager and
 * turns the reply into two flags for the listener. send binds to the owner before sending, and
 * respondToMessage releases it after parsing. parse stores the reply's integer fields in webUI and
 * advance, and respondToMessage then reads them.
 */
package com.syrovik.samtools.WebSocket.Requests

import com.syrovik.samtools.Misc.Logger
import com.syrovik.samtools.Objects.SamError
import com.syrovik.samtools.WebSocket.SocketManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetModulesState(id: Int, owner: SocketManager, private val listener: Listener) : BaseRequest(id, owner) {
    /**
     * Holds the raw "web_gui" integer; only 1 is passed on as true, so 0 or 2 both give false.
     */
    private var webUI = 0
    private var advance = 0

    override fun send() {
        bindToOwner()
        if (build(id) is String)
            owner.send(build(id))
    }

    private fun build(id: Int): String {
        val request = JSONObject()
        try {
            request.put("jsonrpc", "2.0")
            request.put("method", "get_modules_state")
            request.put("id", id)
            request.put("params", JSONArray())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return request.toString()
    }

    override fun respondToMessage(message: String) {
        val response = parse(message)
        // A reply with no "result" object, or unreadable JSON, skips the listener entirely, but
        // the owner is still released.
        if (response)
            listener.onModulesStateChanged(response, webUI == 1, advance == 1)

        releaseFromOwner()
    }

    private fun parse(message: String): Boolean {
        var response: Boolean
        try {
            val responseJSON = JSONObject(message)
            if (responseJSON.has("result")) {
                val result = responseJSON.getJSONObject("result")
                webUI = result.getInt("web_gui")
                advance = result.getInt("advanced_mode")
                response = true
            } else
                response = false
        } catch (e: JSONException) {
            response = false
            error = SamError.parsingError()
            Logger.Remote.print("Set Modules State Parsing Error - error was: ${e.message}", Logger.Remote.Event.Error)
            e.printStackTrace()
        }

        return response
    }

    interface Listener {
        fun onModulesStateChanged(success: Boolean, webUI: Boolean?, advance: Boolean?)
    }
}
