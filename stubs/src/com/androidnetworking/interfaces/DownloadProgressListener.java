/*
 * Stand-in for Fast Android Networking's download progress callback, which no registry serves: only
 * the member this app calls. It is called on the main thread with the bytes saved so far and the
 * length the server announced (-1 when it announced none).
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
