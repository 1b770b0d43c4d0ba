/*
 * Lays out devices as tiles grouped into zone sections inside a vertical scroll, keeping one map
 * from zone key to section and one from device MAC to tile. Zones must be added before their
 * devices, because addDevice skips any device whose zone has no section. reloadData brings the
 * tiles in line with the shared device table in MainModel by adding, moving, rebinding or
 * detaching them. Each zone's grid gets a drag listener that calls back into this view, which
 * forwards the user's moves to the registered DevicesRVListener.
 */
package com.syrovik.samapp.CustomWidgets.DevicesView;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovik.samapp.MainModel;
import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class DevicesView extends FrameLayout {
    /**
     * Told when the user drags a device into another zone; newZone is the zone key, such as
     * "Home", not its translated label.
     */
    public interface DevicesRVListener {
        void deviceZoneChangedByUser(Device device, String newZone);
    }

    LinearLayout rootLayout;
    HashMap<String, ZoneView> zoneViews = new HashMap<>();
    /**
     * MAC to tile. removeDevice only detaches a tile from its grid, so entries stay here until
     * removeAllDevices clears the map.
     */
    HashMap<String, DeviceView> devices = new HashMap<>();

    DevicesRVListener listener = null;

    public DevicesView(@NonNull Context context) {
        super(context);
        init();
    }

    public DevicesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DevicesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DevicesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setListener(DevicesRVListener listener) {
        this.listener = listener;
    }

    private void init() {
        // A ScrollView hosts a single child, so one vertical LinearLayout is placed in it and the
        // zone sections are appended to that.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(scrollView);

        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.addView(rootLayout);
    }

    void deviceZoneChangedByUser(final Device device, final String newZone) {
        if (listener != null) {
            listener.deviceZoneChangedByUser(device, newZone);
        }
    }

    public void addZone(String zone) {
        // A zone key that already has a section is ignored.
        if (zoneViews.containsKey(zone))
            return;

        ZoneView zoneView = new ZoneView(getContext());

        // Only the first section added gets a 10 dp top padding; its other padding sides keep
        // their inflated values.
        if (zoneViews.size() < 1) {
            zoneView.setPadding(zoneView.getPaddingLeft(), (int) convertDpToPixel(10, getContext()), zoneView.getPaddingRight(), zoneView.getPaddingBottom());
        }

        // The "Home" section has two grid rows and 310 dp of height, while every other zone has
        // one row and 180 dp. At a densityDpi of 320, 310 dp becomes 620 px.
        int rows = zone.equals("Home") ? 2 : 1;

        int heightDp = zone.equals("Home") ? 310 : 180;
        int height = (int) convertDpToPixel(heightDp, getContext());

        zoneView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, height
        ));
        zoneView.gridLayout.setRowCount(rows);

        String displayZone = translate(zone);
        zoneView.zoneName.setText(displayZone);

        ZoneDragListener dragListener = new ZoneDragListener();
        // The reference is weak so the listener held by the grid does not keep this view alive.
        dragListener.listener = new WeakReference<>(this);
        zoneView.gridLayout.setOnDragListener(dragListener);

        zoneViews.put(zone, zoneView);
        rootLayout.addView(zoneView);
    }

    public void removeAllZones() {
        for (View view : zoneViews.values()) {
            rootLayout.removeView(view);
        }
        zoneViews.clear();
    }

    public void clear() {
        // Devices are removed first because removeDevice finds a tile's section through zoneViews,
        // which removeAllZones empties.
        removeAllDevices();
        removeAllZones();
    }

    /**
     * A device whose zone is not added yet, or whose MAC already has a tile in a grid, is skipped
     * without notice. A tile that removeDevice detached is replaced.
     */
    public void addDevice(Device device) {
        if (zoneViews.containsKey(device.zone) && (!devices.containsKey(device.mac) || devices.get(device.mac).getParent() == null)) {
            DeviceView deviceView = new DeviceView(getContext());
            deviceView.setOnLongClickListener(new LongClickListener());
            deviceView.bindDevice(device);

            devices.put(device.mac, deviceView);
            zoneViews.get(device.zone).addDevice(deviceView);
        }
    }

    public void removeDevice(String mac) {
        // The zone to search comes from the tile's own bound device. An unknown MAC, or a zone
        // with no section, does nothing.
        if (devices.containsKey(mac)) {
            DeviceView deviceView = devices.get(mac);
            String zone = deviceView.device.zone;

            if (zoneViews.containsKey(zone)) {
                zoneViews.get(zone).removeDevice(deviceView);
            }
        }
    }

    public void removeAllDevices() {
        // removeDevice leaves the devices map untouched, so the loop visits every key, and the map
        // is cleared afterwards.
        for (String key : devices.keySet()) {
            removeDevice(key);
        }
        devices.clear();
    }

    public void deviceZoneChangedByServer(Device updatedDevice) {
        // Does nothing for a device that has no tile or a target zone that has no section.
        if (!zoneViews.containsKey(updatedDevice.zone) || !devices.containsKey(updatedDevice.mac))
            return;

        DeviceView deviceView = devices.get(updatedDevice.mac);

        // Searches every grid for the tile instead of relying on its bound zone, and detaches it
        // wherever it is found.
        for (ZoneView zoneView : zoneViews.values()) {
            if (zoneView.gridLayout.indexOfChild(deviceView) != -1) {
                zoneView.removeDevice(deviceView);
            }
        }

        // Fresh GridLayout params replace the ones left over from the old grid before the tile is
        // re-added.
        deviceView.setLayoutParams(new GridLayout.LayoutParams());
        zoneViews.get(updatedDevice.zone).addDevice(deviceView);

        // Rebinding after the move sets the tile's device, and so later removeDevice lookups, to
        // the new zone.
        deviceView.bindDevice(updatedDevice);
    }

    public void reloadData() {
        // In the first pass over the model's table, unknown MACs get a tile if their zone exists.
        // Known MACs whose tile is not in the grid of their current zone are moved.
        Hashtable devicesList = MainModel.getInstance().devicesList;
        Enumeration<String> keys = devicesList.keys();
        while(keys.hasMoreElements()) {
            String key = keys.nextElement();

            if (!devices.containsKey(key)) {
                Device device = (Device) devicesList.get(key);
                addDevice(device);
            } else {
                DeviceView deviceView = devices.get(key);
                ZoneView zoneView = zoneViews.get(((Device) devicesList.get(key)).zone);

                // A zone not added yet has no grid; the tile stays until the zones are rebuilt.
                if (zoneView != null && deviceView.getParent() != zoneView.gridLayout) {
                    deviceZoneChangedByServer((Device) devicesList.get(key));
                }
            }
        }

        // In the second pass over the tiles, those whose MAC is no longer in the model are
        // detached. The rest, including tiles added in the first pass, are rebound to the model's
        // current device object.
        for (String key : devices.keySet()) {
            if (!devicesList.containsKey(key)) {
                removeDevice(key);
            } else {
                DeviceView deviceView = devices.get(key);
                deviceView.bindDevice((Device) devicesList.get(key));
            }
        }
    }

    private float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline, so 10 dp at 480 dpi is 30 px; callers
        // truncate the result to int.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private String translate(String text) {
        // Maps the three known zone keys to string resources; any other key is shown unchanged.
        if (text.equals("Home"))
            return getResources().getString(R.string.home_network);

        if (text.equals("Guest"))
            return getResources().getString(R.string.guest);

        if (text.equals("Blocked"))
            return getResources().getString(R.string.blocked);

        return text;
    }
}
