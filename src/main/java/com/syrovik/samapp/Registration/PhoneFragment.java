/*
 * Runs the registration step that collects the phone number, normalizes it, checks that it is
 * exactly ten digits and hands it to the shared RegistrationHelper. The number goes into the
 * helper's phone field before registerMobile is called, and the helper's callback is routed to
 * registerOnCloudForRouterArrived. On success that method moves the registration pager one page
 * forward; on failure it shows an error dialog chosen by the SamError code. The fragment registers
 * itself as the helper's phoneFragment when its view is created.
 */
package com.syrovik.samapp.Registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomViewPager;
import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.UserError;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Objects.SamError;

public class PhoneFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    DynamicButton phoneButton;
    EditText phoneInput,countryCode;

    RegistrationHelper registrationHelper;

    public PhoneFragment() {
        // Required empty public constructor
    }

    public static PhoneFragment newInstance(String param1, String param2) {
        PhoneFragment fragment = new PhoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, container, false);

        registrationHelper = RegistrationHelper.getInstance();
        registrationHelper.phoneFragment = this;

        phoneButton = view.findViewById(R.id.phone_button);
        phoneInput = view.findViewById(R.id.phone_text_input);
        countryCode = view.findViewById(R.id.phone_country_code);

        // Any editor action submits, the same as the button. Returning false leaves the event
        // unconsumed.
        phoneInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doneClick();
                return false;
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneClick();
            }
        });

        return view;
    }

    private void doneClick(){
        String phone = parsePhoneNumber(phoneInput.getText().toString());
        if (checkValidInput(phone)) {
            // The number is stored on the helper before registering, because DigitsFragment's
            // resend dialog later reads registrationHelper.phone.
            registrationHelper.phone = phone;
            // The button leaves Loading in registerOnCloudForRouterArrived.
            registrationHelper.registerMobile((state,mobileID,error)->registerOnCloudForRouterArrived(state, error));
            phoneButton.setState(DynamicButton.State.Loading);
        }
    }

    public void registerOnCloudForRouterArrived(boolean state, SamError error) {
        // Done is set first in both branches, so the button leaves Loading whatever the outcome.
        phoneButton.setState(DynamicButton.State.Done);
        if (state == true) {
            CustomViewPager pager = getActivity().findViewById(R.id.registration_pager);
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else {
            // SERIAL_PHONE_SAM_ID_DOES_NOT_MATCH gives the wrong-phone dialog and records
            // WrongPhone, and NO_INTERNET_CONNECTION gives the connection dialog. Any other code
            // shows the error's own description.
            if (error.code== SamError.SERIAL_PHONE_SAM_ID_DOES_NOT_MATCH) {
                showDialog(getResources().getString(R.string.phone_number_error), getResources().getString(R.string.phone_number_wrong));
                SamTracker.getInstance().error(UserError.WrongPhone);
            }
            else if (error.code== SamError.NO_INTERNET_CONNECTION) {
                String title = getResources().getString(R.string.looks_like_we_have_a_problem);
                String message = getResources().getString(R.string.check_internet_connection);
                showDialog(title,message);
            }
            else {
                String title = "Looks like we have a problem...";
                String message = error.description;
                showDialog(title,message);
            }
        }
    }

    /**
     * The "try again" button has an empty listener; an AlertDialog button dismisses the dialog on
     * click by default, so it only closes it.
     */
    private void showDialog(String title,String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Checks run in order: null or empty, then digits only, then a length of exactly 10. For
     * example, "0123456789" passes, while "01234567890" fails as too long.
     */
    public boolean checkValidInput(String phone) {
        if (phone == null || phone.length()<1) {
            String message = getResources().getString(R.string.phone_number_empty);
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!TextUtils.isDigitsOnly(phone))
        {
            String message = getResources().getString(R.string.phone_number_only_digits);
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            return false;
        }

        if (phone.length()<10) {
            String message = getResources().getString(R.string.phone_number_too_short);
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (phone.length()>10) {
            String message = getResources().getString(R.string.phone_number_too_long);
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            return false;
        }

       return true;
    }

    /**
     * Removes every "+972" and every "-", then adds a leading "0" when the result is non-empty and
     * does not start with one. Example: "+972-12-3456789" becomes "123456789" and then
     * "0123456789", which passes validation.
     */
    public String parsePhoneNumber(String phone) {
        if (phone==null) {
            return null;
        } else {
            phone = phone.toString();
            phone = phone.replace("+972","");
            phone = phone.replace("-","");
            // Empty input stays empty here and is rejected by checkValidInput.
            if (phone.length()>0 && phone.charAt(0)!='0') phone = "0"+phone;
            return phone;
        }
    }

}
