// Stand-in for Play services' GooglePlayServicesUtil: Play services are always reported available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int status) {
        return false;
    }

    public static void showErrorNotification(int status, Context context) {
    }
}
