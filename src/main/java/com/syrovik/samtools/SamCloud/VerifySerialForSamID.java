/*
 * Asks the cloud, with an HTTPS GET, whether a serial number belongs to a SAM ID, then reports the
 * answer to the Listener and the remote tracker on the main thread. An HTTP 200 means a match. Any
 * other status is explained by an integer "error" in the JSON error body, which is mapped to a
 * SamError. Results pass from the background request to onPostExecute through the verified and
 * error fields.
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.Tracker;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.SamError;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class VerifySerialForSamID extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onVerifySerialForSamID(boolean isSamIdAndSerialMatch, SamError error);
    }

    Listener listener = null;
    Certificate certificate = null;
    String serverUrl = null;
    String samID = null;
    String serial = null;
    /**
     * Defaults to false; only a 200 reply sets it true.
     */
    boolean verified;
    SamError error = SamError.none();

    @Override protected Void doInBackground(Void... params) {
        sendHttpRequest();
        return null;
    }

    @Override protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        listener.onVerifySerialForSamID(verified, error);
        // Logged after the listener is told, with the same verified flag plus serial and samID.
        Tracker.getInstance().remoteLog.serialVerified(verified, serial, samID, null);
    }

    private void sendHttpRequest () {
        try {
            // With either one missing, no request is made and the listener gets false with
            // SamError.none().
            if (samID == null || serial == null) return;

            String endPoint = "device/mobile/match_sam_id";

            String urlParams = "?sam_id=" + samID;
            urlParams += "&serial_number=" + serial;

            urlParams += "&sam_id=" + samID;

            URL url = new URL(serverUrl + endPoint + urlParams);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("app_id", Utils.getPackageName());

            SSLContext sslContext = SamCloud.createSSLContext(certificate != null ? new Certificate[]{certificate} : null);
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.connect();

            // On 200 the body is not read; the status alone is the answer.
            if (urlConnection.getResponseCode() == 200) {
                verified = true;

                return;
            }

            // verified stays false here; only error tells the cases apart.
            InputStream inputStream = urlConnection.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            urlConnection.disconnect();

            JSONObject jsonObject = new JSONObject(sb.toString());
            int errorCode = jsonObject.getInt("error");
            // Example: {"error":1} gives serialAndSamIDDoesNotMatch, {"error":3} gives
            // costumerNotFound and {"error":2} gives unknown.
            switch (errorCode) {
                case 1: {
                    error = SamError.serialAndSamIDDoesNotMatch();
                    break;
                }
                case 3: {
                    error = SamError.costumerNotFound();
                    break;
                }
                default:
                    error = SamError.unknown();
            }

        } catch (Exception e) {

            // A missing "error" key, a body that is not JSON or a null error stream also land here
            // and become unknown; only timeouts and unresolved hosts count as no connection.
            if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                error = SamError.noInternetConnection();
            } else {
                error = SamError.unknown();
            }

            Logger.Remote.print("Sam Cloud Verify Serial for Sam ID Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
            e.printStackTrace();

        }
    }
}
