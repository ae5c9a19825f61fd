package com.zaldevia.icampus.api

/**
 * data is null when no newer version exists.
 */
class UpgradeResponse(val data: Data? = null) {
    class Data(val version: String = "", val url: String = "")
}
