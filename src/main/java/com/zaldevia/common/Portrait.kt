package com.zaldevia.common

/**
 * Singleton value that SystemInfo reports for a portrait configuration.
 */
object Portrait : Orientation
