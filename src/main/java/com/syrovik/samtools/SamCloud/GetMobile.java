/*
 * Looks up the mobile number registered for a sam id on a background thread and reports it on the
 * main thread through Listener. Callers set the package-private fields listener, serverUrl and
 * samID, and optionally certificate, before executing the task. doInBackground runs one HTTPS GET
 * and stores its outcome in success, phone and error, and onPostExecute passes those three to the
 * listener. With a null samID no request is made, and the listener gets success false with
 * SamError.none().
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.SamError;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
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

public class GetMobile extends AsyncTask<Void, Void, Void> {
    /**
     * Must be set before execute, because onPostExecute calls it without a null check.
     */
    Listener listener = null;
    /**
     * When null, createSSLContext receives null instead of a one-element certificate array.
     */
    Certificate certificate = null;
    String serverUrl = null;
    String samID = null;
    boolean success = false;
    String phone = null;
    SamError error = SamError.none();

    @Override
    protected Void doInBackground(Void... voids) {
        getMobileNumber();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onGetMobile(this.success, this.phone, this.error);
    }

    private void getMobileNumber() {
        try {
            if (this.samID != null) {
                // serverUrl is expected to end with a slash, since the path is appended to it
                // directly.
                URL url = new URL(serverUrl + "device/mobile/mobile-number?sam_id=" + this.samID);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("app_id", Utils.getPackageName());
                SSLContext context = SamCloud.createSSLContext(certificate != null ? new Certificate[]{certificate} : null);
                urlConnection.setSSLSocketFactory(context.getSocketFactory());
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();

                // A non-200 status is reported as a mismatch of serial, phone and sam id. The body
                // is still read, from the error stream, and then ignored.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    success = false;
                    error = SamError.serialAndPhoneAndSamIDDoesNotMatch();
                }
                // A non-200 reply with no body has no error stream; an empty one stands in for it.
                InputStream errorStream = urlConnection.getErrorStream();
                InputStream in = new BufferedInputStream(responseCode == HttpURLConnection.HTTP_OK ? urlConnection.getInputStream() : errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                String result = sb.toString();
                // A 200 reply whose mobile_number is missing or null leaves success false and
                // error at none.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jo = new JSONObject(result);
                    if (!jo.isNull("mobile_number")) {
                        phone = jo.getString("mobile_number");
                        success = true;
                    }
                }
                urlConnection.disconnect();
            }

        } catch (JSONException e) {
            // This exception and the other non-I/O ones below are only logged, so success and
            // error keep whatever value was set before the throw.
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
            // SocketTimeoutException is a subclass of IOException, so it must be caught before it
            // to be reported as noInternetConnection rather than wrongCertificate.
            error = SamError.noInternetConnection();
            success = false;
            handleError(e);
        } catch (IOException e) {
            // Any other I/O failure, including a TLS handshake rejected against the given
            // certificate, is reported as wrongCertificate.
            error = SamError.wrongCertificate();
            success = false;
            handleError(e);
        }
    }

    /**
     * Only logs the message remotely and prints the stack trace; each caller sets success and
     * error itself.
     */
    private void handleError(Exception e) {
        Logger.Remote.print("Sam Cloud Get Mobile Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
        e.printStackTrace();
    }

    public interface Listener {
        void onGetMobile(boolean success, String phone, SamError error);
    }
}
