/*
 * Sends a JSON-RPC "set_ppp_creds" call with a user name and password over the owning
 * SocketManager, then reports the reply to a Listener. send binds the request to its owner and
 * writes the text that build makes from the fields and the inherited id. When the reply arrives,
 * respondToMessage turns it into a success flag with parse, hands that flag and the inherited
 * error to the listener, and only then releases the request from its owner.
 */
package com.syrovik.samtools.WebSocket.Requests;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPPPCredentials extends BaseRequest {

  String userName;
  String password;
  private Listener listener;

  public SetPPPCredentials(int id, SocketManager owner, String userName, String password, Listener listener) {
    super(id, owner);
    this.userName = userName;
    this.password = password;
    this.listener = listener;
  }

  @Override
  public void send() {
    bindToOwner();
    owner.send(build(userName, password, id));
  }

  @Override
  public void respondToMessage(String message) {
    boolean success = parse(message);
    // The listener is called before the release. The error passed on is the inherited field, which
    // parse in this class never assigns.
    listener.onSetPPPCredentials(success, error);
    releaseFromOwner();
  }

  /**
   * Produces
   * {"jsonrpc":"2.0","method":"set_ppp_creds","params":[{"username":u,"password":p}],"id":id},
   * with params as an array holding one object. A null userName or password drops that key,
   * because org.json removes a key that is put with null. If a put throws, the trace is printed
   * and the members added so far are still returned.
   */
  private String build(String userName, String password, int id) {
    JSONObject command = new JSONObject();

    try {
      command.put("jsonrpc", "2.0");
      command.put("method", "set_ppp_creds");
      JSONArray params = new JSONArray();
      JSONObject element = new JSONObject();
      element.put("username", userName);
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
   * Returns true only when "result" is present and not null, whatever its value. An "error" object
   * is just logged, and only when it has both code and message. Example:
   * {"error":{"code":-1,"message":"x"}} logs code -1 and returns false. Unparsable text is logged
   * through the catch and also returns false.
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
      void onSetPPPCredentials(boolean isSuccess, SamError error);
  }
}
