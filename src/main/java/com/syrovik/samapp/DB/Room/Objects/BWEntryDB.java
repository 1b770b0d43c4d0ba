package com.syrovik.samapp.DB.Room.Objects;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.syrovik.samtools.Objects.BandwidthEntry;

import java.util.Date;

@Entity(tableName = "bw_entries")
public class BWEntryDB {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String mac = "";
    public Double download = 0D, upload = 0D;
    /**
     * Set to the current wall-clock milliseconds when the object is built, because setEntry never
     * assigns it.
     */
    public long time = new Date().getTime();

    public BWEntryDB() { }

    public void setEntry(BandwidthEntry entry) {
        this.mac = entry.mac;
        this.download = entry.download;
        this.upload = entry.upload;
    }

    public BandwidthEntry getEntry() {
        BandwidthEntry res = new BandwidthEntry();

        res.mac = this.mac;
        res.download = this.download;
        res.upload = this.upload;

        return res;
    }
}
