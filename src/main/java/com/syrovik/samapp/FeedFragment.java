package com.syrovik.samapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.syrovik.samapp.Analytics.AnalyticsEvent;
import com.syrovik.samapp.Analytics.AnalyticsManager;
import com.syrovik.samapp.Analytics.AnalyticsStatus;
import com.syrovik.samapp.CustomWidgets.FeedRV.FeedRV;
import com.syrovik.samapp.CustomWidgets.FeedRV.OnFeedRVListener;
import com.syrovik.samapp.SamTracker.Enums.Screen;
import com.syrovik.samapp.SamTracker.SamTracker;
import com.syrovik.samtools.LanguageRepository;
import com.syrovik.samtools.Objects.Feed;
import com.syrovik.samtools.SamCloud.responses.LanguageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * MainActivity's feed page: the cloud's feed in a FeedRV, reloaded each time the page is shown, with
 * a cyber and a network segment; the chosen one stays chosen across reloads.
 * Feeds the user dismisses, one or all, are dismissed on the cloud.
 */
public class FeedFragment extends Fragment implements OnFeedRVListener, FragmentCallbacks {

    FeedRV feedRV;

    MainModel mainModel = MainModel.getInstance();

    /**
     * Every feed FeedRV holds, shown or filtered out; "dismiss all" dismisses these.
     */
    ArrayList<Feed> feeds = new ArrayList<>();

    public FeedFragment() {}

    /**
     * Both parameters are ignored.
     */
    public static FeedFragment newInstance(String param1, String param2) {
        return new FeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);

        feedRV = view.findViewById(R.id.feed_rv);
        feedRV.setListener(this);
        view.findViewById(R.id.feed_dismiss_all_button).setOnClickListener(v -> feedRV.removeAllFeeds());
        // Cyber shows every entry but the devices joining and leaving; network shows only those.
        ((RadioGroup) view.findViewById(R.id.feed_segments)).setOnCheckedChangeListener((group, checkedId) -> {
            boolean cyber = checkedId == R.id.feed_cyber_segment;
            feedRV.updateFiltering(cyber);
            AnalyticsManager.INSTANCE.trackEvent(cyber ? AnalyticsEvent.feed_cyber_segment_pressed : AnalyticsEvent.feed_network_segment_pressed, AnalyticsStatus.none, new HashMap<>());
        });

        loadFeeds();

        return view;
    }

    public void loadFeeds() {
        // The feed texts come from the language files, so those are fetched first (once).
        LanguageRepository languages = LanguageRepository.getInstance();
        if (languages.getPlaceholdersMap() == null) {
            languages.init(null, Locale.getDefault().getLanguage(), new LanguageRepository.Listener<LanguageData>() {
                @Override
                public void onSuccess(LanguageData result) { fetchFeeds(); }

                @Override
                public void onFailure(String error) { fetchFeeds(); }
            });
        } else {
            fetchFeeds();
        }
    }

    private void fetchFeeds() {
        mainModel.getAllFeeds((success, networkFeed, error) -> {
            if (!success || networkFeed == null || feedRV == null)
                return;

            // The listener is off while the list is rebuilt, so clearing it dismisses nothing.
            feedRV.setListener(null);
            feedRV.removeAllFeeds();
            feeds.clear();
            for (Feed feed : networkFeed) {
                // The texts of the language files replace the raw text once they are loaded.
                if (!feed.getTranslatedFormatedFeed().getTitle().isEmpty()) {
                    feed.title = feed.getTranslatedFormatedFeed().getTitle();
                    feed.text = feed.getTranslatedFormatedFeed().getText();
                }
                feeds.add(feed);
                feedRV.addFeed(feed);
            }
            feedRV.setListener(this);
        });
    }

    ////// FeedRV listener methods

    @Override
    public void onFeedRemoved(Feed feed, int position) {
        feeds.remove(feed);
        mainModel.deleteFeeds(new ArrayList<>(Collections.singletonList(feed)), (success, error) -> {});
    }

    @Override
    public void onAllFeedsRemoved() {
        mainModel.deleteFeeds(new ArrayList<>(feeds), (success, error) -> {});
        feeds.clear();
    }

    @Override
    public void onFeedCountChanged(int count) {

    }

    ////// Fragment Callback methods

    @Override
    public void onShow() {
        loadFeeds();
        SamTracker.getInstance().entered(Screen.Feed);
    }

    @Override
    public void onHide() {

    }
}
