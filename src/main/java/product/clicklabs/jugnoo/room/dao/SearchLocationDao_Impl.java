/*
 * Stores and reads `search_location` rows as `SearchLocation` objects through the Room database
 * passed to the constructor. The constructor prepares two reusable pieces: an insertion adapter
 * that holds the upsert SQL and its column binding, and a shared delete statement. `insert` and
 * `deleteById` run these inside a transaction on that database. The three read methods run a fixed
 * SELECT, turn each cursor row into a new `SearchLocation`, and close the cursor and release the
 * query in a finally block. Each method blocks the calling thread until SQLite finishes.
 */
package product.clicklabs.jugnoo.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.room.model.SearchLocation;

public final class SearchLocationDao_Impl implements SearchLocationDao {
  /**
   * Every method here goes through this one database for its transactions, queries and reusable
   * statements.
   */
  private final RoomDatabase database;

  /**
   * Holds the upsert SQL; `bind` fills its eight placeholders from a `SearchLocation` in column
   * order.
   */
  private final EntityInsertionAdapter<SearchLocation> insertionAdapter;

  /**
   * One compiled DELETE reused across calls; `deleteById` acquires it and must release it
   * afterwards so a later call can reuse it.
   */
  private final SharedSQLiteStatement deleteStatement;

  public SearchLocationDao_Impl(RoomDatabase roomDatabase) {
    this.database = roomDatabase;
    this.insertionAdapter = new EntityInsertionAdapter<SearchLocation>(roomDatabase) {
      @Override
      protected String createQuery() {
        // `nullif` turns an id of 0 into NULL, so an object with id 0 gets a fresh AUTOINCREMENT
        // id. A nonzero id such as 7 is written as given and, through OR REPLACE, overwrites any
        // row already holding id 7.
        return "INSERT OR REPLACE INTO `search_location` (`id`,`latitude`,`longitude`,`name`,`address`,`placeId`,`date`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SearchLocation value) {
        // Placeholder indexes start at 1 and follow the column list in `createQuery`; reordering
        // one side without the other puts values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        // `bindString` does not accept null, so a null string is bound as SQL NULL through
        // `bindNull` instead.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaceId());
        }
        // `date` and `type` come from primitive getters, so they are bound directly with no null
        // check.
        stmt.bindLong(7, value.getDate());
        stmt.bindLong(8, value.getType());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(roomDatabase) {
      @Override
      protected String createQuery() {
        return "DELETE FROM search_location WHERE id = ?";
      }
    };
  }

  @Override
  public void insert(final SearchLocation searchLocation) {
    // Room's guard that this blocking call is not made from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    // The transaction makes the upsert atomic: if `insert` throws, `setTransactionSuccessful` is
    // skipped and `endTransaction` rolls the write back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(searchLocation);
      database.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is never left open.
      database.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    database.assertNotSuspendingTransaction();
    // The id is bound before the transaction starts; an id with no matching row deletes nothing
    // and raises no error.
    SupportSQLiteStatement _stmt = deleteStatement.acquire();
    _stmt.bindLong(1, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released after the transaction ends, whether or not the delete succeeded, so the shared
      // statement can be handed to the next caller.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public List<SearchLocation> getTypeZeroLocations() {
    final String _sql = "SELECT * FROM search_location WHERE type = 0";
    // The SQL has no placeholders, so the query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // `false` asks for no copy of the cursor and `null` passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; `getColumnIndexOrThrow` throws if a
      // column is absent, which fails the whole read instead of returning partial rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sized from the row count; with no matching rows the method returns an empty list, not
      // null.
      final List<SearchLocation> _result = new ArrayList<SearchLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchLocation _item;
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPlaceId;
        _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        // The constructor takes every column except id, so id is read afterwards and set through
        // `setId`.
        _item = new SearchLocation(_tmpLatitude,_tmpLongitude,_tmpName,_tmpAddress,_tmpPlaceId,_tmpDate,_tmpType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SearchLocation> getTypeOneLocations() {
    // Same mapping as `getTypeZeroLocations`, with the filter `type = 1`; rows of type 0 or any
    // other value are left out.
    final String _sql = "SELECT * FROM search_location WHERE type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SearchLocation> _result = new ArrayList<SearchLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchLocation _item;
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPlaceId;
        _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new SearchLocation(_tmpLatitude,_tmpLongitude,_tmpName,_tmpAddress,_tmpPlaceId,_tmpDate,_tmpType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SearchLocation> getAllLocations() {
    // No WHERE clause, so rows of every type are returned, in whatever order SQLite yields them
    // since there is no ORDER BY.
    final String _sql = "SELECT * FROM search_location";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SearchLocation> _result = new ArrayList<SearchLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchLocation _item;
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPlaceId;
        _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new SearchLocation(_tmpLatitude,_tmpLongitude,_tmpName,_tmpAddress,_tmpPlaceId,_tmpDate,_tmpType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
