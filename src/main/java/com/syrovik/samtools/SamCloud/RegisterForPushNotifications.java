/*
 * AsyncTask that POSTs device_token and device_os ("android") as JSON to serverUrl +
 * "push/device/" over HTTPS and hands the raw reply body to a listener. The caller sets listener,
 * certificate, serverUrl and token before executing it. doInBackground stores the body in result,
 * and onPostExecute reports "success" with that body as the deviceID argument. If result is still
 * null, it reports "failure" with serverIsUnavailable instead.
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.SamError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class RegisterForPushNotifications extends AsyncTask<Void, Void, Void> {

    Listener listener;
    Certificate certificate = null;
    String serverUrl = null;
    String token;
    /**
     * Stays null if the token was missing or an exception was thrown; an empty reply body is
     * non-null and counts as success.
     */
    String result;


    @Override
    protected Void doInBackground(Void... strings) {

        registerDeviceForPush();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.result != null) {
            // The whole unparsed body is passed as deviceID.
            listener.onRegisterForPushArrived("success", this.result, SamError.none());

        } else {
            listener.onRegisterForPushArrived("failure", "", SamError.serverIsUnavailable());

        }
    }



    private void registerDeviceForPush() {

        // With no token nothing is sent, and the listener later receives "failure".
        if (token == null){
            return;
        }


        try {

            JSONObject requestObject = new JSONObject();
            requestObject.put("device_token", token);
            requestObject.put("device_os", "android");

            URL url = new URL(serverUrl + "push/device/");

            String requestString = requestObject.toString();
            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();

            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(requestString.getBytes().length);
            connection.setSSLSocketFactory(SamCloud.createSSLContext(certificate == null ? null : new Certificate[]{certificate}).getSocketFactory());

            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            connection.setRequestProperty("app_id", Utils.getPackageName());

            //open
            connection.connect();

            //setup send
            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            os.write(requestString.getBytes());
            os.flush();

            // The code is read but not checked. For a status of 400 or above,
            // HttpURLConnection.getInputStream throws an IOException, which the catch below
            // absorbs, leaving result null.
            connection.getResponseCode();


            InputStream in = new BufferedInputStream(connection.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf8"));
            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null)
            {
                builder.append(line);
            }

            os.close();
            in.close();
            connection.disconnect();

            result = builder.toString();

        }

        catch (Exception e){
            Logger.Remote.print("Sam Cloud Register for Push Notifications Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();}
    }





    public interface Listener{
        void onRegisterForPushArrived(String status, String deviceID, SamError error);
    }
}
