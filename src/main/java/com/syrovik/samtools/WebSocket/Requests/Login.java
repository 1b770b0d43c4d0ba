/*
 * Sends a SAM ID and password as a JSON-RPC app_login call and maps the reply onto a SamLoginState
 * for a listener. send binds the request to its SocketManager and writes a message whose params
 * array holds one object with samid and pwd. respondToMessage parses the reply, passes the state
 * and the inherited error to the listener, then releases the request. Every parse also hands a
 * record of the attempt, including the raw reply, to Utils.sendLogToFireStore.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.Enums.SamLoginState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseRequest {

	public interface Listener {
		void onLogin(SamLoginState loginState, SamError error);
	}

	private Listener listener;
	/**
	 * samID is kept after sending because parse compares it with the samid returned in an error
	 * reply.
	 */
	private String samID;
	private String samPwd;

	public Login(int requestID, SocketManager owner, String samID, String samPwd, Listener listener) {
		super(requestID, owner);
		this.samID = samID;
		this.samPwd = samPwd;
		this.listener = listener;

	}

	@Override
	public void send() {
		Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
		this.bindToOwner();

		if (owner != null) {
			owner.send(build(this.samID, this.samPwd, this.id));
		}
	}
	@Override
	public void respondToMessage(String response) {
		SamLoginState state = parse(response);
		listener.onLogin(state, error);
		this.releaseFromOwner();
	}

	/*
	* -------------------------------------------------
	* JSON builder - parser
	* -------------------------------------------------
	* */

	private String build(String samID, String samPwd, int id) {
		JSONObject result = new JSONObject();

		try {

			// build message

			result.put("jsonrpc", "2.0");
			result.put("method", "app_login");
			result.put("id", id);

			// build params

			JSONObject credentials = new JSONObject();
			credentials.put("samid", samID);
			credentials.put("pwd", samPwd);

			JSONArray params = new JSONArray();
			params.put(credentials);

			// build message

			result.put("params", params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// org.json's escaped slash "\/" goes out as "/"; every other escape, such as a quote or a
		// backslash inside the ID or password, stays.
		return result.toString().replace("\\/","/");
	}

	private SamLoginState parse(String response) {

		// Unknown remains the result when parsing throws, or when the error object has neither
		// both code and message nor a data.samid.
		SamLoginState result = SamLoginState.Unknown;

		// parse

		try {
			JSONObject root = new JSONObject(response);

			// Success depends only on the absence of a non-null error member. A reply with neither
			// result nor error also counts as Success.
			if (root.isNull("error")) {

				// notify completion

				result = SamLoginState.Success;

			} else {

				// check for errors

				JSONObject error = root.getJSONObject("error");
				// When code and message are both present this branch only logs, so the state stays
				// Unknown. The data branch is tried only when one of them is missing.
				if (!error.isNull("code") && !error.isNull("message")) {
					int error_code = error.getInt("code");
					String error_message = error.getString("message");
					String print = "Login Error - error code: " + error_code + ", error message: " + error_message;
					Logger.Remote.print(print, Logger.Remote.Event.Error);
				} else if (!error.isNull("data")) {
					JSONObject data = error.getJSONObject("data");
					if (!data.isNull("samid")) {
						String samid = data.getString("samid");
						// For example, after a login with samID "abc", an error whose data.samid
						// is "abc" gives WrongPassword, while "abd" gives WrongSamID.
						if (this.samID.equals(samid)) {
							result = SamLoginState.WrongPassword;
						} else {
							result = SamLoginState.WrongSamID;
						}
						String print = "Login Error - error was: " + result.toString();
						Logger.Remote.print(print, Logger.Remote.Event.Error);
					}
				}
			}

		} catch (Exception e) {
			Logger.Remote.print("Login Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
			e.printStackTrace();
		}

		// save login attempt state to communicate with firebase

		HashMap<String, Object> parameters = new HashMap<>();
		parameters.put("Class", "Login");
		parameters.put("SamLoginState", result);
		parameters.put("MessageRes", response);

		Utils.sendLogToFireStore("app_login_response_parse", parameters);

		return result;
	}
}
