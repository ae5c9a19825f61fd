/*
 * Names the three states a download row shows: in progress, finished or failed.
 */
package com.zaldevia.icourse.ui

enum class DownloadState {
    Downloading, Downloaded, Failure
}
