/*
 * Routes app log messages to logcat and, through the nested Remote class, can post structured JSON
 * log entries to a remote log endpoint. Remote.print calls sendLog, which returns at once unless
 * the package-level sendToLogProxy flag is true. When sending is on, buildLog assembles the
 * payload from app, install and pairing data, and a POST Request carries it with a Basic
 * Authorization header. Remote's static sessionID and installationID are set when the class loads,
 * so SamInitProvider.context must already be set by then.
 */
package com.syrovik.samtools.Misc;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.syrovik.samtools.SamCloud.Request;
import com.syrovik.samtools.UrlManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    /**
     * Gates all remote sending: while false, every Remote.print call does nothing. Only code in
     * this package can switch it on.
     */
    static boolean sendToLogProxy = false;

    public static void print(String message) {
        Log.i("sam_log", message);
    }

    public static void print(String tag, String message) {
        Log.i(tag, message);
    }

    public static class Remote {

        /**
         * Category of a remote log entry. Its raw value fills both the category field and the
         * event type in the payload, and getIntValue gives the severity.
         */
        public enum Event {
            Unknown(""),
            General("General"),
            Registration("Registration"),
            Device("Device"),
            Feed("Feed"),
            Error("Error");

            private String rawValue;

            Event(String rawValue) {
                this.rawValue = rawValue;
            }

            /**
             * Linear search on the exact, case-sensitive raw value. A string with no match, such
             * as "error", yields Unknown rather than null or an exception.
             */
            public static Event valueOfRaw(String rawValue) {
                for (Event e : Event.values())
                    if (e.rawValue.equals(rawValue))
                        return e;
                return Event.Unknown;
            }

            public String getRawValue() {
                return rawValue;
            }

            public int getIntValue() {
                // Error maps to severity 5, and every other event, Unknown included, maps to 3.
                switch (this) {
                    case Error:
                        return 5;
                    default:
                        return 3;
                }
            }

        }

        /**
         * A new random value each time the class is loaded, so it changes per process while
         * installationID persists across launches.
         */
        static String sessionID = UUID.randomUUID().toString();
        /**
         * Initialised after sessionID in declaration order. It reads or creates a stored ID, which
         * needs SamInitProvider.context to be non-null at class load.
         */
        static String installationID = getInstallationID();

        public static void print(String message) {
            sendLog(message, Event.General);
        }

        public static void print(String message, Event event) {
            sendLog(message, event);
        }

        /**
         * Failures in building or sending are logged and caught here, so callers never get an
         * exception from remote logging.
         */
        private static void sendLog(String message, Event event) {

            if (sendToLogProxy == false)
                return;

            try {
                final String jsonLog = buildLog(event, message);

                String privateKey = "YOUR_LOG_PROXY_PASSWORD";
                String userPass = "mobile" + ":" + privateKey;
                // The fixed user "mobile" and the key are joined by a colon and Base64-encoded,
                // the form Basic authentication expects.
                String basicAuth = Base64.encodeToString(userPass.getBytes("UTF-8"), android.util.Base64.DEFAULT);

                Request request = new Request(UrlManager.getInstance().LOG(), Request.Method.POST);
                request.addHeader("Authorization", "Basic " + basicAuth);
                request.setBody(jsonLog);
                // Any status outside 200–299 counts as failure. The outcome is only written to
                // logcat, with no retry.
                request.setListener((requestExtra, statusCode, responseString, exception) -> {
                    if (statusCode < 200 || statusCode >= 300) {
                        Log.e("Remote", "Failed To Send Remote Log");
                    } else {
                        Log.i("Remote", "Sent Remote Log");
                    }
                });
                request.send();


            } catch (Exception e) {
                Log.e("sendLog", "Exception : " + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Builds a batch with exactly one entry. That entry holds the timestamp, severity and
         * category, plus a nested text object with app, sdk, sender and event details.
         */
        private static String buildLog(Event event, String message) throws JSONException {
            Locker locker = new Locker(SamInitProvider.context);

            JSONObject curJsonLog = new JSONObject();
            JSONArray logArray = new JSONArray();
            JSONObject itemArray = new JSONObject();
            JSONObject textArray = new JSONObject();

            itemArray.put("timestamp", new Date().getTime());
            itemArray.put("severity", event.getIntValue());
            itemArray.put("category", event.getRawValue());
            textArray.put("platform", "android");
            textArray.put("log_type", "general");
            textArray.put("app", new JSONObject()
                    .put("id", getPackageName())
                    .put("name", getAppName())
                    .put("version", getAppVersion())
                    .put("production", "")
            );
            textArray.put("sdk", new JSONObject()
                    .put("customer", "")
                    .put("version", "2.0.14")
            );

            // When unpaired, paired is false and sam_id holds the string "null", not a JSON null.
            // push_token falls back the same way.
            textArray.put("sender", new JSONObject()
                    .put("session_id", sessionID)
                    .put("installation_id", installationID)
                    .put("paired", locker.getCredentials() != null)
                    .put("sam_id",
                            locker.getCredentials() != null ?
                                    locker.getCredentials().samID
                                    : "null")
                    .put("mobile_id", locker.getMobileID())
                    .put("push_token", locker.getPushToken() != null ? locker.getPushToken() : "null")
            );

            textArray.put("event", new JSONObject()
                    .put("type", event.getRawValue())
                    .put("message", message)
            );

            itemArray.put("text", textArray);
            logArray.put(itemArray);

            curJsonLog.put("privateKey", "YOUR_LOG_SERVICE_PRIVATE_KEY");
            // Keeps the last dot-separated segment of the package name, so com.example.app gives
            // app. A name without dots gives the whole name.
            String[] splittedPackage = getPackageName().split("\\.");
            curJsonLog.put("applicationName", splittedPackage[splittedPackage.length - 1]);
            curJsonLog.put("subsystemName", getAppVersion());
            curJsonLog.put("computerName", "android");
            curJsonLog.put("logEntries", logArray);
            return curJsonLog.toString();
        }

        private static String getTime() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            return sdf.format(new Date());
        }

        private static String getPackageName() {
            return SamInitProvider.context.getApplicationContext().getPackageName();
        }

        private static String getAppName() {
            ApplicationInfo applicationInfo = SamInitProvider.context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label is not a string resource, so the raw
            // nonLocalizedLabel is used instead.
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : SamInitProvider.context.getString(stringId);
        }

        private static String getAppVersion() {
            // Stays as the string "null" if the package lookup throws NameNotFoundException.
            String version = "null";
            try {
                PackageInfo pInfo = SamInitProvider.context.getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return version;
        }

        /**
         * Utils storage makes the ID persistent: the first run writes a new UUID under
         * installation_id, and later loads read it back.
         */
        private static String getInstallationID() {
            String id = Utils.readValueForKey("installation_id", SamInitProvider.context);
            if (id == null) {
                id = UUID.randomUUID().toString();
                Utils.writeValueForKey("installation_id", id, SamInitProvider.context);
            }
            return id;
        }

    }

}
