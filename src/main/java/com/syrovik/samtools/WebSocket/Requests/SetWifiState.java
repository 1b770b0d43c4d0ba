/*
 * Sends a JSON-RPC "set_router_settings" call that switches the 2.4 GHz and 5 GHz radios, and
 * reports acceptance to a Listener. send binds the request to the SocketManager and sends straight
 * away. respondToMessage turns the reply into a flag, gives it with the inherited error to the
 * listener, and releases the request after the callback.
 */
package com.syrovik.samtools.WebSocket.Requests;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWifiState extends BaseRequest {

  WifiData.State state;
  private Listener listener;

  public SetWifiState(int id, SocketManager owner, WifiData.State state, Listener listener) {
    super(id, owner);
    this.state = state;
    this.listener = listener;
  }

  @Override
  public void send() {
    bindToOwner();
    // Unlike the other senders shown, there is no owner check here, so a null owner after binding
    // throws NullPointerException.
    owner.send(build(state, id));
  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    listener.onSetWifiState(success, error);
    releaseFromOwner();
  }

  /**
   * Both radio flags go into one params object as "wifi_2_4_on" and "wifi_5_on", copied from
   * state24G and state5G as they are.
   */
  private String build(WifiData.State state, int id) {
    JSONObject command = new JSONObject();

    try {
      command.put("jsonrpc", "2.0");
      command.put("method", "set_router_settings");
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      element.put("wifi_2_4_on", state.state24G);
      element.put("wifi_5_on", state.state5G);
      params.put(element);
      command.put("params", params);
      command.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();

    }

    return command.toString();
  }

  /**
   * A non-null "result" means success. An error is logged only when both its code and message are
   * non-null. A JSONException is logged, and every failure path returns false.
   */
  private boolean parse(String message) {
    boolean success = false;

    try {
      JSONObject root = new JSONObject(message);
      if (!root.isNull("result")) {
        success = true;
      } else if (!root.isNull("error")) {
        JSONObject error = root.getJSONObject("error");
        if (!error.isNull("code") && !error.isNull("message")) {
          Logger.Remote.print("Set WiFi State Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
        }
      } else {
        Logger.Remote.print("Set WiFi State Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Set WiFi State Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }

    return success;
  }

  public interface Listener {
      void onSetWifiState(boolean isSuccess, SamError error);
  }
}
