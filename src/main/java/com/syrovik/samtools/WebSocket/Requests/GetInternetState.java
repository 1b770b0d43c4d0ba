/*
 * Sends check_connectivity and reports success when a result arrives, with a 20-second fallback:
 * if no reply has been parsed by then, a java.util.Timer calls the listener with false and
 * SamError.noConnection(). parse cancels the timer before it reads the reply, so any reply, even
 * one that fails to parse, stops the fallback. The fallback runs on the Timer's own background
 * thread, not on the thread that called send.
 */
package com.syrovik.samtools.WebSocket.Requests;

import android.util.Log;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SocketManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInternetState extends BaseRequest {
    //region Members
    public interface Listener{
        void onGetInternetState(boolean success, SamError error);
    }

    private String mobileID;
    private Listener listener;

    /**
     * The timer and its task are created with the request; send schedules the task and parse
     * cancels the timer.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The listener is null-checked only on this path; respondToMessage calls it without a
            // check.
            if (listener != null) {
                listener.onGetInternetState(false, SamError.noConnection());
            }
        }
    };
    //endregion

    public GetInternetState(int id, SocketManager owner, Listener listener){
        super(id, owner);
        this.listener = listener;
    }

    @Override
    public void send() {
        Log.i("WebSocket", "send: " + this.getClass().getSimpleName());
        this.bindToOwner();
        if (owner != null){
            owner.send(build(id));
        }
        // The task is scheduled after the write, so the 20000 ms count starts once the message has
        // been handed to the owner, or at once when there is no owner.
        timer.schedule(timerTask, 20000);
    }

    @Override
    public void respondToMessage(String message) {
        boolean success = parse(message);
        // On a reply the listener gets the inherited error field; SamError.noConnection() is
        // reported only by the timer.
        listener.onGetInternetState(success, error);
        releaseFromOwner();
    }

    private String build(int id) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put("jsonrpc", "2.0");
            sendJson.put("method", "check_connectivity");
            sendJson.put("params", new JSONArray());
            sendJson.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendJson.toString();
    }

    private boolean parse(String json) {
        boolean success = false;

        if (this.timer != null) {
            // Cancelling first stops the pending fallback whatever the reply turns out to hold.
            this.timer.cancel();
        }

        JSONObject mainJson;
        try {
            mainJson = new JSONObject(json);

            if (mainJson.has("result")) {
                success = true;

            } else if (mainJson.has("error")) {
                JSONObject errorJson = mainJson.getJSONObject("error");

                if (!errorJson.isNull("code") && !errorJson.isNull("message")) {
                    Logger.Remote.print("Get Internet Stat Error - error code: " + errorJson.getInt("code") + ", error message: " + errorJson.getString("message"), Logger.Remote.Event.Error);
                }

            } else {
                Logger.Remote.print("Get Internet Stat Parsing Error", Logger.Remote.Event.Error);
            }

        } catch (JSONException e) {
            Logger.Remote.print("Get Internet State Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }

        return success;
    }
}
