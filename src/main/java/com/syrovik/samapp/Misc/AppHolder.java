package com.syrovik.samapp.Misc;

import android.app.Application;

/**
 * Holds the running Application; CustomApplication sets it in onCreate.
 */
public class AppHolder {

    private static Application app;

    public static Application getApp() {
        return app;
    }

    public static void setApp(Application application) {
        app = application;
    }
}
