/*
 * Callbacks through which FeedRV reports dismissed feeds, full clears and the visible count.
 */
package com.syrovik.samapp.CustomWidgets.FeedRV;

import com.syrovik.samtools.Objects.Feed;

public interface OnFeedRVListener {
    void onFeedRemoved(Feed feed, int position);
    void onAllFeedsRemoved();
    void onFeedCountChanged(int count);
}
