/*
 * Handles the registration-SMS push message registered under ID 11. It reads params.number and
 * params.url into a RegistrationSmsRecieved and passes that to the listener with the inherited
 * error.
 */
package com.syrovik.samtools.WebSocket.Events;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.RegistrationSmsRecieved;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OnRegistrationSMSSent extends BaseEvent {
    private Listener listener;

    public OnRegistrationSMSSent(SocketManager owner, Listener listener) {
        super(owner);
        this.listener = listener;
    }

    @Override
    Integer getID() {
        return 11;
    }

    @Override
    public void respondToMessage(String message) {
        RegistrationSmsRecieved smsObject = parse(message);
        // smsObject is null when parsing fails, and the listener is still called with it.
        listener.onRegistrationSMSSent(this, smsObject, error);
    }

    private RegistrationSmsRecieved parse(String JSONString) {
        try {
            RegistrationSmsRecieved registrationSms = new RegistrationSmsRecieved();
            JSONObject json = new JSONObject(JSONString);
            JSONObject params = json.getJSONObject("params");

            // Both keys are required: if either is missing, the partly filled object is dropped
            // and parse returns null after a remote error log.
            registrationSms.phonePostFix = params.getString("number");
            registrationSms.url = params.getString("url");

            return registrationSms;

        } catch (JSONException e) {
            Logger.Remote.print("Phone Postfix Event Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
        return null;
    }

    public interface Listener {
        void onRegistrationSMSSent(OnRegistrationSMSSent event, RegistrationSmsRecieved registrationSms, SamError error);
    }
}
