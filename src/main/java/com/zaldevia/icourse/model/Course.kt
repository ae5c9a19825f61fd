/*
 * Room entity for one course row of a user.
 */
package com.zaldevia.icourse.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Course(
    @PrimaryKey
    override val id: Int,
    val rawId: Int,
    val userId: Int,
    val nameCn: String,
    val nameEn: String,
    val desc: String,
    val newCount: Int,
    val imageUrl: String,
    val order: Int,
    val startDate: Long = 0
) : IdContainer {

    /**
     * Equality compares only id, rawId, both names, desc, imageUrl and order, so the repo's diff
     * sees a change in userId, newCount or startDate alone as no change.
     */
    override fun equals(other: Any?): Boolean {
        val anotherCourse: Course = (other as? Course) ?: return false

        return anotherCourse.id == id && anotherCourse.rawId == rawId && anotherCourse.nameCn == nameCn
                && anotherCourse.nameEn == nameEn && anotherCourse.desc == desc && anotherCourse.imageUrl == imageUrl
                && anotherCourse.order == order
    }
}
