/*
 * Stand-in for PersistentCookieJar's ClearableCookieJar, which no registry serves: only the members
 * this app calls. An OkHttp 3 cookie jar that can drop its cookies.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops the session cookies (those without an expiry date). */
    void clearSession();

    /** Drops every cookie. */
    void clear();
}
