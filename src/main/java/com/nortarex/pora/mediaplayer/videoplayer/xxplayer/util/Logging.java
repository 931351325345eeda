package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util;

import android.util.Log;

/**
 * Debug log of the app under one fixed tag.
 */
public class Logging {
    private static final String TAG = "MediaPlayerApp";

    public static void d(String msg) {
        // Log.d rejects a null message.
        Log.d(TAG, String.valueOf(msg));
    }
}
