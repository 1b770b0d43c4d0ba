/*
 * Sends a JSON-RPC "set_wifi_channel" call with the 2.4 GHz and/or 5 GHz channel from a
 * WifiData.Channel, and reports acceptance to a Listener. send logs, binds the request to the
 * SocketManager, and sends only when owner is non-null. respondToMessage parses the reply into a
 * flag, calls the listener with it and the inherited error, and releases the request last.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWifiChannel extends BaseRequest {
  WifiData.Channel data;
  private Listener listener;

  public SetWifiChannel(int id, SocketManager owner, WifiData.Channel data, Listener listener) {
    super(id, owner);
    this.data = data;
    this.listener = listener;
  }

  @Override
  public void send() {
    Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
    bindToOwner();
    // A null owner after binding means the request stays bound and nothing is sent.
    if (owner != null) {
      owner.send(build(data, id));
    }
  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    // The callback runs before the release, so the request is still bound to its owner while the
    // listener runs.
    listener.onSetWifiChannel(success, error);
    releaseFromOwner();
  }

  /**
   * Only non-null bands are written, each as its getRawValue(). Example: channel_24 set and
   * channel_5 null gives "params":[{"channel_2_4":raw}]. If both are null, the params array holds
   * an empty object. A null data throws NullPointerException, which the JSONException handler does
   * not catch.
   */
  private String build(WifiData.Channel data, int id) {
    JSONObject command = new JSONObject();
    try {
      command.put("jsonrpc", "2.0");
      command.put("method", "set_wifi_channel");
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      if (data.channel_24 != null)
        element.put("channel_2_4", data.channel_24.getRawValue());
      if (data.channel_5 != null)
        element.put("channel_5_0", data.channel_5.getRawValue());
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
   * non-null. Any other reply, or text that is not JSON, is logged and gives false.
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
          Logger.Remote.print("Set WiFi Channel Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
        }
      } else {
        Logger.Remote.print("Set WiFi Channel Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Set WiFi Channel Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }
    return success;
  }

  public interface Listener {
    void onSetWifiChannel(boolean isSuccess, SamError error);
  }
}
