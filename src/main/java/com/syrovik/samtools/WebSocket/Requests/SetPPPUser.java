/*
 * Sends a JSON-RPC "set_ppp_user" call that carries a user name, and reports whether the device
 * accepted it. send logs, binds the request to the SocketManager, and sends only if owner is
 * non-null. The reply goes through parse, then to the listener together with the inherited error,
 * and the request is released only after that callback returns.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPPPUser extends BaseRequest {

  String user;
  private Listener listener;

  public SetPPPUser(int id, SocketManager owner, String user, Listener listener) {
    super(id, owner);
    this.user = user;
    this.listener = listener;
  }

  @Override
  public void send() {
    Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
    bindToOwner();
    // Checked after binding. With a null owner the request is bound but nothing goes out.
    if (owner != null) {
      owner.send(build(user, id));
    }
  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    listener.onSetPPPUser(success, error);
    releaseFromOwner();
  }

  /**
   * The user name goes under the key "username":
   * {"jsonrpc":"2.0","method":"set_ppp_user","params":[{"username":user}],"id":id}. A null user
   * drops the key.
   */
  private String build(String user, int id) {
    JSONObject command = new JSONObject();

    try {
      command.put("jsonrpc", "2.0");
      command.put("method", "set_ppp_user");
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      element.put("username", user);
      params.put(element);
      command.put("params", params);
      command.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return command.toString();
  }

  /**
   * Gives true for any non-null "result". For {"result":null,"error":{"code":5,"message":"bad"}}
   * it logs code 5 and returns false. An error without both code and message returns false with no
   * log line. A JSONException, such as from text that is not JSON, is logged and gives false.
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
          Logger.Remote.print("Set PPP User Error - error code: " + error.getInt("code") + ", error message: " + error.getString("message"), Logger.Remote.Event.Error);
        }
      } else {
        Logger.Remote.print("Set PPP User Parsing Error missing result", Logger.Remote.Event.Error);
      }
    } catch (JSONException e) {
      Logger.Remote.print("Set PPP User Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
      e.printStackTrace();
    }

    return success;
  }

  public interface Listener {
      void onSetPPPUser(boolean isSuccess, SamError error);
  }
}
