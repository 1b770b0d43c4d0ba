/*
 * Talks to the cloud service's feed endpoints through Request objects that carry the stored
 * authorization header and the pinned certificate, and hands every result back through the nested
 * listener interfaces. Most fetches funnel into getFeedByParams. It builds the GET query and
 * parses the category counts and the result array into Feed objects. The per-category, dashboard
 * and parental methods wrap its callback and reduce it to one count, three counts or a filtered
 * list. getUserFeed uses a separate parental URL and Gson, and deleteAllFeed sends one PATCH
 * listing feed ids.
 */
package com.syrovik.samtools.SamCloud;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrovik.samtools.Misc.Locker;
import com.syrovik.samtools.Misc.Logger;
import com.syrovik.samtools.Misc.SamInitProvider;
import com.syrovik.samtools.Objects.Enums.NetworkEvent;
import com.syrovik.samtools.Objects.Feed;
import com.syrovik.samtools.Objects.SamError;
import com.syrovik.samtools.Objects.User;
import com.syrovik.samtools.SamCloud.responses.UserFeedResponse;
import com.syrovik.samtools.UrlManager;

import java.security.cert.Certificate;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedManager {

    /**
     * Supplies the credentials whose authorization header is attached to each request built here.
     * It is read each time a request is built, so a credential change applies from the next call.
     */
    private Locker locker = new Locker(SamInitProvider.context);
    private String baseURL;
    private Certificate certificate;

    /**
     * baseUrl is prefixed to the /feed paths, while getUserFeed ignores it and uses the parental
     * URL from UrlManager instead.
     */
    FeedManager(String baseUrl,Certificate certificate){
        baseURL = baseUrl;
        this.certificate = certificate;
    }
    private String getBaseURL(){
        return  baseURL;
    }

    /**
     * Sends the ids of all feeds in listToDelete in one PATCH, for example ids 4 and 9 as
     * {"id_list":[4,9]}. The category argument is not used in the request. The listener gets the
     * server's "success" flag, noInternetConnection on a transport error, and parsingError when
     * the reply lacks that flag or building the request throws.
     */
    void deleteAllFeed(final String category, final ArrayList<Feed> listToDelete, final Listeners.Delete listener) {
        try {
            JSONObject json = new JSONObject();
            JSONArray ja = new JSONArray();
            for (Feed feed : listToDelete) {
                ja.put(feed.id);
            }
            json.put("id_list", ja);
            Request request = new Request(getBaseURL() + "/feed/dismiss_multi", Request.Method.PATCH);
            request.setCertificate(certificate);
            request.addHeader("Authorization", locker.getCredentials().getAuthorizationHeader());
            request.setBody(json.toString());
            request.setListener((tag, statusCode, response, error) -> {
                if (error != null) {
                    if (listener != null) {
                        listener.onDelete(false, SamError.noInternetConnection());
                    }
                } else {
                    try {
                        JSONObject r = new JSONObject(response);
                        boolean s = r.getBoolean("success");
                        if (listener != null) {
                            listener.onDelete(s, SamError.none());
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            Logger.Remote.print("Sam Cloud Delete All Feeds Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                            listener.onDelete(false, SamError.parsingError());
                        }
                    }
                }
            });
            request.send();
        } catch (Exception e) {
            if (listener != null) {
                Logger.Remote.print("Sam Cloud Delete All Feeds Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                listener.onDelete(false, SamError.parsingError());
            }
        }
    }

    /**
     * Fires three getFeedByCategory calls, for network, parental control and security, and joins
     * their replies; a -1 in the map marks a category that has not answered yet. Feeds from each
     * successful reply are gathered into one list. deviceId is not passed on, since
     * getFeedByCategory sends an empty device id.
     */
    void getFeedForCategoriesInDashboard(final String deviceId, final Listeners.GetMainCategories listener) {
        final List<Feed> totalFeedList = new ArrayList<>();
        final Map<FeedCategory, Integer> categoriesCounts = new HashMap<>();
        categoriesCounts.put(FeedCategory.Network, -1);
        categoriesCounts.put(FeedCategory.ParentalControl, -1);
        categoriesCounts.put(FeedCategory.Security, -1);
        // A one-element array lets the lambda flip the flag, so at most one failure report is sent
        // even when several categories fail.
        final boolean[] failed = {false};
        for (final FeedCategory category : categoriesCounts.keySet()) {
            getFeedByCategory(deviceId, category, (success, count, feeds, error) -> {
                if (success && feeds != null) {
                    for (Feed feed : feeds) {
                        totalFeedList.add(feed);
                    }
                    // The count is stored before all three are read, so the reply that completes
                    // the set sees its own count. A failed reply never replaces its -1, so in that
                    // case success is never reported; the first failure is reported instead.
                    categoriesCounts.put(category, count);
                    int network = categoriesCounts.get(FeedCategory.Network);
                    int parentalControl = categoriesCounts.get(FeedCategory.ParentalControl);
                    int security = categoriesCounts.get(FeedCategory.Security);
                    // Report only once every category has answered
                    if (network != -1 && parentalControl != -1 && security != -1) {
                        if (listener != null) {

                            // Sorted oldest first by Feed.getDate, so entries from the three
                            // categories end up interleaved by time rather than grouped.
                            Collections.sort(totalFeedList, new Comparator<Feed>() {
                                @Override
                                public int compare(Feed feed, Feed t1) {
                                    return feed.getDate().compareTo(t1.getDate());
                                }
                            });
                            listener.onGetMainCategories(true, network, parentalControl, security, totalFeedList, SamError.none());
                        }
                    }
                } else if (!failed[0] && listener != null) {
                    failed[0] = true;
                    listener.onGetMainCategories(false, -1, -1, -1, null, error);
                }
            });
        }
    }

    /**
     * Keeps only the parental control entries whose device id is in the user's device list.
     * Without a user or a device list, or when the fetch fails, it reports failure with an empty
     * list. The count passed on is the size of the filtered list, not the server's category count.
     */
    void getParentalFeedForUser(String deviceId, User user, final Listeners.GetCategory listener) {
        getFeedByCategory(deviceId, FeedCategory.ParentalControl, (success, count, feeds, error) -> {
            ArrayList<Feed> userFeeds = new ArrayList<>();
            if (user != null && user.getDevicesID() != null) {
                if (feeds != null) {
                    for (Feed feed : feeds) {
                        // Entries without a device id cannot be matched to the user and are
                        // dropped.
                        if (feed.getMacID() != null) {
                            if (user.getDevicesID().contains(feed.getMacID())) {
                                userFeeds.add(feed);
                            }
                        }
                    }
                }
                listener.onGetCategory(success, userFeeds.size(), userFeeds, error);
            } else {
                listener.onGetCategory(false, userFeeds.size(), userFeeds, error);
            }
        });
    }

    /**
     * Fetches the parental control feed for one user id from the parental base URL and maps the
     * "results" object onto UserFeedResponse. deviceID is not sent. is_sync chooses between
     * sendSync and send. The listener gets noInternetConnection on a transport error, and
     * parsingError when the body is not JSON or lacks "results".
     */
    void getUserFeed(String deviceID, int userID, final Listeners.GetUserFeed listener, boolean is_sync) {
        Request request = new Request(UrlManager.getInstance().PARENTAL() + "feed", Request.Method.GET);
        request.addHeader("Authorization", locker.getCredentials().getAuthorizationHeader());
        request.setCertificate(certificate);
        request.addParam("user_id", String.valueOf(userID));
        request.addParam("categories", FeedCategory.ParentalControl.getJsonKey());
        request.setListener((tag, statusCode, response, error) -> {
            if (error != null) {
                if (listener != null) {
                    Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + error.getMessage(), Logger.Remote.Event.Error);
                    listener.onUserFeedFetched(false, null, SamError.noInternetConnection());
                }
                return;
            }
            // A new Gson is built per reply with the custom adapter, so Date fields in
            // UserFeedResponse are read by Feed's deserializer rather than by Gson's default date
            // handling.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new Feed.FeedDateDesriallizer());
            Gson gson = gsonBuilder.create();
            try {
                JSONObject object = new JSONObject(response);
                UserFeedResponse r = gson.fromJson(object.getJSONObject("results").toString(), UserFeedResponse.class);
                listener.onUserFeedFetched(true, r.getFeeds(), SamError.none());
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    Logger.Remote.print("Sam Cloud Delete All Feeds Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                    listener.onUserFeedFetched(false, null, SamError.parsingError());
                }
            }

        });
        if (is_sync) {
            request.sendSync();
        } else {
            request.send();
        }

    }

    /**
     * Requests page 1 of up to 50 entries of this one category from the last 30 days, ordered by
     * "severity,-timestamp". The list is reported only when the reply carries a count for the
     * category, and the count itself is dropped.
     */
    void getBezeqFeed(final Listeners.Get listener) {
        List<FeedCategory> categories = new ArrayList<>();
        categories.add(FeedCategory.Bezeq);
        getFeedByCategoriesNoPaging(1, 50, categories, "", 30, new Listeners.GetCategories() {
            @Override
            public void onGetCategories(boolean success, Map<FeedCategory, Integer> counts, List<Feed> feeds, SamError error) {
                if (!success || counts == null || !counts.containsKey(FeedCategory.Bezeq) || listener == null) {
                    listener.onGetAll(false, null, error);
                    return;
                }
                listener.onGetAll(true, feeds, error);
            }
        });
    }

    /**
     * Narrows the multi-category callback to one category. The count passed on is the server's
     * category_count value for it. The list is the whole parsed page: up to 50 entries from the
     * last 30 days, ordered by "-timestamp". The deviceId argument is not forwarded; an empty
     * device id is sent, so no device filter applies.
     */
    void getFeedByCategory(String deviceId, FeedCategory category, final Listeners.GetCategory listener) {
        List<FeedCategory> categories = new ArrayList<>();
        categories.add(category);
        getFeedByCategoriesForDevice(categories, "", 30, new Listeners.GetCategories() {
            @Override
            public void onGetCategories(boolean success, Map<FeedCategory, Integer> counts, List<Feed> feeds, SamError error) {
                if (!success || counts == null || !counts.containsKey(category) || listener == null) {
                    listener.onGetCategory(false, 0, null, error);
                    return;
                }
                listener.onGetCategory(true, counts.get(category), feeds, error);
            }
        });
    }
    /**
     * Page -1 makes getFeedByParams leave out the page parameter entirely, so whichever page the
     * server returns by default is used.
     */
    void getFeedByCategoriesForDevice(List<FeedCategory> categories, String deviceId, int days, Listeners.GetCategories listener) {
        getFeedByParams(-1, 50, days, false, categories, "-timestamp", deviceId, listener);
    }
    void getFeedByCategoriesForDeviceByPage(int page, List<FeedCategory> categories, String deviceId, int days, Listeners.GetCategories listener) {
        getFeedByParams(page, 50, days, false, categories, "-timestamp", deviceId, listener);
    }
    /**
     * Unlike the two device variants, this one lets the caller set the page size and sends the
     * ordering "severity,-timestamp".
     */
    void getFeedByCategoriesNoPaging(int page, int pageSize, List<FeedCategory> categories, String deviceId, int days, Listeners.GetCategories listener) {
        getFeedByParams(page, pageSize, days, false, categories, "severity,-timestamp", deviceId, listener);
    }
    /**
     * Builds the GET /feed query, parses the reply and reports a count for each requested category
     * plus the entries that survive filtering. If the request or the top-level parse fails, the
     * listener gets success false with a null map and list. A single malformed entry is skipped
     * without failing the whole call.
     */
    private void getFeedByParams(int page_number,
                                 int page_size,
                                 int days,
                                 boolean dismissed,
                                 List<FeedCategory> categories,
                                 String ordering,
                                 String deviceId,
                                 final Listeners.GetCategories listener) {
        Request request = new Request(getBaseURL() + "/feed", Request.Method.GET);
        request.addHeader("Authorization", locker.getCredentials().getAuthorizationHeader());
        request.setCertificate(certificate);
        request.addParam("page_size", Integer.toString(page_size));
        request.addParam("days", Integer.toString(days));
        request.addParam("dismissed", Boolean.toString(dismissed));
        // deviceId must not be null. An empty string means no device_id parameter, and any other
        // value is sent lowercased.
        if (!deviceId.equals("")) {
            request.addParam("device_id", deviceId.toLowerCase());
        }
        if (page_number != -1) {
            request.addParam("page", Integer.toString(page_number));
        }
        List<String> categoryKeys = new ArrayList<>();
        for (FeedCategory category : categories) {
            categoryKeys.add(category.getJsonKey());
        }

        // Joins the keys with commas in list order and trims the trailing one, so Network then
        // Security gives "network,security". An empty category list sends an empty categories
        // parameter.
        String params = "";
        for (String s : categoryKeys) {
            params += s + ",";
        }
        if (params.length() > 0) {
            params = params.substring(0, params.length() - 1);
        }
        request.addParam("categories",
                params);
        request.addParam("ordering", ordering);

        request.setListener((tag, statusCode, response, error) -> {
            if (error != null) {
                if (listener != null) {
                    Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + error.getMessage(), Logger.Remote.Event.Error);
                    listener.onGetCategories(false, null, null, SamError.parsingError());
                }
                return;
            }
            try {
                ArrayList<Feed> allFeeds = new ArrayList<>();
                Map<FeedCategory, Integer> catCount = new HashMap<>();
                JSONObject jo = new JSONObject(response);
                JSONObject cc = jo.getJSONObject("category_count");
                // Each requested category must appear in category_count. getInt throws on a
                // missing key, and the outer catch turns that into a failure of the whole call.
                for (FeedCategory key : categories) {
                    catCount.put(key, cc.getInt(key.getJsonKey()));
                }
                JSONArray ja = jo.getJSONObject("results").getJSONArray("results");

                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject o = ja.getJSONObject(i);
                        // Only entries explicitly marked as not dismissed are kept
                        if (o.isNull("dismissed") || o.getBoolean("dismissed")) {
                            continue;
                        }
                        Feed f = new Feed();
                        f.setId(o.getInt("id"));
                        f.setText(o.getString("text"));
                        f.setEvent(NetworkEvent.valueOfRaw(o.getString("event")));
                        f.setMacID(o.getString("device_id"));
                        // Severity falls back to 10 when the field is absent or cannot be read as
                        // an integer.
                        f.setSeverity(o.optInt("severity", 10));
                        f.setVersion(o.getString("version"));
                        if (!o.isNull("feed_params")) {
                            f.setFeedParams(o.getJSONObject("feed_params"));
                        }
                        // The pattern ends in a literal Z and is read as UTC. Parsing with a
                        // ParsePosition returns null instead of throwing, so a timestamp with
                        // fractional seconds stops at the dot and yields null, which triggers the
                        // retry below.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = dateFormat.parse(o.getString("timestamp"), new ParsePosition(0));
                        if (date == null) {
                            // Retry without fractional seconds
                            date = dateFormat.parse(o.getString("timestamp").split("\\.")[0].concat("Z"), new ParsePosition(0));
                        }
                        // An entry whose timestamp fails both parses is dropped without any log.
                        if (date != null) {
                            try {
                                // If several link buttons exist, the last one's url is kept. A
                                // failure while reading the buttons is logged, but the entry is
                                // still added.
                                JSONArray buttons = o.optJSONArray("buttons");
                                if (buttons != null) {
                                    for (int j = 0; j < buttons.length(); j++) {
                                        if (buttons.getJSONObject(j).getString("type").equals("link")) {
                                            f.setUrl(buttons.getJSONObject(j).getString("url"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                                e.printStackTrace();
                            }
                            f.setDate(date);
                            allFeeds.add(f);
                        }
                    } catch (Exception e) {
                        // A missing required field (id, text, event, device_id or version) makes
                        // getInt or getString throw, and only that entry is skipped.
                        Log.i("ContentValues", "getFeedByParams: ");
                    }
                }
                if (listener != null) {
                    listener.onGetCategories(true, catCount, allFeeds, SamError.none());
                }
            } catch (Exception e) {
                if (listener != null) {
                    Logger.Remote.print("Sam Cloud Get All Feeds Error - error was: " + e.getMessage(), Logger.Remote.Event.Error);
                    listener.onGetCategories(false, null, null, SamError.none());
                }
            }
        });
        request.send();

    }

    /**
     * jsonKey is the wire name, used both in the categories query parameter and as the key into
     * the reply's category_count object.
     */
    public enum FeedCategory {
        SecurityNetwork("security_network"),
        SecurityIot("security_iot"),
        SecurityEndPoint("security_end_point"),
        Security("security"),
        ParentalControl("parental_control"),
        Network("network"),
        BruteForce("bruteforce"),
        passwordBreaking("password_breaking"),
        WebTrafficDisruption("web_traffic_disruption"),
        EndpointSecurity("endpoint_security"),
        NetworkVulnerabilities("network_vulnerabilities"),
        DeviceNew("device_new"),
        Bezeq("bezeq")
        ;

        private String jsonKey;

        public String getJsonKey() {
            return jsonKey;
        }

        FeedCategory(String jsonKey) {
            this.jsonKey = jsonKey;
        }
    }

    public interface Listeners {
        interface GetMainCategories {
            void onGetMainCategories(boolean success, int totalNetwork, int totalPc, int totalSecurity, List<Feed> feedList, SamError error);
        }

        interface GetLists {
            void onGetAllLists(boolean success, List<Feed> networkFeed, List<Feed> activeThreatsFeed, List<Feed> parentalFeed, SamError error);
        }

        /**
         * The map holds one count for each requested category. Both the map and the list are null
         * when the request or the top-level parse fails.
         */
        interface GetCategories {
            void onGetCategories(boolean success, Map<FeedCategory, Integer> categories, List<Feed> feedList, SamError error);
        }

        /**
         * count is the server's category count when this comes from getFeedByCategory, but the
         * size of the filtered list when it comes from getParentalFeedForUser.
         */
        interface GetCategory {
            void onGetCategory(boolean success, int count, List<Feed> feedList, SamError error);
        }

        interface Delete {
            void onDelete(boolean success, SamError error);
        }

        interface Get {
            void onGetAll(boolean success, List<Feed> networkFeed, SamError error);
        }


        interface GetFeedForDevice {
            void onGetFeedForDevice(boolean success, List<Feed> feedList, SamError error);
        }
        interface GetUserFeed {
            void onUserFeedFetched(boolean success, List<Feed> feed, SamError error);
        }
    }
}
