/*
 * Sends a JSON-RPC "set_wifi_pwd" call with the 2.4 GHz password and encryption type, and reports
 * acceptance to a Listener. send logs, binds the request to the SocketManager, and writes only
 * when owner is non-null. The reply is parsed into a flag that goes to the listener with the
 * inherited error, and the request is released after the callback.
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

public class SetWifiPassword extends BaseRequest {
  WifiData.Encryption data;
  private Listener listener;

  public SetWifiPassword(int id, SocketManager owner, WifiData.Encryption data, Listener listener) {
    super(id, owner);
    this.data = data;
    this.listener = listener;
  }

  @Override
  public void send() {
    Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
    bindToOwner();
    if (owner != null) {
      owner.send(build(data, id));
    }

  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    listener.onSetWifiPassword(success, error);
    releaseFromOwner();
  }

  /**
   * Member order in the built object has no effect on the JSON meaning. "encrypt" is the ordinal
   * of encryptionType24G, so reordering that enum changes the number sent; the first constant is
   * 0. A null encryption, or a null encryptionType24G, throws NullPointerException outside the
   * JSONException catch.
   */
  private String build(WifiData.Encryption encryption, int id) {
    JSONObject command = new JSONObject();

    try {
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      element.put("password", encryption.pwd24G);
      element.put("encrypt", encryption.encryptionType24G.ordinal());
      params.put(element);
      command.put("jsonrpc", "2.0");
      command.put("method", "set_wifi_pwd");
      command.put("id", id);
      command.put("params", params);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return command.toString();
  }

  /**
   * Succeeds only on a non-null "result". An error is logged only with both code and message
   * present. Example: {"error":{"code":2}} returns false with no log line, because message is
   * missing.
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
          Logger.Remote.print("Set WiFi Password Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
        }
      } else {
        Logger.Remote.print("Set WiFi Password Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Set WiFi Password Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }

    return success;
  }

  public interface Listener {
    void onSetWifiPassword(boolean isSuccess, SamError error);
  }
}
