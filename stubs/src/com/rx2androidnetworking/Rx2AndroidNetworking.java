/*
 * Stand-in for Fast Android Networking's RxJava 2 entry point (com.rx2androidnetworking), which no
 * registry serves: only the members this app calls. Each method starts a request builder; the built
 * Rx2ANRequest runs on the OkHttp 3 client given to AndroidNetworking.initialize when its Single or
 * Observable is subscribed.
 */
package com.rx2androidnetworking;

public final class Rx2AndroidNetworking {
    private Rx2AndroidNetworking() {
    }

    public static Rx2ANRequest.GetRequestBuilder get(String url) {
        return new Rx2ANRequest.GetRequestBuilder(url);
    }

    /** A POST; body parameters go out as a form, a JSON object as application/json. */
    public static Rx2ANRequest.BodyRequestBuilder post(String url) {
        return new Rx2ANRequest.BodyRequestBuilder("POST", url);
    }

    /** A PUT; body parameters go out as a form, a JSON object as application/json. */
    public static Rx2ANRequest.BodyRequestBuilder put(String url) {
        return new Rx2ANRequest.BodyRequestBuilder("PUT", url);
    }

    /** A GET whose answer is saved as fileName in dirPath. */
    public static Rx2ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new Rx2ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
