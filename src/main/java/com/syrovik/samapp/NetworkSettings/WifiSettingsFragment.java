/*
 * Runs a Wi-Fi settings screen with three buttons: one reads the network name, one reads the
 * password, and one switches both radio bands on or off through the shared MainModel singleton.
 * Each button shows Loading while its asynchronous request runs and Done when the callback
 * returns. Every button callback returns early once the fragment has no activity. The two band
 * flags are refilled from getWifiState on each onResume, and they drive both the toggle label and
 * the next toggle request. The toggle row starts hidden and is shown only after the router model
 * is known and allowed.
 */
package com.syrovik.samapp.NetworkSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.GlobalFunctions;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.Button;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.WifiData;

public class WifiSettingsFragment extends Fragment {
    String tag = "WifiSettingsFragment";

    DynamicButton wifiNameButton;
    DynamicButton wifiPasswordButton;
    DynamicButton wifiToggleButton;

    /**
     * Row that holds the toggle button; its visibility is decided by the router model check at the
     * end of onCreateView.
     */
    View lnrLayoutWifiToggle;

    /**
     * Last known state of the 24G and 5G bands. Both start false, so a press before any state has
     * arrived computes !(false || false) = true and asks to turn both bands on.
     */
    boolean wifiState24G,wifiState5G;

    public WifiSettingsFragment() {
      // Required empty public constructor
    }
    public static WifiSettingsFragment newInstance() {
        WifiSettingsFragment fragment = new WifiSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_settings, container, false);
        wifiNameButton = view.findViewById(R.id.fragment_wifi_settings_wifi_name);
        wifiPasswordButton = view.findViewById(R.id.fragment_wifi_settings_wifi_password);
        wifiToggleButton = view.findViewById(R.id.fragment_wifi_settings_wifi_toggle);
        lnrLayoutWifiToggle = view.findViewById(R.id.lnrLayoutWifiToggle);

        wifiNameButton.setOnClickListener(v -> {
            SamTracker.getInstance().clicked(Button.WifiSSID);

            wifiNameButton.setState(DynamicButton.State.Loading);
            MainModel.getInstance().getSSID((gotSSID,err)->{
                // The screen may have been left while the request was pending.
                if (getActivity() == null) return;
                wifiNameButton.setState(DynamicButton.State.Done);
                // The dialog gets ssid_24g with every "_2.4" removed, so "Home_2.4" becomes
                // "Home". Any error, or a null ssid_24g, shows the not-connected toast instead.
                if (err.equals(SamError.none()) && gotSSID.ssid_24g!=null) Dialogs.getSSIDDialog(getContext(),gotSSID.ssid_24g.replace("_2.4",""));
                else Toast.makeText(getActivity(), getResources().getString(R.string.app_not_connected), Toast.LENGTH_SHORT).show();
            });
        });

        wifiPasswordButton.setOnClickListener(v -> {
            SamTracker.getInstance().clicked(Button.WifiPassword);

            wifiPasswordButton.setState(DynamicButton.State.Loading);
            MainModel.getInstance().getWifiPassword((gotPassword,err)->{
                if (getActivity() == null) return;
                wifiPasswordButton.setState(DynamicButton.State.Done);
                if (err.equals(SamError.none())) {
                    // Only the 24G password is shown, and it is passed to the dialog unchanged.
                    String password = gotPassword.pwd24G;
                    Dialogs.getWifiPasswordDialog(getContext(), password);
                }
                else Toast.makeText(getActivity(), getResources().getString(R.string.app_not_connected), Toast.LENGTH_SHORT).show();
            });
        });

        wifiToggleButton.setOnClickListener(v -> {
            wifiToggleButton.setState(DynamicButton.State.Loading);
            // Both flags are set before the request is sent, as the label asks: both off if either
            // band is on, else both on.
            final boolean last24G = wifiState24G, last5G = wifiState5G;
            wifiState24G = wifiState5G = !(wifiState24G || wifiState5G);
            MainModel.getInstance().setWifiState(new WifiData.State(wifiState24G, wifiState5G), (success, samError) -> {
                if (getActivity() == null) return;
                wifiToggleButton.setState(DynamicButton.State.Done);
                if (success) {
                    // Testing 24G alone is enough here, because both flags were just set to the
                    // same value.
                    if (wifiState24G)
                        wifiToggleButton.setText(getResources().getString(R.string.wifi_toggle_off));
                    else
                        wifiToggleButton.setText(getResources().getString(R.string.wifi_toggle_on));
                } else {
                    // Restoring on failure keeps the flags matching the state the router last
                    // reported, so the next press asks for the same change again.
                    wifiState24G=last24G;
                    wifiState5G=last5G;
                    Toast.makeText(getActivity(), getResources().getString(R.string.unable_change_wifi_state), Toast.LENGTH_LONG).show();
                }
            });
        });

        // The row is hidden until the model arrives. If the request fails or returns a null model,
        // it stays hidden.
        lnrLayoutWifiToggle.setVisibility(View.GONE);
        MainModel.getInstance().getRouterModel((routerModel,err)->{
            if (err.equals(SamError.none()) && routerModel!=null) {
                // The row stays hidden for either of the two listed models, or when
                // GlobalFunctions.isShowWifiTogle returns false for this activity.
                if (routerModel.equals("dslg256dg") || routerModel.equals("dsl225") || !GlobalFunctions.isShowWifiTogle(getActivity()))
                    lnrLayoutWifiToggle.setVisibility(View.GONE);
                else
                    lnrLayoutWifiToggle.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // State is read again on every resume, so the label reflects changes made while the screen
        // was away. The result is dropped if the fragment has been detached.
        MainModel.getInstance().getWifiState((gotState,wifiState,err)-> { if (getActivity() != null) updateWiFiState(gotState,wifiState); });
    }

    /**
     * Copies the reported band flags and sets the label to the "off" text when either band is on.
     * On failure or a null state, the flags keep their previous values but the label falls back to
     * the "on" text.
     */
    private void updateWiFiState(boolean gotState,WifiData.State wifiState){
        if (gotState && wifiState!=null) {
            wifiState24G = wifiState.state24G;
            wifiState5G = wifiState.state5G;

            // Example: 24G off and 5G on gives the "off" label, and a press then turns both bands
            // off.
            if (wifiState24G || wifiState5G) wifiToggleButton.setText(getResources().getString(R.string.wifi_toggle_off));
            else wifiToggleButton.setText(getResources().getString(R.string.wifi_toggle_on));
        } else {
            //default
            wifiToggleButton.setText(getResources().getString(R.string.wifi_toggle_on));
        }
    }

}
