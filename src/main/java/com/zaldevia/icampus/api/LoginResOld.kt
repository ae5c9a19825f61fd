package com.zaldevia.icampus.api

/**
 * Result of the old login; empty when the login was not valid.
 */
class LoginResOld(val username: String = "", val sessionId: String = "")
