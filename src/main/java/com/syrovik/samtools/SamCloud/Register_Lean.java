/*
 * AsyncTask that registers a device with only its sam_id. It POSTs {"sam_id": ...} to serverUrl +
 * "device/mobile" over HTTPS and reads the returned "id" into mobileID. The caller sets listener,
 * certificate, serverUrl and samID before executing it. doInBackground records success, mobileID
 * and error, and onPostExecute only forwards them to the listener, with no locker update or
 * tracking log as in Register.
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;

import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.Utils;
import com.syrovik.samtools.Objects.SamError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Lean extends AsyncTask<Void, Void, Void> {

    Listener listener = null;
    Certificate certificate = null;
    String serverUrl = null;
    /**
     * True only after a 200 reply with a non-null "id".
     */
    boolean success = false;
    String samID = null, mobileID = null;
    /**
     * Can remain none while success is false: a null samID, a 200 reply without an id, or a caught
     * exception that is only logged.
     */
    SamError error = SamError.none();

    @Override
    protected Void doInBackground(Void... strings) {

        registerDeviceWithSamID();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        listener.onRegister(success, mobileID, error);
    }



    private void registerDeviceWithSamID(){

        // With no samID nothing is sent, and the listener receives false with SamError.none().
        if (samID == null ) return;

        try{

            JSONObject requestObject = new JSONObject();
            requestObject.put("sam_id", samID);

            // Unlike Register this path has no trailing slash; serverUrl itself must end in '/'.
            URL url = new URL(serverUrl + "device/mobile");

            String requestString = requestObject.toString();
            HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();

            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("app_id", Utils.getPackageName());
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The length comes from the same default-charset bytes written below, so the declared
            // size matches the body.
            connection.setFixedLengthStreamingMode(requestString.getBytes().length);
            // The certificate, when present, is wrapped in a one-element array for
            // createSSLContext; otherwise null is passed.
            connection.setSSLSocketFactory(SamCloud.createSSLContext(certificate == null ? null : new Certificate[]{certificate}).getSocketFactory());

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");


            //open
            connection.connect();

            //setup send
            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            os.write(requestString.getBytes());
            os.flush();

            int status = connection.getResponseCode();
            // Any non-200 status presets this error; the body is still read so the stream is
            // consumed.
            if (status != 200) {
                success = false;
                error = SamError.serialAndPhoneAndSamIDDoesNotMatch();
            }

            // A non-200 reply with no body has no error stream; an empty one stands in for it.
            InputStream errorStream = connection.getErrorStream();
            InputStream in = new BufferedInputStream(status == 200 ? connection.getInputStream() : errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf8"));
            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null)
            {
                builder.append(line);
            }

            os.close();
            in.close();


            String resultString = builder.toString();

            if(status == 200){
                JSONObject resultObject = new JSONObject(resultString);
                // A 200 with a missing or null "id" leaves success false.
                if(!resultObject.isNull("id")){
                    mobileID = resultObject.getString("id");
                    success = true;
                }
            }
            connection.disconnect();

        }
        catch (JSONException e){
            handleError(e);
        }
        catch (ProtocolException e){
            handleError(e);
        }
        catch (KeyManagementException e){
            handleError(e);
        }
        catch (CertificateException e){
            handleError(e);
        }
        catch (MalformedURLException e){
            handleError(e);
        }
        catch (KeyStoreException e){
            handleError(e);
        }
        catch (UnsupportedEncodingException e){
            handleError(e);
        }
        catch (NoSuchAlgorithmException e){
            handleError(e);
        }
        catch (SocketTimeoutException e){
            success = false;
            error = SamError.noInternetConnection();
            handleError(e);
        }
        catch (IOException e){
            success = false;
            error = SamError.wrongCertificate();
            handleError(e);
        }
    }





    public interface Listener{
        void onRegister(boolean success, String mobileID, SamError error);
    }
    private void handleError(Exception e){
        Logger.Remote.print("Sam Cloud Register Lean Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
        e.printStackTrace();
    }
}
