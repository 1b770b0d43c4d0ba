/*
 * Shows devices grouped under zone headers in a four-column grid. Each header is a String in data,
 * followed by its devices up to the next header. The public add and remove methods change data and
 * the adapter in the same step, so a position found by scanning data can be used as an adapter
 * position. After a long-press drag, the data-change listener set up in init finds the header now
 * above the device and reports any zone change to the DevicesRVListener. Zones must be added
 * before their devices.
 */
package com.syrovik.samapp.CustomWidgets.DevicesRecyclerView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;
import com.thesurix.gesturerecycler.DefaultItemClickListener;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureManager;
import com.thesurix.gesturerecycler.RecyclerItemTouchListener;

import java.util.ArrayList;

public class DevicesRecyclerView extends FrameLayout {
    /**
     * Receives the zone a user dragged a device into; the Device passed is not given that zone
     * here.
     */
    public interface DevicesRVListener {
        void deviceZoneChangedByUser(Device device, String newZone);
    }

    GridLayoutManager gridLayoutManager;
    RecyclerView recyclerView;
    GestureManager gestureManager;

    DevicesAdapter adapter;
    /**
     * Ordered zone names and devices; an item's index here is meant to equal its adapter position.
     */
    ArrayList<Object> data = new ArrayList<>();

    DevicesRVListener listener = null;


    public DevicesRecyclerView(@NonNull Context context) {
        super(context);
        adapter = new DevicesAdapter();
        init();

    }

    public DevicesRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new DevicesAdapter();
        init();
    }

    public DevicesRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new DevicesAdapter();
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DevicesRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        adapter = new DevicesAdapter();
        init();
    }

    public void setListener(DevicesRVListener listener) {
        this.listener = listener;
    }


    // PUBLIC METHODS
    public void addZone(String zone) {
        // A duplicate zone name is ignored; a new zone goes at the end with no devices.
        if (!data.contains(zone)) {
            data.add(zone);
            adapter.add(zone);
        }
    }

    public void addDevice(Device device) {
        // A device whose mac is already present is skipped, and so is one whose zone has no
        // header. Otherwise it goes after the zone's last device: with data [A, d1, d2, B, d3], a
        // device in A is inserted at 3, before B, and a device in B at 5, the end.
        int deviceIndex = getDeviceIndex(device.mac);
        if (deviceIndex == -1) {
            int zoneIndex = getZoneIndex(device.zone);
            if (zoneIndex > -1) {
                int insertIndex = getLastZonePosition(zoneIndex);
                data.add(insertIndex, device);
                adapter.insert(device, insertIndex);
            }
        }
    }

    public void removeDevice(String deviceMac) {
        int deviceIndex = getDeviceIndex(deviceMac);
        if (deviceIndex != -1) {
            data.remove(deviceIndex);
            adapter.remove(deviceIndex);
        }
    }

    public void removeAllDevices() {
        // Walking from the end means removing index i never shifts the items still to be checked;
        // the adapter is then reset to the remaining headers.
        for (int i=data.size()-1; i>=0; i--) {
            if (data.get(i) instanceof Device) {
                data.remove(i);
            }
        }
        adapter.setData(data);
    }

    public void deviceZoneChangedByServer(Device device) {
        int zoneIndex = getZoneIndex(device.zone);
        int deviceIndex = getDeviceIndex(device.mac);

        // Unknown devices and unknown target zones are ignored. The current zone is the nearest
        // header above the device; when it differs, removing and re-adding moves the device to the
        // end of its new zone.
        if (deviceIndex == -1 || zoneIndex == -1) {
            return;
        }

        String oldZone = getZoneOfIndex(deviceIndex);
        if (oldZone != null &&
                !oldZone.equals(device.zone)) {
            removeDevice(device.mac);
            addDevice(device);
        }
    }

    public void reloadData() {
        adapter.notifyDataSetChanged();
    }


    // PRIVATE METHODS
    private void init() {
        inflate(getContext(), R.layout.devices_recycler_view, this);

        // Four columns: a device takes one and a header spans the whole row, as the span lookup
        // below decides.
        gridLayoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.devices_recycler_view);


        adapter.context = getContext();
        adapter.setData(data);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Separators still refuse drags through their own canDrag, so only device tiles move.
        gestureManager = new GestureManager.Builder(recyclerView)
                .setSwipeEnabled(false)
                .setLongPressDragEnabled(true)
                .setManualDragEnabled(true)
                .build();


        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getData().get(position) instanceof Device) {
                    return 1;
                }else
                    return gridLayoutManager.getSpanCount();
            }
        });

        adapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<Object>() {
            @Override
            public void onItemRemoved(Object item, int position) {
                data.remove(position);
            }

            @Override
            public void onItemReorder(final Object item, int oldPosition, int newPosition) {
                // The zone is read before the move, then data is reordered to mirror the adapter,
                // and the zone is read again at the new position.
                String oldZone = getZoneOfIndex(oldPosition);

                data.remove(oldPosition);
                data.add(newPosition, item);

                String newZone = getZoneOfIndex(newPosition);

                // A null zone means the item landed above the first header. The item at
                // newPosition is the moved device, and it is re-inserted by its own zone field, so
                // dragging a device from zone A to position 0 puts it back at the end of A.
                if (oldZone == null ||
                        newZone == null) {
                    // Tried to drag the zone name > undo the drag
                    Object zone_holder = data.get(newPosition);
                    if (zone_holder instanceof Device) {
                        Device device = (Device) zone_holder;
                        removeDevice(device.mac);
                        addDevice(device);
                    }
                    return;
                }

                // Only a move across a header is reported; reordering within a zone triggers
                // nothing more.
                if (!oldZone.equals(newZone)) {
                    if (item instanceof Device) {
                        deviceZoneChangedByUser((Device) item, newZone);
                    }
                }


            }
        });

    }

    /**
     * Without a listener, zone changes made by dragging are dropped.
     */
    private void deviceZoneChangedByUser(Device device, String newZone) {
        if (listener != null) {
            listener.deviceZoneChangedByUser(device, newZone);
        }
    }

    private int getZoneIndex(String zone) {
        int index = 0;
        for (Object item : data) {
            if (item instanceof String) {
                if (item.equals(zone)) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the index of the next header after firstZonePosition, or data.size() when that zone
     * is the last one.
     */
    private int getLastZonePosition(int firstZonePosition) {
        int lastPos = data.size();
        int index = firstZonePosition + 1;
        while (index < data.size()) {
            if (data.get(index) instanceof String) {
                lastPos = index;
                break;
            }
            index++;
        }
        return lastPos;
    }

    /**
     * Walks back to the nearest header, which is the index itself if it holds a header; returns
     * null when no header comes before it.
     */
    private String getZoneOfIndex(int index) {
        String zone = null;
        int i = index;
        while (zone == null && i >= 0) {
            if (data.get(i) instanceof String) {
                zone = (String)data.get(i);
            }
            i--;
        }
        return zone;
    }

    private int getDeviceIndex(String devMac) {
        int index = 0;
        for (Object item : data) {
            if (item instanceof Device) {
                if (((Device) item).mac.equals(devMac)) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }



    // METHODS
    private void setRecyclerViewClickListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(), new DefaultItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                return false;
            }

            @Override
            public boolean onDoubleTap(View view, int position) {
                return false;
            }

            @Override
            public void onItemLongPress(View view, int position) {
            }
        }));
    }

}
