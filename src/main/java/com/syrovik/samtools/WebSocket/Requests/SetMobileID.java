/*
 * Registers a mobile ID with the router through a JSON-RPC register_push call and reports success
 * to a listener. send binds the request to its SocketManager and writes a message whose params
 * array holds one object carrying the ID. respondToMessage parses the reply, calls the listener
 * with the boolean and the inherited error, and then releases the request. Error code 4101 is
 * treated the same as a result.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetMobileID extends BaseRequest {

	public interface Listener {
		void onSetMobileID(boolean success, SamError error);
	}

	private Listener listener;
	/**
	 * The ID sent inside the params object; it is not the request id.
	 */
	private String mobileID;
	private static final String TAG = "SetMobileID";

	public SetMobileID(int requestID, SocketManager owner, String mobileID, Listener listener) {
		super(requestID, owner);
		this.mobileID = mobileID;
		this.listener = listener;
	}

	@Override
	public void send() {
		Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
		this.bindToOwner();

		if (owner != null) {
			String buildMessage = build(this.mobileID, this.id);
			owner.send(buildMessage);
		}
	}
	@Override
	public void respondToMessage(String response) {
		boolean success = parse(response);
		listener.onSetMobileID(success, error);
		this.releaseFromOwner();
	}

	/*
	* -------------------------------------------------
	* JSON builder - parser
	* -------------------------------------------------
	* */

	private String build(String mobileID, int id) {
		JSONObject result = new JSONObject();

		try {

			// build message

			result.put("jsonrpc", "2.0");
			result.put("method", "register_push");
			result.put("id", id);

			// build params

			JSONObject paramsObj = new JSONObject();
			// The inner "id" carries the mobile ID, while the top-level "id" above is the request
			// id used to match the reply.
			paramsObj.put("id", mobileID);

			JSONArray params = new JSONArray();
			params.put(paramsObj);

			result.put("params", params);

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

			// if this is the response we wanted

			if (!root.isNull("result")) {

				// notify completion

				result = true;

			} else if (!root.isNull("error")) {
				JSONObject error = root.getJSONObject("error");
				// Only the code decides success, and a missing code leaves parse returning false
				// without logging. The message affects logging alone, so a 4101 reply that has a
				// message is still logged as an error even though true is returned.
				if (!error.isNull("code")) {
					int error_code = error.getInt("code");
					if (error_code == 4101) {
						// error code 4101 still counts as success
						result = true;
					}
					if (!error.isNull("message")) {
						String error_message = error.getString("message");
						String print = "Set Mobile ID Error - error code: " + error_code + ", error message: " + error_message;
						Logger.Remote.print(print, Logger.Remote.Event.Error);
					}
				}
			} else {
				// Neither result nor error was present, so false is returned.
				Logger.Remote.print("Set Mobile ID Parsing Error missing result", Logger.Remote.Event.Error);
			}
		} catch (JSONException e) {
			Logger.Remote.print("Set Mobile ID Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
			e.printStackTrace();
		}

		return result;
	}

}
