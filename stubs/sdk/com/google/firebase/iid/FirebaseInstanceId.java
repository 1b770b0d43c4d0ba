// Stand-in for Firebase Instance ID: the token is a random UUID made on this device on first use
// and kept in the application's SharedPreferences for the install. Contacts nothing.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Fails (with the exception) when no application context can be had. */
    public Task<InstanceIdResult> getInstanceId() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            SharedPreferences prefs = app.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
            synchronized (this) {
                String token = prefs.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    prefs.edit().putString("token", token).commit();
                }
                return Task.forResult(new InstanceIdResult(token));
            }
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}
