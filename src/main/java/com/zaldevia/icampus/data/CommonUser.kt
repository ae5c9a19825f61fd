/*
 * Holds a signed-in user's ticket and identity. The password is kept only in RSA-encrypted form,
 * and the user ID is kept as a Tripple DES URL string for call URLs. The expiry time is parsed
 * once from the timeout string, and every read of isExpired compares it with the current clock.
 */
package com.zaldevia.icampus.data

import com.zaldevia.encrypt.RSACipher
import com.zaldevia.encrypt.TrippleDesCipher

import java.text.SimpleDateFormat
import java.util.Date

/**
 * timeout must match "yyyy-MM-dd HH:mm:ss"; otherwise SimpleDateFormat.parse throws ParseException
 * and construction fails.
 */
internal class CommonUser(override val userId: String, password: String, override val ticket: String, timeout: String, override val userType: String) : AlnefenUser {
    override val isAnonymous: Boolean
        get() = false
    /**
     * An empty password is not encrypted and stays as the empty string.
     */
    override var encryptedPassword: String = if (password.isEmpty()) "" else RSACipher.singleton.encrypt(password)
    override var wechatId: String = ""

    /**
     * Ticket过期时间
     */
    override val expireTime: Date =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeout)

    /**
     * 经过Tripple DES加密的用户ID, 用于在call URL中传递
     */
    override val encryptedName: String =
            TrippleDesCipher.singleton.encryptUrl(userId)

    /**
     * 判断Ticket是否已过期
     */
    override val isExpired: Boolean
        get() = expireTime.compareTo(Date()) < 0
}
