/*
 * A FrameLayout that hosts a vertical RecyclerView of Feed items and shows either only connection
 * events ("device:left"/"device:joined") or only the other events, switched by updateFiltering. It
 * keeps the full list in feeds and the visible subset in filteredFeeds. The adapter holds
 * filteredFeeds itself, so that list is cleared and refilled but never replaced. Adds, removals
 * and dismissals keep both lists in step and report the new visible count through
 * OnFeedRVListener.
 */
package com.syrovik.samapp.CustomWidgets.FeedRV;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovik.samtools.Objects.Feed;

import java.util.ArrayList;
import java.util.Date;

public class FeedRV extends FrameLayout {

    //used to listen to rv removal
    OnFeedRVListener listener;
    RecyclerView recyclerView;
    FeedAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    ArrayList<Feed> feeds = new ArrayList<>();
    /**
     * The adapter holds this exact instance, so it is only ever changed in place; reassigning it
     * would leave the adapter showing the old list.
     */
    ArrayList<Feed> filteredFeeds = new ArrayList<>();
    /**
     * True shows every feed that is not a connection event; false shows only connection events.
     * The two sets never overlap.
     */
    private boolean shouldDisplayCyber = true;

    public FeedRV(Context context) {
        super(context);
        init();
    }

    public FeedRV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedRV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FeedRV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Rebuilds filteredFeeds in place from feeds. For example, with shouldDisplayCyber true, feeds
     * of device:joined, another event and device:left filter to just the other event. Callers must
     * notify the adapter afterwards.
     */
    private ArrayList<Feed> filterFeeds() {
        filteredFeeds.clear();
        for (Feed feed : feeds) {
            Boolean isConnection = isConnectionEvent(feed.event.getRawValue());

            if (!isConnection && shouldDisplayCyber) {
                filteredFeeds.add(feed);
            } else if (isConnection && !shouldDisplayCyber) {
                filteredFeeds.add(feed);
            }
        }

        return filteredFeeds;
    }

    public void setListener(OnFeedRVListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: filteredFeeds is filled before the adapter wraps it, and mAdapter must exist
     * before addFeed runs below.
     */
    private void init() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(recyclerView);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);


        filterFeeds();
        mAdapter = new FeedAdapter(filteredFeeds);
        // The adapter has already removed the feed from filteredFeeds; this handler also drops it
        // from feeds (the first equal entry) and passes on the adapter's filtered position.
        mAdapter.listener = new FeedAdapter.OnFeedAdapterListener() {
            @Override
            public void onItemRemoved(Feed feed, int position) {
                // Also out of the full list, so refiltering does not show it again.
                feeds.remove(feed);
                if (listener != null) {
                    listener.onFeedRemoved(feed, position);
                }

                // filteredFeeds is already one shorter here, so the reported count reflects the
                // dismissal.
                if (listener != null) {
                    listener.onFeedCountChanged(filteredFeeds.size());
                }
            }
        };
        recyclerView.setAdapter(mAdapter);

        //for easier design editing
        if (isInEditMode()) {
            // Preview data for the layout editor only; the same Feed object is added many times.
            Feed feed = new Feed();
            feed.title = "test title";
            feed.date = new Date();
            feed.text = "This is the text body of this test feed";

            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
            addFeed(feed);
        }
    }

    public void addFeed(Feed feed) {
        feeds.add(feed);
        // Same rule as filterFeeds; a feed that fails it is stored in feeds but not shown, and no
        // count is reported.
        if ((!isConnectionEvent(feed.event.getRawValue()) && shouldDisplayCyber) || (isConnectionEvent(feed.event.getRawValue()) && !shouldDisplayCyber)) {
            filteredFeeds.add(feed);
            // The feed is appended, so the inserted index is the new last index.
            mAdapter.notifyItemInserted(filteredFeeds.size() - 1);
            recyclerView.smoothScrollToPosition(0);

            if (listener != null) {
                listener.onFeedCountChanged(filteredFeeds.size());
            }
        }
    }

    public void removeFeed(int position) {
        // position indexes the full list, not the visible one; a hidden feed is removed with no
        // adapter change and no count callback.
        Feed removedFeed = feeds.remove(position);
        // indexOf matches by equals, so when duplicates exist the first equal visible entry is
        // removed.
        int filteredPosition = filteredFeeds.indexOf(removedFeed);
        if (filteredPosition != -1) {
            filteredFeeds.remove(filteredPosition);
            mAdapter.notifyItemRemoved(filteredPosition);
            if (listener != null) {
                listener.onFeedCountChanged(filteredFeeds.size());
            }
        }
    }

    public void removeAllFeeds() {
        feeds.clear();
        filteredFeeds.clear();
        // Whole-list refresh, since every row is gone.
        mAdapter.notifyDataSetChanged();
        if (listener != null) {
            // onAllFeedsRemoved is followed by a count of 0.
            listener.onAllFeedsRemoved();
        }

        if (listener != null) {
            listener.onFeedCountChanged(filteredFeeds.size());
        }
    }

    /**
     * Returns the live visible list, not a copy; changing it directly bypasses adapter
     * notifications.
     */
    public ArrayList<Feed> getDataset() {
        return filteredFeeds;
    }

    /**
     * The whole visible list changes, so notifyDataSetChanged is used instead of per-item
     * notifications; no count callback is made.
     */
    public void updateFiltering(boolean shouldDisplayCyber) {
        this.shouldDisplayCyber = shouldDisplayCyber;
        filterFeeds();
        mAdapter.notifyDataSetChanged();
    }

    private boolean isConnectionEvent(String rawEvent) {
        // Exact, case-sensitive match on the raw event strings.
        return (rawEvent.equals("device:left") || rawEvent.equals("device:joined"));
    }
}
