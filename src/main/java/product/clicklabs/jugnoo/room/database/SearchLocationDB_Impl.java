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

/**
 * Room database for the search_location table. It creates one DAO instance lazily and shares it.
 */
public final class SearchLocationDB_Impl extends SearchLocationDB {
  /**
   * volatile so a thread reading outside the lock sees a fully constructed DAO, never a partly
   * built one.
   */
  private volatile SearchLocationDao _searchLocationDao;

  @Override
  protected SupportSQLiteOpenHelper g(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // name, address and placeId are NOT NULL here, and the validation below expects the same.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `placeId` TEXT NOT NULL, `date` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Same hash string as the first one passed to RoomOpenHelper below. Both must change
        // together with any schema change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b163b3f7b4b60e9f34b3db72658bf023')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        // IF EXISTS avoids an error when the table was never created.
        _db.execSQL("DROP TABLE IF EXISTS `search_location`");
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(SupportSQLiteDatabase _db) {
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        SearchLocationDB_Impl.this.a = _db;
        SearchLocationDB_Impl.this.n(_db);
        if (g != null) {
          for (int _i = 0, _size = g.size(); _i < _size; _i++) {
            g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        DBUtil.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSearchLocation = new HashMap<String, TableInfo.Column>(8);
        // id is primary-key position 1, and every other column has 0.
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
        final TableInfo _existingSearchLocation = TableInfo.a(_db, "search_location");
        // Any difference in column name, type, nullability or key position fails validation, and
        // the message shows both schemas.
        if (! _infoSearchLocation.equals(_existingSearchLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "search_location(product.clicklabs.jugnoo.room.model.SearchLocation).\n"
                  + " Expected:\n" + _infoSearchLocation + "\n"
                  + " Found:\n" + _existingSearchLocation);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b163b3f7b4b60e9f34b3db72658bf023", "2e2776a27ca253b634da898772921440");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final SupportSQLiteOpenHelper _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker f() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // search_location is the only table tracked for change notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "search_location");
  }

  @Override
  public SearchLocationDao getSearchLocationDao() {
    // Fast path: once the DAO exists, it is returned without taking the lock.
    if (_searchLocationDao != null) {
      return _searchLocationDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so two threads that both passed the first check still create
        // only one DAO.
        if(_searchLocationDao == null) {
          _searchLocationDao = new SearchLocationDao_Impl(this);
        }
        return _searchLocationDao;
      }
    }
  }
}
