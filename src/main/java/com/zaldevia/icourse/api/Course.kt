/*
 * Gson-mapped course record holding its courseware lists grouped under string keys, plus newwares,
 * which maps string keys to integers.
 */
package com.zaldevia.icourse.api

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only id is in the constructor, so the generated equals, hashCode, toString and copy use id
 * alone.
 */
data class Course(val id: Int) {
    var order: Int = 0
        /**
         * A private setter means code outside the class cannot change order; it is set only during
         * deserialization.
         */
        private set

    @SerializedName("raw_id")
    var rawId: Int = 0
        private set
    val image: String = ""
    val coursewares: Map<String, List<Courseware>> = emptyMap()
    val newwares: Map<String, Int> = emptyMap()

    @SerializedName("description")
    val desc: String = ""

    @SerializedName("course_name")
    val name: String = ""

    @SerializedName("english_name")
    val nameEn: String = ""

    @SerializedName("start_date")
    val startDate: Date = Date()
}
