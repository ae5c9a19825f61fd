package com.zaldevia.icampus.api

/**
 * result is "ok" on success, with data when there is any; otherwise reason says why.
 */
class VideoResponse(val result: String? = null, val reason: String? = null, val data: Data? = null) {
    class Data(val url: String = "")
}
