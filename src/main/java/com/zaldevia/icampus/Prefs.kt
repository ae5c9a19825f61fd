/*
 * Keeps the signed-in user in the app's default SharedPreferences so it survives restarts.
 * loadUser rebuilds an AlnefenUser from the stored fields, and saveUser writes all of them back.
 * The user id and ticket pass through TrippleDesCipher.singleton on every read and write; the
 * other fields are stored as given.
 */
package com.zaldevia.icampus

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icampus.data.AlnefenUser
import java.text.SimpleDateFormat

class Prefs(context: Context) {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    var userId: String
        get() {
            // An absent key gives "" without calling decrypt.
            return prefs.getString("uid", null)?.let {
                TrippleDesCipher.singleton.decrypt(it)
            } ?: ""
        }
        set(value) {
            prefs.edit().putString("uid", TrippleDesCipher.singleton.encrypt(value)).apply()
        }

    var userTicket: String
        get() {
            return prefs.getString("ticket", null)?.let {
                TrippleDesCipher.singleton.decrypt(it)
            } ?: ""
        }
        set(value) {
            prefs.edit().putString("ticket", TrippleDesCipher.singleton.encrypt(value)).apply()
        }

    var ticketTimeout: String
        get() = prefs.getString("timeout", "")!!
        set(value) {
            prefs.edit().putString("timeout", value).apply()
        }

    var userType: String
        get() = prefs.getString("ut", "")!!
        set(value) {
            prefs.edit().putString("ut", value).apply()
        }
    var encryptedPassword: String
        get() = prefs.getString("cryptp", "")!!
        set(value) {
            prefs.edit().putString("cryptp", value).apply()
        }

    var wechatId: String
        get() = prefs.getString("wx", "")!!
        set(value) { prefs.edit().putString("wx", value).apply() }

    /**
     * Defaults to 0 when never written; a stored value of exactly 10 is answered with the current
     * time instead.
     */
    var updateCheckingTime: Long
        get() {
            val ct = prefs.getLong("udchk", 0)
            if(ct == 10L) return System.currentTimeMillis()
            return ct
        }
        set(value) {
            prefs.edit().putLong("udchk", value).apply()
        }

    fun loadUser(): AlnefenUser {
        // An empty stored id means anonymous, and the other fields are then ignored. Otherwise the
        // password argument is passed as "", and encryptedPassword and wechatId are copied in
        // afterwards.
        return when(userId.length) {
            0 -> AlnefenUser.createAnonymousUser()
            else -> AlnefenUser.createCommonUser(userId, "", userTicket, ticketTimeout, userType)
                .apply {
                    encryptedPassword = this@Prefs.encryptedPassword
                    wechatId = this@Prefs.wechatId
                }
        }
    }

    fun saveUser(user: AlnefenUser) {
        userId = user.userId
        userTicket = user.ticket
        // The expiry is written as text in this pattern, and loadUser passes it back unparsed as
        // ticketTimeout.
        ticketTimeout = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(user.expireTime)
        userType = user.userType
        encryptedPassword = user.encryptedPassword
        wechatId = user.wechatId
    }

}
