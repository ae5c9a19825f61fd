/*
 * Room database at schema version 2 holding course, courseware and local-file tables, with DAO
 * accessors and a 1-to-2 migration.
 */
package com.zaldevia.icourse.model

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [
    Course::class, Courseware::class, LocalWare::class
], version = 2)
abstract class ICourseDatabase : RoomDatabase() {
    abstract fun courseDao(): CourseDao

    abstract fun coursewareDao(): CoursewareDao

    abstract fun localwareDao(): LocalWareDao

    companion object {
        /**
         * Adds startDate with default 0, matching Course's default, so existing rows get a valid
         * value.
         */
        val migration_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE course ADD COLUMN startDate INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
