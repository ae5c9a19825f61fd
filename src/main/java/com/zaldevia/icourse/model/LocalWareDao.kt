/*
 * Room queries over the LocalWare table for one ware, one course's wares or all downloads.
 */
package com.zaldevia.icourse.model

import androidx.room.Dao
import androidx.room.Query

@Dao
interface LocalWareDao : BaseDao<LocalWare> {
    /**
     * (wareId, device) is the primary key, so this finds at most one row; null when none.
     */
    @Query("select * from Localware where wareId=:wareId and device=:device")
    fun fetchOne(wareId: Int, device: String): LocalWare?

    /**
     * The wares of one course downloaded on the given device.
     */
    @Query("select * from Localware where courseId=:courseId and device=:device")
    fun fetchAllOfCourse(courseId: Int, device: String): List<LocalWare>

    @Query("select * from Localware order by time desc")
    fun all(): List<LocalWare>
}
