/*
 * Shows a list of Feed items as rows, each with a title, date, time, text and buttons to dismiss
 * it or open its URL. The constructor stores the given list itself rather than a copy, so the
 * caller and the dismiss button both change the same list, and the caller must notify the adapter
 * after its own changes. On dismiss, the row is first removed from that list and the adapter is
 * notified; only then is the listener told which feed was removed and at what position.
 */
package com.syrovik.samapp.CustomWidgets.FeedRV;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovik.samapp.R;
import com.syrovik.samapp.WebviewActivity;
import com.syrovik.samtools.Objects.Feed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ViewHolder> {

    // Provide a suitable constructor (depends on the kind of dataset)
    public FeedAdapter(ArrayList<Feed> myDataset) {
        // Stored by reference; FeedRV relies on this by passing in its filtered list and refilling
        // that list in place.
        mDataset = myDataset;
    }

    ////////////////// ADAPTER PUBLIC INTERFACE ///////////////////
    public OnFeedAdapterListener listener;

    ////////////////// ADAPTER ///////////////////

    private ArrayList<Feed> mDataset;

    // Create new views (invoked by the layout manager)
    @Override
    public FeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_single, parent, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd/MM/yyyy");
        // Date and time are both formatted from the same Date, using the device's default locale
        // and time zone: day/month/four-digit year, then a 24-hour clock with seconds.
        String date = simpleDateformat.format(mDataset.get(position).date);

        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
        String time = simpleTimeFormat.format(mDataset.get(position).date);

        holder.title.setText(mDataset.get(position).title);
        holder.date.setText(date);
        holder.time.setText(time);
        holder.text.setText(mDataset.get(position).text);
        // The action button appears only when url is neither null nor empty, which matches the
        // check in its click handler.
        holder.actionButton.setVisibility((mDataset.get(position).url != null && !mDataset.get(position).url.equals(""))? View.VISIBLE : View.GONE);

        // Listeners are set on every bind, replacing those of the previous item this holder
        // showed.
        holder.dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, because positions shift as rows above this one are
                // dismissed.
                int position = holder.getAdapterPosition();

                // Any exception here, for example from an index of NO_POSITION (-1), is caught and
                // printed.
                try {
                    // The feed is captured before removal so that the listener can be given the
                    // removed object.
                    Feed feed = mDataset.get(position);
                    mDataset.remove(position);
                    // Must follow the list removal so that RecyclerView sees the new size.
                    notifyItemRemoved(position);
                    if (listener != null) {
                        // The position passed is the index in this adapter's list, which can
                        // differ from the index in any larger list the caller keeps.
                        listener.onItemRemoved(feed, position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the bound position goes stale once items above are dismissed
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // Rechecked at click time because the item now at this position may not be the one
                // that was bound.
                if (mDataset.get(adapterPosition).url != null && !mDataset.get(adapterPosition).url.equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDataset.get(adapterPosition).url));

                    // resolveActivity returns null when no installed app handles ACTION_VIEW for
                    // this URI, and startActivity would then throw; in that case the in-app
                    // WebviewActivity gets the URL under the "url" extra instead.
                    if (browserIntent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(browserIntent);
                    } else {
                        Intent webviewIntent = new Intent(view.getContext(), WebviewActivity.class);
                        webviewIntent.putExtra("url", mDataset.get(adapterPosition).url);
                        view.getContext().startActivity(webviewIntent);
                    }
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the live list, so outside changes show up once the adapter is notified.
        return mDataset.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TextView date;
        public TextView time;
        public TextView text;
        public Button actionButton;
        public Button dismiss;
        public Button info;


        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.feed_title);
            date = view.findViewById(R.id.feed_date);
            time = view.findViewById(R.id.feed_time);
            text = view.findViewById(R.id.feed_text);
            actionButton = view.findViewById(R.id.feed_action_button);
            dismiss = view.findViewById(R.id.feed_dismiss_button);
            info = view.findViewById(R.id.feed_details_btn);
        }
    }

    ////////////////// ADAPTER INTERFACE ///////////////////

    interface OnFeedAdapterListener {
        /**
         * Called after the feed has already been removed from the adapter's list and the removal
         * has been notified.
         */
        void onItemRemoved(Feed feed, int position);
    }

}
