/*
 * Gson-mapped courseware entry. SerializedName maps snake_case JSON keys onto these properties,
 * and isNew reads the JSON key "new".
 */
package com.zaldevia.icourse.api

import com.google.gson.annotations.SerializedName

class Courseware(
    val id: Int,
    val name: String,
    val url: String,
    val image: String,
    val downloaded: Boolean,
    @SerializedName("description") val desc: String,
    @SerializedName("name_en") val nameEn: String,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("category_name_en") val categoryNameEn: String,
    @SerializedName("new") val isNew: Boolean
)
