/*
 * Fetches the router's settings over the owner's socket and reports two Wi-Fi on/off flags to a
 * listener. send registers the request with its SocketManager through bindToOwner, then writes a
 * JSON-RPC 2.0 get_router_settings call tagged with this request's id. When the reply arrives,
 * respondToMessage parses it into the shared state object, calls the listener once with the
 * success flag, that state and the inherited error, and then releases the request from its owner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWifiState extends BaseRequest {

	public interface Listener {
		void onGetWifiState(boolean success, WifiData.State state, SamError error);
	}

	private Listener listener;
	/**
	 * Starts as (false, false) and is filled in by parse. The listener receives this same object
	 * whether or not parsing succeeded, so after a failure it still holds the values it had
	 * before.
	 */
	private WifiData.State state;

	public GetWifiState(int requestID, SocketManager owner, Listener listener) {
		super(requestID, owner);
		this.state = new WifiData.State(false, false);
		this.listener = listener;
	}

	@Override
	public void send() {
		// Binding happens even when owner is null; the message is built and sent only when an
		// owner exists.
		this.bindToOwner();

		if (owner != null) {
			String buildMessage = build(this.id);
			owner.send(buildMessage);
		}
	}
	@Override
	public void respondToMessage(String response) {
		boolean success = parse(response);
		// The listener runs before releaseFromOwner, so the request is still bound while the
		// callback executes.
		listener.onGetWifiState(success, state, error);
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
			result.put("method", "get_router_settings");
			result.put("params", new JSONArray());
			// A JSON-RPC 2.0 reply carries the same id as its request.
			result.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	private boolean parse(String response) {

		boolean result = false;

		// parse

		try {
			JSONObject root = new JSONObject(response);

			if (!root.isNull("result")) {

				// set relevant fields

				JSONObject params = root.getJSONObject("result");
				// wifi_2_4_on is required: if it is missing or not a boolean, getBoolean throws,
				// the catch logs the error and parse returns false with state24G unchanged.
				// wifi_5_on is optional, because optBoolean yields false when it is absent.
				state.state24G = params.getBoolean("wifi_2_4_on");
				state.state5G = params.optBoolean("wifi_5_on");

				// notify completion

				result = true;
			} else if (!root.isNull("error")) {
				// This error branch never sets result, so parse returns false; code and message
				// are logged only when both are non-null.
				JSONObject error = root.getJSONObject("error");
				if (!error.isNull("code") && !error.isNull("message")) {
					int error_code = error.getInt("code");
					String error_message = error.getString("message");
					String print = "Set WiFi State Error - error code: " + error_code + ", error message: " + error_message;
					Logger.Remote.print(print, Logger.Remote.Event.Error);
				}
			} else {
				// This branch is reached when result and error are both missing or JSON null;
				// parse then returns false.
				Logger.Remote.print("Set WiFi State Parsing Error missing result", Logger.Remote.Event.Error);
			}

		} catch (JSONException e) {
			Logger.Remote.print("Set WiFi State Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
			e.printStackTrace();
		}

		return result;
	}
}
