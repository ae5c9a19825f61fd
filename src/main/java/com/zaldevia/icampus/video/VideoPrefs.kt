/*
 * Stores per-video playback positions in private shared preferences under keys "prog:<id>",
 * returning 0 for unsaved videos; writes use apply.
 */
package com.zaldevia.icampus.video

import android.content.Context
import android.content.SharedPreferences

/**
 * 管理视频进度的简单存储
 *
 */
class VideoPrefs(context: Context) {
    private val prefs by lazy {
        context.getSharedPreferences("alnefen_icampus_video", Context.MODE_PRIVATE)
    }

    fun getProgress(id: String) = prefs.getInt("prog:$id", 0)

    fun setProgress(id: String, prog: Int) {
        prefs.edit().putInt("prog:$id", prog).apply()
    }

}
