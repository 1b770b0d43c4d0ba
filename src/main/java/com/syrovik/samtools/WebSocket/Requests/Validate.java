/*
 * Sends a JSON-RPC "app_register" call with a phone number and pin code, and reports the outcome
 * through Listener.onRegister. send logs, binds the request to the SocketManager, and sends only
 * if owner is non-null. respondToMessage parses the reply, calls onRegister with the flag and the
 * inherited error, and releases the request from its owner afterwards.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Validate extends BaseRequest {

  private String phone;
  private String pincode;
  private Listener listener;

  public Validate(int id, SocketManager owner, String phone, String pincode, Listener listener) {
    super(id, owner);
    this.phone = phone;
    this.pincode = pincode;
    this.listener = listener;
  }

  @Override
  public void send() {
    Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
    bindToOwner();
    // The owner is checked after bindToOwner. A null owner means nothing is sent and onRegister is
    // not called from here.
    if (owner != null) {
      owner.send(build(phone, pincode, id));
    }

  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    listener.onRegister(success, error);
    releaseFromOwner();
  }

  /**
   * The pin goes under the key "digits":
   * {"jsonrpc":"2.0","method":"app_register","id":id,"params":[{"phone":phone,"digits":pin}]}. A
   * null phone or pin drops that key.
   */
  private String build(String phone, String pin, int id) {
    JSONObject command = new JSONObject();
    try {
      command.put("jsonrpc", "2.0");
      command.put("method", "app_register");
      command.put("id", id);
      JSONObject data = new JSONObject();
      data.put("phone", phone);
      data.put("digits", pin);
      JSONArray params = new JSONArray();
      params.put(data);
      command.put("params", params);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return command.toString();
  }

  /**
   * Any non-null "result" counts as success. An error is logged when both its code and message are
   * present. Example: {"result":null} with no error hits the last branch, logs a missing result,
   * and returns false.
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
          Logger.Remote.print("Validate Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
        }
      } else {
        Logger.Remote.print("Validate Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Validate Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }
    return success;
  }

  public interface Listener {
    void onRegister(boolean isSuccess, SamError error);
  }
}
