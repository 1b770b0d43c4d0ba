/*
 * Binds the strip's Device list to tiles that show a portrait and a type icon, and binds the two
 * slots at each end fully transparent. Tapping a visible tile scrolls the strip smoothly to that
 * tile, through the RecyclerView given by setRecyclerView.
 */
package com.syrovik.samapp.CustomWidgets.DevicesStripRV;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.Device;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StripAdapter extends RecyclerView.Adapter<StripViewHolder> {

    /**
     * The reference is weak so the adapter does not keep the strip's view alive. It may be unset
     * or cleared, which the click handler checks.
     */
    private WeakReference<RecyclerView> recyclerView = null;

    public ArrayList<Device> data;

    public StripAdapter(ArrayList<Device> data) {
        this.data = data;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = new WeakReference<>(recyclerView);
    }

    @NonNull
    @Override
    public StripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_strip_single, parent, false);
        return new StripViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull StripViewHolder holder, final int position) {
        // The first two and last two items are invisible padding
        if (position < 2 || position > data.size()-3) {
            holder.rootView.setAlpha(0);
        }else {
            holder.rootView.setAlpha(1);
            holder.portrait.setImageDrawable(data.get(position).portrait);
            holder.icon.setImageDrawable(MainActivity.getDrawableForDevice(data.get(position), holder.icon.getContext()));
            holder.rootButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerView != null && recyclerView.get() != null) {
                        recyclerView.get().smoothScrollToPosition(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
