/*
 * Holds a version string and a URL as one immutable event object.
 */
package com.zaldevia.icampus.event

class UpgradeEvent(val version: String, val url: String)
