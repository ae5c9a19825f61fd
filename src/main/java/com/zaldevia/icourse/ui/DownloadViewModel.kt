/*
 * Holds the download list newest first, because each added courseware becomes a new item at index
 * 0.
 */
package com.zaldevia.icourse.ui

import androidx.lifecycle.ViewModel
import com.zaldevia.icourse.model.Courseware

class DownloadViewModel : ViewModel() {
    val items = mutableListOf<DownloadItem>()

    fun addCourseware(courseware: Courseware) {
        val item = DownloadItem(courseware)
        //添加到列表
        items.add(0, item)
    }
}
