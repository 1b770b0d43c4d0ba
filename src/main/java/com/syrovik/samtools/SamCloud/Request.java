/*
 * Sends one HTTPS request with a JSON content type and a token Authorization header, then hands
 * the status code, the response text or the caught exception to a Listener. A Request collects the
 * URL, method, headers, query parameters, body and an optional pinned certificate in a Bundle,
 * which is the only state it shares with the worker that sends it. send() gives that Bundle to an
 * AsyncTask on a shared thread pool and calls the listener back from onPostExecute. sendSync()
 * runs the same steps on the calling thread and calls the listener before it returns.
 */
package com.syrovik.samtools.SamCloud;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.SamInitProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Request {

    private static final String TAG = "Request";

    /**
     * The core pool is CPU_COUNT - 1 clamped to between 2 and 4: with 8 CPUs, min(7, 4) = 4; with
     * 2 CPUs, min(1, 4) = 1, which is raised to 2. The maximum is 2 * CPU_COUNT + 1, so 17 with 8
     * CPUs.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 60;

    /**
     * The deque has no capacity bound, so tasks that find every core thread busy wait in it rather
     * than starting extra threads. All Request instances share this one executor.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>());

    public enum Method {
        Unknown(""),
        GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE"), CONNECT("CONNECT"), OPTIONS("OPTIONS"), TRACE("TRACE"),
        PATCH("PATCH");

        private String rawValue;

        Method(String rawValue) {
            this.rawValue = rawValue;
        }

        /**
         * Linear, case-sensitive match on the raw string. "get" and null both return Unknown, and
         * so does "", which is Unknown's own raw value.
         */
        public static Method valueOfRaw(String rawValue) {
            for (Method method : Method.values()) {
                if (method.rawValue.equals(rawValue)) return method;
            }
            return Unknown;
        }

        public String getRawValue() {
            return this.rawValue;
        }
    }

    /**
     * code stays -1 and result stays null when the request fails before a status is read, and
     * exception is null on success. After send() this runs on the main thread; after sendSync() it
     * runs on the caller's thread.
     */
    public interface Listener {
        void onResponse(Bundle bundle, int code, String result, Exception exception);
    }

    /**
     * The task gets this same instance, not a copy, so setters called after send() change the
     * object the background task reads from.
     */
    public class Bundle {
        String url;
        Request.Method method;
        Certificate certificate;
        HashMap<String, String> headers;
        HashMap<String, String> params;
        String body;

        private Bundle(String url, Request.Method method) {
            this.url = url;
            this.method = method;
            this.certificate = null;
            this.headers = new HashMap<>();
            this.params = new HashMap<>();
            this.body = null;
        }
    }

    /**
     * Used only by the async Task; SyncTask uses a 10 s read and 15 s connect timeout instead.
     */
    private static final int READ_TIMEOUT = 30000;
    private static final int CONNECT_TIMEOUT = 30000;

    private Bundle bundle = null;
    private Request.Listener listener = null;

    public Request(String url, Request.Method method) {
        this.bundle = new Bundle(url, method);
    }

    public void setListener(Request.Listener listener) {
        this.listener = listener;
    }

    public void setCertificate(Certificate certificate) {
        this.bundle.certificate = certificate;
    }

    /**
     * Adding a name that is already present replaces the earlier value; these headers are applied
     * after the three defaults, so they can override them.
     */
    public void addHeader(String fieldName, String value) {
        this.bundle.headers.put(fieldName, value);
    }

    /**
     * Parameters are not checked for null here; a null value makes the URL encoding throw and the
     * request reports that exception.
     */
    public void addParam(String fieldName, String value) {
        this.bundle.params.put(fieldName, value);
    }

    public void removeHeader(String fieldName) {
        this.bundle.headers.remove(fieldName);
    }

    public void setBody(String json) {
        this.bundle.body = json;
    }

    /**
     * Each call builds a fresh Task, so one Request can be sent several times. The listener is
     * captured now, so setListener after send() does not reach tasks already started.
     */
    public void send() {
        Task task = new Task();
        task.bundle = this.bundle;
        task.listener = this.listener;
        task.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * Blocks the caller for the whole exchange, so it must run off the main thread.
     */
    public void sendSync() {
        Request.SyncTask task = new Request.SyncTask();
        task.bundle = this.bundle;
        task.listener = this.listener;
        task.executeCall();
    }

    private static class Task extends AsyncTask<Void, Void, Void> {

            private Bundle bundle;
            private Listener listener;
            private String result;
            /**
             * -1 marks "no status received" and is what the listener gets if any step before
             * getResponseCode throws.
             */
            private int code = -1;
            private Exception exception = null;

            /**
             * Milliseconds at task creation; it is read only into local maps and never sent.
             */
            private long requestId = System.currentTimeMillis();


            @Override
            protected Void doInBackground(Void... params) {

                // The token is read fresh on the worker thread for every request, using the
                // application context held by SamInitProvider.
                String token = new Locker(SamInitProvider.context).getCloudToken();

                String url = bundle.url;
                try {
                    if (!bundle.params.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(bundle.url).append("?");
                        for (String key : bundle.params.keySet()) {
                            builder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(bundle.params.get(key), "UTF-8")).append("&");
                        }
                        url = builder.toString();
                    }
                    // The body is logged only for POST and PATCH, although it is sent for any
                    // method whose body is non-null.
                    if (bundle.method == Request.Method.POST || bundle.method == Request.Method.PATCH) {
                        Log.i(TAG, "request- url: " + url + " hedears: " + bundle.headers + " body: " + bundle.body);
                    } else {
                        Log.i(TAG, "request- url: " + url + " hedears: " + bundle.headers);
                    }

                    URL urlObj = new URL(url);
                    // A non-HTTPS URL opens a different connection type, so the cast throws and
                    // the failure reaches the listener as an exception.
                    HttpsURLConnection connection = (HttpsURLConnection) urlObj.openConnection();

                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    connection.setRequestProperty("Authorization", "Token " + token);
                    for (String key : bundle.headers.keySet()) {
                        connection.setRequestProperty(key, bundle.headers.get(key));
                    }
                    connection.setRequestMethod(bundle.method.getRawValue());

                    // setDoOutput and the fixed length must be set before connect(). The length
                    // comes from the same getBytes() call that produces the written bytes, so the
                    // declared size matches what is sent.
                    if (bundle.body != null) {
                        connection.setDoOutput(true);
                        connection.setFixedLengthStreamingMode(bundle.body.getBytes().length);
                    }

                    // The SSL context trusts only the given certificate, replacing the platform
                    // roots for this connection.
                    if (bundle.certificate != null) {
                        SSLContext sslContext = createSSLContext(new Certificate[]{bundle.certificate});
                        connection.setSSLSocketFactory(sslContext.getSocketFactory());
                    }

                    HashMap<String, Object> headers = new HashMap<>();
                    headers.put("request id", this.getRequestId());

                    // All request properties and the method must be set before this call; changing
                    // them afterwards throws.
                    connection.connect();

                    if (bundle.body != null) {
                        OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                        byte[] inputBytes = bundle.body.getBytes();
                        outputStream.write(inputBytes);
                        outputStream.flush();
                        outputStream.close();
                    }

                    // Blocks until the status line arrives, bounded by the read timeout.
                    code = connection.getResponseCode();
                    InputStream is;
                    // Only 2xx responses are read from the input stream; all other codes are read
                    // from the error stream, which is null when the reply has no body.
                    if (code >= 200 && code < 300) {
                        is = new BufferedInputStream(connection.getInputStream());
                    } else {
                        InputStream errorStream = connection.getErrorStream();
                        is = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                    }
                    // readLine drops line terminators, so "{\n\"a\":1\n}" becomes "{\"a\":1}" in
                    // result.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    if (bundle.method == Request.Method.POST || bundle.method == Request.Method.PATCH) {
                        Log.i(TAG, "request response- url: " + url + " hedears: " + bundle.headers + " body: " + bundle.body + " response:\n" + stringBuilder);
                    } else {
                        Log.i(TAG, "request response- url: " + url + " hedears: " + bundle.headers + " response:\n" + stringBuilder);
                    }
                    // Assigned only when every step above succeeds; after any exception result
                    // stays null.
                    result = stringBuilder.toString();
                    is.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                HashMap<String, Object> headers = new HashMap<>();
                headers.put("request id", this.getRequestId());

                if (listener != null) {
                    listener.onResponse(bundle, code, this.result, exception);
                }
            }

            public long getRequestId() {
                return requestId;
            }
        }

    /**
     * Repeats the Task steps without a thread switch, so code, result and exception are set on the
     * calling thread before the listener runs.
     */
    private static class SyncTask {

        private Bundle bundle;
        private Listener listener;
        private String result;
        private int code = -1;
        private Exception exception = null;
        private Handler handler = new Handler(Looper.getMainLooper());

        public SyncTask() {
        }


        public void executeCall() {

            String token = new Locker(SamInitProvider.context).getCloudToken();

            String url = bundle.url;
            try {
                if (!bundle.params.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(bundle.url).append("?");
                    for (String key : bundle.params.keySet()) {
                        builder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(bundle.params.get(key), "UTF-8")).append("&");
                    }
                    url = builder.toString();
                }
                if (bundle.method == Request.Method.POST || bundle.method == Request.Method.PATCH) {
                    Log.i(TAG, "request- url: " + url + " hedears: " + bundle.headers + " body: " + bundle.body);
                } else {
                    Log.i(TAG, "request- url: " + url + " hedears: " + bundle.headers);
                }

                URL urlObj = new URL(url);
                HttpsURLConnection connection = (HttpsURLConnection) urlObj.openConnection();

                // Shorter than the async timeouts, so a caller blocks at most about 15 s to
                // connect plus 10 s for each read.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                connection.setRequestProperty("Authorization", "Token " + token);
                for (String key : bundle.headers.keySet()) {
                    connection.setRequestProperty(key, bundle.headers.get(key));
                }
                connection.setRequestMethod(bundle.method.getRawValue());

                if (bundle.body != null) {
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(bundle.body.getBytes().length);
                }

                if (bundle.certificate != null) {
                    SSLContext sslContext = createSSLContext(new Certificate[]{bundle.certificate});
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());
                }

                connection.connect();

                if (bundle.body != null) {
                    OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                    byte[] inputBytes = bundle.body.getBytes();
                    outputStream.write(inputBytes);
                    outputStream.flush();
                    outputStream.close();
                }

                code = connection.getResponseCode();
                InputStream is;
                if (code >= 200 && code < 300) {
                    is = new BufferedInputStream(connection.getInputStream());
                } else {
                    InputStream errorStream = connection.getErrorStream();
                    is = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf8"));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                if (bundle.method == Request.Method.POST || bundle.method == Request.Method.PATCH) {
                    Log.i(TAG, "request response- url: " + url + " hedears: " + bundle.headers + " body: " + bundle.body + " response:\n" + stringBuilder);
                } else {
                    Log.i(TAG, "request response- url: " + url + " hedears: " + bundle.headers + " response:\n" + stringBuilder);
                }
                result = stringBuilder.toString();
                is.close();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
            // Reached after both success and failure, so the listener is always called exactly
            // once per executeCall.
            if (listener != null) {
                listener.onResponse(bundle, code, result, exception);
            }
        }
    }


    /**
     * Builds a TLS context whose trust manager accepts only servers that chain to the given
     * certificates.
     */
    private static SSLContext createSSLContext(Certificate[] certificates) throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException, KeyManagementException {
        if (certificates != null && certificates.length > 0) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty in-memory store; without this load,
            // setCertificateEntry throws.
            store.load(null, null);
            for (Certificate certificate : certificates) {
                // The random suffix gives each certificate a separate alias, so several
                // certificates do not overwrite one entry.
                store.setCertificateEntry("ca" + Math.random(), certificate);
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(store);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null random source
            // selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext;
        } else {
            // No pinned certificates: fall back to the platform's default trust store
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            return sslContext;
        }
    }
}
