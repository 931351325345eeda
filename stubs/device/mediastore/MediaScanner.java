// Stand-in of the phone's media scanner, for the start command and the tests.
package mediastore;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Inserts one MediaStore row for each video or audio file under a folder, with what the file
 * system tells. Duration and resolution stay empty.
 */
public class MediaScanner {

    // Mime types by extension (MimeTypeMap may be empty under Robolectric).
    private static final Map<String, String> VIDEO_TYPES = new HashMap<>();
    private static final Map<String, String> AUDIO_TYPES = new HashMap<>();

    static {
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("m4v", "video/x-m4v");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("avi", "video/avi");
        VIDEO_TYPES.put("mov", "video/quicktime");
        VIDEO_TYPES.put("ts", "video/mp2ts");
        AUDIO_TYPES.put("mp3", "audio/mpeg");
        AUDIO_TYPES.put("m4a", "audio/mp4");
        AUDIO_TYPES.put("aac", "audio/aac");
        AUDIO_TYPES.put("wav", "audio/x-wav");
        AUDIO_TYPES.put("ogg", "audio/ogg");
        AUDIO_TYPES.put("flac", "audio/flac");
        AUDIO_TYPES.put("opus", "audio/ogg");
        AUDIO_TYPES.put("amr", "audio/amr");
    }

    /** Registers MediaStoreProvider for the authority "media" and returns it. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Walks folder recursively; returns the number of rows inserted. */
    public static int scan(Context context, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(context, file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot < 0) {
                continue;
            }
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            Uri uri;
            String mime;
            if (VIDEO_TYPES.containsKey(extension)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                mime = VIDEO_TYPES.get(extension);
            } else if (AUDIO_TYPES.containsKey(extension)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                mime = AUDIO_TYPES.get(extension);
            } else {
                continue;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, name.substring(0, dot));
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            if (context.getContentResolver().insert(uri, values) != null) {
                count++;
            }
        }
        return count;
    }
}
