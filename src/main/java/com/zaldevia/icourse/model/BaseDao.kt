/*
 * Generic Room DAO contract giving each entity single and list variants of update, insert and
 * delete.
 */
package com.zaldevia.icourse.model

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {
    @Update
    fun update(item: T)

    @Update
    fun updateAll(data: List<T>)

    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(data: List<T>)

    @Delete
    fun delete(item: T)

    @Delete
    fun deleteAll(data: List<T>)
}
