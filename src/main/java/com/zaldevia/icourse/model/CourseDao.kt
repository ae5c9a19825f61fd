/*
 * Reads a user's courses sorted by order, then newest startDate first.
 */
package com.zaldevia.icourse.model

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CourseDao : BaseDao<Course> {
    @Query("SELECT * FROM Course where userId=:uid order by \"order\", \"startDate\" desc")
    fun coursesOfUser(uid: Int): Array<CourseData>
}
