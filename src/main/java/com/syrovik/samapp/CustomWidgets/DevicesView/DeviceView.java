/*
 * Renders one device as a tile showing its display name, a white-tinted type icon and its portrait
 * image, and opens the device screen when tapped. Each constructor inflates the same layout and
 * looks up the three child views. bindDevice then fills them, and it can be called again on the
 * same tile to refresh it.
 */
package com.syrovik.samapp.CustomWidgets.DevicesView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.syrovik.samapp.DeviceActivity;
import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;

class DeviceView extends FrameLayout {
    /**
     * The device last bound to this tile; the zone, drag and sorting code reads its zone, type, ip
     * and mac from here.
     */
    Device device;
    TextView name;
    ImageView icon;
    ImageView image;

    public DeviceView(@NonNull Context context) {
        super(context);
        init();
    }

    public DeviceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DeviceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Attaches the inflated layout to this view, so the findViewById calls below search its
        // children.
        inflate(getContext(), R.layout.device_single_2, this);

        name = findViewById(R.id.device_single_name);
        icon = findViewById(R.id.device_single_icon);
        image = findViewById(R.id.device_single_image);
    }

    void bindDevice(final Device device) {
        this.device = device;

        String name = device.getNameForDisplay();
        this.name.setText(name);

        Drawable drawable = MainActivity.getDrawableForDevice(device, getContext());
        // The tint is set through DrawableCompat so it applies across platform versions.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Color.WHITE);

        icon.setImageDrawable(drawable);
        image.setImageDrawable(device.portrait);

        // Each bind replaces the earlier click listener. The launched activity gets the MAC of the
        // device passed to this call under the "deviceMac" extra.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DeviceActivity.class);
                intent.putExtra("deviceMac", device.mac);
                getContext().startActivity(intent);
            }
        });
    }
}
