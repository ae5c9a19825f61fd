package com.zaldevia.icampus.data

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to "", so JSON missing a key leaves that field empty.
 */
class ContactItem(
        @SerializedName("Chinese_Name") val nameCn: String = "",
        @SerializedName("English_Name") val nameEn: String = "",
        @SerializedName("Company_Name_CN") val companyCn: String = "",
        @SerializedName("Company_Name_EN") val companyEn: String = "",
        @SerializedName("Mobile") val mobile: String = "",
        @SerializedName("Person_Email") val email1: String = "",
        @SerializedName("Company_Email") val email2: String = "",
        @SerializedName("School_Email") val email3: String = "") {
    /**
     * Prefers the English name and falls back to Chinese.
     */
    val name: String
        get() = if (nameEn.isNotEmpty()) nameEn else nameCn
    val company: String
        get() = if (companyEn.isNotEmpty()) companyEn else companyCn
    /**
     * Order is personal, company, then school; all empty yields "".
     */
    val email: String
        get() = if (email1.isNotEmpty()) email1
        else if (email2.isNotEmpty()) email2
        else email3
}
