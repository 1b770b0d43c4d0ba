/*
 * Handles register-app push messages. parse copies the optional samid, pwd and mobile_id keys from
 * params into fields, and respondToMessage passes them to the listener together with the owner's
 * current certificate and the inherited error.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.RequestType;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.security.cert.Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateEvent extends BaseEvent {
    private Listener listener;
    /**
     * Each field is overwritten only when its key is present, so a message lacking a key leaves
     * the value from an earlier message on this instance, or null if there was none.
     */
    private String samID, samPwd, mobileId;

    public ValidateEvent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return RequestType.SAM_NETWORK_EVENT_REGISTER_APP;
    }

    @Override
    public void respondToMessage(String message) {
        parse(message);
        // The certificate is read from owner at call time, not from the message, and the listener
        // is called even when parse failed.
        this.listener.onRegister(this, samID, samPwd, mobileId, owner.currentCert, error);
    }

    private void parse(String JSONString) {
        try {
            JSONObject json = new JSONObject(JSONString);
            JSONObject params = json.getJSONObject("params");

            if(params.has("samid"))
                samID = params.getString("samid");

            if(params.has("pwd"))
                samPwd = params.getString("pwd");

            if(params.has("mobile_id"))
                mobileId = params.getString("mobile_id");

        } catch (JSONException e) {
            Logger.Remote.print("Validate Event Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
    }

    public interface Listener {
        void onRegister(ValidateEvent event, String samid, String samPwd, String mobileId, Certificate cert, SamError error);
    }
}
