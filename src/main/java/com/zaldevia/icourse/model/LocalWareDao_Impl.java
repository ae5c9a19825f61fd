/*
 * Reads and writes LocalWare rows, keyed by wareId and device, on the Room database passed to the
 * constructor. The constructor builds three statement adapters once, and they bind an entity's
 * fields to an insert, a delete or an update. Each write method runs its adapter inside a
 * transaction that commits only if the adapter returns normally. The query methods bind their
 * arguments to a pooled RoomSQLiteQuery and turn each cursor row into a new LocalWare through its
 * five-argument constructor. They close the cursor and release the query in a finally block.
 */
package com.zaldevia.icourse.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LocalWareDao_Impl implements LocalWareDao {
  /**
   * The database that every adapter and query in this class runs on.
   */
  private final RoomDatabase __db;

  /**
   * Its statement is INSERT OR REPLACE, so writing a wareId and device pair that already exists
   * overwrites that row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLocalWare;

  /**
   * Matches rows by the composite key only.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalWare;

  /**
   * Rewrites all five columns of the row found by the object's own key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocalWare;

  public LocalWareDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalWare = new EntityInsertionAdapter<LocalWare>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LocalWare`(`wareId`,`device`,`path`,`courseId`,`time`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalWare value) {
        // Parameter positions follow the column list: 1 wareId, 2 device, 3 path, 4 courseId, 5
        // time. Null strings take the bindNull branch rather than being passed to bindString.
        stmt.bindLong(1, value.getWareId());
        if (value.getDevice() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDevice());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getCourseId());
        stmt.bindLong(5, value.getTime());
      }
    };
    this.__deletionAdapterOfLocalWare = new EntityDeletionOrUpdateAdapter<LocalWare>(__db) {
      @Override
      public String createQuery() {
        // Deletes by the key alone, so the object's path, courseId and time are ignored. A key
        // with no row deletes nothing.
        return "DELETE FROM `LocalWare` WHERE `wareId` = ? AND `device` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalWare value) {
        stmt.bindLong(1, value.getWareId());
        if (value.getDevice() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDevice());
        }
      }
    };
    this.__updateAdapterOfLocalWare = new EntityDeletionOrUpdateAdapter<LocalWare>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT sets all five columns on the row found by the key in parameters 6 and 7.
        // Both the new and the old key come from the same object, so the key is written back
        // unchanged. A ware cannot be moved to a new wareId or device through this statement.
        return "UPDATE OR ABORT `LocalWare` SET `wareId` = ?,`device` = ?,`path` = ?,`courseId` = ?,`time` = ? WHERE `wareId` = ? AND `device` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalWare value) {
        stmt.bindLong(1, value.getWareId());
        if (value.getDevice() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDevice());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getCourseId());
        stmt.bindLong(5, value.getTime());
        // Parameters 6 and 7 repeat wareId and device for the WHERE clause; the SET part uses
        // positions 1 to 5.
        stmt.bindLong(6, value.getWareId());
        if (value.getDevice() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDevice());
        }
      }
    };
  }

  @Override
  public void insert(LocalWare ware) {
    // Opening the transaction before the adapter call means a throwing insert skips
    // setTransactionSuccessful, and endTransaction then rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalWare.insert(ware);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<? extends LocalWare> wares) {
    __db.beginTransaction();
    try {
      // The whole list shares one transaction. For example, if the third of five rows fails, the
      // first two are rolled back too.
      __insertionAdapterOfLocalWare.insert(wares);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LocalWare ware) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalWare.handle(ware);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<? extends LocalWare> wares) {
    __db.beginTransaction();
    try {
      // Each item is deleted in turn inside this single transaction. Items whose key matches no
      // row change nothing and cause no error.
      __deletionAdapterOfLocalWare.handleMultiple(wares);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(LocalWare ware) {
    __db.beginTransaction();
    try {
      __updateAdapterOfLocalWare.handle(ware);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<? extends LocalWare> wares) {
    __db.beginTransaction();
    try {
      // As in deleteAll, a failure on any item rolls back the updates already applied to earlier
      // items.
      __updateAdapterOfLocalWare.handleMultiple(wares);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LocalWare fetchOne(int wareId, String device) {
    // SQLite table names are case-insensitive, so Localware names the LocalWare table. Both key
    // columns are matched, so at most one row can come back.
    final String _sql = "select * from Localware where wareId=? and device=?";
    // The 2 is the number of ? placeholders. acquire can return a pooled query object, which is
    // why release follows in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, wareId);
    _argIndex = 2;
    if (device == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, device);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before any row is read, and
      // getColumnIndexOrThrow throws if a column is missing.
      final int _cursorIndexOfWareId = _cursor.getColumnIndexOrThrow("wareId");
      final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("courseId");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final LocalWare _result;
      // When no row matches, the method returns null, so callers must handle a ware that is absent
      // on this device.
      if(_cursor.moveToFirst()) {
        final int _tmpWareId;
        _tmpWareId = _cursor.getInt(_cursorIndexOfWareId);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _result = new LocalWare(_tmpWareId,_tmpDevice,_tmpPath,_tmpCourseId,_tmpTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalWare> fetchAllOfCourse(int courseId, String device) {
    // Matches every ware of one course on one device. The result is an empty list, not null, when
    // nothing matches.
    final String _sql = "select * from Localware where courseId=? and device=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    if (device == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, device);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfWareId = _cursor.getColumnIndexOrThrow("wareId");
      final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("courseId");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      // getCount sizes the list up front; for example, three matching rows give an initial
      // capacity of three.
      final List<LocalWare> _result = new ArrayList<LocalWare>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalWare _item;
        final int _tmpWareId;
        _tmpWareId = _cursor.getInt(_cursorIndexOfWareId);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item = new LocalWare(_tmpWareId,_tmpDevice,_tmpPath,_tmpCourseId,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalWare> all() {
    // Newest first by time, across every course and device, with no arguments to bind.
    final String _sql = "select * from Localware order by time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfWareId = _cursor.getColumnIndexOrThrow("wareId");
      final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("courseId");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final List<LocalWare> _result = new ArrayList<LocalWare>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalWare _item;
        final int _tmpWareId;
        _tmpWareId = _cursor.getInt(_cursorIndexOfWareId);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item = new LocalWare(_tmpWareId,_tmpDevice,_tmpPath,_tmpCourseId,_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
