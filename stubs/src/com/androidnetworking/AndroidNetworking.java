/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: only the
 * members this app calls. It keeps the OkHttp 3 client that the app hands over; the requests of
 * com.rx2androidnetworking run on that client.
 */
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static volatile OkHttpClient client;

    private AndroidNetworking() {
    }

    /** Sets the client every request goes out on. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** The client given to initialize, or a plain one when the app has not initialized yet. */
    public static OkHttpClient getClient() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (AndroidNetworking.class) {
                if (client == null) client = new OkHttpClient();
                c = client;
            }
        }
        return c;
    }
}
