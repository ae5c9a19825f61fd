/*
 * Handles Xiaomi push SDK callbacks. A successful register result supplies the registration id,
 * which is forwarded to PushManager as the push token. Pass-through messages are only logged.
 */
package com.zaldevia.icampus.push

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

@SuppressLint("LongLogTag")
class MiMessageReceiver : PushMessageReceiver() {
    private lateinit var regId: String

    override fun onReceiveRegisterResult(ctx: Context?, msg: MiPushCommandMessage) {
        when (msg.command) {
            MiPushClient.COMMAND_REGISTER -> {
                // A result code of zero means success, and the first command argument then holds
                // the registration id. Failed results and all other commands are ignored.
                if (msg.resultCode.toInt() == 0) {
                    regId = msg.commandArguments[0] as String
                    PushManager.setPushToken(regId)
                    Log.e("Mi:onRegister", PushManager.getPushToken())
                }
            }
            else -> {

            }
        }
    }

    override fun onReceivePassThroughMessage(ctx: Context?, msg: MiPushMessage) {
        Log.e("Mi:onReceive", msg.content)
    }

    override fun onRequirePermissions(ctx: Context, permissions: Array<String?>?) {
        super.onRequirePermissions(ctx, permissions)
    }
}
