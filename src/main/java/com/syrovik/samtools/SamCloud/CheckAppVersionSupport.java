/*
 * Asks the server whether the running app version must be updated. doInBackground sends a PUT over
 * HTTPS with a JSON body holding the version and "android", using a socket factory from the SSL
 * context SamCloud builds from the optional certificate. It then reads force_update from the JSON
 * reply, and onPostExecute passes the version, that flag and the error field to the listener. The
 * package-private listener, certificate, appVersion and serverUrl fields must be set before
 * execute(). If appVersion is null, no request is made and the listener gets false with the
 * initial SamError.none().
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.SamError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppVersionSupport extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onCheckAppVersionSupport(String serverAppVersion, boolean shouldUpdateApp, SamError err);
    }

    /**
     * Called unconditionally in onPostExecute, so a null listener throws NullPointerException on
     * the main thread.
     */
    Listener listener = null;
    Certificate certificate = null;

    String appVersion = null;
    /**
     * Joined to the path by plain concatenation, so it needs a trailing slash; without one the
     * path runs into its last segment.
     */
    String serverUrl = null;

    boolean shouldUpdate = false;
    SamError error = SamError.none();

    @Override
    protected Void doInBackground(Void... voids) {
        checkAppVersion();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The first argument is the appVersion field, the version that was sent, not a value read
        // from the reply.
        listener.onCheckAppVersionSupport(appVersion, shouldUpdate, error);
    }

    private void checkAppVersion() {
        HttpsURLConnection conn = null;

        try {
            if (appVersion != null) {
                JSONObject jsonParam = new JSONObject();

                jsonParam.put("version", appVersion);
                jsonParam.put("device_os", "android");

                URL url = new URL( serverUrl + "v1/device/mobile/version/");

                String strJSONBody = jsonParam.toString();

                conn = (HttpsURLConnection) url.openConnection();
                // 10 s read and 15 s connect timeouts; either one expiring raises
                // SocketTimeoutException, which handleError reports as no internet connection.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The declared length comes from getBytes() in the default charset, the same call
                // used for the write, so the byte count sent matches it.
                conn.setFixedLengthStreamingMode(strJSONBody.getBytes().length);
                conn.setRequestProperty ("app-id", Utils.getPackageName());

                // The socket factory has to be set before connect() so it is used for the
                // handshake.
                SSLContext context = SamCloud.createSSLContext(certificate != null ? new Certificate[]{certificate} : null);
                conn.setSSLSocketFactory(context.getSocketFactory());

                conn.setRequestProperty("Content-Type", "application/json");

                //open
                conn.connect();

                //setup send
                OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                os.write(strJSONBody.getBytes());
                os.flush();

                // The status is not checked here; for an error status, getInputStream throws
                // IOException, which ends in handleError.
                conn.getResponseCode();

                InputStream responseStream = new BufferedInputStream(conn.getInputStream());

                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream, "utf8"));
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                os.close();
                responseStream.close();

                String responseString = stringBuilder.toString();

                JSONObject jsonObject = new JSONObject(responseString);
                // A missing or null force_update keeps shouldUpdate false; a value that cannot be
                // read as a boolean throws JSONException.
                if (jsonObject.has("force_update") && !jsonObject.isNull("force_update")) {
                    shouldUpdate = jsonObject.getBoolean("force_update");
                }

                conn.disconnect();
            }
        } catch (JSONException e) {
            handleError(e);
        } catch (ProtocolException e) {
            handleError(e);
        } catch (KeyManagementException e) {
            handleError(e);
        } catch (CertificateException e) {
            handleError(e);
        } catch (MalformedURLException e) {
            handleError(e);
        } catch (KeyStoreException e) {
            handleError(e);
        } catch (UnsupportedEncodingException e) {
            handleError(e);
        } catch (NoSuchAlgorithmException e) {
            handleError(e);
        } catch (SocketTimeoutException e) {
            // This is caught before IOException because it is a subclass of it; the reverse order
            // would not compile.
            handleError(e);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Logs and sets error. It does not touch shouldUpdate, so the listener gets the value it held
     * when the failure occurred.
     */
    private void handleError(Exception e) {
        // Only a timeout is reported as no internet connection; every other exception, including
        // an unknown host, becomes unknown.
        error = e instanceof SocketTimeoutException ? SamError.noInternetConnection() : SamError.unknown();
        Logger.Remote.print("Sam Cloud Check App Version Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);

        e.printStackTrace();
    }
}
