/*
 * Handles drops of device tiles onto zone grids. It finds the source and target zones by matching
 * grids against DevicesView's zone map, moves the tile between the sections and reports the new
 * zone back. A drop of the phone's own device into "Blocked" is refused with a toast instead. When
 * a drag ends, the dragged view is made visible again.
 */
package com.syrovik.samapp.CustomWidgets.DevicesView;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.Toast;

import com.syrovik.samapp.MainModel;

import java.lang.ref.WeakReference;
import java.util.Map;

class ZoneDragListener implements View.OnDragListener {
    /**
     * Set by DevicesView.addZone; it is weak so the grid's listener does not keep its DevicesView
     * alive.
     */
    WeakReference<DevicesView> listener;

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // Dropped, reassign View to ViewGroup
                View view = (View) event.getLocalState();
                // The local state is the dragged tile, so its parent is the grid the drag came
                // from.
                ViewGroup owner = (ViewGroup) view.getParent();
                ViewGroup container = (ViewGroup) v;

                // A drop back onto the same grid does nothing.
                if (owner != container) {
                    if (listener == null || listener.get() == null)
                        break;

                    String currentZone = null;
                    String newZone = null;
                    // Zones are matched by grid identity, so a zone stays null when its grid is
                    // not in the map.
                    for (Map.Entry<String, ZoneView> entry : listener.get().zoneViews.entrySet()) {
                        if (entry.getValue().gridLayout == owner) {
                            currentZone = entry.getKey();
                        }

                        if (entry.getValue().gridLayout == container) {
                            newZone = entry.getKey();
                        }
                    }

                    if (view instanceof DeviceView) {
                        String ip = MainModel.getInstance().getDeviceIP();
                        DeviceView deviceView = (DeviceView) view;
                        // Compares the phone's own IP from MainModel with the IP of the tile's
                        // device.
                        if (ip.equals(deviceView.device.ip) && newZone.equals("Blocked")) {
                            Toast.makeText(container.getContext(), "This is your phone, You cannot block yourself!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The tile is moved only when its source zone still has a section; the
                            // user callback below runs in either case.
                            if (listener.get() != null && listener.get().zoneViews.get(currentZone) != null) {
                                listener.get().zoneViews.get(currentZone).removeDevice(deviceView);

                                // The tile gets fresh params before it joins a different grid.
                                view.setLayoutParams(new GridLayout.LayoutParams());
                                listener.get().zoneViews.get(newZone).addDevice(deviceView);
                            }

                            listener.get().deviceZoneChangedByUser(deviceView.device, newZone);
                        }
                    }
                }

                break;
            case DragEvent.ACTION_DRAG_ENDED:
                View dragged = (View) event.getLocalState();
                // Makes the dragged tile visible again whether or not the drop was handled.
                dragged.setVisibility(View.VISIBLE);
        }
        // Returning true for every event keeps this grid receiving the rest of the drag's events,
        // including the drop.
        return true;
    }
}
