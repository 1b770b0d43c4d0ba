package com.syrovik.samapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * App-side helpers. Stored values go through the samtools preference helpers
 * (com.syrovik.samtools.Misc.GlobalFunctions).
 */
public class GlobalFunctions {

    public enum ConnectionType {
        WiFi,
        Cellular,
        None
    }

    private static final String KEY_SHOW_WIFI_TOGGLE = "show_wifi_toggle";

    public static void setShowWifiToggle(Context context, boolean show) {
        com.syrovik.samtools.Misc.GlobalFunctions.writeValueForKey(KEY_SHOW_WIFI_TOGGLE, String.valueOf(show), context);
    }

    /**
     * False until setShowWifiToggle has stored true.
     */
    public static boolean isShowWifiTogle(Context context) {
        return "true".equals(com.syrovik.samtools.Misc.GlobalFunctions.readValueForKey(KEY_SHOW_WIFI_TOGGLE, context));
    }

    /**
     * Compares dotted numeric versions part by part; a missing part counts as 0. Negative when
     * v1 is lower, e.g. ("1.8.5", "1.9.0") gives a negative number.
     */
    public static int versionCompare(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int p1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int p2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (p1 != p2) {
                return Integer.compare(p1, p2);
            }
        }
        return 0;
    }

    /**
     * True for the "be" build of the app, false for the bcyber one.
     */
    public static boolean isBezeqBe() {
        return BuildConfig.FLAVOR.equals("bezeqBe");
    }

    /**
     * Reads assets/{name}.json.
     */
    public static JSONObject loadJSONFromAsset(String name, Context context) throws IOException, JSONException {
        try (InputStream is = context.getAssets().open(name + ".json")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new JSONObject(new String(buffer, StandardCharsets.UTF_8));
        }
    }

    /**
     * Letters, digits, '.', '_' and '-' only.
     */
    public static boolean isValidChars(String text) {
        return !Pattern.compile("[^A-Za-z0-9._\\-]").matcher(text).find();
    }

    public static ConnectionType getCurrentConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionType.None;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WiFi;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.Cellular;
            default:
                return ConnectionType.None;
        }
    }

    /**
     * The SSID without its quotes, or null when it is unknown (e.g. without location permission).
     */
    public static String getCurrentSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || info.getSSID().equals("<unknown ssid>")) {
            return null;
        }
        return info.getSSID().replaceAll("^\"|\"$", "");
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Opens the installed app, or its store page when it is not installed.
     */
    public static void startApplicationWithPackageName(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        context.startActivity(intent);
    }

    /**
     * 0 for a missing or shorter than 8 characters password, else 1 plus one point for each of
     * lower case, upper case, digits and other characters. Below 3 counts as weak, so a password
     * of a single character class is weak.
     */
    public static int evaluatePWDStrength(String password) {
        if (password == null || password.length() < 8) {
            return 0;
        }
        int score = 1;
        if (Pattern.compile("[a-z]").matcher(password).find()) score++;
        if (Pattern.compile("[A-Z]").matcher(password).find()) score++;
        if (Pattern.compile("[0-9]").matcher(password).find()) score++;
        if (Pattern.compile("[^A-Za-z0-9]").matcher(password).find()) score++;
        return score;
    }
}
