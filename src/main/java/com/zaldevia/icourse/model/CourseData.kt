/*
 * Wraps a Course as a Room query row, with ignored copies of some fields and caches the repo fills
 * for grouped coursewares and local files.
 */
package com.zaldevia.icourse.model

import androidx.room.Embedded
import androidx.room.Ignore
import com.zaldevia.common.Util

class CourseData(@Embedded val course: Course) {
    @Ignore
    val id = course.id
    @Ignore
    val userId = course.userId
    @Ignore
    val desc: String = course.desc
    @Ignore
    val imageUrl: String = course.imageUrl

    @Ignore
    var coursewares: Map<String, List<Courseware>>? = null

    @Ignore
    var downloaded: Map<Int, LocalWare>? = null

    val name: String
        get() {
            val names = listOf(course.nameCn, course.nameEn).filterNot { it.isEmpty() }

            // With both names non-empty the language picks one ("zh" gives nameCn); with one empty
            // the other is used; with both empty the result is empty.
            return when (names.size) {
                0 -> ""
                1 -> names[0]
                else -> if (Util.currentLanguage == "zh") {
                    course.nameCn
                } else {
                    course.nameEn
                }
            }
        }
}
