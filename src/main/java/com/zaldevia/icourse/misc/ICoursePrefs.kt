/*
 * Persists a single ICourseUser in private preferences as Gson JSON encrypted with a Triple DES
 * cipher, and getUser reverses those steps, returning null when nothing is stored.
 */
package com.zaldevia.icourse.misc

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icourse.model.ICourseUser

/**
 * Description: ICourse设置保存和读取，主要用于保存用户信息。
 */

class ICoursePrefs(context: Context) {
    /**
     * Lazy, so preferences are opened on the first read or write.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("icourse", Context.MODE_PRIVATE)
    }
    private val gson: Gson by lazy {
        Gson()
    }
    private val cipher = TrippleDesCipher.singleton

    fun getUser(): ICourseUser? {
        // A missing key yields the empty default, which means no saved user.
        val encrypted: String = prefs.getString("user", "")!!
        return if (encrypted.isNotEmpty()) {
            val json = cipher.decrypt(encrypted)
            gson.fromJson(json, ICourseUser::class.java)
        } else {
            null
        }
    }

    fun setUser(user: ICourseUser?) {
        // A null user throws NullPointerException here.
        val json = gson.toJson(user!!)
        prefs.edit()
            .putString("user", cipher.encrypt(json))
            .apply()
    }
}
