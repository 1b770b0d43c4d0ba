/*
 * A lazily created singleton wrapping a Room database of devices, feeds and bandwidth entries.
 * Each public method starts an AsyncTask that runs the Room query on a background thread. Read
 * methods hand their result to a Listener on the main thread in onPostExecute, while writes report
 * nothing. MainModel's appContext must be set before the first getInstance call, because the
 * constructor builds the database from it. Bandwidth history is trimmed per MAC before new entries
 * are inserted.
 */
package com.syrovik.samapp.DB.Room;

import android.os.AsyncTask;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.Update;

import com.syrovik.samapp.DB.Room.Objects.BWEntryDB;
import com.syrovik.samapp.DB.Room.Objects.DeviceDB;
import com.syrovik.samapp.DB.Room.Objects.FeedDB;
import com.syrovik.samapp.MainModel;
import com.syrovik.samtools.Objects.BandwidthEntry;
import com.syrovik.samtools.Objects.Device;

import java.util.ArrayList;
import java.util.List;

public class SamDB {

    private static SamDB instance;

    /**
     * Stays null if building the database throws, since the exception is only printed.
     */
    private SamRoomDB db;

    private int feedHistorySize = 40;

    /**
     * Number of newest rows per MAC kept by the trim in saveBandwidthEntries.
     */
    private int bwHistorySize = 20;

    //return the singleton instance and set up the db
    public static SamDB getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new SamDB();
        }

        return instance;
    }

    private SamDB() {
        try {
            // fallbackToDestructiveMigration drops and recreates the tables when the schema
            // version changes without a migration, losing stored data.
            db = Room.databaseBuilder(MainModel.getInstance().appContext, SamRoomDB.class, "sam_db").fallbackToDestructiveMigration().build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////// DEVICES ///////////////////

    public void saveDevice(final Device device) {
        // Writes run off the main thread, which Room requires by default; the caller is not told
        // when the save finishes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DeviceDB deviceDB = new DeviceDB();
                deviceDB.setDevice(device);

                // Looked up by MAC to choose between insert and update; Room's @Update matches
                // rows by primary key.
                DeviceDB existingDevice = db.access().getDevice(device.mac);

                if (existingDevice == null) {
                    db.access().insert(deviceDB);
                } else {
                    db.access().update(deviceDB);
                }

                return null;
            }
        }.execute();
    }

    public void getDevice(final String mac, final Listener<Device> listener) {
        new AsyncTask<Void, Void, Device>() {
            @Override
            protected Device doInBackground(Void... voids) {
                // The listener gets null when no device with this MAC is stored.
                DeviceDB deviceDB = db.access().getDevice(mac);
                if (deviceDB != null) {
                    return deviceDB.getDevice();
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Device device) {
                // onPostExecute runs on the main thread, so listeners can touch views.
                listener.onResult(device);
            }
        }.execute();
    }

    public void getDevices(final Listener<ArrayList<Device>> listener, final ArrayList<String> macs) {
        new AsyncTask<Void, Void, ArrayList<Device>>() {
            @Override
            protected ArrayList<Device> doInBackground(Void... voids) {
                ArrayList<Device> devices = new ArrayList<>();

                // One query per MAC; unknown MACs are skipped, so the result can be shorter than
                // macs and keeps the order of the MACs that were found.
                for (String mac : macs) {
                    DeviceDB deviceDB = db.access().getDevice(mac);
                    if (deviceDB != null) {
                        devices.add(deviceDB.getDevice());
                    }
                }

                return devices;
            }

            @Override
            protected void onPostExecute(ArrayList<Device> devices) {
                listener.onResult(devices);
            }
        }.execute();
    }

    ////////////////// BW ///////////////////

    public void saveBandwidthEntries(final ArrayList<BandwidthEntry> entries) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // All entries are collected here and inserted in a single call after the loop.
                BWEntryDB[] bwEntries = new BWEntryDB[entries.size()];

                for (int i = 0; i< entries.size(); i++) {
                    BWEntryDB newEntry = new BWEntryDB();
                    newEntry.setEntry(entries.get(i));
                    bwEntries[i] = newEntry;

                    // Keeps only the bwHistorySize newest rows by id for this MAC before the
                    // insert. For example, with 25 stored rows and one new entry, 5 are deleted
                    // and the insert brings the total to 21. Repeating the trim for several
                    // entries of the same MAC deletes nothing more.
                    db.access().deleteAllBWToIndex(newEntry.mac, bwHistorySize);
                }

                db.access().insert(bwEntries);

                return null;
            }
        }.execute();
    }

    public void getBWEntries(final String mac, final Listener<ArrayList<BandwidthEntry>> listener) {
        new AsyncTask<Void, Void, ArrayList<BandwidthEntry>>() {
            @Override
            protected ArrayList<BandwidthEntry> doInBackground(Void... voids) {
                ArrayList<BandwidthEntry> entries = new ArrayList<>();

                // Rows come back in whatever order SQLite returns them, since the query has no
                // ORDER BY.
                List<BWEntryDB> dbEntries = db.access().getBWEntries(mac);
                for (BWEntryDB entryDB : dbEntries) {
                    entries.add(entryDB.getEntry());
                }

                return entries;
            }

            @Override
            protected void onPostExecute(ArrayList<BandwidthEntry> entries) {
                listener.onResult(entries);
            }
        }.execute();
    }

    ////////////////// ROOM CORE ///////////////////

    //defines the sam db
    @Database(entities = {DeviceDB.class, FeedDB.class, BWEntryDB.class}, version = 1)
    @TypeConverters({DateConverter.class})
    public static abstract class SamRoomDB extends RoomDatabase {
        // Room generates the Access implementation.
        public abstract Access access();
    }

    //defines the DB access
    @Dao
    public interface Access {
        @Insert
        void insert(FeedDB... entries);

        @Insert
        void insert(DeviceDB... entries);

        @Insert
        void insert(BWEntryDB... entries);

        @Update
        void update(FeedDB... entries);

        @Update
        void update(DeviceDB... entries);

        @Update
        void update(BWEntryDB... entries);

        @Delete
        void delete(FeedDB... entries);

        @Delete
        void delete(DeviceDB... entries);

        @Delete
        void delete(BWEntryDB... entries);

        @Query("SELECT * FROM wp_feed_db")
        List<FeedDB> getAllFeeds();

        @Query("SELECT * FROM wp_device_db WHERE mac=:mac")
        DeviceDB getDevice(String mac);

        @Query("SELECT * FROM wp_bw_entry_db WHERE mac=:mac")
        List<BWEntryDB> getBWEntries(String mac);

        /**
         * The subquery picks the highest ids for the MAC, up to amount of them; every other row
         * for that MAC is deleted, and rows for other MACs are untouched. With amount 0, all of
         * that MAC's rows are deleted.
         */
        @Query("DELETE FROM wp_bw_entry_db WHERE mac=:mac AND id NOT IN (SELECT id FROM wp_bw_entry_db WHERE mac=:mac "
                + "ORDER BY id DESC LIMIT :amount)")
        void deleteAllBWToIndex(String mac, int amount);

        /**
         * Same pattern applied across all feeds, with no MAC condition.
         */
        @Query("DELETE FROM wp_feed_db WHERE id NOT IN (SELECT id FROM wp_feed_db ORDER BY id DESC LIMIT :amount)")
        void deleteAllFeedsToIndex(int amount);
    }

    //delivers the results of async db operations
    public interface Listener<T> {
        /**
         * Called on the main thread with the query result, which can be null for a single-device
         * lookup.
         */
        void onResult(T object);
    }
}
