/*
 * Push vendor name with its app id and key; empty by default.
 */
package com.zaldevia.icampus.api

class PushVendorRes(val pushVendor: String = "", val appId: String = "", val appKey: String = "")
