package com.zaldevia.icourse.ui

import com.zaldevia.icourse.model.Courseware

/**
 * New items start as Downloading unless a state is given.
 */
class DownloadItem(val courseware: Courseware, var state: DownloadState = DownloadState.Downloading) {
    /** The view model of the row showing the item now, once one was bound to it. */
    var shownBy: DownloadItemViewModel? = null
}
