/*
 * Room entity for one courseware of a course, with a mutable downloaded flag the repo toggles.
 */
package com.zaldevia.icourse.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.zaldevia.common.Util

@Entity
class Courseware(
    @PrimaryKey
    override val id: Int,
    val courseId: Int,
    val userId: Int,
    val nameCn: String,
    val nameEn: String,
    val desc: String,
    val typeNameCn: String,
    val typeNameEn: String,
    val url: String,
    val newFlag: Boolean,
    val imageUrl: String,
    var downloaded: Boolean
) : IdContainer {

    val name: String
        get() = nameCn

    /**
     * Chooses the localized type name; CourseRepo groups wares by this value.
     */
    val typeName: String
        get() {
            return if (Util.currentLanguage == "zh") typeNameCn else typeNameEn
        }
}
