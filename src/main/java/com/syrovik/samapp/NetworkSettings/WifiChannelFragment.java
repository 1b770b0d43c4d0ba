/*
 * Lets the user pick the router's 2.4 GHz and 5 GHz Wi-Fi channels from two spinners filled from
 * the channel enums without their Unknown values. After a 300 ms delay it loads the current
 * channels if the model's connection is authenticated; the result selects them, sets Save to
 * Disabled and unlocks the spinners. Selections are compared with the loaded values to switch Save
 * between Disabled and Done, and a save sends only the bands that differ and reloads on success. A
 * bus listener under the fragment's tag reloads after re-authentication and locks the controls on
 * close; it is removed when the view is destroyed.
 */
package com.syrovik.samapp.NetworkSettings;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.DynamicButton;
import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samapp.RxEventBus.Events.Connection;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_24_GHz;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_5_GHz;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class WifiChannelFragment extends Fragment {
    MainModel mainModel = MainModel.getInstance();
    String tag = "WifiChannelFragment";

    /**
     * Channels last read from the router; null until they arrive.
     */
    WifiChannelType_24_GHz currentChannel24;
    WifiChannelType_5_GHz currentChannel5;
    /**
     * Spinner choices, compared with the current values by reference, which holds for enum
     * constants.
     */
    WifiChannelType_24_GHz selectedChannel24;
    WifiChannelType_5_GHz selectedChannel5;

    Spinner channelSpinner24;
    Spinner channelSpinner5;
    DynamicButton saveButton;

    /**
     * Raw values in spinner order, so an index here is a spinner position.
     */
    List<String> list24G = new ArrayList<>();
    List<String> list5G = new ArrayList<>();

    public static WifiChannelFragment newInstance() {
        WifiChannelFragment fragment = new WifiChannelFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wifi_channel, container,false);

        channelSpinner24 = v.findViewById(R.id.wifi_channel_spinner_24ghz);
        channelSpinner5 = v.findViewById(R.id.wifi_channel_spinner_5ghz);
        saveButton = v.findViewById(R.id.fragment_wifi_channel_save_button);

        populateSpinners();
        // Spinners stay locked until channels arrive, so nothing can be picked before a baseline
        // exists.
        enableSpinners(false);
        setListeners();
        setGeneralListeners();

        // If the connection is not authenticated when this runs, Save is disabled and the bus
        // listener registered above starts the load on a later Authenticated event.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainModel.samState == SamWebSocket.SamState.Authenticated) {
                    mainModel.getWifiChannels((channel, error) -> channelsArrived(channel));
                    saveButton.setState(DynamicButton.State.Loading);
                } else {
                    saveButton.setState(DynamicButton.State.Disabled);
                }
            }
        }, 300);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the listener again with a new view.
        mainModel.bus.removeListener(tag);
    }

    /**
     * Records the router's channels as the baseline and moves each spinner to the index of its raw
     * value; a null band leaves its spinner where it was. Example: if the 2.4 GHz raw value sits
     * at index 3 of list24G, that spinner moves to position 3, and its selection listener then
     * re-derives selectedChannel24 and the Save state.
     */
    private void channelsArrived(WifiData.Channel channel) {
        currentChannel24 = channel.channel_24;
        currentChannel5 = channel.channel_5;
        if (currentChannel24 != null) channelSpinner24.setSelection(list24G.indexOf(currentChannel24.getRawValue()));
        if (currentChannel5 != null) channelSpinner5.setSelection(list5G.indexOf(currentChannel5.getRawValue()));

        saveButton.setState(DynamicButton.State.Disabled);

        enableSpinners(true);
    }

    private void enableSpinners(boolean isEnable) {
        channelSpinner24.setEnabled(isEnable);
        channelSpinner5.setEnabled(isEnable);

        channelSpinner24.setAlpha(isEnable ? 1.0f : 0.6f);
        channelSpinner5.setAlpha(isEnable ? 1.0f : 0.6f);
    }

    /**
     * Done is set when either band's selection differs from the router's, Disabled when both
     * match. Example: 2.4 GHz unchanged but 5 GHz changed gives Done. Before channels arrive the
     * currents are null, so any selection counts as a change.
     */
    private void setSaveButtonState() {
        if (currentChannel5 == selectedChannel5 && currentChannel24 == selectedChannel24) {
            saveButton.setState(DynamicButton.State.Disabled);
            return;
        }

        saveButton.setState(DynamicButton.State.Done);
    }

    private void setGeneralListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiData.Channel channel = new WifiData.Channel();
                // A band whose selection matches the router's is left null in the request, so only
                // the changed band is written.
                channel.channel_24 = selectedChannel24 != currentChannel24 ? selectedChannel24 : null;
                channel.channel_5 = selectedChannel5 != currentChannel5 ? selectedChannel5 : null;

                mainModel.setWifiChannels(channel,(success, error) -> {
                    // Only on success are the channels read again, which resets the button and
                    // re-enables the spinners. A failure is told and the choice can be saved again.
                    if (success) mainModel.getWifiChannels((chan, err) -> channelsArrived(chan));
                    else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Failed: " + error.description, Toast.LENGTH_LONG).show();
                        enableSpinners(true);
                        setSaveButtonState();
                    }
                });

                // Controls stay locked while the request is pending; success unlocks them through
                // channelsArrived, and a failure with the fragment still attached unlocks them in
                // the branch above.
                saveButton.setState(DynamicButton.State.Loading);
                enableSpinners(false);
            }
        });

        channelSpinner24.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedChannel24 = WifiChannelType_24_GHz.valueOfRaw(list24G.get(i));
                setSaveButtonState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                channelSpinner24.setSelection(list24G.indexOf(currentChannel24));
            }
        });

        channelSpinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedChannel5 = WifiChannelType_5_GHz.valueOfRaw(list5G.get(i));
                setSaveButtonState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                channelSpinner5.setSelection(list5G.indexOf(currentChannel5));
            }
        });
    }

    private void setListeners() {
        // Registered under the fragment's tag so onDestroyView can remove this exact listener by
        // the same tag.
        mainModel.bus.listenFor(tag, Connection.class, new Action1<Connection>() {
            @Override
            public void call(Connection connection) {
                // Re-authentication locks the controls and reloads the channels, which unlock them
                // on arrival; Close locks them with Save disabled; other states are ignored.
                if (connection.state == SamWebSocket.SamState.Authenticated) {
                    saveButton.setState(DynamicButton.State.Loading);
                    enableSpinners(false);
                    mainModel.getWifiChannels((channel, error) -> channelsArrived(channel));
                }
                if (connection.state == SamWebSocket.SamState.Close) {
                    enableSpinners(false);
                    saveButton.setState(DynamicButton.State.Disabled);
                }
            }
        });
    }

    private void populateSpinners() {
        // The fragment keeps its lists when its view is made again, so they are filled afresh.
        list24G.clear();
        list5G.clear();
        for (WifiChannelType_24_GHz channel: WifiChannelType_24_GHz.values()) {
            // Unknown is left out so it can never be chosen.
            if (channel == WifiChannelType_24_GHz.Unknown) continue;
            list24G.add(channel.getRawValue());
        }
        // The adapter is given the list itself, so positions in list24G match the positions the
        // selection listener receives.
        ArrayAdapter<String> dataAdapter24 = new ArrayAdapter<String>(getActivity(),  R.layout.spinner_item_white, list24G);
        dataAdapter24.setDropDownViewResource(R.layout.spinner_item_white);
        channelSpinner24.setAdapter(dataAdapter24);

        for (WifiChannelType_5_GHz channel: WifiChannelType_5_GHz.values()) {
            if (channel == WifiChannelType_5_GHz.Unknown) continue;
            list5G.add(channel.getRawValue());
        }
        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(getActivity(),  R.layout.spinner_item_white, list5G);
        dataAdapter5.setDropDownViewResource(R.layout.spinner_item_white);
        channelSpinner5.setAdapter(dataAdapter5);
    }
}
