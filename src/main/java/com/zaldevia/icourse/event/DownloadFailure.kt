/*
 * Event with an error message, always tagged with DownloadState.Failure.
 */
package com.zaldevia.icourse.event

import com.zaldevia.icourse.ui.DownloadState

class DownloadFailure(val message: String) : DownloadEvent(DownloadState.Failure)
