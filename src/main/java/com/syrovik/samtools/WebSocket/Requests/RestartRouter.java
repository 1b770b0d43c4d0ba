/*
 * Sends a reset_router call over the owner's socket and reports to a listener whether the reply
 * carried a result. send binds the request to its SocketManager and writes the JSON-RPC 2.0
 * message with an empty params array and this request's id. respondToMessage hands parse's boolean
 * and the inherited error to the listener, then releases the request from its owner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestartRouter extends BaseRequest {

	public interface Listener {
		void onRestartRouter(boolean success, SamError error);
	}

	private Listener listener;
	private static final String TAG = "RestartRouter";

	public RestartRouter(int requestID, SocketManager owner, Listener listener) {
		super(requestID, owner);
		this.listener = listener;
	}

	@Override
	public void send() {
		Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
		this.bindToOwner();

		if (owner != null) {
			owner.send(build(this.id));
		}
	}
	@Override
	public void respondToMessage(String response) {
		// parse runs first, then the listener is called, and releaseFromOwner comes last.
		listener.onRestartRouter(parse(response), error);
		this.releaseFromOwner();
	}

	/*
	* -------------------------------------------------
	* JSON builder - parser
	* -------------------------------------------------
	* */

	private String build(int id) {
		JSONObject result = new JSONObject();

		try {

			// build params

			/* none */

			// build message

			result.put("jsonrpc", "2.0");
			result.put("method", "reset_router");
			// params is sent as an empty array rather than left out.
			result.put("params", new JSONArray());
			result.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * True when the reply carries a result; logs any error the response carries.
	 */
	private boolean parse(String response) {

		// parse

		try {
			JSONObject root = new JSONObject(response);

			// isNull is false for any present, non-null value, so even "result": false or an empty
			// object returns true.
			if (!root.isNull("result")) {
				return true;
			}
			// otherwise, there was an error
			else  if (!root.isNull("error")) {
				JSONObject error = root.getJSONObject("error");
				if (!error.isNull("code") && !error.isNull("message")) {
					int error_code = error.getInt("code");
					String error_message = error.getString("message");
					String print = "Restart Router Error - error code: " + error_code + ", error message: " + error_message;
					Logger.Remote.print(print, Logger.Remote.Event.Error);
				}
			} else {
				Logger.Remote.print("Restart Router Parsing Error missing result", Logger.Remote.Event.Error);
			}

		} catch (JSONException e) {
			Logger.Remote.print("Restart Router Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
			e.printStackTrace();
		}

		// Reached for an error reply, for a reply with neither member, or after a JSONException.
		return false;
	}
}
