/*
 * Shows devices in a horizontal strip that snaps an item to the middle and reports which item is
 * under the strip's centre. Outside edit mode the adapter's list starts and ends with two blank
 * Device entries, so the first and last real devices can still reach the centre; the add, remove
 * and lookup methods stay off those slots. After each layout pass and each scroll, the item under
 * the centre is compared with the last one seen, and the OnCenterItemListener is told when it
 * changes.
 */
package com.syrovik.samapp.CustomWidgets.DevicesStripRV;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.syrovik.samtools.Objects.Device;

import java.util.ArrayList;

public class DevicesStripRV extends FrameLayout {

    RecyclerView recyclerView;
    public StripAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    OnCenterItemListener listener = null;

    int scrollOffsetX = 0;
    /**
     * -1 until the first check, so the first position found counts as a change.
     */
    int centerItemLastDataPosition = -1;

    public DevicesStripRV(Context context) {
        super(context);
        init();
    }

    public DevicesStripRV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DevicesStripRV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void scrollToEnd() {
        if (adapter.data.size() > 0) {
            recyclerView.smoothScrollToPosition(adapter.data.size() - 1);
        }
    }


    // MANUAL MANAGEMENT OF DEVICES
    public void addDevice(Device device) {
        if (getDevicePosition(device.mac) == -1) {
            // Inserts before the two trailing blanks: in [blank, blank, d1, blank, blank], size 5,
            // the new device lands at 3, right after d1.
            adapter.data.add(adapter.data.size() - 2, device);
            adapter.notifyDataSetChanged();
        }
    }

    public void removeDevice(String deviceMac) {
        int pos = getDevicePosition(deviceMac);
        if (pos != -1) {
            adapter.data.remove(pos);
            adapter.notifyDataSetChanged();
        }
    }

    public void removeDevice(int position) {
        // Positions 0 and 1 are the leading blanks and are refused.
        if (position > 1 && position < adapter.data.size()) {
            adapter.notifyItemRemoved(position);
            adapter.data.remove(position);
        }
    }

    public void removeAllDevices() {
        // Removing at 2 until four entries remain drops every real device and keeps two blanks at
        // each end.
        while (adapter.data.size() > 4) {
            adapter.data.remove(2);
        }
        adapter.notifyDataSetChanged();
    }


    // PRIVATE METHODS
    private void init() {
        recyclerView = new RecyclerView(getContext());
        addView(recyclerView);

        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        SnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(recyclerView);
        // The snap helper settles the nearest item at the centre after a fling.
        recyclerView.setOnFlingListener(helper);
        recyclerView.setHasFixedSize(true);

        ArrayList<Device> data = new ArrayList<>();

        setData(data);
    }

    private void setData(ArrayList<Device> data) {
        if (!isInEditMode()) {
            // Two blank Devices go in front and two behind; in the layout editor the list stays
            // empty.
            int toAdd = 2;
            while (toAdd != 0) {
                data.add(0, new Device());
                toAdd--;
            }
            toAdd = 2;
            while (toAdd != 0) {
                data.add(new Device());
                toAdd--;
            }
        }
        adapter = new StripAdapter(data);
        adapter.setRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        // The layout manager is created here and must exist before getLayoutManager is called
        // below.
        setRecyclerViewListeners();

        // With only the four blanks, size/2 is 2, the first slot a real device takes.
        int middlePos = adapter.data.size() / 2;
        recyclerView.getLayoutManager().scrollToPosition(middlePos);
    }

    private void setRecyclerViewListeners() {
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // Checking after every layout also reports the centred item when the data changes
                // without a scroll.
                ifPositionChangedSendEvent();
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int x = recyclerView.getLeft();
                int w = recyclerView.getWidth();
                x = w/2;

                scrollOffsetX = scrollOffsetX + dx;

                ifPositionChangedSendEvent();
            }
        });

    }

    private void ifPositionChangedSendEvent() {
        int x = recyclerView.getLeft();
        int width = recyclerView.getWidth();
        // The probe point is the strip's horizontal middle.
        int centerX = x + width/2;

        int curPos = getCurrentItemPosition(centerX);

        if (curPos != centerItemLastDataPosition) {
            centerItemLastDataPosition = curPos;

            // When no child is under the probe the position is -1; it is stored but not reported.
            if (listener != null && curPos != -1) {
                listener.onPosition(curPos, adapter.data.get(curPos));
            }
        }

    }

    private int getCurrentItemPosition(int x) {
        // Probes at y 0 for the child that spans the given x.
        View centerView = recyclerView.findChildViewUnder(x, 0);
        int pos = recyclerView.getChildAdapterPosition(centerView);
        return pos;
    }

    private int getDevicePosition(String mac) {
        // Scans only between the two leading and two trailing blanks, so the blanks' macs are
        // never compared.
        for (int i=2; i<adapter.data.size()-2; i++) {
            Device device = adapter.data.get(i);
            if (device.mac.equals(mac))
                return i;
        }
        return -1;
    }


    public void setOnCenterItemListener(OnCenterItemListener listener) {
        this.listener = listener;
    }

    public void removeOnCenterItemListener() {
        this.listener = null;
    }


}
