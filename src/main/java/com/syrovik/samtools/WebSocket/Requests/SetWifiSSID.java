/*
 * Sends a JSON-RPC "set_ssid" call carrying the 2.4 GHz network name, and reports acceptance to a
 * Listener. send logs, binds the request to the SocketManager, and sends only if owner is
 * non-null. respondToMessage parses the reply, notifies the listener with the flag and the
 * inherited error, then releases the request.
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

public class SetWifiSSID extends BaseRequest {

  WifiData.SSID ssid;
  private Listener listener;
  private static final String TAG = "SetWifiSSID";

  public SetWifiSSID(int id, SocketManager owner, WifiData.SSID ssid, Listener listener) {
    super(id, owner);
    this.ssid = ssid;
    this.listener = listener;
  }

  @Override
  public void send() {
    Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
    bindToOwner();
    if (owner != null) {
      owner.send(build(ssid, id));
    }
  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    listener.onSetWifiSSID(success, error);
    releaseFromOwner();
  }

  /**
   * Only ssid_24g is sent: {"params":[{"ssid":name}],"jsonrpc":"2.0","method":"set_ssid","id":id}.
   * A null ssid_24g leaves the params object empty, and a null ssid throws NullPointerException.
   */
  private String build(WifiData.SSID ssid, int id) {
    JSONObject command = new JSONObject();

    try {
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      element.put("ssid", ssid.ssid_24g);
      params.put(element);
      command.put("params", params);
      command.put("jsonrpc", "2.0");
      command.put("method", "set_ssid");
      command.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return command.toString();
  }

  /**
   * has treats a present "result" as success even when its value is null. An error without a code
   * or message makes getInt or getString throw. The catch then logs that exception and returns
   * false.
   */
  private boolean parse(String message) {
    boolean success = false;
    try {
      JSONObject root = new JSONObject(message);
      if (root.has("result")) {
        success = true;
      } else if (root.has("error")) {
        JSONObject error = root.getJSONObject("error");
        Logger.Remote.print("Set WiFi SSID Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
      } else {
        Logger.Remote.print("Set WiFi SSID Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Set WiFi SSID Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }
    return success;
  }

  public interface Listener {
    void onSetWifiSSID(boolean isSuccess, SamError error);
  }
}
