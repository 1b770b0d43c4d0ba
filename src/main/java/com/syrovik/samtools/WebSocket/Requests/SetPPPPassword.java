/*
 * Sends a JSON-RPC "set_ppp_pass" call carrying only a password over the SocketManager, then
 * passes the outcome to a Listener. send logs the class name, binds the request to its owner, and
 * writes the built text only if owner is still non-null after binding. respondToMessage parses the
 * reply, notifies the listener with the success flag and the inherited error, and then releases
 * the request from the owner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPPPPassword extends BaseRequest {

  String password;
  private Listener listener;

  public SetPPPPassword(int id, SocketManager owner, String password, Listener listener) {
    super(id, owner);
    this.password = password;
    this.listener = listener;
  }

  @Override
  public void send() {
    Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
    bindToOwner();
    // The null check comes after bindToOwner. A null owner means nothing is sent, and no listener
    // call comes from this method.
    if (owner != null) {
      owner.send(build(password, id));
    }
  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    // The listener hears the result before releaseFromOwner runs, so the request is still bound
    // during the callback.
    listener.onSetPPPPassword(success, error);
    releaseFromOwner();
  }

  /**
   * Produces {"jsonrpc":"2.0","method":"set_ppp_pass","params":[{"password":p}],"id":id}. A null
   * password leaves the object in params empty, because org.json drops keys put with null.
   */
  private String build(String password, int id) {
    JSONObject command = new JSONObject();

    try {
      command.put("jsonrpc", "2.0");
      command.put("method", "set_ppp_pass");
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      element.put("password", password);
      params.put(element);
      command.put("params", params);
      command.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return command.toString();
  }

  /**
   * Success means a non-null "result" of any value. An "error" is logged only when both its code
   * and message are non-null, and the method then returns false. A reply with neither member, or
   * text that is not JSON, is logged and also gives false.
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
          Logger.Remote.print("Set PPP Password Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
        }
      } else {
        Logger.Remote.print("Set PPP Password Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Set PPP Password Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }

    return success;
  }

  public interface Listener {
      void onSetPPPPassword(boolean isSuccess, SamError error);
  }
}
