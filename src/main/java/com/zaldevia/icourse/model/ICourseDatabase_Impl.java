/*
 * Creates, opens and checks the app's SQLite database through Room for three tables: Course,
 * Courseware and LocalWare. createOpenHelper wraps a RoomOpenHelper delegate that builds the
 * tables on first open and drops them on a destructive rebuild. After a migration, the delegate
 * compares each table's actual columns with the layout it expects. onOpen stores the open
 * connection and starts the invalidation tracker, which watches the same three tables. Each DAO
 * accessor builds its DAO lazily, once, and shares it with all callers, and clearAllTables empties
 * every table in a single transaction.
 */
package com.zaldevia.icourse.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class ICourseDatabase_Impl extends ICourseDatabase {
  /**
   * Each of the three cached DAOs is volatile so that the unlocked null check in its accessor only
   * ever sees an instance another thread has fully built.
   */
  private volatile CourseDao _courseDao;

  private volatile CoursewareDao _coursewareDao;

  private volatile LocalWareDao _localWareDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 given to the delegate is the schema version. The first of the two trailing strings is
    // the identity hash that RoomOpenHelper compares with the one stored in room_master_table, so
    // it must equal the value written in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must stay in step with the expected
        // TableInfo in validateMigration, or a migrated database fails that check. Backticks let
        // names such as order and desc be used as columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Course` (`id` INTEGER NOT NULL, `rawId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `nameCn` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `desc` TEXT NOT NULL, `newCount` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `order` INTEGER NOT NULL, `startDate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Courseware` (`id` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `nameCn` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `desc` TEXT NOT NULL, `typeNameCn` TEXT NOT NULL, `typeNameEn` TEXT NOT NULL, `url` TEXT NOT NULL, `newFlag` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `downloaded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // LocalWare has a composite key, so one ware can have one row per device; the DAO's INSERT
        // OR REPLACE on an existing wareId and device pair overwrites that row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalWare` (`wareId` INTEGER NOT NULL, `device` TEXT NOT NULL, `path` TEXT NOT NULL, `courseId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`wareId`, `device`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row, so repeated creation never adds a second
        // one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e76c1991044a26540a911d5b5353ac70\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Course`");
        _db.execSQL("DROP TABLE IF EXISTS `Courseware`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalWare`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null when none were registered, so it is checked before the
        // loop. Callbacks run only after the tables above exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first so that the tracker setup and the callbacks that follow
        // work on this open database.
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
        // Builds each table's expected layout and compares it with what TableInfo.read finds in
        // the file. The last Column argument is the column's position in the primary key, with 0
        // meaning it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsCourse = new HashMap<String, TableInfo.Column>(10);
        _columnsCourse.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCourse.put("rawId", new TableInfo.Column("rawId", "INTEGER", true, 0));
        _columnsCourse.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsCourse.put("nameCn", new TableInfo.Column("nameCn", "TEXT", true, 0));
        _columnsCourse.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0));
        _columnsCourse.put("desc", new TableInfo.Column("desc", "TEXT", true, 0));
        _columnsCourse.put("newCount", new TableInfo.Column("newCount", "INTEGER", true, 0));
        _columnsCourse.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0));
        _columnsCourse.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsCourse.put("startDate", new TableInfo.Column("startDate", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourse = new TableInfo("Course", _columnsCourse, _foreignKeysCourse, _indicesCourse);
        // A difference in columns, types, nullability or key positions makes equals false, and the
        // message prints both layouts so the mismatch can be found.
        final TableInfo _existingCourse = TableInfo.read(_db, "Course");
        if (!_infoCourse.equals(_existingCourse)) {
          throw new IllegalStateException("Migration didn't properly handle Course(com.zaldevia.icourse.model.Course).\n"
                  + " Expected:\n" + _infoCourse + "\n"
                  + " Found:\n" + _existingCourse);
        }
        final HashMap<String, TableInfo.Column> _columnsCourseware = new HashMap<String, TableInfo.Column>(12);
        _columnsCourseware.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCourseware.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0));
        _columnsCourseware.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsCourseware.put("nameCn", new TableInfo.Column("nameCn", "TEXT", true, 0));
        _columnsCourseware.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0));
        _columnsCourseware.put("desc", new TableInfo.Column("desc", "TEXT", true, 0));
        _columnsCourseware.put("typeNameCn", new TableInfo.Column("typeNameCn", "TEXT", true, 0));
        _columnsCourseware.put("typeNameEn", new TableInfo.Column("typeNameEn", "TEXT", true, 0));
        _columnsCourseware.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsCourseware.put("newFlag", new TableInfo.Column("newFlag", "INTEGER", true, 0));
        _columnsCourseware.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0));
        _columnsCourseware.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseware = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseware = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseware = new TableInfo("Courseware", _columnsCourseware, _foreignKeysCourseware, _indicesCourseware);
        final TableInfo _existingCourseware = TableInfo.read(_db, "Courseware");
        if (!_infoCourseware.equals(_existingCourseware)) {
          throw new IllegalStateException("Migration didn't properly handle Courseware(com.zaldevia.icourse.model.Courseware).\n"
                  + " Expected:\n" + _infoCourseware + "\n"
                  + " Found:\n" + _existingCourseware);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalWare = new HashMap<String, TableInfo.Column>(5);
        // wareId is key position 1 and device is position 2, which mirrors PRIMARY KEY(`wareId`,
        // `device`). Swapping the numbers would make this check fail on a correct table.
        _columnsLocalWare.put("wareId", new TableInfo.Column("wareId", "INTEGER", true, 1));
        _columnsLocalWare.put("device", new TableInfo.Column("device", "TEXT", true, 2));
        _columnsLocalWare.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsLocalWare.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0));
        _columnsLocalWare.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalWare = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalWare = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalWare = new TableInfo("LocalWare", _columnsLocalWare, _foreignKeysLocalWare, _indicesLocalWare);
        final TableInfo _existingLocalWare = TableInfo.read(_db, "LocalWare");
        if (!_infoLocalWare.equals(_existingLocalWare)) {
          throw new IllegalStateException("Migration didn't properly handle LocalWare(com.zaldevia.icourse.model.LocalWare).\n"
                  + " Expected:\n" + _infoLocalWare + "\n"
                  + " Found:\n" + _existingLocalWare);
        }
      }
    }, "e76c1991044a26540a911d5b5353ac70", "2f223483f0bcdfa1197af438a203a6c8");
    // The factory from the configuration builds the helper under the configured file name, with
    // the Room callback above attached. Table creation and the migration check therefore run when
    // the file is first opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These are the tables whose changes are observed; a new entity table belongs here as well as
    // in createAllTables.
    return new InvalidationTracker(this, "Course","Courseware","LocalWare");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, the checkpoint and VACUUM below are blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes are all or nothing. If one throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back every delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Course`");
      _db.execSQL("DELETE FROM `Courseware`");
      _db.execSQL("DELETE FROM `LocalWare`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it runs even after a failed delete. A full WAL checkpoint writes
      // pending pages into the main file, and the cursor is closed at once because only the side
      // effect matters. VACUUM cannot run inside a transaction, so it is skipped while an outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CourseDao courseDao() {
    // Double-checked locking. The fast path reads the volatile field without a lock, and the
    // second null check inside synchronized stops two racing threads from each building a DAO. The
    // two accessors below follow the same scheme, and all three lock on this database object.
    if (_courseDao != null) {
      return _courseDao;
    } else {
      synchronized(this) {
        if(_courseDao == null) {
          _courseDao = new CourseDao_Impl(this);
        }
        return _courseDao;
      }
    }
  }

  @Override
  public CoursewareDao coursewareDao() {
    if (_coursewareDao != null) {
      return _coursewareDao;
    } else {
      synchronized(this) {
        if(_coursewareDao == null) {
          _coursewareDao = new CoursewareDao_Impl(this);
        }
        return _coursewareDao;
      }
    }
  }

  @Override
  public LocalWareDao localwareDao() {
    if (_localWareDao != null) {
      return _localWareDao;
    } else {
      synchronized(this) {
        if(_localWareDao == null) {
          _localWareDao = new LocalWareDao_Impl(this);
        }
        return _localWareDao;
      }
    }
  }
}
