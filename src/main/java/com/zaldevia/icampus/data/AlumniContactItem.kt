/*
 * Holds one contact's string fields by key and exposes them through read-only getters. The name,
 * company and title getters choose the _cn or _en key from Util.currentLanguage.
 */
package com.zaldevia.icampus.data

import com.zaldevia.common.Util

class AlumniContactItem {
    val item: MutableMap<String, String> = linkedMapOf()

    /**
     * Each getter returns null for a key that was never put.
     */
    val phone: String?
        get() = item["phone_office"]
    
    val email: String?
        get() = item["email"]

    val portraitUrl: String?
        get() = item["portrait_url"]

    val name: String?
        get() = if (Util.currentLanguage == "zh")
            item["name_cn"]
        else
            item["name_en"]
    
    val company: String?
        get() = if (Util.currentLanguage == "zh")
            item["company_cn"]
        else
            item["company_en"]

    val title: String?
        get() = if (Util.currentLanguage == "zh")
            item["title_cn"]
        else
            item["title_en"]

    /**
     * Putting an existing key overwrites its value.
     */
    fun put(key: String, value: String) {
        item.put(key, value)
    }
}
