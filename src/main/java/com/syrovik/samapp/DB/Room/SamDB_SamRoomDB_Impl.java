/*
 * Room database for the devices, feeds and bw_entries tables, at schema version 3.
 * createOpenHelper installs a RoomOpenHelper delegate that creates, drops and checks those tables
 * and passes create and open events to registered callbacks. The invalidation tracker watches the
 * same three tables. clearAllTables empties them in one transaction and then compacts the file,
 * and access() lazily builds one shared SamDBAccess_Impl for this instance.
 */
package com.syrovik.samapp.DB.Room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SamDB_SamRoomDB_Impl extends SamDB.SamRoomDB {
  // volatile makes the double-checked locking in access() safe, so no thread sees a partly built
  // object.
  private volatile SamDB.Access _access;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash passed at the end of this call is also written into room_master_table.
    // RoomOpenHelper compares the stored hash on open to catch a schema that changed without a
    // version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Mirrors DeviceDB: primitive fields become NOT NULL INTEGER columns, boolean becomes
        // INTEGER and byte[] becomes BLOB.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`hostname` TEXT, `displayName` TEXT, `ip` TEXT, `mac` TEXT NOT NULL, `zone` TEXT, `deviceInterface` INTEGER NOT NULL, `manufacturer` TEXT, `signalStrength` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isParentalControlEnabled` INTEGER NOT NULL, `portraitAsBytes` BLOB, PRIMARY KEY(`mac`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feeds` (`id` TEXT NOT NULL, `title` TEXT, `date` TEXT, `text` TEXT, `actionButton` TEXT, PRIMARY KEY(`id`))");
        // autoGenerate on BWEntryDB.id gives AUTOINCREMENT, so deleted ids are never reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bw_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac` TEXT, `download` REAL, `upload` REAL, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps exactly one hash row, even on repeated
        // creation.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"95949c228be8b134be888813404440d4\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `devices`");
        _db.execSQL("DROP TABLE IF EXISTS `feeds`");
        _db.execSQL("DROP TABLE IF EXISTS `bw_entries`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is set up and callbacks run,
        // because both may use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // After a migration, rebuilds the expected shape of each table and compares it with what
        // TableInfo.read finds on disk. Each Column is built from name, type affinity, NOT NULL
        // and primary key position (0 means not in the key). Any difference throws, so a bad
        // migration never reaches the DAOs.
        final HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<String, TableInfo.Column>(11);
        _columnsDevices.put("hostname", new TableInfo.Column("hostname", "TEXT", false, 0));
        _columnsDevices.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0));
        _columnsDevices.put("ip", new TableInfo.Column("ip", "TEXT", false, 0));
        // A primary key position of 1 marks mac as the single key column, matching PRIMARY
        // KEY(`mac`).
        _columnsDevices.put("mac", new TableInfo.Column("mac", "TEXT", true, 1));
        _columnsDevices.put("zone", new TableInfo.Column("zone", "TEXT", false, 0));
        _columnsDevices.put("deviceInterface", new TableInfo.Column("deviceInterface", "INTEGER", true, 0));
        _columnsDevices.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0));
        _columnsDevices.put("signalStrength", new TableInfo.Column("signalStrength", "INTEGER", true, 0));
        _columnsDevices.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsDevices.put("isParentalControlEnabled", new TableInfo.Column("isParentalControlEnabled", "INTEGER", true, 0));
        _columnsDevices.put("portraitAsBytes", new TableInfo.Column("portraitAsBytes", "BLOB", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, _foreignKeysDevices, _indicesDevices);
        final TableInfo _existingDevices = TableInfo.read(_db, "devices");
        if (! _infoDevices.equals(_existingDevices)) {
          throw new IllegalStateException("Migration didn't properly handle devices(com.syrovik.samapp.DB.Room.Objects.DeviceDB).\n"
                  + " Expected:\n" + _infoDevices + "\n"
                  + " Found:\n" + _existingDevices);
        }
        final HashMap<String, TableInfo.Column> _columnsFeeds = new HashMap<String, TableInfo.Column>(5);
        _columnsFeeds.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFeeds.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsFeeds.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsFeeds.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsFeeds.put("actionButton", new TableInfo.Column("actionButton", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeeds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeeds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeeds = new TableInfo("feeds", _columnsFeeds, _foreignKeysFeeds, _indicesFeeds);
        final TableInfo _existingFeeds = TableInfo.read(_db, "feeds");
        if (! _infoFeeds.equals(_existingFeeds)) {
          throw new IllegalStateException("Migration didn't properly handle feeds(com.syrovik.samapp.DB.Room.Objects.FeedDB).\n"
                  + " Expected:\n" + _infoFeeds + "\n"
                  + " Found:\n" + _existingFeeds);
        }
        final HashMap<String, TableInfo.Column> _columnsBwEntries = new HashMap<String, TableInfo.Column>(5);
        // id is NOT NULL and at primary key position 1, which matches INTEGER PRIMARY KEY
        // AUTOINCREMENT NOT NULL.
        _columnsBwEntries.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBwEntries.put("mac", new TableInfo.Column("mac", "TEXT", false, 0));
        _columnsBwEntries.put("download", new TableInfo.Column("download", "REAL", false, 0));
        _columnsBwEntries.put("upload", new TableInfo.Column("upload", "REAL", false, 0));
        _columnsBwEntries.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBwEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBwEntries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBwEntries = new TableInfo("bw_entries", _columnsBwEntries, _foreignKeysBwEntries, _indicesBwEntries);
        final TableInfo _existingBwEntries = TableInfo.read(_db, "bw_entries");
        if (! _infoBwEntries.equals(_existingBwEntries)) {
          throw new IllegalStateException("Migration didn't properly handle bw_entries(com.syrovik.samapp.DB.Room.Objects.BWEntryDB).\n"
                  + " Expected:\n" + _infoBwEntries + "\n"
                  + " Found:\n" + _existingBwEntries);
        }
      }
    }, "95949c228be8b134be888813404440d4", "392452a0bbf5aed8f1fd740f77229c89");
    // The database file name and the open callback come from the builder configuration; a null
    // name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables above so that queries observing them are notified of
    // writes.
    return new InvalidationTracker(this, "devices","feeds","bw_entries");
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `devices`");
      _db.execSQL("DELETE FROM `feeds`");
      _db.execSQL("DELETE FROM `bw_entries`");
      // All three deletes commit together or not at all.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the committed deletes into the main file first, so VACUUM can
      // reclaim their pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller is still in an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SamDB.Access access() {
    // The fast path reads the volatile field without locking; only the first callers contend for
    // the lock, and the second null check stops two instances being built.
    if (_access != null) {
      return _access;
    } else {
      synchronized(this) {
        if(_access == null) {
          _access = new SamDBAccess_Impl(this);
        }
        return _access;
      }
    }
  }
}
