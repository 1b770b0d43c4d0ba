/*
 * Shows a dashboard with a security watch for the 2.4 GHz Wi-Fi encryption and password strength,
 * the internet connection state, a device pie chart with a counter, and a line chart of total
 * bandwidth. onCreateView binds the views, wires UI and bus listeners, then fills the charts from
 * the shared MainModel and the SamDB bandwidth store. Live updates arrive as bus events under this
 * instance's tag. Wi-Fi and internet state are fetched at view creation when already
 * authenticated, and again on each later Authenticated Connection event.
 */
package com.syrovik.samapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.CustomWidgets.CustomLineChart;
import com.syrovik.samapp.CustomWidgets.CustomPieChart;
import com.syrovik.samapp.CustomWidgets.Dialogs;
import com.syrovik.samapp.CustomWidgets.SecurityWatch;
import com.syrovik.samapp.DB.Room.SamDB;
import com.syrovik.samapp.NetworkSettings.NetworkSettingsActivity;
import com.syrovik.samapp.RxEventBus.Events.Connection;
import com.syrovik.samapp.RxEventBus.Events.OnBandwidthDataArrived;
import com.syrovik.samapp.RxEventBus.Events.OnDataReady;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceConnected;
import com.syrovik.samapp.RxEventBus.Events.OnDeviceDisconnected;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Device;
import com.syrovik.samtools.Objects.Enums.WifiEncryptionType;
import com.syrovik.samtools.Objects.Router;
import com.syrovik.samtools.Objects.WifiData;
import com.syrovik.samtools.WebSocket.SamWebSocket;

import java.util.ArrayList;

import rx.functions.Action1;

public class DashboardFragment extends Fragment implements FragmentCallbacks {

    private static final String TAG = "DashboardFragment";

    /**
     * Shared singleton holding the device list, connection state, event bus and the Wi-Fi and
     * internet queries this screen reads.
     */
    MainModel mainModel = MainModel.getInstance();
    /**
     * The random suffix gives each instance its own listener key on the shared bus, so
     * onDestroyView and onDetach remove only this instance's listeners.
     */
    String tag = TAG+Math.random();

    SecurityWatch securityWatch;
    TextView currentDeviceName;
    TextView devicesCounter;
    TextView internetConnectivity;
    Switch connectivitySwitch;
    CustomPieChart pieChart;
    CustomLineChart totalBWLineChart;
    LinearLayout homeNetworkSettingsBtn;
    ImageView background;
    ScrollView scrollview;
    RelativeLayout topPlaceholder;
    ImageView topBorder;



    /**
     * Device last picked in the pie chart; set only by its selection listener.
     */
    Device currentDevice = null;
    boolean waitingForPwdToFixEncryption = false;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the result is a plain instance.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        DashboardFragment fragment = new DashboardFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onDetach() {
        super.onDetach();

        // onDestroyView removes the same tag, so the bus listeners are cleared whichever of the
        // two runs first.
        mainModel.bus.removeListener(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);

        securityWatch = v.findViewById(R.id.dashboard_fragment_security_watch);
        currentDeviceName = v.findViewById(R.id.dashboard_fragment_current_device_name);
        pieChart = v.findViewById(R.id.custom_pie_chart);
        devicesCounter = v.findViewById(R.id.dashboard_fragment_devices_counter);
        internetConnectivity = v.findViewById(R.id.dashboard_fragment_internet_connection);
        totalBWLineChart = v.findViewById(R.id.fragment_dashboard_total_bw);
        homeNetworkSettingsBtn = v.findViewById(R.id.home_network_settings);
        background = v.findViewById(R.id.fragment_dashboard_blurred_bg);
        scrollview = v.findViewById(R.id.fragment_dashboard_scrollview);
        topPlaceholder = v.findViewById(R.id.fragment_dashboard_top_placeholder);
        topBorder = v.findViewById(R.id.fragment_dashboard_top_border);
        ImageView homeNetworkSettingsArrow = v.findViewById(R.id.home_network_settings_arrow);
        // Auto-mirroring flips the arrow drawable in right-to-left layouts.
        homeNetworkSettingsArrow.getDrawable().setAutoMirrored(true);



        devicesCounter.setText(String.valueOf(mainModel.devicesList.size()));

        // Must follow the view lookups above, since these listeners dereference those fields
        // directly.
        setGeneralListeners();

        setListeners();



        loadDevicesFromModel();
        loadInitialTotalBWData();


        // When not yet authenticated these queries are skipped, and the Connection listener runs
        // them later. Both callbacks ignore the error: a null encryption leaves the watch as is,
        // and a null router shows disconnected.
        if(mainModel.samState == SamWebSocket.SamState.Authenticated){
            mainModel.getWifiPassword((encryption, e) -> setWatchState(encryption,false));

            mainModel.getInternetState((router, e) -> setInternetState(router));

        }


        return v;
    }

    /**
     * Runs at view creation and on each OnDataReady event, adding every device in the model to the
     * chart and refreshing the counter.
     */
    private void loadDevicesFromModel(){
        for (Device device : mainModel.devicesList.values()) {
            if(pieChart != null) {
                pieChart.addDevice(device, 2);
            }
        }
        devicesCounter.setText(String.valueOf(mainModel.devicesList.size()));
    }

    private void loadInitialTotalBWData(){
        // "total_bw" is the same key live bandwidth events use for the aggregate, so stored
        // history and live values feed one chart.
        SamDB.getInstance().getBWEntries("total_bw", new SamDB.Listener<ArrayList<BandwidthEntry>>() {
            @Override
            public void onResult(ArrayList<BandwidthEntry> entries) {

                ArrayList<BandwidthEntry> dataToSet = new ArrayList<>();

                // keep only the last 20 entries
                for(int i = entries.size() >= 20 ? entries.size()-20 : 0; i < entries.size(); i++){

                    dataToSet.add(entries.get(i));

                }

                totalBWLineChart.setInitialChartData(dataToSet);
            }
        });
    }

    private void loadInitialDeviceBWData(String deviceId){
        SamDB.getInstance().getBWEntries(deviceId, new SamDB.Listener<ArrayList<BandwidthEntry>>() {
            @Override
            public void onResult(ArrayList<BandwidthEntry> entries) {

                entries.size();

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mainModel.bus.removeListener(tag);

    }

    private void setListeners(){
        mainModel.bus.listenFor(tag, OnDataReady.class, new Action1<OnDataReady>() {
            @Override
            public void call(OnDataReady model) {
                loadDevicesFromModel();
            }
        });

        mainModel.bus.listenFor(tag, OnDeviceConnected.class, new Action1<OnDeviceConnected>() {
            @Override
            public void call(OnDeviceConnected model) {
                pieChart.addDevice(model.device,2);
                devicesCounter.setText(String.valueOf(mainModel.devicesList.size()));
            }
        });

        mainModel.bus.listenFor(tag, OnDeviceDisconnected.class, new Action1<OnDeviceDisconnected>() {
            @Override
            public void call(OnDeviceDisconnected model) {
                pieChart.removeDevice(model.device);
                devicesCounter.setText(String.valueOf(mainModel.devicesList.size()));
            }
        });

        // Chart views must be changed on the UI thread. If the fragment has lost its activity,
        // getActivity() returns null and the resulting exception is caught and printed, so that
        // batch is dropped.
        mainModel.bus.listenFor(tag, OnBandwidthDataArrived.class, (bandwidthModel) -> {

            try {
                getActivity().runOnUiThread(() -> {
                    for (BandwidthEntry entry : bandwidthModel.data) {
                        // The aggregate key feeds the line chart; any other key is taken as a
                        // device MAC, and that device's slice gets its download value plus 10.
                        if (entry.mac.equals("total_bw")) {
                            totalBWLineChart.addValue(entry.download.floatValue());
                        } else {
                            pieChart.updateBandwidthForDevice(entry.mac, (entry.download) + 10);
                        }
                    }

                    // Redraws the pie chart once per batch, after all its values are set.
                    pieChart.updateUI();
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        mainModel.bus.listenFor(tag, Connection.class, new Action1<Connection>() {
            @Override
            public void call(Connection connectionState) {
                // Every transition to Authenticated refreshes both states, so a reconnect updates
                // the watch and the connectivity text.
                if(connectionState.state == SamWebSocket.SamState.Authenticated) {
                    mainModel.getWifiPassword((encryption, e) -> setWatchState(encryption,false));

                    mainModel.getInternetState((router, e) -> setInternetState(router));
                }
            }
        });
    }

    /**
     * this is the only method used to set the state of internet connection
     */
    private void setInternetState(Router router) {

        // Returns when detached, since runOnUiThread and getResources need an attached activity.
        if (getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(() -> {
            // A null router counts as disconnected, shown in yellow.
            if (router != null && router.isConnected) {
                internetConnectivity.setText(getResources().getString(R.string.connected));
                internetConnectivity.setTextColor(Color.WHITE);
            } else {
                internetConnectivity.setText(getResources().getString(R.string.disconnected));
                internetConnectivity.setTextColor(Color.YELLOW);
            }
        });

    }

    /**
     * this is the only method used to set the state of encryption/pwd matching the ui elements
     */
    private void setWatchState(WifiData.Encryption encryption, boolean fixing){
        if (encryption == null) return;


        // With a null 2.4 GHz type the watch keeps its state, but the dialog below still opens
        // when fixing is true.
        if (encryption.encryptionType24G != null) {

            // always use 2.4G encryption, not 5G.

            if(encryption.encryptionType24G == WifiEncryptionType.None) {
                securityWatch.animateToState(SecurityWatch.State.NoPassword);
            }
            else if(encryption.encryptionType24G == WifiEncryptionType.WPA) {
                securityWatch.animateToState(SecurityWatch.State.WeakEncryption);
            }
            else if(GlobalFunctions.evaluatePWDStrength(encryption.pwd24G) < 3) {
                securityWatch.animateToState(SecurityWatch.State.WeakPassword);
            }
            else if(encryption.encryptionType24G == WifiEncryptionType.WPA2) {
                securityWatch.animateToState(SecurityWatch.State.Secured);
            }

        }

        // fixing is true only on the WeakEncryption click path, which passes the current 2.4 GHz
        // password to the encryption dialog.
        if (fixing) {
            Dialogs.fixWifiEncryption(getActivity(), encryption.pwd24G);
        }
    }



    private void setGeneralListeners() {

        scrollview.getViewTreeObserver().addOnScrollChangedListener( () -> {
            int scrollY = scrollview.getScrollY();
            int scrollX = scrollview.getScrollX();

            float scrollOffset = scrollY;

            // Fades across the first 400 px of scroll: at scrollY 100 the background is at 0.25
            // and the watch at 0.75. From 400 on they are held at 1 and 0.
            float alpha = scrollOffset/400;

            if(alpha < 1){
                background.setAlpha(alpha);
                securityWatch.setAlpha(1-alpha);
            }else{
                background.setAlpha(1);
                securityWatch.setAlpha(0);
            }


            // The watch stops taking clicks below alpha 0.3, which is past 280 px of scroll.
            securityWatch.setEnabled(securityWatch.getAlpha() < 0.3f ? false : true);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)topPlaceholder.getLayoutParams();
            float margins = layoutParams.topMargin + layoutParams.bottomMargin;


            // The border appears once the scroll passes the placeholder's height plus its top and
            // bottom margins, that is, once the placeholder has fully scrolled off.
            topBorder.setVisibility(scrollOffset > margins + topPlaceholder.getHeight() ?
                    View.VISIBLE : View.INVISIBLE);

        });

        homeNetworkSettingsBtn.setOnClickListener(view -> {
            Intent nextScreen = new Intent(getActivity(), NetworkSettingsActivity.class);
            startActivity(nextScreen);
        });

        securityWatch.setOnClickListener(view -> {
            SecurityWatch.State state = securityWatch.getState();

            switch (state){

                case NoPassword: {
                    Dialogs.noPasswordSetWifiPasswordDialog(getActivity());
                }
                break;
                case WeakPassword:{
                    Dialogs.weakPasswordSetWifiPasswordDialog(getActivity());

                }break;
                case WeakEncryption:{

                    // Fetches the encryption again rather than using the watch's state, so the
                    // dialog gets the current password.
                    mainModel.getWifiPassword((encryption, e) -> setWatchState(encryption,true));

                }break;
                case Secured:{

                }break;


            }
        });

        // Shows the picked device's display name and requests its stored bandwidth entries by MAC.
        pieChart.setSelectionListener(device -> {

            currentDevice = device;
            String deviceName = device.getNameForDisplay();
            currentDeviceName.setText(deviceName);

            loadInitialDeviceBWData(device.mac);

        });

    }


    /**
     * Reports entry to the dashboard screen each time the host shows this fragment.
     */
    @Override
    public void onShow() {
        SamTracker.getInstance().entered(Screen.Dashboard);
    }

    @Override
    public void onHide() {

    }

}
