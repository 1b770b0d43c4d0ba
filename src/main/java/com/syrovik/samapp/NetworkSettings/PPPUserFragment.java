/*
 * Lets the user view and change the router's PPP username and password, and shows internet status,
 * public IP and a provider name looked up from the username's domain. On view creation it wires
 * listeners and asks MainModel for the user, password and internet state; successful replies fill
 * the fields and become the baseline values. Edits are compared with that baseline to enable Save,
 * and a save sends only the fields that differ, each tracked by its own pending flag so the button
 * shows Done once neither request is still pending. A further button pushes a screen for setting
 * credentials.
 */
package com.syrovik.samapp.NetworkSettings;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.GlobalFunctions;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SetPPPCredentialsFragment;
import com.syrovik.samtools.Objects.SamError;

import org.json.JSONObject;

import java.util.regex.Pattern;

public class PPPUserFragment extends Fragment {
    MainModel mainModel = MainModel.getInstance();

    TextView internetStatusTxt;
    ImageView internetStatusIcon;
    TextView provider;
    EditText pppUserTxt;
    EditText pppPasswordTxt;
    TextView publicIPTxt;
    DynamicButton saveBtn;
    DynamicButton wifiCredentialsButton;

    String tag = "PPPUserFragment";
    /**
     * Last username read from or saved to the router; it stays null until the read succeeds, which
     * keeps Save disabled and the click a no-op.
     */
    String pppUser = null;
    /**
     * Null until loaded; while null, password edits neither enable Save nor get sent.
     */
    String pppPassword = null;
    /**
     * Set while a save request is pending; each callback checks the other flag to decide whether
     * the button may show Done.
     */
    boolean isWaitingForUserChange = false;
    boolean isWaitingForPasswordChange = false;
    Handler timer = new Handler();

    public static PPPUserFragment newInstance() {
        PPPUserFragment fragment = new PPPUserFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pppuser, container, false);

        // init Views
        internetStatusTxt = view.findViewById(R.id.internet_status_txt);
        internetStatusIcon = view.findViewById(R.id.internet_status_icon);
        provider = view.findViewById(R.id.internet_provider);
        pppUserTxt  = view.findViewById(R.id.ppp_user);
        pppPasswordTxt  = view.findViewById(R.id.ppp_password);
        publicIPTxt  = view.findViewById(R.id.public_ip);
        saveBtn  = view.findViewById(R.id.ppp_save);
        wifiCredentialsButton  = view.findViewById(R.id.btn_for_set_creds);

        // set Local listeners
        setLocalListeners();

        // fetch info
        mainModel.getPPPUser((pppUser, error) -> {
            // Replies can arrive after the fragment has left its activity, so the getActivity
            // check keeps detached views untouched; on error the field stays empty and the
            // baseline null.
            if (error.equals(SamError.none())) {
                if (getActivity() == null) return;
                this.pppUser = pppUser;
                pppUserTxt.setText(pppUser);
                updateProviderName(pppUser);
            }
        });

        mainModel.getPPPPassword((password, error) -> {
            if (error.equals(SamError.none())) {
                if (getActivity() == null) return;
                this.pppPassword = password;
                pppPasswordTxt.setText(password);
            }
        });

        mainModel.getInternetState((state, error) -> {
            if (error.equals(SamError.none())) {
                if (getActivity() == null) return;
                // Connected state picks both the status text and the blue or orange icon.
                internetStatusTxt.setText(state.isConnected ? R.string.router_is_conected_to_internet : R.string.router_is_not_connected_to_the_internet);
                internetStatusIcon.setImageDrawable(getResources().getDrawable(state.isConnected ? R.drawable.feed_blue_icon : R.drawable.feed_orange_icon));
                publicIPTxt.setText(state.publicIP);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.removeCallbacksAndMessages(null);
        timer = null;
    }

    private void setLocalListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if currently we dont have ppp user - action is illegal
                if (TextUtils.isEmpty(pppUser)) return;

                // did the username change?
                String newUsername = pppUserTxt.getText().toString();
                // Comparing against the baseline means an unchanged field is never resent; with
                // both fields changed, two separate requests go out from one click.
                if(!pppUser.equals(newUsername) == true){
                    // Only the username is validated, and an invalid one returns before the
                    // password is looked at, so neither field is sent.
                    if (isValidUsername(newUsername) == false) {
                        Dialogs.pppUsernameIsInvalid(getActivity());
                        return;
                    }
                    mainModel.setPPPUser(newUsername, (isOk, error) -> {
                        // The screen may have been left while the request was pending.
                        if (getActivity() == null) return;
                        // The result touches views and shows toasts, so it is handled on the UI
                        // thread.
                        getActivity().runOnUiThread(() -> {
                            try {
                                if (isOk && error.equals(SamError.none())) {
                                    Toast.makeText(getActivity(), "Credentials Saved", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "Failed: " + error.description, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Failed: " + error.description, Toast.LENGTH_LONG).show();
                            }

                            if (isWaitingForUserChange) {
                                // Only on success does the typed text become the new baseline;
                                // after a failure the old one remains, so Save stays enabled for a
                                // retry.
                                if (isOk) pppUser = pppUserTxt.getText().toString();

                                if (!isWaitingForPasswordChange) {
                                    saveBtn.setState(DynamicButton.State.Done); // Only if no password change is pending
                                }
                                isWaitingForUserChange = false;

                                // Re-evaluated after the flag is cleared so Save reflects the
                                // updated baseline.
                                enableSaveIfNeeded();
                                updateProviderName(pppUser);
                            }
                        });
                    });
                    // The flag marks the request as pending; the callback's bookkeeping runs only
                    // while it is set.
                    isWaitingForUserChange = true;
                    saveBtn.setState(DynamicButton.State.Loading);
                }

                // did the password change?
                String newPassword = pppPasswordTxt.getText().toString();
                // Unlike the username, the new password is not validated, and clearing the field
                // counts as a change.
                if(pppPassword != null && !pppPassword.equals(newPassword) == true){

                    mainModel.setPPPPassword(newPassword, (isOk, error) -> {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            try {
                                if (isOk && error.equals(SamError.none())) {
                                    Toast.makeText(getActivity(), "Credentials Saved", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "Failed: " + error.description, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Failed: " + error.description, Toast.LENGTH_LONG).show();
                            }

                            if (isWaitingForPasswordChange) {
                                if (isOk) pppPassword = pppPasswordTxt.getText().toString();

                                if (!isWaitingForUserChange) {
                                    saveBtn.setState(DynamicButton.State.Done); // Only if no user change is pending
                                }
                                isWaitingForPasswordChange = false;

                                enableSaveIfNeeded();
                            }
                        });
                    });
                    // Same pending bookkeeping as for the username, checked by the callback above.
                    isWaitingForPasswordChange = true;
                    saveBtn.setState(DynamicButton.State.Loading);
                }
            }
        });

        pppUserTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-checks against the baseline, so typing back the original value
                // disables Save again.
                enableSaveIfNeeded();
            }
        });

        pppPasswordTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableSaveIfNeeded();
            }
        });

        wifiCredentialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NetworkSettingsActivity)getActivity()).addFragmentToStack(SetPPPCredentialsFragment.newInstance());
            }
        });
    }

    private void enableSaveIfNeeded() {
        boolean shouldEnable = false;
        if (pppUser != null && !pppUser.equals(pppUserTxt.getText().toString())) shouldEnable = true;
        if (pppPassword != null && !pppPassword.equals(pppPasswordTxt.getText().toString())) shouldEnable = true;

        saveBtn.setEnabled(shouldEnable);
        saveBtn.setAlpha(shouldEnable ? 1.0f : 0.4f);
    }

    private void updateProviderName (String username) {
        try {
            String domain = username.substring(username.indexOf("@")+1, username.length());
            JSONObject json =  GlobalFunctions.loadJSONFromAsset("internet_providers", getActivity());
            String provider = json.getJSONObject(domain).getString("name_heb");
            // The local string shadows the field, hence this.provider here; in the catch the local
            // is out of scope, so provider means the field.
            this.provider.setText(provider);
        } catch (Exception e) {
            provider.setText(R.string.unknown);
            e.printStackTrace();
        }
    }

    private boolean isValidUsername(String username) {
        StringBuilder sb = new StringBuilder(username);
        if (sb.indexOf("@") >= 0 && sb.indexOf("@") == sb.lastIndexOf("@") && sb.indexOf("@") > 0 && sb.indexOf("@") < sb.length()-1) {
            String userName = sb.substring(0, sb.indexOf("@"));
            String domain = sb.substring(sb.indexOf("@")+1, sb.length());
            if (GlobalFunctions.isValidChars(userName) == false) return false;

            // find on the negated class succeeds at the first disallowed character, so a single
            // one rejects the domain.
            if (Pattern.compile("[^A-Za-z0-9\\.\\-]").matcher(domain).find()) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
