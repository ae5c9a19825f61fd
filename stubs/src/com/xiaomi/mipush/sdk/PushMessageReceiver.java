/*
 * Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk), which no registry serves:
 * only the members this app calls. The app's receiver extends it and is declared in the manifest for
 * the actions below; onReceive turns the broadcast into the callback the app overrides:
 *   RECEIVE_MESSAGE with extra "command" (+ "result_code" long, "command_arguments" string list):
 *     the result of a command; "register" goes to onReceiveRegisterResult.
 *   RECEIVE_MESSAGE without "command": a pass-through message, payload in extra "content",
 *     to onReceivePassThroughMessage.
 *   ERROR with extra "permissions" (string array): the permissions push still needs,
 *     to onRequirePermissions.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_RESULT_CODE = "result_code";
    static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            String command = intent.getStringExtra(EXTRA_COMMAND);
            if (command != null) {
                ArrayList<String> args = intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS);
                MiPushCommandMessage message = new MiPushCommandMessage(command,
                        intent.getLongExtra(EXTRA_RESULT_CODE, -1L),
                        args != null ? args : Collections.<String>emptyList());
                if (MiPushClient.COMMAND_REGISTER.equals(command)) {
                    onReceiveRegisterResult(context, message);
                }
            } else {
                String content = intent.getStringExtra(EXTRA_CONTENT);
                onReceivePassThroughMessage(context, new MiPushMessage(content != null ? content : ""));
            }
        } else if (ACTION_ERROR.equals(action)) {
            String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            if (permissions != null) {
                onRequirePermissions(context, permissions);
            }
        }
    }

    /** The result of MiPushClient.registerPush: code 0 and the registration id as first argument. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /** A message pushed to the app. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** Push cannot work until the app holds these permissions. */
    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
