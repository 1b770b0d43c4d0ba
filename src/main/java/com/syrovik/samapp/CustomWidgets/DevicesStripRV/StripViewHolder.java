/*
 * Holds the views of one strip tile; onListMoved fades the tile by its on-screen x position.
 */
package com.syrovik.samapp.CustomWidgets.DevicesStripRV;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovik.samapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class StripViewHolder extends RecyclerView.ViewHolder {

    public Button rootButton;
    public CircleImageView portrait;
    public ImageView icon;

    public int index;

    View rootView;
    public StripViewHolder(View v) {
        super(v);

        rootView = v;
        rootButton = v.findViewById(R.id.device_strip_single_root_button);
        portrait = v.findViewById(R.id.device_single_image);
        icon = v.findViewById(R.id.device_single_icon);
    }

    public void onListMoved() {
        // location[0] is the tile's left edge in screen pixels.
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);

        // Alpha is 1 at 400 or below and at 720 or above, and dips linearly to 0.5 at 560: an x of
        // 480 gives 1 - 80/320 = 0.75, and 640 gives 240/320 = 0.75.
        if (location[0] <= 400 ||
                location[0] >= 720) {
            rootView.setAlpha(1);
        } else {
            if (location[0] < 560) {
                float floatRep = (location[0] - 400.0f) / 320.0f;
                rootView.setAlpha(1 - floatRep);
            }else {
                float floatRep = (location[0] - 400.0f) / 320.0f;
                rootView.setAlpha(floatRep);
            }
        }
    }




}
