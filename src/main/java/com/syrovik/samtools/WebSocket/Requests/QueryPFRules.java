/*
 * Asks the router for the port-forwarding rules of one MAC address and passes them to a listener
 * as PortForwardingRule objects. send binds the request to its SocketManager and writes a
 * query_port_forwarding call whose params hold one object with addr set to the MAC.
 * respondToMessage parses the reply, calls the listener with the MAC, the rule list and the
 * inherited error, then releases the request. A JSONException while parsing yields a null list,
 * and error replies yield an empty one.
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

public class QueryPFRules extends BaseRequest {

	public interface Listener {
		void onQueryPFRules(String mac, ArrayList<PortForwardingRule> pfRules, SamError error);
	}

	private Listener listener;
	/**
	 * This is the MAC sent in the request. parse may replace it with the mac_addr the reply
	 * reports.
	 */
	private String mac;
	private static final String TAG = "QueryPFRules";

	public QueryPFRules(int requestID, SocketManager owner, String mac, Listener listener) {
		super(requestID, owner);
		this.mac = mac;
		this.listener = listener;
	}

	@Override
	public void send() {
		Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
		this.bindToOwner();

		if (owner != null) {
			String buildMessage = build(this.mac, this.id);
			owner.send(buildMessage);
		}
	}
	@Override
	public void respondToMessage(String response) {
		ArrayList<PortForwardingRule> pfRules = parse(response);
		// mac is read after parse, so the listener receives any address taken from the reply.
		listener.onQueryPFRules(mac, pfRules, error);
		this.releaseFromOwner();
	}

	/*
	* -------------------------------------------------
	* JSON builder - parser
	* -------------------------------------------------
	* */

	private String build(String mac, int id) {
		JSONObject result = new JSONObject();

		try {

			// build params

			JSONArray params = new JSONArray();
			JSONObject macObject = new JSONObject();
			macObject.put("addr", mac);
			params.put(macObject);

			// build message

			result.put("jsonrpc", "2.0");
			result.put("method", "query_port_forwarding");
			result.put("id", id);
			result.put("params", params);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	private ArrayList<PortForwardingRule> parse(String response) {

		ArrayList<PortForwardingRule> resultPFRules = null;

		// parse

		try {
			// The list is created inside the try: a JSONException resets it to null. An error
			// reply, or a result without rules, returns it empty.
			resultPFRules = new ArrayList<PortForwardingRule>();
			JSONObject root = new JSONObject(response);

			if (!root.isNull("result")) {

				JSONObject resultObject = root.getJSONObject("result");

				// set relevant fields

				if (!resultObject.isNull("mac_addr")) {
					// This overwrites the requested MAC, so the listener and any later send use
					// the address the reply reports.
					this.mac = resultObject.getString("mac_addr");
				}
				if (!resultObject.isNull("rules")) {
					JSONArray rulesArr = resultObject.getJSONArray("rules");

					for (int i = 0; i < rulesArr.length(); i++) {
						JSONObject rule = rulesArr.getJSONObject(i);
						// Each rule needs rule_name, internal_port, external_port and protocol; a
						// missing one throws JSONException, and the whole list becomes null. The
						// integer protocol is converted by ProtocolType.typeFromInt, and rules
						// keep their order from the reply.
						PortForwardingRule newRule = new PortForwardingRule(rule.getString("rule_name"), rule.getInt("internal_port"), rule.getInt("external_port"), PortForwardingRule.ProtocolType.typeFromInt(rule.getInt("protocol")));
						resultPFRules.add(newRule);
					}
				}

			} else if (!root.isNull("error")) {
				JSONObject error = root.getJSONObject("error");
				if (!error.isNull("code") && !error.isNull("message")) {
					int error_code = error.getInt("code");
					String error_message = error.getString("message");
					String print = "Query Port Forwarding Rules Error - error code: " + error_code + ", error message: " + error_message;
					Logger.Remote.print(print, Logger.Remote.Event.Error);
				}
			} else {
				Logger.Remote.print("Query Port Forwarding Rules Parsing Error missing result", Logger.Remote.Event.Error);
			}

		} catch (JSONException e) {
			Logger.Remote.print("Query Port Forwarding Rules Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
			e.printStackTrace();
			resultPFRules = null;
		}

		return resultPFRules;
	}
}
