/*
 * Wraps a ZBar camera view in a fragment that reports a scanned code through the ScannedResult
 * listener. onCreateView picks the accepted formats from scanOnlySerial, the camera runs between
 * onResume and onPause, and each decoded code reaches handleResult. There it is either handed on,
 * after which the fragment pops itself, or rejected while scanning goes on.
 */
package com.syrovik.samapp.CustomWidgets.BarcodeScanner;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerFragment extends Fragment implements ZBarScannerView.ResultHandler {
    public ScannedResult listener = null;
    ZBarScannerView scanner;
    private boolean isSnackbarDisplayed = false;
    /**
     * Read in onCreateView and in isValidSerial, so it must be set before the view is created for
     * the format choice to apply.
     */
    public boolean scanOnlySerial = true;

    public static ScannerFragment newInstance(String param1, String param2) {
        return new ScannerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        scanner = new ZBarScannerView(getActivity());
        scanner.setAutoFocus(false);

        // With the flag off every format ZBar knows is decoded; with it on only CODE128 codes are.
        if (!scanOnlySerial) {
            scanner.setFormats(BarcodeFormat.ALL_FORMATS);
        } else {
            ArrayList<BarcodeFormat> formats = new ArrayList<>();
            formats.add(BarcodeFormat.CODE128);
            scanner.setFormats(formats);
        }

        scanner.setResultHandler(this);
        return scanner;
    }

    // The camera is held only while the fragment is in front.
    @Override
    public void onResume() {
        super.onResume();
        scanner.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    /**
     * Passes any string when scanOnlySerial is false; otherwise only lengths 11 or 13 pass, so
     * "12345678901" is accepted and a 12-character code is not.
     */
    public boolean isValidSerial(String result) {
        return !scanOnlySerial || result.length() == 11 || result.length() == 13;
    }

    @Override
    public void handleResult(Result result) {

        if (isValidSerial(result.getContents())) {
            if (listener != null) {
                listener.onSerialArrived(result.getContents());
            }
            // Leaves the scanner by popping the back stack, so the fragment is expected to have
            // been added to it.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // Asks the view for the next result so scanning continues after a rejected code.
            scanner.resumeCameraPreview(this);

            // The flag holds for 3000 ms, the snackbar's own duration, so repeated rejected scans
            // do not stack snackbars.
            if (!isSnackbarDisplayed) {
                Snackbar mySnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "This is not the serial number, look for another barcode on the router, dont give up! :)", 3000);
                mySnackbar.setAction("Undo", null);
                mySnackbar.setActionTextColor(Color.WHITE);
                mySnackbar.show();
                isSnackbarDisplayed = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSnackbarDisplayed = false;
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scanner.stopCamera();
    }

    public interface ScannedResult {
        void onSerialArrived(String result);
    }
}
