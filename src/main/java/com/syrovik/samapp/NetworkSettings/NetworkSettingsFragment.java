/*
 * Shows the network settings menu, where each of three entries (PPP user, Wi-Fi channel, Wi-Fi
 * settings) pushes its own screen onto the hosting activity's back stack. Entries are hidden
 * according to the stored sam_version value and a further GlobalFunctions check.
 */
package com.syrovik.samapp.NetworkSettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.R;
import com.syrovik.samtools.Misc.GlobalFunctions;

public class NetworkSettingsFragment extends Fragment {
    LinearLayout wifiChannelButton;
    LinearLayout pppUserButton;
    LinearLayout wifiSettingsButton;

    public static NetworkSettingsFragment newInstance() {
        NetworkSettingsFragment fragment = new NetworkSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_network_settings, container, false);

        // init views
        pppUserButton = view.findViewById(R.id.fragment_network_settings_set_ppp_user);
        wifiChannelButton = view.findViewById(R.id.fragment_network_settings_set_wifi_channel);
        wifiSettingsButton = view.findViewById(R.id.fragment_network_settings_set_wifi);

        // set onclicks
        pppUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NetworkSettingsActivity)getActivity()).addFragmentToStack(PPPUserFragment.newInstance());
            }
        });

        wifiChannelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NetworkSettingsActivity)getActivity()).addFragmentToStack(WifiChannelFragment.newInstance());
            }
        });

        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NetworkSettingsActivity)getActivity()).addFragmentToStack(WifiSettingsFragment.newInstance());
            }
        });

        // set existence by router version
        String samVersion = GlobalFunctions.readValueForKey("sam_version", getActivity());
        // With no stored version, both version-gated entries stay visible.
        if (samVersion != null){
            // A negative versionCompare result against 1.8.0 hides the PPP entry, and one against
            // 1.9.0 hides the channel entry; each test stands alone.
            if (com.syrovik.samapp.GlobalFunctions.versionCompare(samVersion, "1.8.0") < 0) {
                pppUserButton.setVisibility(View.GONE);
            }
            if(com.syrovik.samapp.GlobalFunctions.versionCompare(samVersion, "1.9.0") < 0){
                wifiChannelButton.setVisibility(View.GONE);
            }
        }

        // This check runs whatever the version and can only hide the channel entry; nothing here
        // makes it visible again.
        if (com.syrovik.samapp.GlobalFunctions.isBezeqBe() == true) {
            wifiChannelButton.setVisibility(View.GONE);
        }

        return view;
    }
}
