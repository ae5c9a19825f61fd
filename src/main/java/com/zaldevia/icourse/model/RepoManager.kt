package com.zaldevia.icourse.model

import android.content.Context
import androidx.room.Room

/**
 * Holds the one iCourse database of the app and the CourseRepo over its DAOs.
 */
class RepoManager private constructor(context: Context) {
    /**
     * migration_1_2 carries a version 1 database (no Course.startDate) over to version 2.
     */
    private val db: ICourseDatabase = Room.databaseBuilder(
        context.applicationContext,
        ICourseDatabase::class.java, "iCourse"
    )
        .addMigrations(ICourseDatabase.migration_1_2)
        .build()

    val repo = CourseRepo(db.courseDao(), db.coursewareDao(), db.localwareDao())

    companion object {
        /**
         * Null until getInstance(context) has built the manager.
         */
        @Volatile
        @get:JvmName("currentInstance")
        var instance: RepoManager? = null
            private set

        fun getInstance(context: Context): RepoManager {
            return instance ?: synchronized(this) {
                instance ?: RepoManager(context).also { instance = it }
            }
        }

        fun getInstance(): RepoManager? = instance
    }
}
