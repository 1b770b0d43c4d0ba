/*
 * Represents one notification feed entry, mapped from JSON by Gson: a timestamp, severity,
 * template version, event, id, text, URL and device identifiers. setFeedParams(JSONObject) turns
 * the raw title, subtitle and text arrays into NotificationsParams, using the placeholder map from
 * LanguageRepository. It then renders the translated text and looks up the link for this event and
 * version. Because that step reads version and event, both must be set before it is called.
 * FeedDateDesriallizer parses the UTC timestamps.
 */
package com.syrovik.samtools.Objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.syrovik.samtools.LanguageRepository;
import com.syrovik.samtools.Misc.FeedUtils;
import com.syrovik.samtools.Objects.Enums.NetworkEvent;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feed {

    @SerializedName("timestamp")
    public  Date date = new Date();
    private int severity;
    private String version;
    @SerializedName("feed_params")
    private NotificationsParams feedParams;
    private TranslatedFormatedFeed translatedFormatedFeed = new TranslatedFormatedFeed();
    public int id;
    public String text;
    public NetworkEvent event;
    public String title;
    public String url = "";
    public String cloudID = null;
    @SerializedName("device_id")
    public String macID = null;


    public TranslatedFormatedFeed getTranslatedFormatedFeed() {
        return translatedFormatedFeed;
    }

    public void setTranslatedFormatedFeed(TranslatedFormatedFeed translatedFormatedFeed) {
        this.translatedFormatedFeed = translatedFormatedFeed;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public NotificationsParams getFeedParams() {
        return feedParams;
    }

    public void setFeedParams(NotificationsParams notificationsParams) {
        this.feedParams = notificationsParams;
    }

    /**
     * Does nothing if the language repository or its placeholder map is missing, and in that case
     * feedParams keeps its previous value. Only subtitle is treated as optional here. title and
     * text are always passed on to FeedUtils.
     */
    public void setFeedParams(JSONObject result) {
        JSONArray title = result.optJSONArray("title");
        JSONArray subtitle = result.optJSONArray("subtitle");
        JSONArray text = result.optJSONArray("text");

        if (LanguageRepository.getInstance()== null)
            return;

        HashMap<String, String> placeholdersMap = LanguageRepository.getInstance().getPlaceholdersMap();
        if (placeholdersMap != null) {
            feedParams = new NotificationsParams ();
            feedParams.setTitleParams (FeedUtils.parseJsonArrayToListWithPlaceHolders ( title, placeholdersMap ));
            if (subtitle!=null) {
                feedParams.setSubtitleParams (FeedUtils.parseJsonArrayToListWithPlaceHolders ( subtitle, placeholdersMap ));
            }
            feedParams.setTextParams (FeedUtils.parseJsonArrayToListWithPlaceHolders ( text, placeholdersMap ));
            // event must be non-null here, and a repository entry must exist for this event and
            // version. Otherwise getRawValue or the chained getFeed/getLink calls throw.
            translatedFormatedFeed.setTranslatedFormattedText (version, event.getRawValue (),feedParams);
            setUrl (LanguageRepository.getInstance ().getEventType (event.getRawValue (), version).getFeed ().getLink ());
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the event's raw string, not the enum. event must be non-null.
     */
    public String getEvent() {
        return event.getRawValue();
    }

    public void setEvent(NetworkEvent event) {
        this.event = event;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCloudID(String cloudID){
        this.cloudID = cloudID;
    }

    public String getCloudID(){
        return this.cloudID;
    }


    public String getMacID(){return this.macID;}

    public void setMacID(String macID){this.macID = macID;}

    /**
     * Parses the JSON timestamp as UTC with a literal trailing Z. A new formatter is built on each
     * call, so no SimpleDateFormat state is shared between calls.
     */
    public static class FeedDateDesriallizer implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String date = json.getAsString();
            SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The ParsePosition overload returns null on failure instead of throwing
            // ParseException. The null check below depends on that.
            Date d = formatter.parse(date, new ParsePosition(0));
            if (d == null) {
                // This is a retry for timestamps with fractional seconds. Everything from the
                // first dot on is dropped and a Z is added back, so "…HH:mm:ss.SSSZ" becomes
                // "…HH:mm:ssZ". If this parse also fails, null is returned.
                date = date.split("\\.")[0] + "Z";
                d = formatter.parse(date, new ParsePosition(0));
            }
            return d;
        }
    }
    
    /**
     * Builds a placeholder feed with fixed text and the current time. event, version and params
     * stay unset.
     */
    public static Feed getStubFeed(){
        Feed feed = new Feed();
        feed.setText("Attempt by Jordan Example blocked, content is restricted on the device");
        feed.setDate(new Date());
        return feed;
    }
    
}
