/*
 * Marker type with no members, implemented by Portrait and Landscape.
 */
package com.zaldevia.common

interface Orientation
