/*
 * Sends a device's push token to the cloud in the background and reports back whether it was
 * accepted. SamCloud fills in the package-private fields and starts the task. The background step
 * sends one PUT with a JSON body over a connection pinned to the given certificate, and stores the
 * response body only on HTTP 200. onPostExecute then reports success when that body is present,
 * and always passes SamError.none() whether the call worked or not.
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.SamInitProvider;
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
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class UpdateToken extends AsyncTask<Void, Void, Void> {

    /**
     * Non-null only after a 200 response has been read; this is the sole source of the success
     * flag.
     */
    private String result;
    private Listener listener;


    public interface Listener {
        void onUpdateToken(boolean success, String token, SamError error);
    }

    /**
     * Written by the caller before the task starts and then only read on the background thread.
     */
    String mobileID = null;
    String samID = null;
    String token = null;
    Certificate certificate = null;
    String serverUrl = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Skipping here leaves result null, so the listener still fires on the main thread,
        // reporting failure.
        if (mobileID == null || token == null){
            return null;
        }

        updateToken();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The error argument never carries a failure; callers must rely on the boolean, and token
        // is simply echoed back.
        if (listener != null)
            listener.onUpdateToken(this.result != null,
                                   token,
                                   SamError.none());
    }

    private void updateToken(){
        HttpsURLConnection connection = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        InputStream inputStream = null;
        OutputStream mOutputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try
        {
            JSONObject body = new JSONObject();
            body.put("sam_id", samID);
            body.put("device_token", token);
            body.put("device_os", "android");
            body.put("app_id", SamInitProvider.context.getPackageName());

            // With mobileID "42" the path is serverUrl + "device/mobile/42/push", joined by plain
            // concatenation.
            String finalURL = serverUrl + "device/mobile/" + mobileID + "/push";

            URL url = new URL(finalURL);
            String postData = body.toString();

            connection = (HttpsURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 10 seconds for reads and 15 seconds to connect.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The fixed length and the bytes written later both come from getBytes() with the same
            // default charset, so the declared length matches the body.
            connection.setFixedLengthStreamingMode(postData.getBytes().length);

            Certificate[] certificates = null;
            if (certificate != null) {
                certificates = new Certificate[]{certificate};
            }
            // With a null certificate, createSSLContext receives null instead of a one-element
            // array.
            SSLContext context = SamCloud.createSSLContext(certificates);
            connection.setSSLSocketFactory(context.getSocketFactory());

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            connection.connect();

            mOutputStream = connection.getOutputStream();
            bufferedOutputStream = new BufferedOutputStream(mOutputStream);
            bufferedOutputStream.write(postData.getBytes());
            bufferedOutputStream.flush();

            // read the response
            inputStream = connection.getResponseCode() == HttpsURLConnection.HTTP_OK ?
                    connection.getInputStream() :
                    connection.getErrorStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            inputStreamReader = new InputStreamReader(bufferedInputStream, "utf8");
            reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line = null;

            // readLine drops line breaks, so a multi-line body is stored as its lines joined with
            // no separator.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            // Only a 200 body is a result; an error body leaves result null, which reports failure.
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) result = sb.toString();

            bufferedOutputStream.close();
            bufferedInputStream.close();
            connection.disconnect();
        }catch (Exception e) {
            Logger.Remote.print("Sam Cloud Update Token Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();
        }
    }

}
