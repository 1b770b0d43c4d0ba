/*
 * Holds the views of one device tile in the zoned device grid and lets the gesture library pick it
 * up for dragging, which is how a user moves a device into another zone.
 */
package com.syrovik.samapp.CustomWidgets.DevicesRecyclerView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;
import com.thesurix.gesturerecycler.GestureViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class DeviceViewHolder extends GestureViewHolder {

    TextView name;
    ImageView icon;
    CircleImageView image;
    Button button;
    Device device = null;

    public DeviceViewHolder(View v) {
        super(v);
        name = v.findViewById(R.id.device_single_name);
        icon = v.findViewById(R.id.device_single_icon);
        image = v.findViewById(R.id.device_single_image);
        button = v.findViewById(R.id.device_single_button);
    }

    /**
     * Returning true lets long-press and manual dragging move device tiles. Swiping still does not
     * happen, because the grid's gesture manager disables it.
     */
    @Override
    public boolean canDrag() {
        return true;
    }

    @Override
    public boolean canSwipe() {
        return true;
    }
}
