package com.syrovik.samapp;

import android.app.Application;

/**
 * Application subclass whose onCreate makes itself reachable through AppHolder.getApp().
 */
public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        com.syrovik.samapp.Misc.AppHolder.setApp(this);
    }

}
