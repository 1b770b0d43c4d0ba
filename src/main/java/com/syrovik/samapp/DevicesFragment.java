/*
 * Lists every zone and device from the shared MainModel in a DevicesView and keeps the view in
 * step with bus events registered under the fixed "DevicesFragment" tag. A full OnDataReady event
 * rebuilds zones and devices with Home and Guest moved to the front, while connect, disconnect and
 * data-change events add, remove or refresh single entries. Zone changes made by the user in the
 * view come back through deviceZoneChangedByUser and are sent to the model, except blocking the
 * phone's own device, which is undone in the view. The host calls onShow, which shows a one-time
 * tutorial and reports the screen to the tracker.
 */
package com.syrovik.samapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.DevicesView.DevicesView;
import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.RxEventBus.Events.OnDataReady;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceConnected;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDataChanged;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDisconnected;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Misc.GlobalFunctions;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.SamCloud.DeviceManager;

import java.util.ArrayList;

import rx.functions.Action1;

public class DevicesFragment extends Fragment implements DevicesView.DevicesRVListener, FragmentCallbacks {

    DevicesView devicesView;

    MainModel mainModel = MainModel.getInstance();

    public DevicesFragment() {}

    /**
     * Both parameters are ignored; the fragment is built with no arguments.
     */
    public static DevicesFragment newInstance(String param1, String param2) {
        DevicesFragment fragment = new DevicesFragment();
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes everything registered under the tag used in listenForEvents.
        mainModel.bus.removeListener("DevicesFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    Button button;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_devices, container, false);

        devicesView = view.findViewById(R.id.devices_view);
        button = view.findViewById(R.id.devices_test_btn);

        // The view reports the user's zone changes back through deviceZoneChangedByUser.
        devicesView.setListener(this);

        // The first fill uses the model's zone order as it is; only an OnDataReady event applies
        // the Home-first ordering.
        loadDataFromMainModel();

        listenForEvents();

        return view;
    }


    public void loadDataFromMainModel(){

        for (String zone : mainModel.zonesList)
            devicesView.addZone(zone);

        for (Device device : mainModel.devicesList.values())
            devicesView.addDevice(device);

    }



    public void listenForEvents(){

        //listen for data ready events - means view should reload completley
        mainModel.bus.listenFor("DevicesFragment", OnDataReady.class, new Action1<OnDataReady>() {
            @Override
            public void call(OnDataReady data) {

                devicesView.clear();

                //copy the array list before modifying it.
                ArrayList<String> zones = new ArrayList<>(mainModel.zonesList);

                //force home to be the first item in the list
                if (zones.contains("Home")){
                    // Example: [Blocked, Guest, Home] becomes [Home, Blocked, Guest] after this
                    // step; Guest is then taken out and put at index 1, giving [Home, Guest,
                    // Blocked].
                    int index = zones.indexOf("Home");
                    zones.remove(index);
                    zones.add(0, "Home");
                }

                //force guest to be the second item in the list
                if (zones.contains("Guest")){
                    int index = zones.indexOf("Guest");
                    zones.remove(index);
                    // Math.min keeps the index within bounds: if Guest was the only zone, the list
                    // is empty after the removal and Guest goes in at 0.
                    zones.add(Math.min(1, zones.size()), "Guest");

                }

                for (String zone : zones)
                    devicesView.addZone(zone);

                devicesView.removeAllDevices();

                for (Device device : mainModel.devicesList.values())
                    devicesView.addDevice(device);
            }
        });

        //listen for device connected events - means add new device.
        mainModel.bus.listenFor("DevicesFragment", OnDeviceConnected.class, new Action1<OnDeviceConnected>() {
            @Override
            public void call(OnDeviceConnected data) {

                devicesView.addDevice(data.device);
            }});

        //listen for device disconnected events - means remove this device.
        mainModel.bus.listenFor("DevicesFragment", OnDeviceDisconnected.class, new Action1<OnDeviceDisconnected>() {
            @Override
            public void call(OnDeviceDisconnected data) {

                devicesView.removeDevice(data.device.mac);
            }});

        //listen for device data changes and reset the UI.
        mainModel.bus.listenFor("DevicesFragment", OnDeviceDataChanged.class, new Action1<OnDeviceDataChanged>() {
            @Override
            public void call(OnDeviceDataChanged data) {

                //reload data out of the changed device
                devicesView.reloadData();
            }
        });
    }

    @Override
    public void deviceZoneChangedByUser(Device device, String zone) {


        // Only moving this phone's own device to Blocked is refused; removing and re-adding
        // redraws it from the device object, whose zone this method leaves unchanged, so it
        // returns to its old zone.
        if ( (mainModel.getDeviceIP().equals(device.ip)) && (zone.equals("Blocked"))){
            //this device cannot be blocked, reset it in the devices view.
            devicesView.removeDevice(device.mac);
            devicesView.addDevice(device);
        }
        else {
        //change device zone.
        mainModel.changeDeviceZone(device, zone, new DeviceManager.Listeners.UpdateDeviceZone() {
            @Override
            public void onUpdateDeviceZone(boolean b, SamError error) {
                //nothing done here
            }});
        }
    }

    ////// Fragment Callback methods

    public void showTutorialIfFirstTime(){

        // Only whether the key exists is checked; the stored value itself is never read here.
        if (GlobalFunctions.readValueForKey("devices_fragment_first_time_displayed", getActivity()) == null){
            Dialogs.devicesTutorial(getActivity());
            GlobalFunctions.writeValueForKey("devices_fragment_first_time_displayed", "stubValue", getActivity());
        }
    }

    @Override
    public void onShow() {

        showTutorialIfFirstTime();
        // Tracking is reported on each show rather than in onCreate, so every return to this
        // screen counts.
        SamTracker.getInstance().entered(Screen.Devices);

    }

    @Override
    public void onHide() {

    }


    ///// End Fragment Callback methods

}
