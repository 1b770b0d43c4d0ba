/*
 * Holds the text view of a zone header row and refuses drag and swipe, so headers move only when
 * device tiles are dragged past them.
 */
package com.syrovik.samapp.CustomWidgets.DevicesRecyclerView;

import android.view.View;
import android.widget.TextView;

import com.syrovik.samapp.R;
import com.thesurix.gesturerecycler.GestureViewHolder;

public class ZoneSeparatorViewHolder extends GestureViewHolder {

    TextView zoneName;

    public ZoneSeparatorViewHolder(View v) {
        super(v);
        zoneName = v.findViewById(R.id.zone_seperator_name);
    }

    @Override
    public boolean canDrag() {
        return false;
    }

    @Override
    public boolean canSwipe() {
        return false;
    }
}
