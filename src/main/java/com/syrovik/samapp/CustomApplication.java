package com.syrovik.samapp;

import android.app.Application;

/**
 * Application subclass whose onCreate adds nothing beyond the default.
 */
public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
