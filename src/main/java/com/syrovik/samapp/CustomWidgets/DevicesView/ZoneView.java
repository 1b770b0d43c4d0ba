/*
 * Builds one zone section: a name label above a grid of device tiles. It keeps an ordered list of
 * its tiles beside the grid so each new tile goes in at the position its type calls for. Tiles
 * must be added and removed through addDevice and removeDevice, or the list and grid indices drift
 * apart.
 */
package com.syrovik.samapp.CustomWidgets.DevicesView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Enums.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;

class ZoneView extends FrameLayout {
    TextView zoneName;
    GridLayout gridLayout;
    /**
     * Mirrors the grid's child order, and addDevice uses a tile's index here as its grid position.
     */
    private ArrayList<DeviceView> deviceViews = new ArrayList<>();

    public ZoneView(@NonNull Context context) {
        super(context);
        init();
    }

    public ZoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ZoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.zone_single, this);

        zoneName = findViewById(R.id.zone_single_name);
        gridLayout = findViewById(R.id.zone_single_grid_layout);
    }

    // Keeps phones first, then computers, then all other devices
    private void sortDeviceView(DeviceView deviceView) {
        // The default is the end, which is where a tile of any other type goes.
        int index = deviceViews.size();

        ArrayList<DeviceType> computerTypes = new ArrayList<>(Arrays.asList(DeviceType.Computer, DeviceType.ComputerApple, DeviceType.ComputerLinux, DeviceType.ComputerWindows));
        ArrayList<DeviceType> mobileTypes = new ArrayList<>(Arrays.asList(DeviceType.Android, DeviceType.IPhone));

        // A phone goes before the first non-phone. With [Android, Windows, TV], a new IPhone lands
        // at index 1.
        if (mobileTypes.contains(deviceView.device.type)) {
            for (DeviceView view : deviceViews) {
                if (mobileTypes.contains(view.device.type))
                    continue;

                index = deviceViews.indexOf(view);
                break;
            }
        }

        // A computer goes before the first tile that is neither a computer nor a phone. With
        // [Android, Windows, TV], a new Linux computer lands at index 2.
        if (computerTypes.contains(deviceView.device.type)) {
            for (DeviceView view : deviceViews) {
                if (computerTypes.contains(view.device.type) || mobileTypes.contains(view.device.type))
                    continue;

                index = deviceViews.indexOf(view);
                break;
            }
        }

        deviceViews.add(index, deviceView);
    }

    void setName(String name) {
        zoneName.setText(name);
    }

    void addDevice(DeviceView device) {
        sortDeviceView(device);
        // The list index is reused as the grid position, which keeps the grid and the list
        // aligned.
        gridLayout.addView(device, deviceViews.indexOf(device));
    }

    void removeDevice(DeviceView device) {
        // A tile that is not in this zone leaves both the grid and the list unchanged.
        gridLayout.removeView(device);
        deviceViews.remove(device);
    }
}
