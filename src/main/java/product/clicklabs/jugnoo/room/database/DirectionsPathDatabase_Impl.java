/*
 * Builds the Room database that holds two coordinate tables, `tb_segment` and `tb_path`. Each has
 * an autoincrement id, an `engagementId` and four REAL coordinate columns. `createOpenHelper`
 * wires a `RoomOpenHelper` delegate at schema version 1 that creates, drops, validates and opens
 * these tables, then hands it to the configured SQLite helper factory. `onOpen` stores the opened
 * database and starts the invalidation tracker, which `createInvalidationTracker` sets to watch
 * both tables. `clearAllTables` empties both tables in one transaction and then compacts the file.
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

public final class DirectionsPathDatabase_Impl extends DirectionsPathDatabase {
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 and the two hash strings let `RoomOpenHelper` compare the schema identity stored
    // in `room_master_table` with this one when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps creation from failing when a table is already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_segment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `engagementId` INTEGER NOT NULL, `sLat` REAL NOT NULL, `sLng` REAL NOT NULL, `dLat` REAL NOT NULL, `dLng` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_path` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `engagementId` INTEGER NOT NULL, `pLat` REAL NOT NULL, `pLng` REAL NOT NULL, `dLat` REAL NOT NULL, `dLng` REAL NOT NULL)");
        // `room_master_table` keeps the identity string that later opens check; INSERT OR REPLACE
        // on a fixed id keeps it a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '671449f08e976429ed2a5cdbf45ab5b3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped and `room_master_table` stays; registered callbacks
        // are then told a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `tb_segment`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_path`");
        // `mCallbacks` is null when no callbacks were registered, so it is checked before each
        // loop.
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
        // The database reference and invalidation tracker are set before any user callback runs,
        // so callbacks receive an already initialised database.
        DirectionsPathDatabase_Impl.this.mDatabase = _db;
        DirectionsPathDatabase_Impl.this.internalInitInvalidationTracker(_db);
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
        // Removes Room's full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each entry gives the column name, SQL type, NOT NULL flag, primary-key position (1 for
        // id, 0 for every other column) and default value (none).
        final HashMap<String, TableInfo.Column> _columnsTbSegment = new HashMap<String, TableInfo.Column>(6);
        _columnsTbSegment.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTbSegment.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
        _columnsTbSegment.put("sLat", new TableInfo.Column("sLat", "REAL", true, 0, null, 1));
        _columnsTbSegment.put("sLng", new TableInfo.Column("sLng", "REAL", true, 0, null, 1));
        _columnsTbSegment.put("dLat", new TableInfo.Column("dLat", "REAL", true, 0, null, 1));
        _columnsTbSegment.put("dLng", new TableInfo.Column("dLng", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbSegment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbSegment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbSegment = new TableInfo("tb_segment", _columnsTbSegment, _foreignKeysTbSegment, _indicesTbSegment);
        // `TableInfo.read` fetches the live schema; any difference in columns, types, nullability,
        // keys or indices fails validation, with both shapes placed in the message.
        final TableInfo _existingTbSegment = TableInfo.read(_db, "tb_segment");
        if (! _infoTbSegment.equals(_existingTbSegment)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_segment(product.clicklabs.jugnoo.room.model.Segment).\n"
                  + " Expected:\n" + _infoTbSegment + "\n"
                  + " Found:\n" + _existingTbSegment);
        }
        // `tb_path` is checked only after `tb_segment` matches, so a failure report names only the
        // first mismatching table.
        final HashMap<String, TableInfo.Column> _columnsTbPath = new HashMap<String, TableInfo.Column>(6);
        _columnsTbPath.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTbPath.put("engagementId", new TableInfo.Column("engagementId", "INTEGER", true, 0, null, 1));
        _columnsTbPath.put("pLat", new TableInfo.Column("pLat", "REAL", true, 0, null, 1));
        _columnsTbPath.put("pLng", new TableInfo.Column("pLng", "REAL", true, 0, null, 1));
        _columnsTbPath.put("dLat", new TableInfo.Column("dLat", "REAL", true, 0, null, 1));
        _columnsTbPath.put("dLng", new TableInfo.Column("dLng", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbPath = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbPath = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbPath = new TableInfo("tb_path", _columnsTbPath, _foreignKeysTbPath, _indicesTbPath);
        final TableInfo _existingTbPath = TableInfo.read(_db, "tb_path");
        if (! _infoTbPath.equals(_existingTbPath)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_path(product.clicklabs.jugnoo.room.model.Path).\n"
                  + " Expected:\n" + _infoTbPath + "\n"
                  + " Found:\n" + _existingTbPath);
        }
        // Reached only when both tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "671449f08e976429ed2a5cdbf45ab5b3", "dad710e5d28dc8401152704302e0ff42");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and only the two named
    // tables are observed.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_segment","tb_path");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_segment`");
      _db.execSQL("DELETE FROM `tb_path`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves logged changes into the main file before VACUUM rewrites it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
