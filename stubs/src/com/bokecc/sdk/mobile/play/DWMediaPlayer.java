/*
 * Stand-in for the CC video SDK's player (com.bokecc.sdk.mobile.play.DWMediaPlayer), which no
 * registry serves: only the members this app calls. A plain android.media.MediaPlayer that finds its
 * media from the video service's ids: setVideoPlayInfo names the video, the account (userId) and the
 * account's API key, and prepareAsync streams
 *   PLAY_URL + userId + "/" + videoId + "?definition=" + definition
 * with the API key in the "X-Api-Key" header. After reset() the same video is set again on the next
 * prepareAsync(). A source that cannot be set is reported to the OnErrorListener
 * (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO).
 */
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DWMediaPlayer extends MediaPlayer {
    /** The ordinary quality of a video. */
    public static final int NORMAL_DEFINITION = 10;

    /** Where the video service streams an account's videos. */
    static final String PLAY_URL = "https://play.video.example/video/";

    private Context context;
    private String videoId;
    private String userId;
    private String apiKey;
    private int definition = NORMAL_DEFINITION;
    private boolean sourceSet;
    private OnErrorListener errorListener;

    public DWMediaPlayer() {
        super();
    }

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        this.videoId = videoId;
        this.userId = userId;
        this.apiKey = apiKey;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sourceSet = false;
    }

    /** The quality to stream. */
    public void setDefaultDefinition(int definition) {
        this.definition = definition;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
        super.setOnErrorListener(listener);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (!sourceSet && videoId != null) {
            Uri uri = Uri.parse(PLAY_URL).buildUpon()
                    .appendPath(userId != null ? userId : "")
                    .appendPath(videoId)
                    .appendQueryParameter("definition", String.valueOf(definition))
                    .build();
            Map<String, String> headers = new HashMap<>();
            if (apiKey != null) headers.put("X-Api-Key", apiKey);
            try {
                setDataSource(context, uri, headers);
            } catch (IOException | IllegalArgumentException | SecurityException e) {
                if (errorListener != null) errorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                return;
            }
            sourceSet = true;
        }
        super.prepareAsync();
    }

    @Override
    public void reset() {
        super.reset();
        sourceSet = false;
    }
}
