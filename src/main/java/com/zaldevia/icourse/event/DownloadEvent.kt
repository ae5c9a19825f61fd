/*
 * Abstract base for download events, each carrying the DownloadState it signals.
 */
package com.zaldevia.icourse.event

import com.zaldevia.icourse.ui.DownloadState

abstract class DownloadEvent(val state: DownloadState)
