/*
 * Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), which no registry serves: only
 * the members this app calls. registerPush gives the app a registration id for this device and app
 * id and hands the result to the app's PushMessageReceiver by broadcast, as the push service would;
 * when the app lacks a permission push needs, the receiver is told which instead.
 */
package com.xiaomi.mipush.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

public final class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE
    };

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_ERROR)
                    .setPackage(app.getPackageName())
                    .putExtra(PushMessageReceiver.EXTRA_PERMISSIONS, missing.toArray(new String[0])));
            return;
        }

        ArrayList<String> args = new ArrayList<>();
        args.add(registrationId(app, appId));
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
                .putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, args));
    }

    /** The same id every time for one device, package and push app id. */
    private static String registrationId(Context context, String appId) {
        String device = deviceId(context);
        String source = "mipush|" + device + "|" + context.getPackageName() + "|" + appId;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ANDROID_ID, or an id made once for this installation when the device gives none. */
    private static String deviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) return androidId;
        SharedPreferences prefs = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
