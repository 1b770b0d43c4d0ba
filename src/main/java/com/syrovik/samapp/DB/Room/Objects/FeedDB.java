/*
 * Room row for one feed item. setFeed stores the title, the text and the Date's toString() text,
 * and getFeed parses that text back into a Date on a new Feed.
 */
package com.syrovik.samapp.DB.Room.Objects;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.syrovik.samtools.Objects.Feed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Entity(tableName = "feeds")
public class FeedDB {
    @NonNull
    @PrimaryKey
    public String id;
    public String title;
    public String date;
    public String text;
    public String actionButton;

    public FeedDB() {
    }

    public void setFeed(Feed feed){
        this.title = feed.title;
        // A null feed.date throws NullPointerException here.
        this.date = feed.date.toString();
        this.text = feed.text;
    }

    public Feed getFeed(){
        Feed res = new Feed();

        res.title = this.title;
        // Read with the pattern Date.toString() writes; Date.parse knows only a few zone names.
        res.date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date, new ParsePosition(0));
        res.text =  this.text;

        return res;
    }
}
