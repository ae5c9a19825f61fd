/*
 * Maps Courseware objects to and from the Courseware table of a Room database, in the same way the
 * Course access object does. The constructor builds insert-or-replace, delete-by-id and
 * update-by-id adapters over twelve columns. Each write method runs its single adapter call inside
 * one transaction on the shared database, so a failing list write leaves no partial changes. The
 * two boolean fields, newFlag and downloaded, are stored as integers 1 or 0 and read back as true
 * for any nonzero value. waresOfCourse returns every row of one course as a List of Courseware.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CoursewareDao_Impl implements CoursewareDao {
  // Database shared by all adapters and the query; its transaction calls wrap every write method.
  private final RoomDatabase __db;

  // Inserts one item or a list, overwriting any existing row with the same id.
  private final EntityInsertionAdapter<Courseware> __insertionAdapterOfCourseware;

  // Deletes rows by id only.
  private final EntityDeletionOrUpdateAdapter<Courseware> __deletionAdapterOfCourseware;

  // Rewrites all twelve columns of the row matching the item's id.
  private final EntityDeletionOrUpdateAdapter<Courseware> __updateAdapterOfCourseware;

  public CoursewareDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseware = new EntityInsertionAdapter<Courseware>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions 1 to 12 follow this column list, and bind below must fill them in
        // the same order. OR REPLACE turns an id clash into a replacement of the stored row.
        return "INSERT OR REPLACE INTO `Courseware`(`id`,`courseId`,`userId`,`nameCn`,`nameEn`,`desc`,`typeNameCn`,`typeNameEn`,`url`,`newFlag`,`imageUrl`,`downloaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Courseware value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCourseId());
        stmt.bindLong(3, value.getUserId());
        // Each of the six string columns binds SQL NULL when its getter returns null, and the text
        // otherwise.
        if (value.getNameCn() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNameCn());
        }
        if (value.getNameEn() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNameEn());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
        if (value.getTypeNameCn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTypeNameCn());
        }
        if (value.getTypeNameEn() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTypeNameEn());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so newFlag is stored as 1 for true and 0 for false;
        // waresOfCourse reverses this.
        _tmp = value.getNewFlag() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        final int _tmp_1;
        // downloaded uses the same 1 or 0 encoding as newFlag.
        _tmp_1 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
      }
    };
    // Only the id is bound, so any stored row with that id is removed regardless of its other
    // fields.
    this.__deletionAdapterOfCourseware = new EntityDeletionOrUpdateAdapter<Courseware>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Courseware` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Courseware value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCourseware = new EntityDeletionOrUpdateAdapter<Courseware>(__db) {
      @Override
      public String createQuery() {
        // Thirteen parameters: the twelve SET values plus the id again for WHERE. OR ABORT makes a
        // constraint conflict throw, and the transaction then rolls back.
        return "UPDATE OR ABORT `Courseware` SET `id` = ?,`courseId` = ?,`userId` = ?,`nameCn` = ?,`nameEn` = ?,`desc` = ?,`typeNameCn` = ?,`typeNameEn` = ?,`url` = ?,`newFlag` = ?,`imageUrl` = ?,`downloaded` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Courseware value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCourseId());
        stmt.bindLong(3, value.getUserId());
        if (value.getNameCn() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNameCn());
        }
        if (value.getNameEn() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNameEn());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
        if (value.getTypeNameCn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTypeNameCn());
        }
        if (value.getTypeNameEn() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTypeNameEn());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        final int _tmp;
        _tmp = value.getNewFlag() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        final int _tmp_1;
        _tmp_1 = value.getDownloaded() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        // Binding the same id as both new value (1) and key (13) means the row never changes its
        // id through this update.
        stmt.bindLong(13, value.getId());
      }
    };
  }

  // The insert commits only if it returns normally; an exception skips setTransactionSuccessful,
  // so endTransaction rolls back.
  @Override
  public void insert(final Courseware courseware) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseware.insert(courseware);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One transaction for the whole list: if the fourth of six items fails, the first three are
  // undone too.
  @Override
  public void insertAll(final List<? extends Courseware> coursewareList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseware.insert(coursewareList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deleting an item whose id is not stored affects zero rows and raises no error.
  @Override
  public void delete(final Courseware courseware) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCourseware.handle(courseware);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All deletions in the list commit together or not at all.
  @Override
  public void deleteAll(final List<? extends Courseware> coursewareList) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCourseware.handleMultiple(coursewareList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // An item whose id is not stored changes nothing and is not inserted.
  @Override
  public void update(final Courseware courseware) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCourseware.handle(courseware);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All updates in the list commit together or not at all.
  @Override
  public void updateAll(final List<? extends Courseware> coursewareList) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCourseware.handleMultiple(coursewareList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every stored Courseware with the given courseId, or an empty list if none match.
  @Override
  public List<Courseware> waresOfCourse(final int courseId) {
    // The query has no ORDER BY, so callers should not rely on the order of the returned items.
    final String _sql = "select * from Courseware where courseId=?";
    // The statement comes from a pool with one argument slot for courseId and is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCourseId = _cursor.getColumnIndexOrThrow("courseId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNameCn = _cursor.getColumnIndexOrThrow("nameCn");
      final int _cursorIndexOfNameEn = _cursor.getColumnIndexOrThrow("nameEn");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfTypeNameCn = _cursor.getColumnIndexOrThrow("typeNameCn");
      final int _cursorIndexOfTypeNameEn = _cursor.getColumnIndexOrThrow("typeNameEn");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfNewFlag = _cursor.getColumnIndexOrThrow("newFlag");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      // The list is presized to the row count; every row adds exactly one item.
      final List<Courseware> _result = new ArrayList<Courseware>(_cursor.getCount());
      // Unlike coursesOfUser, there is no all-NULL check here, so every row becomes a non-null
      // Courseware.
      while (_cursor.moveToNext()) {
        final Courseware _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpNameCn;
        _tmpNameCn = _cursor.getString(_cursorIndexOfNameCn);
        final String _tmpNameEn;
        _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpTypeNameCn;
        _tmpTypeNameCn = _cursor.getString(_cursorIndexOfTypeNameCn);
        final String _tmpTypeNameEn;
        _tmpTypeNameEn = _cursor.getString(_cursorIndexOfTypeNameEn);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final boolean _tmpNewFlag;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNewFlag);
        // Any nonzero stored value counts as true: 1 and 2 both give true, only 0 gives false.
        _tmpNewFlag = _tmp != 0;
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final boolean _tmpDownloaded;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDownloaded);
        // downloaded is decoded the same way: any nonzero integer is true.
        _tmpDownloaded = _tmp_1 != 0;
        _item = new Courseware(_tmpId,_tmpCourseId,_tmpUserId,_tmpNameCn,_tmpNameEn,_tmpDesc,_tmpTypeNameCn,_tmpTypeNameEn,_tmpUrl,_tmpNewFlag,_tmpImageUrl,_tmpDownloaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if reading a row throws, in that
      // order.
      _cursor.close();
      _statement.release();
    }
  }
}
