/*
 * Registers with the Xiaomi push SDK. The registration id arrives later in MiMessageReceiver.
 */
package com.zaldevia.icampus.push

import com.zaldevia.icampus.ICampusApp
import com.xiaomi.mipush.sdk.MiPushClient

class MiInitializer : PushInitializer {
    override fun init(appId: String, appKey: String) {
        MiPushClient.registerPush(ICampusApp.context, appId, appKey)
    }
}
