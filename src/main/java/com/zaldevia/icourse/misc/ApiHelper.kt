/*
 * Wraps the course API for the rest of the code: bind sends the stored user's name and ticket with
 * the device id, language and app version, and reportDownloadError turns any failure into a
 * DownloadFailure event on the EventBus.
 */
package com.zaldevia.icourse.misc

import com.androidnetworking.error.ANError
import com.zaldevia.common.EventBus
import com.zaldevia.common.Util
import com.zaldevia.icourse.api.BindInfo
import com.zaldevia.icourse.api.ICourseApi
import com.zaldevia.icourse.event.DownloadFailure
import io.reactivex.Observable

/**
 * Description: 对API的封装
 */
object ApiHelper {
    /**
     * Captured once, on first access of this object.
     */
    private val api: ICourseApi = ICourseSingle.api

    /**
     * 绑定设备
     */
    fun bind(): Observable<BindInfo> {
        val user = ICourseSingle.user
        return api.bind(
            user.username,
            user.ticket,
            ICourseSingle.sysInfo.deviceId,
            Util.currentLanguage,
            ICourseSingle.version.versionName
        )
    }

    /**
     * 将下载错误转换为提示信息，并发布 DownloadFailure 事件
     */
    fun reportDownloadError(t: Throwable) {
        var s = t.toString()

        if (t is ANError) {
            // Only 501 and 502 get custom text; other errors keep toString().
            when (t.errorCode) {
                501 -> {
                    s = "iCourse绑定失败，用户名/密码错误"
                }
                502 -> {
                    s = "当前设备已被iCourse绑定，请联系管理员解绑设备"
                }
            }
        }
        EventBus.post(DownloadFailure(s))
    }
}
