/*
 * Background service that fetches the Firebase instance-id token and reports the outcome as a
 * local broadcast. On success it records an analytics event and broadcasts REGISTRATION_SUCCESS
 * with the token in a "token" extra. On failure or a null result it broadcasts REGISTRATION_ERROR
 * with no extra. PushNotificationsHelper listens for the success action to hand the token on.
 */
package com.syrovik.samapp.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.syrovik.samapp.Analytics.AnalyticsEvent;
import com.syrovik.samapp.Analytics.AnalyticsManager;
import com.syrovik.samapp.Analytics.AnalyticsStatus;

import java.util.HashMap;

public class FCMRegistrationIntentService extends IntentService {
    private static final String TAG = FCMRegistrationIntentService.class.getSimpleName();

    /**
     * Broadcast action names; the messaging service reuses the success action when a token is
     * refreshed.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public FCMRegistrationIntentService() {
        // The worker thread gets an empty name.
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The fetch is asynchronous, so this returns before the token arrives and the broadcast is
        // sent later from the completion listener.
        registerGCM();
    }

    private void registerGCM() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        Intent registrationComplete;

                        //If token retrieval was successful
                        if (task.isSuccessful() && task.getResult() != null) {
                            String token = task.getResult().getToken();

                            Log.i(TAG, "onComplete: token - " + token);
                            AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.did_register_for_remote_notifications, AnalyticsStatus.success, new HashMap<>());

                            registrationComplete = new Intent(REGISTRATION_SUCCESS);
                            registrationComplete.putExtra("token", token);
                        } else {
                            Log.i(TAG, "onComplete: token retrieval is failed");
                            registrationComplete = new Intent(REGISTRATION_ERROR);
                        }

                        // Sent from both branches, so listeners learn the outcome of every
                        // finished fetch, success or failure.
                        LocalBroadcastManager.getInstance(FCMRegistrationIntentService.this).sendBroadcast(registrationComplete);

                    }
                }
        );
    }
}
