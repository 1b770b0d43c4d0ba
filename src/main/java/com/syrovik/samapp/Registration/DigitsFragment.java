/*
 * Runs the registration step where the user enters a six-digit pin code. The fragment registers
 * itself as the shared RegistrationHelper's digitsFragment, so CheckWifiFragment can call
 * setPhonePostfix on it before the page is shown. Submitting stores the code in the helper's
 * pincode and calls validate(), but only while the model's socket is Open; otherwise the host
 * activity stops the registration flow. onRegistrationFailed restores the button and explains the
 * failure. The "no SMS" button asks the helper to send the registration SMS again.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.Misc.AppHolder;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.UserError;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.WebSocket.SamWebSocket;

public class DigitsFragment extends Fragment {

    DynamicButton digitsButton;
    EditText digitsInput;

    /**
     * Opens a confirmation dialog that asks the helper to send the registration SMS again.
     */
    Button noSMSButton;

    TextView phonePostfix;

    RegistrationHelper registrationHelper;


    public DigitsFragment() {
        // Required empty public constructor
    }

    public static DigitsFragment newInstance(String param1, String param2) {
        DigitsFragment fragment = new DigitsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digits, container, false);

        registrationHelper = RegistrationHelper.getInstance();
        registrationHelper.digitsFragment = this;

        digitsButton = view.findViewById(R.id.digits_button);
        digitsInput = view.findViewById(R.id.pincode_text_input);
        phonePostfix = view.findViewById(R.id.fragment_digits_phone_postfix);
        noSMSButton = view.findViewById(R.id.no_sms_button);

        digitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneClick();
            }
        });
        noSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getResources().getString(R.string.send_me_sms_again);
                String subMessage = getResources().getString(R.string.the_phone_number_you_have_entered_is);
                String number = registrationHelper.phone;
                String buttonText = getResources().getString(R.string.send_me_sms_again);
                String dismiss = getResources().getString((R.string.dismiss));

                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle(message);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, (dialog1, which) -> {
                    // The resend result is ignored, and the dialog closes right after the request
                    // is sent without waiting for it.
                    registrationHelper.sendSMSForRegistration((state,postFix,error) -> {
                    });
                    dialog1.dismiss();
                });
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Any editor action submits the code. Returning false leaves the event unconsumed, so the
        // keyboard's own handling still runs.
        digitsInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doneClick();
                return false;
            }
        });

        return view;
    }

    /**
     * Uses the helper's stored tail when it has one, so "123" shows as "XXX-XXXX123". Otherwise it
     * asks MainModel for the mobile of samID and uses phoneLastDigits from that callback.
     */
    void setPhonePostfix(){
        if (registrationHelper.phonePostfix!=null) phonePostfix.setText("XXX-XXXX"+registrationHelper.phonePostfix);
        else
            MainModel.getInstance().getMobile(registrationHelper.samID,(mobile,phoneLastDigits,error)->{
                phonePostfix.setText("XXX-XXXX"+phoneLastDigits);
            });
    }

    /**
     * Validation runs first, so an invalid code only shows a toast and never puts the button into
     * Loading.
     */
    private void doneClick(){
        if (checkValidInput()) {
            digitsButton.setState(DynamicButton.State.Loading);
            sendRegistrationRequest();
        }
    }

    /**
     * Length is checked before content. For example, "1234567" fails as too long, while "12a456"
     * passes the length checks and then fails the parse with the digits-only toast.
     */
    public boolean checkValidInput() {
        String digitsString = digitsInput.getText().toString();
        if (digitsString.length()==0) {
            String message = getResources().getString(R.string.pincode_empty);
            Toast.makeText(AppHolder.getApp().getBaseContext(),message,Toast.LENGTH_SHORT).show();
            return false;
        } else if (digitsString.length()<6) {
            String message = getResources().getString(R.string.pincode_too_short);
            Toast.makeText(AppHolder.getApp().getBaseContext(),message,Toast.LENGTH_SHORT).show();
            return false;
        } else if (digitsString.length()>6) {
            String message = getResources().getString(R.string.pincode_too_long);
            Toast.makeText(AppHolder.getApp().getBaseContext(),message,Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // The parse serves only as the check; the parsed value is not kept.
            int digit = Integer.parseInt(digitsString);
            return true;
        } catch (NumberFormatException e) {
            String message = getResources().getString(R.string.pincode_digits_only);
            Toast.makeText(AppHolder.getApp().getBaseContext(),message,Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    public void sendRegistrationRequest() {
        registrationHelper.pincode = digitsInput.getText().toString();
        // Without an Open socket the code cannot be validated, so the flow is ended instead. The
        // cast requires the host activity to be a RegistrationActivity.
        if (registrationHelper.mainModel.samState!= SamWebSocket.SamState.Open){
            ((RegistrationActivity) getActivity()).stopRegistrationFlow();
        } else {
            registrationHelper.validate();
            // The button stays disabled until onRegistrationFailed enables it again.
            digitsButton.setEnabled(false);
        }
    }

    /**
     * A reason of 0 means a wrong pin code: it shows the pin-code error and records WrongPincode.
     * Any other value shows the disconnected dialog. Both paths set the button to Done and enable
     * it again so the user can retry.
     */
    public void onRegistrationFailed(int reason) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title;
                String message;
                String buttonText;
                if (reason==0) {
                    title = getResources().getString(R.string.pincode_error);
                    message = getResources().getString(R.string.pincode_wrong);
                    buttonText =  getResources().getString(R.string.try_again);
                    SamTracker.getInstance().error(UserError.WrongPincode);
                } else {
                    title = "App disconnected from Smartnet...";
                    message = "The app could not find an open connection to service, please connect to your Wi-Fi and start over";
                    buttonText =  "Start Over";
                }
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                digitsButton.setState(DynamicButton.State.Done);
                digitsButton.setEnabled(true);
            }
        });
    }

}
