/*
 * Drives the screen for one device: the host calls setDevice, and once onCreateView has built the
 * switch and spinner listeners, setDataFromDevice copies the device's name, address, zone, switch
 * states and zone list into the views. Each switch change is first checked against the connection
 * state in the shared MainModel and then sent through one of MainModel's change methods. After a
 * request is sent, the switches are redrawn when an OnDeviceDataChanged event for this device
 * arrives; the tracking switch alone is rolled back here if its request fails. Listeners are
 * detached around every switch update made in code, so a redraw never sends a change request.
 * Bandwidth events feed the chart and the speed labels, and stored history is loaded into the
 * chart on each redraw.
 */
package com.syrovik.samapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.CustomLineChart;
import com.syrovik.samapp.CustomWidgets.DeviceDetails;
import com.syrovik.samapp.DB.Room.SamDB;
import com.syrovik.samapp.DeviceOptions.OptionsFragment;
import com.syrovik.samapp.Misc.AppHolder;
import com.syrovik.samapp.RxEventBus.Events.OnBandwidthDataArrived;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDataChanged;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDisconnected;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.ProtectionState;
import com.syrovik.samtools.Objects.Enums.TrackingState;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.SamCloud.DeviceManager;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.util.ArrayList;
import java.util.Arrays;

import rx.functions.Action1;

/**
 * Shows one device's details, its switches and its speed chart. Bus listeners are registered under
 * this instance's own tag, so onDestroyView and onDetach remove only this fragment's listeners.
 */
public class DeviceFragment extends Fragment{

    /**
     * Whether the name field is in edit mode; the edit button flips it, and a flip back to false
     * sends the typed name.
     */
    boolean isEditingEnabled = false;

    RelativeLayout rootLayout;
    ScrollView rootScrollView;
    DeviceDetails deviceDetails;
    Switch blockDeviceSwitch, parentalControlSwitch, disableProtectionSwitch, trackDeviceSwitch;
    CustomLineChart lineChart;
    Button advancedButton;

    /**
     * Shared singleton holding the connection state, the zone and device lists and the event bus;
     * every request and bus listener in this fragment goes through it.
     */
    MainModel mainModel = MainModel.getInstance();

    /**
     * Set by setDevice, possibly before the view exists; setDataFromDevice reads it without a null
     * check, so it must be set before that runs.
     */
    Device device = null;
    /**
     * Display-form zone names shown in the spinner, rebuilt on each setDataFromDevice; the spinner
     * listener reads it by position.
     */
    ArrayList<String> zones = null;

    /**
     * Becomes true at the end of onCreateView, once every view and listener exists; setDevice uses
     * it to decide whether to redraw now or leave the drawing to onCreateView.
     */
    boolean isFragmentReady = false;

    /**
     * The random number after the fixed prefix is what makes the tag differ per instance, e.g.
     * "DeviceFragment 0.7312...".
     */
    String tag = "DeviceFragment " + String.valueOf(Math.random());

    public DeviceFragment() {}

    /**
     * Each parameter is stored in the arguments bundle with itself as both the key and the value.
     */
    public static DeviceFragment newInstance(String param1, String param2) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();

        args.putString(param1, param1);
        args.putString(param2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the device screen to the tracker once per fragment creation, not on each view
        // rebuild.
        SamTracker.getInstance().entered(Screen.Device);
    }

    @Override
    public void onDetach() {
        // Switch listeners are detached here as well, after the bus listeners, so no late switch
        // callback reaches the model once the fragment leaves its activity.
        super.onDetach();

        //remove listeners from the bus
        mainModel.bus.removeListener(tag);

        //remove all on checked listeners from switches.
        toggleListeners(false);
    }

    /**
     * onCreateView registers the bus listeners again when the view is made again, e.g. back from
     * the options, so the old view's listeners go here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainModel.bus.removeListener(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        // All views must be found here, because setDataFromDevice and toggleListeners, called at
        // the end of this method, use them directly.
        rootLayout = view.findViewById(R.id.fragment_device_root_layout);
        rootScrollView = view.findViewById(R.id.root_scroll_view);
        deviceDetails = view.findViewById(R.id.fragment_device_details);
        blockDeviceSwitch = view.findViewById(R.id.block_device_switch);
        advancedButton = view.findViewById(R.id.fragment_device_advanced_button);
        parentalControlSwitch = view.findViewById(R.id.parental_control_switch);
        disableProtectionSwitch = view.findViewById(R.id.disable_policy_switch);
        trackDeviceSwitch = view.findViewById(R.id.track_device_switch);
        lineChart = view.findViewById(R.id.fragment_device_line_chart);


        //define the on checked listener here, will be added to the switch when needed.
        blockSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // While not authenticated, the request is dropped and setDataFromDevice puts every
                // switch back to the device's stored state, undoing the toggle without firing this
                // listener again.
                if (mainModel.samState != SamWebSocket.SamState.Authenticated){

                    Toast.makeText(getActivity(),getResources().getString(R.string.app_not_connected),
                            Toast.LENGTH_SHORT).show();
                    setDataFromDevice();
                    return;
                }

                // Unchecking means unblock, which moves the device to the Home zone; checking
                // moves it to Blocked. The target zone must be present in the model's zone list
                // before the request is sent.
                if (isChecked == false) {

                    if (!mainModel.zonesList.contains("Home")){

                        Toast.makeText(AppHolder.getApp().getBaseContext(), "Cannot execute operation, please restart the system",
                                Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(true);
                        return;
                    }

                    //device unblocked, asking state changed to Home.
                    mainModel.changeDeviceZone(device, "Home", new DeviceManager.Listeners.UpdateDeviceZone() {
                        @Override
                        public void onUpdateDeviceZone(boolean b, SamError error) {
                            //nothing is done here.

                        }
                    });
                }
                else {

                    if (!mainModel.zonesList.contains("Blocked")){
                        Toast.makeText(AppHolder.getApp().getBaseContext(), "Cannot execute operation, please restart the system",
                                Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(true);
                        return;
                    }

                    // The result callback is empty; the switch is not touched here, and any later
                    // redraw comes from setDataFromDevice.
                    mainModel.changeDeviceZone(device, "Blocked", new DeviceManager.Listeners.UpdateDeviceZone() {
                        @Override
                        public void onUpdateDeviceZone(boolean b, SamError error) {

                        }
                    });

                }
            }
        };

        parentalControlListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same connection guard as the block switch: a toggle made while disconnected is
                // reverted by a full redraw.
                if (mainModel.samState != SamWebSocket.SamState.Authenticated){
                    Toast.makeText(getActivity(),getResources().getString(R.string.app_not_connected),
                            Toast.LENGTH_SHORT).show();
                    setDataFromDevice();
                    return;
                }

                // The switch state is sent as it is; the empty callback leaves the switch where
                // the user put it, whatever the outcome.
                mainModel.changeDeviceParentalControl(device, isChecked, (success, error) -> {});
            }
        };

        disableProtectionListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (mainModel.samState != SamWebSocket.SamState.Authenticated){
                    Toast.makeText(getActivity(),getResources().getString(R.string.app_not_connected),
                            Toast.LENGTH_SHORT).show();
                    setDataFromDevice();
                    return;
                }

                ProtectionState state;
                // Checked maps to ProtectionState.Enabled, matching setDataFromDevice, which
                // checks this switch only when protection is enabled.
                if (isChecked)
                    state = ProtectionState.Enabled;
                else
                    state = ProtectionState.Disabled;

                mainModel.changeDevicePolicy(device, state, (success, error) -> {});
            }
        };

        trackDeviceListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

                if (mainModel.samState != SamWebSocket.SamState.Authenticated){
                    Toast.makeText(getActivity(),getResources().getString(R.string.app_not_connected),
                            Toast.LENGTH_SHORT).show();
                    setDataFromDevice();
                    return;
                }

                // The state before the toggle is captured before the request so that a failed
                // request can restore it; device.trackingState changes only on success.
                final TrackingState originalState = device.trackingState;
                TrackingState state;

                if (isChecked)
                    state = TrackingState.Enabled;
                else
                    state = TrackingState.Disabled;

                mainModel.setTrackState(device, state, (success,samError) -> {

                    if (success){
                        // Success writes the new state into the local device object, so a later
                        // setDataFromDevice draws the switch the same way.
                        device.trackingState = state;
                    } else {
                        // The listener is detached around setChecked so that restoring the old
                        // position does not fire this listener and send a second request.
                        trackDeviceSwitch.setOnCheckedChangeListener(null);
                        trackDeviceSwitch.setChecked(originalState==TrackingState.Enabled);
                        trackDeviceSwitch.setOnCheckedChangeListener(trackDeviceListener);
                    }

                });

            }
        };

        deviceDetails.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The photo screen receives only the device's MAC address, under the "mac" key.
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                intent.putExtra("mac", device.mac);
                startActivity(intent);
            }
        });


        //define the on click listener to be added to the edit button
        deviceDetails.editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check if Sam is connected, if not fail and change to the original value.
                if (mainModel.samState != SamWebSocket.SamState.Authenticated){
                    Toast.makeText(getActivity(), getResources().getString(R.string.app_not_connected),
                            Toast.LENGTH_SHORT).show();
                    setDataFromDevice();
                    // When disconnected, editing is forced off, and setDataFromDevice has first
                    // reset the name field from the device.
                    isEditingEnabled = false;
                }
                else {
                    //toggle editing state
                    isEditingEnabled = !isEditingEnabled;
                }

                // Both branches meet here, so the field's editability and the button label follow
                // the final value of isEditingEnabled.
                deviceDetails.setNameEditingEnabled(isEditingEnabled);

                String buttonText;
                if (isEditingEnabled)
                    buttonText = getResources().getString(R.string.save);
                else
                    buttonText = getResources().getString(R.string.edit_device_name);

                deviceDetails.editName.setText(buttonText);

                // A press that ends editing, including the disconnected case, sends whatever text
                // the name field now holds; the result callback does nothing.
                if (!isEditingEnabled) { //set the device name according to editText:
                    mainModel.changeDeviceDisplayName(device, deviceDetails.name.getText().toString(), (success, name, error) -> {});
                }
            }
        });

        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast assumes the host is a DeviceActivity; the options fragment is pushed
                // onto its stack with only the MAC address.
                DeviceActivity activity = (DeviceActivity) getActivity();
                activity.addFragmentToStack(OptionsFragment.newInstance(device.mac));
            }
        });

        zoneSpinnerListener = new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Guards against a selection made before setDataFromDevice has filled zones, or
                // against a position past the end of the list.
                if (device == null || zones == null || zones.size()<= position)
                    return;

                //zone changes from the spinner are not applied.
                final String zoneName = getRawZone(zones.get(position));

                if (zoneName.equals(device.zone))
                    return;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                return;
            }
        };

        //set final fragment status to ready to support data setup.
        isFragmentReady = true;

        // A device set before the view existed is drawn now. This runs only after every listener
        // above exists, because setDataFromDevice ends with toggleListeners(true).
        if (device != null)
            setDataFromDevice();

        // The bus listeners read device.mac, so they expect setDevice to have been called before
        // events for this device arrive.
        setListeners();

        return view;
    }

    /**
     * Built in onCreateView and attached or detached as a group by toggleListeners;
     * trackDeviceListener also reattaches itself after a rollback.
     */
    CompoundButton.OnCheckedChangeListener blockSwitchListener, parentalControlListener, disableProtectionListener, trackDeviceListener;

    /**
     * All three subscriptions use this instance's tag, which is the key onDestroyView and onDetach
     * use to remove them.
     */
    private void setListeners(){

        //listen for data changes, re set them UI if data changes.
        mainModel.bus.listenFor(tag, OnDeviceDataChanged.class, new Action1<OnDeviceDataChanged>() {
            @Override
            public void call(OnDeviceDataChanged data) {

                // Events for other devices are ignored; for this one, the device is replaced with
                // the model's current object for the same MAC before the redraw.
                if (data.device.mac.equals(device.mac)) {
                    device = mainModel.devicesList.get(device.mac);
                    setDataFromDevice();

                }
            }
        });

        //listen for device disconnect, if device equals this device, finish activity.
        mainModel.bus.listenFor(tag, OnDeviceDisconnected.class, new Action1<OnDeviceDisconnected>() {
            @Override
            public void call(OnDeviceDisconnected data) {

                // A disconnect of the shown device closes the whole host activity, not just this
                // fragment.
                if (data.device.mac.equals(device.mac))
                    getActivity().finish();
            }
        });

        //listen for data speed changes.
        mainModel.bus.listenFor(tag, OnBandwidthDataArrived.class, new Action1<OnBandwidthDataArrived>() {
            @Override
            public void call(OnBandwidthDataArrived data) {
                // One event may carry entries for several devices; only entries whose MAC matches
                // this device are used.
                for (BandwidthEntry entry : data.data) {
                    if (entry.mac.equals(device.mac)) {

                        //scale speeds to KB/s instead of byte/s.
                        float upload = entry.upload.floatValue();
                        float download = entry.download.floatValue();

                        // The chart gets the raw value before the division, while the labels show
                        // it divided by 1000: a download of 2500 reads "2.5 KB/s".
                        lineChart.addValue(download);

                        download = download / 1000f;
                        upload = upload / 1000f;
                        deviceDetails.download.setText(String.valueOf(download) + " KB/s");
                        deviceDetails.upload.setText(String.valueOf(upload) + " KB/s");
                    }
                }
            }
        });
    }


    //this method check if the data set up compared to current data and update UI accordingly.
    //does not modify any of device's properties
    public void setDataFromDevice(){

        //check if current phone is the device, if so prevent the user from blocking it.
        boolean isThisDevice = mainModel.getDeviceIP().equals(device.ip);

        String deviceName = device.getNameForDisplay();
        deviceDetails.name.setText(deviceName);

        String ip;
        if (device.ip.equals(""))
            ip = "Unknown";
        else
            ip = device.ip;

        deviceDetails.ip.setText(ip);
        deviceDetails.setSignalData(device.signalStrength, device.networkInterface);

        deviceDetails.zone.setText(translateZone(device.zone));

        Drawable deviceDrawable = MainActivity.getDrawableForDevice(device, getActivity());
        deviceDetails.icon.setImageDrawable(deviceDrawable);
        deviceDetails.portrait.setImageDrawable(device.portrait);

        // Blocked status comes from the zone name alone; the block switch has no separate flag.
        boolean isBlocked = device.zone.equals("Blocked");

        //remove all listeners from switches
        //do this in order to not trap on setting states
        toggleListeners(false);

        // Listeners stay off from here until toggleListeners(true) below, so none of these
        // setChecked calls and no adapter swap sends a request.
        blockDeviceSwitch.setChecked(isBlocked);

        boolean isTrackEnabled;

        if (device.trackingState == TrackingState.Enabled)
            isTrackEnabled = true;
        else
            isTrackEnabled = false;

        trackDeviceSwitch.setChecked(isTrackEnabled);

        //if protection is enabled, set to checked.
        boolean isNoThreatEnabled = false;

        if (device.protectionState == ProtectionState.Enabled)
            isNoThreatEnabled = true;

        disableProtectionSwitch.setChecked(isNoThreatEnabled);
        parentalControlSwitch.setChecked(device.isParentalControlEnabled);

        // The block switch is disabled only for this phone's own device while it is not blocked,
        // so the user cannot block the phone running the app.
        if ((isThisDevice) && (!isBlocked))
            blockDeviceSwitch.setEnabled(false);

        //set zones
        String [] ztemp = mainModel.zonesList.toArray(new String[mainModel.zonesList.size()]);
        // The model's list is copied so that the removals and replacements below change only the
        // spinner's list.
        zones = new ArrayList<>(Arrays.asList(ztemp));

        if (isThisDevice && zones.contains("Blocked")){
            //this device cannot be moved to the blocked zone.
            zones.remove("Blocked");
        }

        // Each raw name is replaced by its display name at its own index, keeping the model's
        // order; e.g. [Home, Guest] becomes the home_network string followed by the guest_short
        // string.
        if (zones.contains("Guest")) {
            int indexOf = zones.indexOf("Guest");
            zones.remove(indexOf);
            zones.add(indexOf, translateZone("Guest"));

        }

        if (zones.contains("Home")) {
            int indexOf = zones.indexOf("Home");
            zones.remove(indexOf);
            zones.add(indexOf, translateZone("Home"));
        }

        if (zones.contains("Blocked")) {
            int indexOf = zones.indexOf("Blocked");
            zones.remove(indexOf);
            zones.add(indexOf, translateZone("Blocked"));
        }

        // A new adapter is made on each redraw; setting it while the spinner listener is detached
        // keeps the initial selection from reaching that listener.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, zones);
        deviceDetails.zoneSpinner.setAdapter(adapter);

        //the spinner holds display names, so look up the translated zone.
        deviceDetails.zoneSpinner.setSelection(zones.indexOf(translateZone(device.zone)), false);

        //reset listeners
        toggleListeners(true);

        //load the speed chart
        loadChartData();
    }

    //define zone spinner listener
    AdapterView.OnItemSelectedListener zoneSpinnerListener;

        private void loadChartData(){

            // History is fetched by MAC on every redraw and passed to the chart's
            // setInitialChartData when the result arrives.
            SamDB.getInstance().getBWEntries(device.mac, new SamDB.Listener<ArrayList<BandwidthEntry>>() {
                @Override
                public void onResult(ArrayList<BandwidthEntry> bandwidthEntries) {
                    lineChart.setInitialChartData(bandwidthEntries);
                }
            });
        }

    //adds or removes listeners from toggles
    private void toggleListeners(boolean addListeners){

        // True attaches the four switch listeners and the spinner listener; false sets each to
        // null. Callers pass false before changing switches in code and true afterwards.
        if (addListeners) {
            blockDeviceSwitch.setOnCheckedChangeListener(blockSwitchListener);
            parentalControlSwitch.setOnCheckedChangeListener(parentalControlListener);
            disableProtectionSwitch.setOnCheckedChangeListener(disableProtectionListener);
            trackDeviceSwitch.setOnCheckedChangeListener(trackDeviceListener);

            deviceDetails.zoneSpinner.setOnItemSelectedListener(zoneSpinnerListener);
        }
        else {
            blockDeviceSwitch.setOnCheckedChangeListener(null);
            parentalControlSwitch.setOnCheckedChangeListener(null);

            disableProtectionSwitch.setOnCheckedChangeListener(null);
            trackDeviceSwitch.setOnCheckedChangeListener(null);

            deviceDetails.zoneSpinner.setOnItemSelectedListener(null);
        }
    }

    /**
     * Always stores the device, but draws it only once the view is ready; otherwise onCreateView
     * draws it.
     */
    public void setDevice(Device device){
        this.device = device;

        if (isFragmentReady)
            setDataFromDevice();
    }

    //this method changes raw zones (e.g. "Home") to displayable zone (e.g. Home network)
    private String translateZone(String rawZone){

        // Maps the three known raw zones to string resources; any other zone name is returned
        // unchanged, so other zones show their raw names.
        if (rawZone.equals("Home"))
            return getResources().getString(R.string.home_network);
        if (rawZone.equals("Guest"))
            return getResources().getString(R.string.guest_short);
        if (rawZone.equals("Blocked"))
            return getResources().getString(R.string.blocked_short);

        return rawZone;
    }

    //this function get the zone name as it appears in UI and return raw version
    private String getRawZone(String displayZone){

        // Inverse of translateZone: a display string matching one of the three resources maps back
        // to Home, Guest or Blocked, and anything else is taken as already raw.
        if (displayZone.equals(getResources().getString(R.string.home_network)))
            return "Home";
        if (displayZone.equals(getResources().getString(R.string.guest_short)))
            return "Guest";
        if (displayZone.equals(getResources().getString(R.string.blocked_short)))
            return "Blocked";

        return displayZone;

    }
}
