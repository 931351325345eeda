package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the MediaStore row of a local file (the player plays it, share sends it) and the
 * thumbnail file that MediaStore holds for a video row.
 */
public class ExtractThumbUtility {

    public static Uri getVideoContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
    }

    public static Uri getAudioContentUri(Context context, File file) {
        return getContentUri(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file);
    }

    /**
     * The row URI (base/_id) of the row whose _data is the file's path, or null when there is no
     * such row.
     */
    private static Uri getContentUri(Context context, Uri base, File file) {
        Cursor cursor = context.getContentResolver().query(base,
                new String[]{ MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DATA + " = ?",
                new String[]{ file.getAbsolutePath() }, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return ContentUris.withAppendedId(base, cursor.getLong(0));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The _data of the video thumbnail whose video_id is the row id of uri. Null for a null uri,
     * an uri that is not a video row (audio rows have no thumbnail here), no thumbnail, or any
     * failure, so the row keeps its placeholder.
     */
    @SuppressWarnings("deprecation")
    public static String getThumbnailPathForLocalFile(Context context, Uri uri) {
        if (context == null || uri == null
                || !uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/")) {
            return null;
        }
        Cursor cursor = null;
        try {
            long videoId = ContentUris.parseId(uri);
            cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{ MediaStore.Video.Thumbnails.DATA },
                    MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                    new String[]{ String.valueOf(videoId) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
