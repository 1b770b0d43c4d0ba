/*
 * Device options screen for one device, identified by a MAC string passed in its arguments. It
 * records entry to the tracker when created. Its port forwarding row opens the port forwarding
 * screen for that device by pushing it onto the host activity's fragment stack.
 */
package com.syrovik.samapp.DeviceOptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.DeviceActivity;
import com.syrovik.samapp.DeviceOptions.PortForwarding.PortForwardingFragment;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;

public class OptionsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    private String mac;
    private MainModel mainModel = MainModel.getInstance();
    LinearLayout portForwarding;

    public OptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the MAC under ARG_PARAM1 so that onCreate can read it back, including when the system
     * recreates the fragment from its saved arguments.
     */
    public static OptionsFragment newInstance(String param1) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mac = getArguments().getString(ARG_PARAM1);
        }
        SamTracker.getInstance().entered(Screen.DeviceOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_options,container,false);
        portForwarding = v.findViewById(R.id.fragment_options_port_forwarding);

        portForwarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen opens only when a MAC was supplied and the shared model still lists
                // that device; otherwise the tap does nothing. The host activity must be a
                // DeviceActivity for the cast to succeed.
                if (mac != null)
                    if (mainModel.devicesList.containsKey(mac))
                        ((DeviceActivity) getActivity()).addFragmentToStack(
                            PortForwardingFragment.newInstance(mac));
            }
        });

        return v;
    }

}
