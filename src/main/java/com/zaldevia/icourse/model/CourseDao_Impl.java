/*
 * Maps Course objects to and from the Course table of a Room database. The constructor builds
 * three statement adapters (insert-or-replace, delete by id, update by id), and each binds Course
 * getters to numbered SQL parameters. Each of the six write methods wraps one adapter call in a
 * transaction on the shared database. coursesOfUser runs a query for one user and rebuilds each
 * cursor row as a Course wrapped in a CourseData.
 */
package com.zaldevia.icourse.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseDao_Impl implements CourseDao {
  // Database shared by the three adapters and the query; its begin, success and end calls bracket
  // every write method below.
  private final RoomDatabase __db;

  // Writes one Course or a list of them, overwriting any row that already has the same id.
  private final EntityInsertionAdapter<Course> __insertionAdapterOfCourse;

  // Removes rows by id alone, ignoring every other field of the Course passed in.
  private final EntityDeletionOrUpdateAdapter<Course> __deletionAdapterOfCourse;

  // Rewrites every column of the row whose id matches the Course passed in.
  private final EntityDeletionOrUpdateAdapter<Course> __updateAdapterOfCourse;

  public CourseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameters 1 to 10 follow the column list in the INSERT text, so bind must keep the same
    // order. OR REPLACE makes a Course whose id already exists replace that row instead of
    // failing.
    this.__insertionAdapterOfCourse = new EntityInsertionAdapter<Course>(__db) {
      @Override
      public String createQuery() {
        // desc and order are SQL keywords, so every column name is backtick-quoted.
        return "INSERT OR REPLACE INTO `Course`(`id`,`rawId`,`userId`,`nameCn`,`nameEn`,`desc`,`newCount`,`imageUrl`,`order`,`startDate`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Course value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRawId());
        stmt.bindLong(3, value.getUserId());
        // The four string columns may be null: a null getter result is bound as SQL NULL, while
        // the numeric columns are always bound as integers.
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
        stmt.bindLong(7, value.getNewCount());
        if (value.getImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageUrl());
        }
        stmt.bindLong(9, value.getOrder());
        // startDate is bound as a 64-bit long; the query below reads it back with getLong, while
        // the other numeric columns are read with getInt.
        stmt.bindLong(10, value.getStartDate());
      }
    };
    // Only the id is bound, so any stored Course with that id is deleted even if its other fields
    // differ from the object passed in.
    this.__deletionAdapterOfCourse = new EntityDeletionOrUpdateAdapter<Course>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Course` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Course value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCourse = new EntityDeletionOrUpdateAdapter<Course>(__db) {
      @Override
      public String createQuery() {
        // id is bound twice from the same getter, as new value (1) and as WHERE key (11), so the
        // row keeps its id. OR ABORT makes a constraint conflict abort the statement with an
        // exception.
        return "UPDATE OR ABORT `Course` SET `id` = ?,`rawId` = ?,`userId` = ?,`nameCn` = ?,`nameEn` = ?,`desc` = ?,`newCount` = ?,`imageUrl` = ?,`order` = ?,`startDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Course value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRawId());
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
        stmt.bindLong(7, value.getNewCount());
        if (value.getImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageUrl());
        }
        stmt.bindLong(9, value.getOrder());
        stmt.bindLong(10, value.getStartDate());
        stmt.bindLong(11, value.getId());
      }
    };
  }

  // setTransactionSuccessful is reached only if the insert returns normally; on an exception
  // endTransaction rolls the write back.
  @Override
  public void insert(final Course course) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourse.insert(course);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list shares one transaction: if the third of five courses fails to insert, the first
  // two are rolled back too.
  @Override
  public void insertAll(final List<? extends Course> courseList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourse.insert(courseList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deleting a Course whose id is not stored affects zero rows and raises no error.
  @Override
  public void delete(final Course course) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCourse.handle(course);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Every deletion in the list commits together or not at all.
  @Override
  public void deleteAll(final List<? extends Course> courseList) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCourse.handleMultiple(courseList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // If no row has this id, zero rows change and nothing is inserted.
  @Override
  public void update(final Course course) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCourse.handle(course);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All updates in the list commit together or not at all.
  @Override
  public void updateAll(final List<? extends Course> courseList) {
    __db.beginTransaction();
    try {
      __updateAdapterOfCourse.handleMultiple(courseList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns one CourseData per row of the given user, sorted by order ascending and, for equal
  // order, by startDate newest first.
  @Override
  public CourseData[] coursesOfUser(final int userId) {
    // order is double-quoted because it is an SQL keyword. Example: rows (order 1, startDate 100),
    // (order 1, startDate 200) and (order 0, startDate 50) come back as the 50, 200, 100 rows.
    final String _sql = "SELECT * FROM Course where userId=? order by \"order\", \"startDate\" desc";
    // The statement is taken from a pool with one argument slot and must be released in the
    // finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRawId = _cursor.getColumnIndexOrThrow("rawId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfNameCn = _cursor.getColumnIndexOrThrow("nameCn");
      final int _cursorIndexOfNameEn = _cursor.getColumnIndexOrThrow("nameEn");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfNewCount = _cursor.getColumnIndexOrThrow("newCount");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      // The array length equals the row count, and _index advances once per row, so every slot is
      // filled.
      final CourseData[] _result = new CourseData[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final Course _item_1;
        // A row whose ten columns are all NULL gives a null Course; one non-null column is enough
        // to build a full Course.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRawId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfNameCn) && _cursor.isNull(_cursorIndexOfNameEn) && _cursor.isNull(_cursorIndexOfDesc) && _cursor.isNull(_cursorIndexOfNewCount) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfStartDate))) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpRawId;
          _tmpRawId = _cursor.getInt(_cursorIndexOfRawId);
          final int _tmpUserId;
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
          final String _tmpNameCn;
          _tmpNameCn = _cursor.getString(_cursorIndexOfNameCn);
          final String _tmpNameEn;
          _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
          final String _tmpDesc;
          _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
          final int _tmpNewCount;
          _tmpNewCount = _cursor.getInt(_cursorIndexOfNewCount);
          final String _tmpImageUrl;
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
          final long _tmpStartDate;
          _tmpStartDate = _cursor.getLong(_cursorIndexOfStartDate);
          _item_1 = new Course(_tmpId,_tmpRawId,_tmpUserId,_tmpNameCn,_tmpNameEn,_tmpDesc,_tmpNewCount,_tmpImageUrl,_tmpOrder,_tmpStartDate);
        } else  {
          _item_1 = null;
        }
        // Even a null Course gets a CourseData wrapper, so the returned array holds no null
        // elements.
        _result[_index] = new CourseData(_item_1);
        _index ++;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, including when reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
