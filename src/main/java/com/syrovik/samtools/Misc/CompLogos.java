/*
 * Fetches a logo image off the main thread and hands it to one registered listener.
 * getLogoDrawable starts an AsyncTask whose background step downloads and decodes the image with
 * getImageForURL. onPostExecute then runs on the main thread and passes the drawable to
 * CompLogos.onImageArrived, which forwards it to the listener with a fixed Company constant. The
 * listener is a single public field, so a later assignment replaces the earlier one.
 */
package com.syrovik.samtools.Misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CompLogos {

    private static CompLogos instance = null;
    /**
     * Stays null until a caller assigns it; while it is null, finished downloads are discarded in
     * onImageArrived.
     */
    public CompLogosInterface listener = null;

    public enum Company {
        Google,
        LG,
        Samsung,
        Dell,
        Xiaomi,
        Apple
    }

    private CompLogos() {
    }

    public static CompLogos getInstance()  {
        if(instance == null)
        {
            instance = new CompLogos();
        }

        return instance;
    }


    /**
     * Each call starts its own task, so overlapping calls each deliver a separate callback.
     */
    public void getLogoDrawable(Company company) {
        InternalCompLogosAsyncTask async = new InternalCompLogosAsyncTask();
        async.listener = this;
        async.execute();
    }

    public interface CompLogosInterface {
        void onImageArrived(Drawable image, Company company);
    }

    // Downloads the logo in the background and hands it back to CompLogos
    private class InternalCompLogosAsyncTask extends AsyncTask<Void, Void, Void>{
        private BitmapDrawable image = null;
        public CompLogos listener = null;

        @Override
        protected Void doInBackground(Void... params) {
            this.image = getImageForURL("https://logo.clearbit.com/apple.com");
            return null;
        }

        @Override
        protected void onPostExecute(Void param){
            // The image is null when the download failed, and that null is forwarded unchanged.
            listener.onImageArrived(this.image);
        }
    }

    public void onImageArrived(BitmapDrawable bitmapDrawable){
        CompLogos.CompLogosInterface listener = this.listener;
        if(listener != null){
            listener.onImageArrived(bitmapDrawable, Company.Apple);
        }
    }

    /**
     * Reads the response body into memory in 1024-byte chunks and decodes it with BitmapFactory. A
     * failure while connecting returns null. A failure partway through the read still decodes
     * whatever bytes were gathered so far.
     */
    private BitmapDrawable getImageForURL(String url)
    {
        BitmapDrawable d = null;

        try {

            HttpURLConnection connection =
                    (HttpURLConnection)new URL(url).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate, sdch");
            connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            connection.connect();

            // Forces the request to complete before the body stream is opened; the status code
            // itself is not checked.
            connection.getResponseCode();

            InputStream inputS = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int next = 0;
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    next = inputS.read(buffer);
                    if (next != -1) {
                        outputStream.write(buffer, 0, next);
                    } else {
                        outputStream.close();
                        break;
                    }
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }


            byte[] imageBytes = outputStream.toByteArray();
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            // decodeByteArray returns null for bytes it cannot decode, so the drawable may wrap no
            // bitmap.
            d = new BitmapDrawable(decodedByte);

            connection.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }
}
