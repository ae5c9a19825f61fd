/*
 * A user with no login: always anonymous and expired, with empty strings throughout and expireTime
 * set when the object is made.
 */
package com.zaldevia.icampus.data

import java.util.Date

internal class AnonymousUser: AlnefenUser {
	override val isExpired: Boolean
		get() = true
	override val isAnonymous: Boolean
		get() = true
	override val userType: String
		get() = ""
	override val userId: String
		get() = ""
	override val encryptedName: String
		get() = ""
	override val ticket: String
		get() = ""
	override val expireTime: Date = Date()
	override var encryptedPassword: String = ""
	override var wechatId: String = ""
}
