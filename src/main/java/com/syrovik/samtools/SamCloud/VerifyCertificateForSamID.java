/*
 * Sends a certificate to the cloud for a SAM ID and reports whether the server accepts it.
 * doInBackground runs verifyCertificate off the main thread. verifyCertificate POSTs the
 * certificate's Base64 encoding in a JSON body and reads the "valid" flag from the reply.
 * onPostExecute then hands the shared verified and error fields to the Listener on the main
 * thread. The request reads the package-private fields directly, so they must be set before
 * execute(). Any exception is routed to handleError, which clears verified and picks a SamError.
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;
import android.util.Base64;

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

public class VerifyCertificateForSamID extends AsyncTask<Void, Void, Void> {

    public interface Listener {
        void onVerifyCertificateForSamID(boolean verified, SamError error);
    }

    Listener listener = null;
    /**
     * Only feeds the SSL context for the connection; certificateToVerify is what gets sent.
     */
    Certificate certificate = null;
    String serverUrl = null;
    Certificate certificateToVerify = null;
    String samID = null;
    /**
     * Starts true and is only ever cleared: by a "valid" of false, by a missing or null "valid",
     * or by handleError.
     */
    boolean verified = true;

    SamError error = SamError.none();

    @Override protected Void doInBackground(Void... params) {
        verifyCertificate();
        return null;
    }

    @Override protected void onPostExecute(Void v) {
        // Called without a null check, so listener must be set before execute().
        listener.onVerifyCertificateForSamID(verified, error);
    }

    private void verifyCertificate () {
        try {
            // With either one missing, nothing is sent and verified and error keep their initial
            // values.
            if (samID == null || certificateToVerify == null) return;

            JSONObject obj = new JSONObject();
            // getEncoded gives the certificate's encoded bytes; Base64.DEFAULT inserts line
            // breaks, which the JSON string escapes.
            obj.put("certificate",  Base64.encodeToString(certificateToVerify.getEncoded(), Base64.DEFAULT));

            String endPoint = "device/sam/" + samID + "/verifycert";
            // The path is appended with no separator, so serverUrl must end with a slash.
            URL url = new URL(serverUrl + endPoint);

            String urlParams = obj.toString();

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout 15 s; either expiry raises
            // SocketTimeoutException, which is reported as noInternetConnection.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Must equal the number of bytes written below; both come from urlParams.getBytes(),
            // so they agree.
            urlConnection.setFixedLengthStreamingMode(urlParams.getBytes().length);
            urlConnection.setRequestProperty ("app_id", Utils.getPackageName());

            // The socket factory has to be in place before connect() starts the TLS handshake.
            SSLContext sslContext = SamCloud.createSSLContext(certificate != null ? new Certificate[]{certificate} : null);
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            //Set header type
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            urlConnection.connect();

            OutputStream out = urlConnection.getOutputStream();
            OutputStream wr = new BufferedOutputStream(out);
            wr.write(urlParams.getBytes());
            wr.flush();


            InputStream inputStream;
            // Non-200 replies are read from the error stream, so a server error body is still
            // parsed for "valid".
            if (urlConnection.getResponseCode() == 200){
                inputStream = urlConnection.getInputStream();
            } else {
                inputStream = urlConnection.getErrorStream();
            }
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream, "utf8");
            BufferedReader r = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line endings, so the body is joined without them, which JSON parsing
            // tolerates.
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }

            wr.close();
            bufferedInputStream.close();
            String returned = sb.toString();

            // A body that is not JSON throws JSONException and ends in handleError with unknown.
            JSONObject returnedObject = new JSONObject(returned);

            // Example: {"valid":false} clears verified and keeps error as none; {} or
            // {"valid":null} also clears it and sets parsingError.
            if (returnedObject.has("valid") && !returnedObject.isNull("valid")) {
                if (!returnedObject.getBoolean("valid")) {
                    verified = false;
                }
            } else {
                verified = false;
                error = SamError.parsingError();
            }

            urlConnection.disconnect();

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
            handleError(e);
        } catch (IOException e) {
            handleError(e);
        }
    }

    /**
     * Clears verified, maps a timeout to noInternetConnection and anything else to unknown, then
     * logs the exception message remotely.
     */
    private void handleError(Exception e) {
        verified = false;
        error = e instanceof SocketTimeoutException ? SamError.noInternetConnection() : SamError.unknown();
        Logger.Remote.print("Sam Cloud Verify Certificate for Sam ID Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
        e.printStackTrace();
    }
}
