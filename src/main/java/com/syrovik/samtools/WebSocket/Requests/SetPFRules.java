/*
 * Adds port-forwarding rules for one MAC address through a JSON-RPC add_port_forwarding call and
 * reports success to a listener. send binds the request to its SocketManager and writes a message
 * whose params array has one object per rule. respondToMessage parses the reply into a boolean,
 * calls the listener with it and the inherited error, and then releases the request.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.PortForwardingRule;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPFRules extends BaseRequest {

	public interface Listener {
		void onSetPFRules(boolean success, SamError error);
	}

	private Listener listener;
	private String mac;
	/**
	 * The rules are sent in list order, one params entry each.
	 */
	private ArrayList<PortForwardingRule> rules;

	public SetPFRules(int requestID, SocketManager owner, String mac, ArrayList<PortForwardingRule> rules, Listener listener) {
		super(requestID, owner);
		this.mac = mac;
		this.rules = rules;
		this.listener = listener;
	}

	@Override
	public void send() {
		Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
		this.bindToOwner();

		if (owner != null) {
			String buildMessage = build(this.mac, this.rules, this.id);
			owner.send(buildMessage);
		}
	}
	@Override
	public void respondToMessage(String response) {
		boolean success = parse(response);
		listener.onSetPFRules(success, error);
		this.releaseFromOwner();
	}

	/*
	* -------------------------------------------------
	* JSON builder - parser
	* -------------------------------------------------
	* */

	private String build(String mac, ArrayList<PortForwardingRule> rules, int id) {
		JSONObject result = new JSONObject();

		try {

			// build params

			JSONArray params = new JSONArray();

			// rules must be non-null, since a NullPointerException is not caught here; an empty
			// list sends an empty params array. For example, two rules for MAC M produce [{addr:
			// M, …first rule}, {addr: M, …second rule}], with the MAC repeated in each entry.
			for (PortForwardingRule rule : rules) {
				JSONObject ruleObj = new JSONObject();
				ruleObj.put("addr", mac);
				ruleObj.put("internal_port", rule.internalPort);
				ruleObj.put("external_port", rule.externalPort);
				ruleObj.put("rule_name", rule.name);
				// The protocol goes out as the string returned by ruleProtocol.asString().
				ruleObj.put("protocol", rule.ruleProtocol.asString());
				params.put(ruleObj);
			}

			// build message

			result.put("jsonrpc", "2.0");
			result.put("method", "add_port_forwarding");
			result.put("id", id);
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

			// Any present, non-null result counts as success; the reply's contents are not read.
			if (!root.isNull("result")) {

				// set relevant fields

				/* none */

				// notify completion

				result = true;
			}
			// otherwise, there was an error
			else  if (!root.isNull("error")) {
				JSONObject error = root.getJSONObject("error");
				// The error is logged only when code and message are both present, and result
				// stays false either way.
				if (!error.isNull("code") && !error.isNull("message")) {
					int error_code = error.getInt("code");
					String error_message = error.getString("message");
					String print = "Set Port Forwarding Rules Error - error code: " + error_code + ", error message: " + error_message;
					Logger.Remote.print(print, Logger.Remote.Event.Error);
				}
			} else {
				// Neither result nor error was present, so false is returned.
				Logger.Remote.print("Set Port Forwarding Rules Parsing Error missing result", Logger.Remote.Event.Error);
			}

		} catch (JSONException e) {
			Logger.Remote.print("Set Port Forwarding Rules Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
			e.printStackTrace();
		}

		return result;
	}
}
