/*
 * Form for entering PPP user name and password credentials. Pressing the button checks that both
 * fields are filled, then passes them to MainModel.setPPPCredentials with a callback. The callback
 * shows a success or failure toast on the UI thread. If either field is empty, nothing is sent and
 * a prompt toast is shown instead.
 */
package com.syrovik.samapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.WebSocket.SamWebSocket;

public class SetPPPCredentialsFragment extends Fragment
{
    private DynamicButton btn;
    private EditText etUserName, etPassword;

    /**
     * Creates the fragment with an empty arguments bundle; nothing in it needs parameters.
     */
    public static SetPPPCredentialsFragment newInstance() {


        Bundle args = new Bundle();

        SetPPPCredentialsFragment fragment = new SetPPPCredentialsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public SetPPPCredentialsFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_set_credentials, container, false);
        etUserName = v.findViewById(R.id.ppp_user);
        etPassword = v.findViewById(R.id.ppp_password);
        // The button ID is from another layout's naming, but it is looked up in
        // fragment_set_credentials and acts as this form's submit button.
        btn = v.findViewById(R.id.fragment_wifi_settings_wifi_credentials);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // TextUtils.isEmpty only checks for zero length, so a field holding just spaces
                // counts as filled and is sent as it is.
                if(!TextUtils.isEmpty(etUserName.getText().toString()) && !TextUtils.isEmpty(etPassword.getText().toString()))
                {
                    MainModel.getInstance().setPPPCredentials(etUserName.getText().toString(),
                            etPassword.getText().toString(), new SamWebSocket.Listeners.SetPPPCredentials() {
                        @Override
                        public void onSetPPPCredentials(boolean success, SamError samError)
                        {
                            // The result callback may arrive off the main thread, so the toast is
                            // posted to the UI thread; after the form was left there is none.
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(() -> {
                                    try
                                    {
                                        // Counts as success only when the flag is true and the
                                        // returned error equals SamError.none(); anything else
                                        // shows the error's description.
                                        if (success && samError.equals(SamError.none())) {
                                            Toast.makeText(getActivity(), "Credentials Saved", Toast.LENGTH_LONG).show();
                                        }
                                        else{
                                            Toast.makeText(getActivity(), "Failed: " + samError.description, Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e)
                                    {
                                        Toast.makeText(getActivity(), "Failed: " + samError.description, Toast.LENGTH_LONG).show();
                                    }

                            });
                        }
                    });
                }
                else{
                    // Shown when either field is empty, without contacting the model.
                    Toast.makeText(getActivity(), "Please Fill All Fields", Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }

}
