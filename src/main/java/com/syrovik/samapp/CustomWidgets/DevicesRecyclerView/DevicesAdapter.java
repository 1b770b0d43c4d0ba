/*
 * Turns a mixed list of zone-name strings and devices into grid cells: each Device gets a device
 * tile and any other item gets a zone separator. getItemViewType picks the type from the item's
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. The
 * owning grid sets the context field, and a tile's button needs it to open the device screen.
 */
package com.syrovik.samapp.CustomWidgets.DevicesRecyclerView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.syrovik.samapp.DeviceActivity;
import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureViewHolder;

public class DevicesAdapter extends GestureAdapter<Object, GestureViewHolder> {

    public Context context = null;

    /**
     * ITEM is used for Device entries and HEADER for anything else, so strings become separator
     * rows.
     */
    public static int HEADER = 1;
    public static int ITEM = 0;

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_single, parent, false);
            return new DeviceViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_separator, parent, false);
            return new ZoneSeparatorViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GestureViewHolder viewHolder, final int position) {
        super.onBindViewHolder(viewHolder, position);

        final Object dataItem = getData().get(position);

        // Strings are zone names, and the cast holds because getItemViewType returned HEADER for
        // them.
        if (dataItem instanceof String) {
            ZoneSeparatorViewHolder vh = (ZoneSeparatorViewHolder)viewHolder;
            vh.zoneName.setText((String)dataItem);
        }

        if (dataItem instanceof Device) {
            DeviceViewHolder vh = (DeviceViewHolder)viewHolder;
            Device device = (Device) dataItem;
            String nameToShow = device.getNameForDisplay();
            vh.name.setText(nameToShow);
            vh.icon.setImageDrawable(MainActivity.getDrawableForDevice(device, vh.icon.getContext()));
            vh.image.setImageDrawable(device.portrait);

            vh.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a context the tap is ignored. The new screen finds its device
                    // through the mac passed under the deviceMac extra.
                    if (context != null) {
                        Intent i = new Intent(context, DeviceActivity.class);
                        i.putExtra("deviceMac", ((Device) dataItem).mac);
                        context.startActivity(i);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(getData().get(position) instanceof Device) {
            return ITEM;
        }
        return HEADER;
    }

}
