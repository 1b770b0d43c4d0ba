/*
 * Collects a device serial number during registration, either typed or scanned through a
 * ScannerFragment, and sends it to RegistrationHelper for checking against the device ID.
 * onCreateView registers this fragment with the helper so the helper can later call
 * onVerifySerialForSamIDArrived with the outcome. Typing, the done button and a scan result all go
 * through doneClick, which validates the input, stores the upper-cased serial in the helper,
 * starts verification and shows a loading state. The result callback clears that state and either
 * moves the registration pager forward or shows an error dialog.
 */
package com.syrovik.samapp.Registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomViewPager;
import com.syrovik.samapp.CustomWidgets.BarcodeScanner.ScannerFragment;
import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.Misc.AppHolder;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.UserError;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Objects.SamError;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SerialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SerialFragment extends Fragment implements ScannerFragment.ScannedResult {

    EditText serial;
    Button scanButton;
    DynamicButton doneButton;

    FrameLayout barcodeScannerContainer;
    RegistrationHelper registrationHelper = RegistrationHelper.getInstance();
    /**
     * Created once with the fragment and reused for every scan; its listener is set just before it
     * is shown.
     */
    ScannerFragment scannerFragment = ScannerFragment.newInstance("Scanner Fragment", "Instance 1");
    TextView cantFindSerial;


    public SerialFragment() {
        // Required empty public constructor
    }


    public static SerialFragment newInstance(String param1, String param2) {
        return new SerialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_serial, container, false);

        // The helper keeps this reference to deliver the verification result, so it must be set
        // before doneClick can run.
        registrationHelper.serialFragment = this;

        barcodeScannerContainer = view.findViewById(R.id.fragment_serial_barcode_scanner);

        scanButton = view.findViewById(R.id.fragment_serial_scan_button);
        doneButton = view.findViewById(R.id.fragment_serial_done_button);
        cantFindSerial = view.findViewById(R.id.fragment_serial_cant_find_serial);

        serial = view.findViewById(R.id.fragment_serial_serial_edittext);
        // Fires for any editor action, including the keyboard's done or enter key. It returns
        // false, so the default handling of the action still runs.
        serial.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doneClick();
                return false;

            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets this fragment as the listener so the scanned value comes back through
                // onSerialArrived.
                scannerFragment.listener = SerialFragment.this;

                RegistrationActivity registrationActivity = (RegistrationActivity) getActivity();
                registrationActivity.addFragmentToStack( scannerFragment );
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneClick();
            }
        });

        cantFindSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegistrationActivity registrationActivity = (RegistrationActivity) getActivity();
                registrationActivity.addFragmentToStack( RoutersMenuFragment.newInstance() );
            }
        });

        return view;
    }

    /**
     * Validation failure leaves the button and scan state untouched. On success the scan button
     * stays disabled until the result callback re-enables it.
     */
    private void doneClick() {
        if (!checkValidInput()) {
            return;
        }

        // Upper-casing makes "ab123" and "AB123" verify the same way.
        registrationHelper.serial = serial.getText().toString().toUpperCase();
        registrationHelper.verifySerialForSamID();

        doneButton.setState(DynamicButton.State.Loading);
        scanButton.setEnabled(false);
    }

    /**
     * Runs when the helper reports the verification result. On success the pager advances one page
     * from wherever it is now. On failure the dialog depends on the error code, and only a
     * mismatched serial is reported to SamTracker.
     */
    public void onVerifySerialForSamIDArrived( boolean isSuccess, SamError error ) {

        doneButton.setState(DynamicButton.State.Done);
        scanButton.setEnabled(true);

        if ( isSuccess ) {
            CustomViewPager pager = getActivity().findViewById(R.id.registration_pager);
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            if ( error.code == SamError.SERIAL_DOES_NOT_MATCH_SAM_ID ) {
                showDialog(SerialFragment.this.getResources().getString(R.string.serial_number_error), SerialFragment.this.getResources().getString(R.string.wrong_serial_number));
                SamTracker.getInstance().error(UserError.WrongSerial);

            } else if ( error.code == SamError.NO_INTERNET_CONNECTION ) {
                showDialog(SerialFragment.this.getResources().getString(R.string.looks_like_we_have_a_problem), SerialFragment.this.getResources().getString(R.string.check_internet_connection));

            } else {
                // Any other error uses a fixed English title and the message text the error itself
                // carries.
                showDialog("Looks like we have a problem...", error.description);
            }
        }

    }

    /**
     * Shows a dialog whose single button only closes it, leaving the user on this page to edit the
     * serial or scan again.
     */
    private void showDialog(String title, String description) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(description);
        dialogBuilder.setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Nothing to do here
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onSerialArrived(String scannedSerial) {
        serial.setText(scannedSerial);
        doneClick();
    }

    /**
     * Accepts 11 to 13 characters. For example, 10 characters fails the second check, 14 fails the
     * third, and 12 passes. An empty field gets its own message. Each failure shows a short toast
     * through the application context and returns false.
     */
    public boolean checkValidInput() {

        if (serial.getText().length() < 1) {
            String msg = getResources().getString(R.string.serial_number_empty);
            Toast.makeText(AppHolder.getApp().getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        //TODO check if serial pattern is valid

        if (serial.getText().length() < 11) {
            String msg = getResources().getString(R.string.invalid_serial_number);
            Toast.makeText(AppHolder.getApp().getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (serial.getText().length() > 13) {
            String msg = getResources().getString(R.string.invalid_serial_number);
            Toast.makeText(AppHolder.getApp().getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

}
