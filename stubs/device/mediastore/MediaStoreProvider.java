// Stand-in of the phone's MediaStore provider, for the start command and the tests.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The authority "media" on SQLite: tables video, audio and video_thumbnails. Deleting rows also
 * deletes their files on disk, and every change notifies the observers of the changed URI.
 */
public class MediaStoreProvider extends ContentProvider {

    // Match codes: the table's index for a table URI, ROW + the index for a row URI.
    private static final int ROW = 10;
    private static final String[] TABLES = { "video", "audio", "video_thumbnails" };
    private static final Uri[] TABLE_URIS = {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI };

    /**
     * Only the external video, audio and video-thumbnail collections and their rows are matched,
     * so any other MediaStore URI, such as external images or the internal volume, makes match
     * throw IllegalArgumentException in this stub, while the phone's MediaStore serves those
     * collections too.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/video/media", 0);
        MATCHER.addURI("media", "external/video/media/#", ROW);
        MATCHER.addURI("media", "external/audio/media", 1);
        MATCHER.addURI("media", "external/audio/media/#", ROW + 1);
        MATCHER.addURI("media", "external/video/thumbnails", 2);
        MATCHER.addURI("media", "external/video/thumbnails/#", ROW + 2);
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = mHelper.getReadableDatabase().query(TABLES[code % ROW], projection,
                where(code, selection), whereArgs(uri, code, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The row's mime type for a video or audio row URI, else null. */
    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        if (code != ROW && code != ROW + 1) {
            return null;
        }
        Cursor cursor = query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri) % ROW;
        long id = mHelper.getWritableDatabase().insert(TABLES[code], null, values);
        if (id == -1) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(TABLE_URIS[code], id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().update(TABLES[code % ROW], values,
                where(code, selection), whereArgs(uri, code, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Deletes the rows, then each row's file, as the phone's MediaStore does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String table = TABLES[code % ROW];
        String where = where(code, selection);
        String[] whereArgs = whereArgs(uri, code, selectionArgs);
        SQLiteDatabase db = mHelper.getWritableDatabase();

        List<String> paths = new ArrayList<>();
        Cursor cursor = db.query(table, new String[] { MediaStore.MediaColumns.DATA }, where, whereArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        int count = db.delete(table, where, whereArgs);
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    // A row URI adds "_id = ?" to the selection, with the id as the last argument.
    private static String where(int code, String selection) {
        return code >= ROW ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, int code, String[] selectionArgs) {
        return code >= ROW
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
                : selectionArgs;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "media.db", null, 1);
        }

        /**
         * These tables carry far fewer columns than the phone's MediaStore. Video has no width or
         * height, audio has no artist or album, and video_thumbnails has no kind, width or height,
         * so a projection naming such a column fails here but not on a phone.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, "
                    + "title TEXT, date_added INTEGER, duration INTEGER, resolution TEXT, _size INTEGER, "
                    + "_data TEXT, mime_type TEXT)");
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, "
                    + "title TEXT, date_added INTEGER, duration INTEGER, _size INTEGER, "
                    + "_data TEXT, mime_type TEXT)");
            db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "video_id INTEGER, _data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
