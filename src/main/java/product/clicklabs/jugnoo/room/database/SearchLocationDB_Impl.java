/*
 * Builds the Room database that holds the single `search_location` table and hands out its DAO.
 * `createOpenHelper` wires a `RoomOpenHelper` delegate at schema version 1 that creates, drops,
 * validates and opens the table, and passes it to the configured SQLite helper factory. `onOpen`
 * records the database and starts the invalidation tracker that watches `search_location`.
 * `getSearchLocationDao` lazily builds one `SearchLocationDao_Impl` bound to this database and
 * returns that instance on every later call.
 */
package product.clicklabs.jugnoo.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import product.clicklabs.jugnoo.room.dao.SearchLocationDao;
import product.clicklabs.jugnoo.room.dao.SearchLocationDao_Impl;

public final class SearchLocationDB_Impl extends SearchLocationDB {
  /**
   * `volatile` makes a DAO published by one thread visible, fully built, to the unlocked check in
   * `getSearchLocationDao` on other threads.
   */
  private volatile SearchLocationDao _searchLocationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and id autoincrements, which lets the DAO's `nullif(?, 0)` give
        // new rows a generated id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `placeId` TEXT NOT NULL, `date` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity string that later opens compare against; INSERT OR REPLACE on a
        // fixed id keeps it a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b163b3f7b4b60e9f34b3db72658bf023')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; `room_master_table` stays, and callbacks are then told
        // of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `search_location`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // The database and invalidation tracker are set before user callbacks run, so their
        // `onOpen` receives an initialised database.
        SearchLocationDB_Impl.this.mDatabase = _db;
        SearchLocationDB_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 8 matches the eight columns; each entry gives the name, SQL type, NOT NULL
        // flag, primary-key position (1 only for id) and default value (none).
        final HashMap<String, TableInfo.Column> _columnsSearchLocation = new HashMap<String, TableInfo.Column>(8);
        _columnsSearchLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSearchLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsSearchLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsSearchLocation.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsSearchLocation.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, 1));
        _columnsSearchLocation.put("placeId", new TableInfo.Column("placeId", "TEXT", true, 0, null, 1));
        _columnsSearchLocation.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsSearchLocation.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchLocation = new TableInfo("search_location", _columnsSearchLocation, _foreignKeysSearchLocation, _indicesSearchLocation);
        // Any difference from the live table's columns, types, nullability or keys fails
        // validation, and the message shows both the expected and the found shape.
        final TableInfo _existingSearchLocation = TableInfo.read(_db, "search_location");
        if (! _infoSearchLocation.equals(_existingSearchLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "search_location(product.clicklabs.jugnoo.room.model.SearchLocation).\n"
                  + " Expected:\n" + _infoSearchLocation + "\n"
                  + " Found:\n" + _existingSearchLocation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b163b3f7b4b60e9f34b3db72658bf023", "2e2776a27ca253b634da898772921440");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so only `search_location` is watched for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "search_location");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `search_location`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint pushes logged changes into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is not allowed inside a transaction, so it runs only when no outer transaction
      // remains open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SearchLocationDao getSearchLocationDao() {
    // The first, unlocked read returns the DAO without locking once it exists. The second check
    // inside the lock stops two racing threads from each building one, so all callers get the same
    // instance.
    if (_searchLocationDao != null) {
      return _searchLocationDao;
    } else {
      synchronized(this) {
        if(_searchLocationDao == null) {
          _searchLocationDao = new SearchLocationDao_Impl(this);
        }
        return _searchLocationDao;
      }
    }
  }
}
