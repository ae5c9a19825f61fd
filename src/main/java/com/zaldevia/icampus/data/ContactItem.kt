/*
 * A contact record that Gson fills from the JSON keys named in SerializedName; the derived getters
 * each pick one value, preferring English over Chinese for names and companies.
 */
package com.zaldevia.icampus.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * absent from the JSON leave the empty string.
 */
class ContactItem(
        @SerializedName("Chinese_Name") val nameCn: String = "",
        @SerializedName("English_Name") val nameEn: String = "",
        @SerializedName("Company_Name_CN") val companyCn: String = "",
        @SerializedName("Company_Name_EN") val companyEn: String = "",
        @SerializedName("Mobile") val mobile: String = "",
        @SerializedName("Person_Email") val personEmail: String = "",
        @SerializedName("Company_Email") val companyEmail: String = "",
        @SerializedName("School_Email") val schoolEmail: String = "") {
    val name: String
        get() = if (nameEn.isNotEmpty()) nameEn else nameCn
    val company: String
        get() = if (companyEn.isNotEmpty()) companyEn else companyCn
    /**
     * Personal, then company, then school email: with personEmail "" and companyEmail "x", the
     * result is "x"; if all three are empty, the result is "".
     */
    val email: String
        get() = if (personEmail.isNotEmpty()) personEmail
        else if (companyEmail.isNotEmpty()) companyEmail
        else schoolEmail
}
