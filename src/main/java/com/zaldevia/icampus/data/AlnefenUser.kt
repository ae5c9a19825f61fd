/*
 * Describes a logged-in or anonymous user whose ids and secrets AlumniQuery reads. The companion
 * factories build an AnonymousUser or pass five strings to CommonUser. Only encryptedPassword and
 * wechatId can be reassigned.
 */
package com.zaldevia.icampus.data

import java.util.Date

interface AlnefenUser {
	companion object {
		fun createAnonymousUser(): AlnefenUser {
			return AnonymousUser()
		}
		fun createCommonUser(username: String, password: String,
		                     ticket: String, expire: String, userType: String): AlnefenUser {
			return CommonUser(username, password, ticket, expire, userType)
		}
	}

	val isAnonymous: Boolean
	val isExpired: Boolean
	val userType: String
	val userId: String
	val encryptedName: String
	val ticket: String
	val expireTime: Date
	var encryptedPassword: String
	var wechatId: String
}
