/*
 * Gson-mapped bind reply carrying the user id and user type.
 */
package com.zaldevia.icourse.api

import com.google.gson.annotations.SerializedName

class BindInfo(
    @SerializedName("user_id") val id: Int,
    @SerializedName("user_type") val userType: String
)
