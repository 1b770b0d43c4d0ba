/*
 * Sends a "set_wifi_creds" call with the 2.4 GHz SSID, password and encryption type, and tells a
 * Listener whether the device accepted it. send logs, binds the request to the SocketManager, and
 * writes the message only if owner is non-null. respondToMessage runs parse, passes the flag and
 * the inherited error to the listener, and then releases the request.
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

public class SetWifiCreds extends BaseRequest {

  WifiData.SSID ssid;
  WifiData.Encryption data;
  private Listener listener;
  private static final String TAG = "SetWifiCreds";

  public SetWifiCreds(int id, SocketManager owner, WifiData.SSID ssid, WifiData.Encryption data, Listener listener) {
    super(id, owner);
    this.ssid = ssid;
    this.data = data;
    this.listener = listener;
  }

  @Override
  public void send() {
    Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
    bindToOwner();
    if (owner != null) {
      owner.send(build(ssid, data, id));
    }

  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    listener.onSetWifiCreds(success, error);
    releaseFromOwner();
  }

  /**
   * All three values come from the 2.4 GHz fields only. "encrypt" is the enum constant's ordinal,
   * so the order of constants in that enum fixes the number sent; the first constant goes out as
   * 0. A null ssid or encryption throws NullPointerException, which the catch does not handle.
   */
  private String build(WifiData.SSID ssid, WifiData.Encryption encryption, int id) {
    JSONObject command = new JSONObject();

    try {
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      element.put("ssid", ssid.ssid_24g);
      element.put("password", encryption.pwd24G);
      element.put("encrypt",  encryption.encryptionType24G.ordinal());

      params.put(element);

      command.put("params", params);
      command.put("method", "set_wifi_creds");
      command.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return command.toString();
  }

  /**
   * Uses has rather than isNull, so {"result":null} counts as success here. The error branch reads
   * code and message without checking them. If either is missing, getInt or getString throws, the
   * catch logs it under the "Set WiFi SSID Error" prefix, and the method returns false.
   */
  private boolean parse(String message) {
    boolean success = false;
    try {
      JSONObject root = new JSONObject(message);
      if (root.has("result")) {
        success = true;
      } else if (root.has("error")) {
        JSONObject error = root.getJSONObject("error");
        Logger.Remote.print("Set WiFi Creds Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
      } else {
        Logger.Remote.print("Set WiFi Creds Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Set WiFi SSID Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }

    return success;
  }

  public interface Listener {
      void onSetWifiCreds(boolean isSuccess, SamError error);
  }
}
