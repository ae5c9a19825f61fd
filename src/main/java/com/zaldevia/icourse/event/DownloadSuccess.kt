/*
 * Event holding the finished LocalWare, always tagged DownloadState.Downloaded.
 */
package com.zaldevia.icourse.event

import com.zaldevia.icourse.model.LocalWare
import com.zaldevia.icourse.ui.DownloadState

class DownloadSuccess(val data: LocalWare) : DownloadEvent(DownloadState.Downloaded)
