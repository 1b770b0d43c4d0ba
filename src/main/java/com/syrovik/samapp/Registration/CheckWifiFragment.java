/*
 * Runs the registration step that shows which network the phone is on and, on a button press, asks
 * the shared RegistrationHelper to connect. The fragment registers itself as the helper's
 * checkWifiFragment, and results come back through onWifiChecked, onWrongAppDownloadBcyber or
 * onWrongAppDownloadBe. The isConecting flag ties a result to a press: a result arriving with no
 * press pending is ignored, except that the wrong-app case is still remembered. A Handler polls
 * the connection type from view creation until onDestroy. On a matching network, the pager moves
 * to the next page after the digits step is asked to fill in its phone postfix.
 */
package com.syrovik.samapp.Registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrovik.samapp.BaseFragment;
import com.syrovik.samapp.CustomViewPager;
import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.GlobalFunctions;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.UserError;
import com.syrovik.samapp.SamTracker.SamTracker;

public class CheckWifiFragment extends BaseFragment {

    /**
     * The registration pager belongs to the host activity's layout, not this fragment's view, so
     * it is looked up through getActivity().
     */
    CustomViewPager mPager;

    DynamicButton wifiButton;
    TextView connectedTo, networkName;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment; it
     * drives the network-name poll loop.
     */
    Handler handler = new Handler();

    RegistrationHelper registrationHelper;

    /**
     * Becomes true once the Be case is reported and is never reset here, so every later
     * onWifiChecked shows the download popup instead of advancing.
     */
    boolean isWrongApp=false;
    /**
     * True from a button press until the first result handler consumes it. This keeps each press
     * answered at most once.
     */
    boolean isConecting = false;

    public CheckWifiFragment() {}

    public static CheckWifiFragment newInstance(String param1, String param2) {
        CheckWifiFragment fragment = new CheckWifiFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_wifi, container, false);
        mPager = getActivity().findViewById(R.id.registration_pager);
        connectedTo = view.findViewById(R.id.fragment_check_wifi_connected_to);
        networkName = view.findViewById(R.id.fragment_check_wifi_network_name);

        registrationHelper = RegistrationHelper.getInstance();
        registrationHelper.checkWifiFragment = this;

        wifiButton = view.findViewById(R.id.check_wifi_button);
        wifiButton.setOnClickListener(v -> {
            // The flag is set before connect() so that a result delivered even during that call is
            // matched to this press.
            isConecting = true;
            registrationHelper.connect();

            wifiButton.setState(DynamicButton.State.Loading);
            // The button stays disabled until a result handler enables it again, so a second
            // connect cannot start while one is pending.
            wifiButton.setEnabled(false);
        });

        networkNameUpdateTimer(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        networkNameUpdateTimer(false);
        // The shared helper outlives this fragment, so it must not call back into it.
        if (registrationHelper != null && registrationHelper.checkWifiFragment == this) registrationHelper.checkWifiFragment = null;

    }

    /**
     * Removing every pending callback first means at most one poll loop runs, and isOn = false
     * simply stops it. When on, the first update runs after 500 ms, and the runnable then reposts
     * itself every 2000 ms.
     */
    private void networkNameUpdateTimer(boolean isOn){
        handler.removeCallbacksAndMessages(null);

        if (isOn) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateNetworkName();
                    handler.postDelayed(this, 2000);
                }
            }, 500);
        }
    }

    /**
     * Wi-Fi with a known SSID shows that name, while Wi-Fi with a null SSID or no connection hides
     * both labels. A cellular connection shows the fixed text "3G".
     */
    public void updateNetworkName() {
        switch (GlobalFunctions.getCurrentConnectionType(getActivity())) {
            case WiFi:
                String ssid = GlobalFunctions.getCurrentSSID(getActivity());
                if (ssid!=null) {
                    connectedTo.setVisibility(View.VISIBLE);
                    networkName.setVisibility(View.VISIBLE);
                    networkName.setText(ssid);
                }
                else {
                    connectedTo.setVisibility(View.GONE);
                    networkName.setVisibility(View.GONE);
                }
                break;
            case Cellular:
                connectedTo.setVisibility(View.VISIBLE);
                networkName.setVisibility(View.VISIBLE);
                networkName.setText("3G");
                break;

            case None :
                connectedTo.setVisibility(View.GONE);
                networkName.setVisibility(View.GONE);
                break;
        }
    }

    public void onWifiChecked(boolean sameNetwork) {
        // Once the wrong-app case has been seen, this branch is taken whatever sameNetwork says.
        if (isWrongApp) showDownloadBePopup();
        else {
            if (!isConecting) return;
            isConecting = false;
            //if on main wifi , then go next
            //if not , disconnect and show an error

            getActivity().runOnUiThread(() -> {
                wifiButton.setState(DynamicButton.State.Done);
                if (sameNetwork) {
                    // Fills the digits page with the masked phone tail before it is shown,
                    // provided that page has already registered with the helper.
                    if (registrationHelper.digitsFragment!=null) registrationHelper.digitsFragment.setPhonePostfix();
                    // The bound check stops setCurrentItem from moving past the adapter's last
                    // page.
                    if (mPager.getCurrentItem() + 1 < mPager.getAdapter().getCount())
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                } else {
                    // The helper connection is dropped before the error is shown. "Try again" only
                    // closes the dialog, and the user must press the button again to reconnect.
                    registrationHelper.disconnect();
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle(getResources().getString(R.string.cant_find_sam));
                    dialog.setMessage(getResources().getString(R.string.are_you_connected_to_your_router));
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.try_again), (dialog1, which) -> {
                        dialog1.dismiss();
                    });
                    dialog.show();
                    SamTracker.getInstance().error(UserError.NoSamOnRouter);
                }
                wifiButton.setEnabled(true);
            });
        }
    }

    /**
     * Consumes the pending press, drops the helper connection and offers a store link. Unlike the
     * Be case, nothing is remembered, so a later press goes through the normal check again.
     */
    public void onWrongAppDownloadBcyber() {
        if (!isConecting) return;
        isConecting = false;

        getActivity().runOnUiThread(() -> {
            wifiButton.setState(DynamicButton.State.Disabled);
            registrationHelper.disconnect();
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getResources().getString(R.string.wrong_router_for_bcyber));
            dialog.setMessage(getResources().getString(R.string.wrong_app_download_bcyber));
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.go_to_appstore_bcyber), (dialog1, which) -> {
                String string = "https://applink-one.example/download?pid=app_one&c=x";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
                startActivity(intent);
                dialog1.dismiss();
            });
            dialog.show();
            SamTracker.getInstance().error(UserError.NoSamOnRouter);
            wifiButton.setEnabled(true);
        });
    }

    public void onWrongAppDownloadBe() {
        // The flag is set before the pending-press check, so the case is remembered even when no
        // press is waiting. The popup then appears on the next onWifiChecked.
        isWrongApp = true;
        if (!isConecting) return;
        isConecting = false;
        showDownloadBePopup();
    }

    /**
     * Shared by onWrongAppDownloadBe and by onWifiChecked once isWrongApp is set. The wrong-router
     * title, the message and the store link all come from here.
     */
    private void showDownloadBePopup() {
        getActivity().runOnUiThread(() -> {
            wifiButton.setState(DynamicButton.State.Disabled);
            registrationHelper.disconnect();
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(getResources().getString(R.string.wrong_router_for_optimus));
            dialog.setMessage(getResources().getString(R.string.wrong_app_download_optimus));
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.go_to_appstore_be), (dialog1, which) -> {
                String string = "https://applink-two.example/download?pid=app_two&c=x";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
                startActivity(intent);
                dialog1.dismiss();
            });
            dialog.show();
            SamTracker.getInstance().error(UserError.NoSamOnRouter);
            wifiButton.setEnabled(true);
        });
    }
}
