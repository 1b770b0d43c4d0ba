package com.syrovik.samapp.DB.Room.Objects;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.syrovik.samtools.Objects.Feed;

import java.util.Date;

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
        // Stored as Date.toString() text, which only has second precision. After getFeed parses it
        // back, the milliseconds are gone.
        this.date = feed.date.toString();
        this.text = feed.text;
    }

    public Feed getFeed(){
        Feed res = new Feed();

        res.title = this.title;
        res.date = new Date(date);
        res.text =  this.text;

        return res;
    }
}
