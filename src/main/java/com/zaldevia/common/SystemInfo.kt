/*
 * Reads screen size, density, orientation, locale and a device id from the Context's resources and
 * settings. Each lazy property is computed on first access and cached for the life of the
 * instance.
 */
package com.zaldevia.common

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings.Secure
import android.util.DisplayMetrics
import java.util.Locale

class SystemInfo(private val context: Context) {

    private val config: Configuration by lazy {
        context.resources.configuration
    }

    private val displayMetrics: DisplayMetrics by lazy {
        context.resources.displayMetrics
    }

    /**
     * Captured once, so a later rotation or resize leaves it unchanged.
     */
    val width by lazy {
        displayMetrics.widthPixels
    }

    val height by lazy {
        displayMetrics.heightPixels
    }

    val dpi by lazy {
        displayMetrics.densityDpi
    }

    /**
     * Doubles the ANDROID_ID string, so abc becomes abcabc.
     */
    val deviceId: String by lazy {
        Secure.getString(context.contentResolver, Secure.ANDROID_ID)
                .let { it + it }
    }

    /**
     * Any value other than portrait or landscape, such as undefined, throws instead of returning.
     */
    fun getOrientation(): Orientation = when (config.orientation) {
        Configuration.ORIENTATION_PORTRAIT -> Portrait
        Configuration.ORIENTATION_LANDSCAPE -> Landscape
        else -> throw Exception("Unknow orientation")
    }

    fun isPortrait() = getOrientation() == Portrait

    fun isLandscape() = getOrientation() == Landscape

    fun getLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            @Suppress("DEPRECATION")
            config.locale
        }
    }

    /**
     * Joins language and country with a dash, e.g. en-US. An empty country gives en- with a
     * trailing dash.
     */
    fun getLang(): String {
        return getLocale().let { "${it.language}-${it.country}" }
    }
}
