/*
 * Adds a query for all coursewares of one course to the generic writes.
 */
package com.zaldevia.icourse.model

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CoursewareDao : BaseDao<Courseware> {

    @Query("select * from Courseware where courseId=:courseId")
    fun waresOfCourse(courseId: Int): List<Courseware>
}
