/*
 * Stand-in for Huawei push's HmsInstanceId (com.huawei.hms.aaid), which no registry serves: only the
 * members this app calls. getToken gives the push token of this device for the app's push app id and
 * scope: the same token every time for the same device, package, app id and scope.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The token as hex text. */
    public String getToken(String appId, String scope) {
        String source = "hms|" + deviceId() + "|" + context.getPackageName() + "|" + appId + "|" + scope;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder(digest.length * 2);
            for (byte b : digest) token.append(String.format("%02x", b & 0xff));
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ANDROID_ID, or an id made once for this installation when the device gives none. */
    private String deviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) return androidId;
        SharedPreferences prefs = context.getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
