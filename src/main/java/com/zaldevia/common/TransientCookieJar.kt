/*
 * Holds cookies in memory only, as an OkHttp cookie jar. Responses add their cookies to the cache.
 * Each request scans the cache, dropping expired cookies and returning those that match the URL.
 * clear and clearSession both empty the whole cache.
 */
package com.zaldevia.common

import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl

fun Cookie.isExpired(): Boolean {
    val current = System.currentTimeMillis()
    // A cookie expiring exactly now still counts as live.
    return expiresAt() < current
}

class TransientCookieJar : ClearableCookieJar {

    private val cookieCache = SetCookieCache()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return mutableListOf<Cookie>()
                .also {
                    val iter = cookieCache.iterator()
                    while (iter.hasNext()) {
                        val cookie = iter.next()
                        if (cookie.isExpired()) {
                            // Removing through the iterator prunes the cache while scanning it.
                            iter.remove()
                        } else if (cookie.matches(url)) {
                            it.add(cookie)
                        }
                    }
                }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookieCache.addAll(cookies)
    }

    override fun clear() {
        cookieCache.clear()
    }

    override fun clearSession() {
        cookieCache.clear()
    }
}
