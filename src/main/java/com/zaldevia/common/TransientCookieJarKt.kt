@file:JvmName("TransientCookieJarKt")

package com.zaldevia.common

import okhttp3.Cookie

fun Cookie.isExpired(): Boolean {
        val current = System.currentTimeMillis()
        return expiresAt() < current
    }
