/*
 * Fetches a Huawei push token for the given app id and hands it to PushManager, which decides
 * whether to upload it. Failures are only logged.
 */
package com.zaldevia.icampus.push

import com.huawei.hms.aaid.HmsInstanceId
import com.zaldevia.icampus.ICampusApp

import android.annotation.SuppressLint
import android.util.Log

import io.reactivex.Observable

import unnamed.scheduleIO

class HuaweiInitializer : PushInitializer {
    @SuppressLint("CheckResult")
    override fun init(appId: String, appKey: String) {
        // fromCallable defers the getToken call until subscription, so it runs on whatever
        // scheduler scheduleIO applies.
        Observable.fromCallable {
            HmsInstanceId.getInstance(ICampusApp.context).getToken(appId, "HCM")
        }.scheduleIO().subscribe({
            PushManager.setPushToken(it)
            Log.e("HWInit: token", PushManager.getPushToken())
        }, {
            Log.e("HWInit: err", it.toString())
        })
    }
}
