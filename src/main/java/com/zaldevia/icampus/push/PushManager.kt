/*
 * Coordinates push setup. init asks the server which vendor to use for this device's manufacturer
 * and Play Services availability, then starts that vendor's initializer. Vendor callbacks report
 * tokens through setPushToken, and registerToken uploads the token with the device and user ids
 * while needRegister is set. pushVendor is a lateinit assigned only when init succeeds, so
 * registerToken must not run before then.
 */
package com.zaldevia.icampus.push

import android.annotation.SuppressLint
import android.os.Build
import android.util.Log

import com.zaldevia.common.SystemInfo
import com.zaldevia.common.Util
import com.zaldevia.icampus.ICampusApp
import com.zaldevia.icampus.R
import com.zaldevia.icampus.Utils
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.data.SingletonData

import io.reactivex.disposables.Disposable

import unnamed.scheduleIO

@SuppressLint("CheckResult", "LongLogTag")
object PushManager {
    private val context = ICampusApp.context
    /**
     * Computed on first use, so SystemInfo is only built when a token is first uploaded.
     */
    private val deviceId by lazy { SystemInfo(context).deviceId }
    /**
     * Starts true so the first token is uploaded, and is set again for each new token; only a
     * successful upload clears it.
     */
    private var needRegister = true
    private var pushToken = ""
    private lateinit var pushVendor: String
    private var disposable: Disposable? = null

    fun getPushToken(): String {
        return pushToken
    }

    fun setPushToken(token: String) {
        // Empty or repeated tokens are dropped. A new token needs registering: for anonymous users,
        // upload waits until login (SingletonData.updateUser) because needRegister stays set.
        if (token.isNotEmpty() && pushToken != token) {
            pushToken = token
            needRegister = true
            if (!SingletonData.user.isAnonymous) {
                registerToken()
            }
        }
    }

    fun init() {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val googleEnable = Utils.checkPlayServices()
        disposable = AlnefenAPI.getPushVendor(manufacturer, googleEnable).scheduleIO().subscribe({
            pushVendor = it.pushVendor
            val initializer = PushInitializer.getInstance(pushVendor)
            initializer.init(it.appId, it.appKey)
        }, {
            // On failure no initializer runs, so no token is ever set and nothing is uploaded.
            Util.showToast(context, context.getString(R.string.get_push_vendor_failure))
        })
    }

    fun registerToken() {
        if (needRegister) {
            Log.e("PushManager", "registerToken: $pushToken")
            // retry(3) resubscribes up to three more times before the failure toast is shown.
            // After a failure needRegister stays true, so a later call uploads again.
            AlnefenAPI.registerPushToken(deviceId, SingletonData.user.userId, pushVendor, pushToken).retry(3).scheduleIO()
                    .subscribe({
                        needRegister = false
                        Log.e("PushManager", "register token successfully!")
                    }, {
                        Util.showToast(context, context.getString(R.string.register_push_token_failure))
                    })
        }
    }
}
