/*
 * Event for a courseware whose download begins, tagged DownloadState.Downloading.
 */
package com.zaldevia.icourse.event

import com.zaldevia.icourse.model.Courseware
import com.zaldevia.icourse.ui.DownloadState

class DownloadStart(val data: Courseware):DownloadEvent(DownloadState.Downloading)
