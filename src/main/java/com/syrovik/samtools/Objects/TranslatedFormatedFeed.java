/*
 * Builds the localized title, subtitle, text and link text of a feed entry for an event type.
 * setTranslatedFormattedText fetches the template for the event type and version from
 * LanguageRepository, along with the shared placeholder map. Each format method then fills its
 * template's "%s" markers left to right from its own list of NotificationsParams entries. The four
 * fields start empty and stay empty until that call finds a placeholder map.
 */
package com.syrovik.samtools.Objects;

import com.google.common.collect.Iterables;
import com.syrovik.samtools.LanguageRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public class TranslatedFormatedFeed {
    private String title = "";
    private String subtitle = "";
    private String text = "";
    private String linkText = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    /**
     * If the repository has no placeholder map, every field keeps its previous value. The link
     * text is copied as is, without filling.
     */
    void setTranslatedFormattedText(String version, String eventType, NotificationsParams params) {
        MultiLanguageItem item =
                LanguageRepository.getInstance().getEventType(eventType, version);
        HashMap<String, String> placeholdersMap = LanguageRepository.getInstance().getPlaceholdersMap();
        if (null != placeholdersMap) {
            title = item.getFeed().getTitle();
            title = formatTitle(title, placeholdersMap, params);
            subtitle = item.getFeed().getSubText();
            subtitle = formatSubTitle(subtitle, placeholdersMap, params);
            text = item.getFeed().getText();
            text = formatText(text, placeholdersMap, params);
            linkText = item.getFeed().getLinkText();
        }

    }

    /**
     * Each entry is a map read only at its first key and value. A non-null value fills the next
     * "%s". A null value is replaced by the placeholder text under its key; if that key is absent,
     * the marker is left for the next entry. quoteReplacement keeps "$" and "\" in the values
     * literal.
     */
    private String formatText(String text, HashMap<String, String> placeholdersMap, NotificationsParams params) {
        for (int i = 0; i < params.getTextParams().size(); i++) {
            String val = Iterables.get(params.getTextParams().get(i).values(), 0);
            if (null==val) {
                String key = new ArrayList<>(params.getTextParams().get(i).keySet()).get(0);
                if (null != placeholdersMap.get(key)) {
                    text = text.replaceFirst("%s", Matcher.quoteReplacement(placeholdersMap.get(key)));
                }
            } else {
                text = text.replaceFirst("%s", Matcher.quoteReplacement(val));
            }

        }
        return text;
    }

    /**
     * Follows the same filling rule as formatText, applied to the subtitle entries.
     */
    private String formatSubTitle(String subtitle, HashMap<String, String> placeholdersMap, NotificationsParams params) {
        for (int i = 0; i < params.getSubtitleParams().size(); i++) {
            String val = Iterables.get(params.getSubtitleParams().get(i).values(), 0);
            if (null == val) {
                String key = new ArrayList<>(params.getSubtitleParams().get(i).keySet()).get(0);
                if (null != placeholdersMap.get(key)) {
                    subtitle = subtitle.replaceFirst("%s", Matcher.quoteReplacement(placeholdersMap.get(key)));
                }
            } else
                subtitle = subtitle.replaceFirst("%s", Matcher.quoteReplacement(val));

        }
        return subtitle;
    }

    /**
     * Example: title "%s at %s" with entries {a:"Door"} and {b:null}, where the placeholder map
     * holds b as "Home", becomes "Door at Home".
     */
    private String formatTitle(String title, HashMap<String, String> placeholdersMap, NotificationsParams params) {
        for (int i = 0; i < params.getTitleParams().size(); i++) {
            String val = Iterables.get(params.getTitleParams().get(i).values(), 0);
            if (null == val) {
                String key = new ArrayList<>(params.getTitleParams().get(i).keySet()).get(0);
                if (null != placeholdersMap.get(key)) {
                    title = title.replaceFirst("%s", Matcher.quoteReplacement(placeholdersMap.get(key)));
                }
            } else
                title = title.replaceFirst("%s", Matcher.quoteReplacement(val));
        }
        return title;
    }

}
