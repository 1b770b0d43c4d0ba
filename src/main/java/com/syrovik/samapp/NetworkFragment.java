/*
 * Shows the network hub screen: a centre view ringed by five round buttons. The buttons are shrunk
 * to zero scale as soon as the view is built, then grown back in a staggered sequence after the
 * first layout pass. Tapping the centre makes them pulse. The buttons switch pages on the hosting
 * MainActivity, open the Wi-Fi settings screen or launch another app by package name, and most
 * clicks are reported to SamTracker. onShow reports entry to the screen, and onDetach removes any
 * bus listener kept under this instance's TAG.
 */
package com.syrovik.samapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.NetworkSettings.NetworkSettingsActivity;
import com.syrovik.samapp.SamTracker.Enums.Button;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;

public class NetworkFragment extends Fragment implements FragmentCallbacks
{

    /**
     * A random number is appended so that separate fragment instances almost surely get separate
     * keys, and onDetach removes only this instance's bus listener.
     */
    String TAG = "NetworkFragment" + String.valueOf(Math.random());

    LinearLayout networkMainButton;

    // Tabs buttons and progress bars
    LinearLayout wifiPasswordButton;
    LinearLayout devicesButton;
    LinearLayout dashboardButton;
    LinearLayout ssidButton;
    ProgressBar ssidProgressBar;
    ImageView ssidIcon;

    ProgressBar wifiPasswordProgressBar;
    ImageView wifiPasswordIcon;

    LinearLayout speedtestButton;
    FrameLayout aboutButton;
    boolean requestedWifiPassword = false;

    public NetworkFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_network, container, false);

        networkMainButton = view.findViewById(R.id.fragment_network_center_view);

        devicesButton = view.findViewById(R.id.devices_button);
        dashboardButton = view.findViewById(R.id.dashboard_button);
        ssidButton = view.findViewById(R.id.wifi_name_button);
        ssidProgressBar = view.findViewById(R.id.ssid_progress_bar);
        ssidIcon = view.findViewById(R.id.ssid_icon);

        wifiPasswordButton = view.findViewById(R.id.wifi_password_button);
        wifiPasswordProgressBar = view.findViewById(R.id.wifi_progress_bar);
        wifiPasswordIcon = view.findViewById(R.id.wifi_icon);

        speedtestButton = view.findViewById(R.id.speedtest_button);
        aboutButton = view.findViewById(R.id.fragment_network_about_button);
        // The about button is hidden here, so the click listener set for it in
        // setMenuClickListeners cannot be reached while it stays GONE.
        aboutButton.setVisibility(View.GONE);

        // SRC_IN keeps each spinner's alpha shape but replaces its colour, so both progress bars
        // draw in white.
        wifiPasswordProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        ssidProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        // Must run before the first layout pass, so the buttons are already at zero scale when
        // animateButtons grows them back.
        setInitialButtonsState();
        setMenuClickListeners();

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A global layout listener fires on every layout pass, so it removes itself first
                // and the entry animation runs only once. getView() is non-null here because
                // onCreateView has already returned the view.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateButtons();
            }
        });

        networkMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButtonsPulse();
            }
        });

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Unregistering by TAG stops the bus from calling into a fragment that is no longer
        // attached.
        MainModel.getInstance().bus.removeListener(TAG);
    }

    /**
     * Page indices passed to setPage: 1 dashboard, 2 devices. Wi-Fi name and password open the
     * Wi-Fi settings.
     */
    public void setMenuClickListeners()
    {
        devicesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity)getActivity()).setPage(2);
                SamTracker.getInstance().clicked(Button.Devices);
            }
        });

        dashboardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity)getActivity()).setPage(1);
                SamTracker.getInstance().clicked(Button.Dashboard);
            }
        });

        // The extra tells NetworkSettingsActivity to open its Wi-Fi settings.
        ssidButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), NetworkSettingsActivity.class);
            intent.putExtra("should_open_wifi_settings", true);
            startActivity(intent);
        });

        // Reuses the SSID handler, so both Wi-Fi buttons open the same settings screen.
        wifiPasswordButton.setOnClickListener(v -> ssidButton.performClick());

        speedtestButton.setOnClickListener(v -> {
            // Launches the speed test app by its package name, and the click is recorded after the
            // launch call.
            GlobalFunctions.startApplicationWithPackageName("com.bezeq.speedtest", getActivity());
            SamTracker.getInstance().clicked(Button.SpeedTest);
        });

        aboutButton.setOnClickListener(v -> {
            try
            {
                // Reads the app's own versionName for the dialog. If PackageManager throws
                // NameNotFoundException, the trace is printed and no dialog appears.
                String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                String samId = com.syrovik.samtools.Misc.GlobalFunctions.readValueForKey("samid", getActivity());
                Dialogs.aboutDialog(getActivity(), version, samId);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        });
    }

    public void setInitialButtonsState()
    {
        // A zero-length scale from 1 to 0 with fillAfter makes each button jump to zero size and
        // stay there until another animation replaces it.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(0);

        devicesButton.startAnimation(animation);
        dashboardButton.startAnimation(animation);
        ssidButton.startAnimation(animation);
        wifiPasswordButton.startAnimation(animation);
        speedtestButton.startAnimation(animation);
    }

    public void animateButtons()
    {
        // All five animations start together but get growing durations: devices 500, speedtest
        // 700, Wi-Fi password 800, SSID 900 and dashboard 1000 ms. The buttons therefore reach
        // full size one after another around the ring.
        int roundRibbonAnimDuration = 500;
        AnimationHelper.animateToFullSizeWithEasing(devicesButton, roundRibbonAnimDuration);
        roundRibbonAnimDuration += 200;
        AnimationHelper.animateToFullSizeWithEasing(speedtestButton, roundRibbonAnimDuration);
        roundRibbonAnimDuration += 100;
        AnimationHelper.animateToFullSizeWithEasing(wifiPasswordButton, roundRibbonAnimDuration);
        roundRibbonAnimDuration += 100;
        AnimationHelper.animateToFullSizeWithEasing(ssidButton, roundRibbonAnimDuration);
        roundRibbonAnimDuration += 100;
        AnimationHelper.animateToFullSizeWithEasing(dashboardButton, roundRibbonAnimDuration);
    }

    public void animateButtonsPulse()
    {
        // Each button gets the same 300 value, while the third argument rises by 100 per button
        // (0, 100, 200, 300, 400), in the same order as animateButtons.
        int roundRibbonAnimDuration = 300;
        AnimationHelper.pulse(devicesButton, roundRibbonAnimDuration, 0);
        AnimationHelper.pulse(speedtestButton, roundRibbonAnimDuration, 100);
        AnimationHelper.pulse(wifiPasswordButton, roundRibbonAnimDuration, 200);
        AnimationHelper.pulse(ssidButton, roundRibbonAnimDuration, 300);
        AnimationHelper.pulse(dashboardButton, roundRibbonAnimDuration, 400);
    }

    /**
     * Stores both strings in the fragment's arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static NetworkFragment newInstance(String param1, String param2)
    {
        NetworkFragment fragment = new NetworkFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM1", param1);
        args.putString("ARG_PARAM2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    /**
     * Called through FragmentCallbacks each time this page is shown, so every visit is counted as
     * a screen entry.
     */
    @Override public void onShow() { SamTracker.getInstance().entered(Screen.Network); }

    @Override public void onHide() {}
}
