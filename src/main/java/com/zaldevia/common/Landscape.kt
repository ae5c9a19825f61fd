/*
 * Singleton value that SystemInfo reports for a landscape configuration.
 */
package com.zaldevia.common

object Landscape : Orientation
