package com.zaldevia.icampus.api

/**
 * Answer of the SSO login, ticket check and WeChat calls. A refused login carries isSuccess false
 * and a message; the ticket check answers "true" in result while the ticket is valid.
 */
class LoginResponse(
        val isSuccess: Boolean = false,
        val uid: String? = null,
        val ticket: String? = null,
        val timeout: String? = null,
        val userType: String? = null,
        val message: String? = null,
        val result: String? = null)
