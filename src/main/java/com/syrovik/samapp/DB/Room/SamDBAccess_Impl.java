/*
 * Stores and reads devices, feed items and bandwidth entries in the SQLite tables devices, feeds
 * and bw_entries, implementing SamDB.Access on top of a RoomDatabase. The constructor builds one
 * adapter per table and write operation, each pairing SQL text with a bind method that copies an
 * entity's fields into numbered parameters. Every write method runs its adapter or shared
 * statement inside a transaction that is committed only when no exception escapes, so a multi-row
 * call is all-or-nothing. The read methods bind a mac argument, walk a Cursor, copy each column
 * back into a new entity object, and close the cursor and release the query in finally.
 */
package com.syrovik.samapp.DB.Room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syrovik.samapp.DB.Room.Objects.BWEntryDB;
import com.syrovik.samapp.DB.Room.Objects.DeviceDB;
import com.syrovik.samapp.DB.Room.Objects.FeedDB;

import java.util.ArrayList;
import java.util.List;

public final class SamDBAccess_Impl implements SamDB.Access {
    /**
     * Every adapter, shared statement and query below runs against this database, and its
     * beginTransaction/endTransaction calls bracket every write.
     */
    private final RoomDatabase __db;

    /**
     * The insertion adapters use INSERT OR ABORT, so a row that breaks a table constraint aborts
     * that statement with an exception; the enclosing transaction is then rolled back instead of
     * committed.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDeviceDB;

    private final EntityInsertionAdapter __insertionAdapterOfFeedDB;

    private final EntityInsertionAdapter __insertionAdapterOfBWEntryDB;

    /**
     * The deletion adapters match devices by mac and feeds and bandwidth entries by id; they bind
     * only that one value, so all other fields of the passed object are ignored.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDeviceDB;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFeedDB;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBWEntryDB;

    /**
     * The update adapters rewrite every column of the matched row, then bind the match value again
     * as the final parameter for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfDeviceDB;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFeedDB;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBWEntryDB;

    /**
     * These statements trim a table down to its highest-ROWID rows; each is compiled once and lent
     * out through acquire and release around every call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllBWToIndex;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllFeedsToIndex;

    public SamDBAccess_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDeviceDB = new EntityInsertionAdapter<DeviceDB>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind positions 1 to 11 used below, so adding or
                // moving a column means changing this string and both device bind methods
                // together.
                return "INSERT OR ABORT INTO `devices`(`hostname`,`displayName`,`ip`," + "`mac`,`zone`,`deviceInterface`,`manufacturer`,`signalStrength`,`type`," + "`isParentalControlEnabled`,`portraitAsBytes`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceDB value) {
                // Nullable reference fields go through bindNull when null, so a missing value is
                // stored as SQL NULL.
                if (value.hostname == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hostname);
                }
                if (value.displayName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.displayName);
                }
                if (value.ip == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.ip);
                }
                if (value.mac == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.mac);
                }
                if (value.zone == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.zone);
                }
                // deviceInterface, signalStrength and type are primitive ints, so they need no
                // null check and are widened to long for binding.
                stmt.bindLong(6, value.deviceInterface);
                if (value.manufacturer == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.manufacturer);
                }
                stmt.bindLong(8, value.signalStrength);
                stmt.bindLong(9, value.type);
                final int _tmp;
                // The flag is stored as the integer 1 or 0; getDevice reads it back and treats any
                // nonzero value as true.
                _tmp = value.isParentalControlEnabled ? 1 : 0;
                stmt.bindLong(10, _tmp);
                if (value.portraitAsBytes == null) {
                    stmt.bindNull(11);
                } else {
                    // The portrait bytes are stored as a BLOB and come back through getBlob in
                    // getDevice.
                    stmt.bindBlob(11, value.portraitAsBytes);
                }
            }
        };
        this.__insertionAdapterOfFeedDB = new EntityInsertionAdapter<FeedDB>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `feeds`(`id`,`title`,`date`,`text`,`actionButton`) " + "VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FeedDB value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.date == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.date);
                }
                if (value.text == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.text);
                }
                if (value.actionButton == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.actionButton);
                }
            }
        };
        this.__insertionAdapterOfBWEntryDB = new EntityInsertionAdapter<BWEntryDB>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL before it reaches the table, while any
                // other id is inserted as given; for example id 0 is written as NULL and id 7 as
                // 7.
                return "INSERT OR ABORT INTO `bw_entries`(`id`,`mac`,`download`," + "`upload`,`time`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BWEntryDB value) {
                // The id is bound as it is, even when it is 0, because the nullif in the SQL does
                // the conversion.
                stmt.bindLong(1, value.id);
                if (value.mac == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.mac);
                }
                // download and upload are nullable boxed values, so a missing reading is stored as
                // NULL rather than 0.0; getBWEntries keeps that difference when reading.
                if (value.download == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, value.download);
                }
                if (value.upload == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.upload);
                }
                stmt.bindLong(5, value.time);
            }
        };
        this.__deletionAdapterOfDeviceDB = new EntityDeletionOrUpdateAdapter<DeviceDB>(__db) {
            @Override
            public String createQuery() {
                // A device object whose mac matches no row deletes nothing, and the call does not
                // fail.
                return "DELETE FROM `devices` WHERE `mac` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceDB value) {
                if (value.mac == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.mac);
                }
            }
        };
        this.__deletionAdapterOfFeedDB = new EntityDeletionOrUpdateAdapter<FeedDB>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `feeds` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FeedDB value) {
                // A null id binds NULL, and since `id = NULL` is never true in SQL, such a feed
                // deletes nothing.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
            }
        };
        this.__deletionAdapterOfBWEntryDB = new EntityDeletionOrUpdateAdapter<BWEntryDB>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `bw_entries` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BWEntryDB value) {
                // Bandwidth entries are deleted by numeric id only; mac, readings and time play no
                // part.
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfDeviceDB = new EntityDeletionOrUpdateAdapter<DeviceDB>(__db) {
            @Override
            public String createQuery() {
                // mac is both set and used in the WHERE clause, and the same value goes to
                // parameters 4 and 12, so an update finds the row by its current mac and cannot
                // change it; a device whose mac matches no row is not updated.
                return "UPDATE OR ABORT `devices` SET `hostname` = ?,`displayName` = ?,`ip` = ?,`mac` = ?,`zone` = ?," + "`deviceInterface` = ?,`manufacturer` = ?,`signalStrength` = ?,`type` = ?,`isParentalControlEnabled` = ?," + "`portraitAsBytes` = ? WHERE `mac` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceDB value) {
                if (value.hostname == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.hostname);
                }
                if (value.displayName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.displayName);
                }
                if (value.ip == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.ip);
                }
                if (value.mac == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.mac);
                }
                if (value.zone == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.zone);
                }
                stmt.bindLong(6, value.deviceInterface);
                if (value.manufacturer == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.manufacturer);
                }
                stmt.bindLong(8, value.signalStrength);
                stmt.bindLong(9, value.type);
                final int _tmp;
                _tmp = value.isParentalControlEnabled ? 1 : 0;
                stmt.bindLong(10, _tmp);
                if (value.portraitAsBytes == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindBlob(11, value.portraitAsBytes);
                }
                // Parameter 12 feeds the WHERE clause; a null mac matches no row.
                if (value.mac == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.mac);
                }
            }
        };
        this.__updateAdapterOfFeedDB = new EntityDeletionOrUpdateAdapter<FeedDB>(__db) {
            @Override
            public String createQuery() {
                // As with devices, id is bound to both the SET and the WHERE parameters, so an
                // update cannot move a feed to a new id.
                return "UPDATE OR ABORT `feeds` SET `id` = ?,`title` = ?,`date` = ?,`text` = ?," + "`actionButton` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FeedDB value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.date == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.date);
                }
                if (value.text == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.text);
                }
                if (value.actionButton == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.actionButton);
                }
                if (value.id == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.id);
                }
            }
        };
        this.__updateAdapterOfBWEntryDB = new EntityDeletionOrUpdateAdapter<BWEntryDB>(__db) {
            @Override
            public String createQuery() {
                // The id is written back unchanged, because the same value is also bound to the
                // WHERE parameter.
                return "UPDATE OR ABORT `bw_entries` SET `id` = ?,`mac` = ?,`download` = ?," + "`upload` = ?,`time` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BWEntryDB value) {
                stmt.bindLong(1, value.id);
                if (value.mac == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.mac);
                }
                if (value.download == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, value.download);
                }
                if (value.upload == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.upload);
                }
                stmt.bindLong(5, value.time);
                // Parameter 6 selects the row; an entry whose id matches nothing updates no row.
                stmt.bindLong(6, value.id);
            }
        };
        this.__preparedStmtOfDeleteAllBWToIndex = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The inner SELECT lists this mac's rows from highest ROWID down, LIMIT -1 sets no
                // cap, and OFFSET ? skips the first rows, so every row past that count is deleted.
                // Example: rows with ROWIDs 1 to 10 and an offset of 3 keep 10, 9 and 8 and delete
                // 1 to 7; an offset of 0 deletes them all.
                String _query = "DELETE FROM bw_entries WHERE mac =? AND ROWID IN (SELECT ROWID FROM bw_entries WHERE mac =? ORDER BY ROWID DESC LIMIT -1 OFFSET ?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllFeedsToIndex = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same trimming for feeds across the whole table: with 25 feeds and an offset of
                // 20, the 5 rows with the lowest ROWIDs are deleted.
                String _query = "DELETE FROM feeds WHERE ROWID IN (SELECT ROWID FROM feeds ORDER BY ROWID DESC LIMIT -1 OFFSET ?)";
                return _query;
            }
        };
    }

    @Override
    public void insert(DeviceDB... devices) {
        // setTransactionSuccessful is reached only after every element is written; endTransaction
        // in finally then commits, or rolls back all of the elements if any one of them threw.
        __db.beginTransaction();
        try {
            // Each element in the varargs array is bound and executed in turn on the adapter's
            // statement; an empty array writes nothing and still commits.
            __insertionAdapterOfDeviceDB.insert(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(FeedDB... feeds) {
        __db.beginTransaction();
        try {
            // Same pattern for feeds; a duplicate that breaks a constraint rolls back every feed
            // passed in this call.
            __insertionAdapterOfFeedDB.insert(feeds);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(BWEntryDB... bandwidth) {
        __db.beginTransaction();
        try {
            // Bandwidth entries with id 0 reach the table with a NULL id through the nullif in the
            // insert SQL.
            __insertionAdapterOfBWEntryDB.insert(bandwidth);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(DeviceDB... devices) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once for each element inside this single transaction.
            __deletionAdapterOfDeviceDB.handleMultiple(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(FeedDB... feeds) {
        __db.beginTransaction();
        try {
            // Feeds are deleted by id, one statement run for each element.
            __deletionAdapterOfFeedDB.handleMultiple(feeds);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(BWEntryDB... bandwidth) {
        __db.beginTransaction();
        try {
            // Entries are deleted by id, one statement run for each element.
            __deletionAdapterOfBWEntryDB.handleMultiple(bandwidth);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(DeviceDB... devices) {
        __db.beginTransaction();
        try {
            // Each device is updated in turn; if one update aborts, the earlier ones in this call
            // are rolled back as well.
            __updateAdapterOfDeviceDB.handleMultiple(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(FeedDB... feeds) {
        __db.beginTransaction();
        try {
            // Feeds are updated by id under the same all-or-nothing transaction.
            __updateAdapterOfFeedDB.handleMultiple(feeds);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(BWEntryDB... bandwidth) {
        __db.beginTransaction();
        try {
            // Entries are updated by id under the same all-or-nothing transaction.
            __updateAdapterOfBWEntryDB.handleMultiple(bandwidth);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllBWToIndex(String mac, int index) {
        // The statement is taken before the transaction starts and returned in the finally block
        // after it ends, so it is released even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBWToIndex.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // mac is bound twice, to parameter 1 for the outer WHERE and to parameter 2 for the
            // inner SELECT; a null mac binds NULL in both places, which matches no row, so nothing
            // is deleted.
            if (mac == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, mac);
            }
            _argIndex = 2;
            if (mac == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, mac);
            }
            _argIndex = 3;
            // index becomes the OFFSET, meaning the number of this mac's highest-ROWID entries
            // that are kept.
            _stmt.bindLong(_argIndex, index);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllBWToIndex.release(_stmt);
        }
    }

    @Override
    public void deleteAllFeedsToIndex(int index) {
        // The statement is acquired before the transaction and released after endTransaction, as
        // in deleteAllBWToIndex.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFeedsToIndex.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // index is the number of highest-ROWID feeds that are kept; every other feed is
            // deleted.
            _stmt.bindLong(_argIndex, index);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllFeedsToIndex.release(_stmt);
        }
    }

    @Override
    public DeviceDB getDevice(String mac) {
        // A query object is taken from a pool sized for one argument and released in finally; a
        // null mac binds NULL, which matches no row, so null is returned.
        final String _sql = "SELECT * FROM devices WHERE mac =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (mac == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, mac);
        }
        final Cursor _cursor = __db.query(_statement);
        DeviceDB _result;
        try {
            // Column positions are looked up once by name before reading; getColumnIndexOrThrow
            // fails if the table lacks a column this method expects.
            final int _cursorIndexOfHostname = _cursor.getColumnIndexOrThrow("hostname");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
            final int _cursorIndexOfIP = _cursor.getColumnIndexOrThrow("ip");
            final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
            final int _cursorIndexOfZone = _cursor.getColumnIndexOrThrow("zone");
            final int _cursorIndexOfDeviceInterface = _cursor.getColumnIndexOrThrow("deviceInterface");
            final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
            final int _cursorIndexOfSignalStrength = _cursor.getColumnIndexOrThrow("signalStrength");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfIsParentalControlEnabled = _cursor.getColumnIndexOrThrow("isParentalControlEnabled");
            final int _cursorIndexOfPortraitAsBytes = _cursor.getColumnIndexOrThrow("portraitAsBytes");
            // Only the first matching row is used, so extra rows with the same mac are ignored;
            // when no row matches, the result is null.
            if (_cursor.moveToFirst()) {
                _result = new DeviceDB();
                _result.hostname = _cursor.getString(_cursorIndexOfHostname);
                _result.displayName = _cursor.getString(_cursorIndexOfDisplayName);
                _result.ip = _cursor.getString(_cursorIndexOfIP);
                _result.mac = _cursor.getString(_cursorIndexOfMac);
                _result.zone = _cursor.getString(_cursorIndexOfZone);
                _result.deviceInterface = _cursor.getInt(_cursorIndexOfDeviceInterface);
                _result.manufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                _result.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
                _result.type = _cursor.getInt(_cursorIndexOfType);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsParentalControlEnabled);
                // Reverses the 1/0 encoding used when binding, so any nonzero stored value reads
                // as true.
                _result.isParentalControlEnabled = _tmp != 0;
                _result.portraitAsBytes = _cursor.getBlob(_cursorIndexOfPortraitAsBytes);
            } else {
                _result = null;
            }
        } finally {
            // The cursor is closed and the query returned to its pool even if reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public List<BWEntryDB> getBWEntries(String mac) {
        // The query has no ORDER BY, so entries come back in whatever order SQLite returns them;
        // no match gives an empty list, never null.
        final String _sql = "SELECT * FROM bw_entries WHERE mac =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (mac == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, mac);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfMac = _cursor.getColumnIndexOrThrow("mac");
            final int _cursorIndexOfDownload = _cursor.getColumnIndexOrThrow("download");
            final int _cursorIndexOfUpload = _cursor.getColumnIndexOrThrow("upload");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            // The list is sized from the row count up front, so adding rows does not need it to
            // grow.
            final List<BWEntryDB> _result = new ArrayList<BWEntryDB>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BWEntryDB _item;
                _item = new BWEntryDB();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.mac = _cursor.getString(_cursorIndexOfMac);
                // isNull is checked first, so a stored NULL stays null instead of being read as
                // 0.0.
                if (_cursor.isNull(_cursorIndexOfDownload)) {
                    _item.download = null;
                } else {
                    _item.download = _cursor.getDouble(_cursorIndexOfDownload);
                }
                if (_cursor.isNull(_cursorIndexOfUpload)) {
                    _item.upload = null;
                } else {
                    _item.upload = _cursor.getDouble(_cursorIndexOfUpload);
                }
                // time is read as a long, the same width it was bound with.
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FeedDB> getAllFeeds() {
        // The query takes no arguments, so the pooled query is acquired with zero bind slots.
        final String _sql = "SELECT * FROM feeds";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
            final int _cursorIndexOfActionButton = _cursor.getColumnIndexOrThrow("actionButton");
            // The feeds come back in whatever order SQLite returns them, since there is no ORDER
            // BY; an empty table gives an empty list.
            final List<FeedDB> _result = new ArrayList<FeedDB>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FeedDB _item;
                _item = new FeedDB();
                // All feed columns are read with getString, which also returns null for NULL
                // values, so no isNull checks are needed here.
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.text = _cursor.getString(_cursorIndexOfText);
                _item.actionButton = _cursor.getString(_cursorIndexOfActionButton);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
