/*
 * Deletes port forwarding rules for one device address through a single delete_port_forwarding
 * call, with one params object per rule. send registers the request in the owner's map under its
 * id and then writes it. respondToMessage parses the reply, tells the listener whether it held a
 * result, then unregisters the request, which ends the base class's resends.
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

public class DeletePFRules extends BaseRequest {
    //region Members
    public interface Listener{
        void onDeletePFRules(boolean success, SamError error);
    }

    private String mac;
    /**
     * The list is stored as given, so any change made to it before send or before a resend shows
     * up in the message built then.
     */
    private ArrayList<PortForwardingRule> rules;
    private Listener listener;
    //endregion

    public DeletePFRules(int id, SocketManager owner, String mac, ArrayList<PortForwardingRule> rules, Listener listener) {
        super(id, owner);
        this.mac = mac;
        this.rules = rules;
        this.listener = listener;
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        this.bindToOwner();
        if (owner != null){
            owner.send(build(mac, rules, id));
        }
    }

    @Override
    public void respondToMessage(String message) {
        boolean success = parse(message);
        // The listener is called before the request is unregistered, so while the callback runs
        // the request is still in the owner's map.
        listener.onDeletePFRules(success, error);
        releaseFromOwner();
    }

    private String build(String mac, ArrayList<PortForwardingRule> rules , int id) {
        JSONObject sendJson = new JSONObject();

        try {
            JSONArray params = new JSONArray();

            // Each rule becomes its own object that repeats the device address as "addr", so two
            // rules give two objects; an empty list still sends the call with an empty params
            // array. rules must not be null, because the loop's NullPointerException is not a
            // JSONException and is not caught.
            for (PortForwardingRule rule : rules) {
                JSONObject paramsObj = new JSONObject();

                paramsObj.put("addr", mac);
                paramsObj.put("internal_port", rule.internalPort);
                paramsObj.put("external_port", rule.externalPort);
                paramsObj.put("rule_name", rule.name);
                // protocol is written as the text that ruleProtocol.asString() returns.
                paramsObj.put("protocol", rule.ruleProtocol.asString());

                params.put(paramsObj);
            }

            sendJson.put("jsonrpc", "2.0");
            sendJson.put("method","delete_port_forwarding");
            sendJson.put("id", id);
            sendJson.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendJson.toString();
    }

    private boolean parse(String json) {
        boolean success = false;

        JSONObject mainJson;

        try {
            mainJson = new JSONObject(json);

            // Success is the presence of a "result" key; an error object is logged remotely only
            // when both code and message are non-null.
            if (mainJson.has("result")) {
                success = true;

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Change Device Policy Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Change Device Policy Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (JSONException e) {
            Logger.Remote.print("Delete Port Forwarding Rules Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }

        return success;
    }
}
