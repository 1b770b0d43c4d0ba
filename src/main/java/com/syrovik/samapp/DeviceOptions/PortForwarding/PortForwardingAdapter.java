/*
 * Recycler view adapter that shows one row per port forwarding rule and tracks at most one
 * selected row. Tapping a row toggles the selection and reports it through the optional listener.
 * It then rebinds all rows so that only the selected row shows its arrow. unselectAll clears the
 * selection from outside. The adapter keeps the caller's list object rather than a copy, so the
 * caller must call a notify method after changing that list.
 */
package com.syrovik.samapp.DeviceOptions.PortForwarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovik.samapp.R;
import com.syrovik.samtools.Objects.PortForwardingRule;

import java.util.ArrayList;

public class PortForwardingAdapter extends RecyclerView.Adapter<PortForwardingAdapter.ViewHolder> {
    private ArrayList<PortForwardingRule> mDataset;
    /**
     * Adapter position of the selected row, or -1 when no row is selected.
     */
    private int selectedItemPosition = -1;

    public interface OnSelectedListener {
        void onSelected(int position, boolean isSelected);
    }

    public OnSelectedListener listener = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView ruleName;
        public TextView incomingPort;
        public TextView outgoingPort;
        public TextView protocol;
        public ImageView selectedArrow;

        public ViewHolder(View v) {
            super(v);
            ruleName = v.findViewById(R.id.port_forwarding_single_title);
            incomingPort = v.findViewById(R.id.port_forwarding_incoming_port);
            outgoingPort = v.findViewById(R.id.port_forwarding_outgoing_port);
            protocol = v.findViewById(R.id.port_forwarding_protocol);
            selectedArrow = v.findViewById(R.id.port_forwarding_single_selected);
            // Lets the arrow drawable flip in right-to-left layouts; the null check skips an image
            // view that has no drawable.
            if (selectedArrow.getDrawable() != null)
                selectedArrow.getDrawable().setAutoMirrored(true);
        }
    }

    public PortForwardingAdapter(ArrayList<PortForwardingRule> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public PortForwardingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.port_forwarding_single, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PortForwardingRule rule = mDataset.get(position);

        holder.ruleName.setText(rule.name);
        holder.incomingPort.setText(String.valueOf(rule.internalPort));
        holder.outgoingPort.setText(String.valueOf(rule.externalPort));
        holder.protocol.setText(rule.ruleProtocol.asString());

        // Recycled holders keep their previous visibility, so both branches must set it.
        if (selectedItemPosition == position) {
            holder.selectedArrow.setVisibility(View.VISIBLE);
        }else {
            holder.selectedArrow.setVisibility(View.INVISIBLE);
        }

        // The listener captures the position from this bind, and the notifyDataSetChanged call
        // after each tap rebinds every row with fresh listeners. For example, tapping row 2 while
        // row 0 is selected selects row 2 and reports (2, true). Tapping row 2 again clears the
        // selection and reports (2, false).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItemPosition != position) {
                    selectedItemPosition = position;
                    if (listener != null)
                        listener.onSelected(position, true);
                }else {
                    selectedItemPosition = -1;
                    if (listener != null)
                        listener.onSelected(position, false);
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void unselectAll() {
        selectedItemPosition = -1;
        notifyDataSetChanged();
    }
}
