package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.provider.BaseColumns._ID;
import static android.provider.MediaStore.MediaColumns.DATA;
import static android.provider.MediaStore.MediaColumns.DISPLAY_NAME;
import static android.provider.MediaStore.MediaColumns.MIME_TYPE;
import static android.provider.MediaStore.MediaColumns.TITLE;

/**
 * Share and rename actions of the rows' popup menus. A folder rename sets the folder-change flag
 * of its media type before it updates MediaStore, so MainActivity's content observer sends the
 * folder refresh instead of the list refresh; the folder screens clear the flag when they get it.
 */
public class LongPressOptions {

    // Read by MainActivity's observer on its own thread.
    private static volatile boolean isVideoFolderChange = false;
    private static volatile boolean isAudioFolderChange = false;

    public static boolean isVideoFolderChange() {
        return isVideoFolderChange;
    }

    public static void setIsVideoFolderChange(boolean isChange) {
        isVideoFolderChange = isChange;
    }

    public static boolean isAudioFolderChange() {
        return isAudioFolderChange;
    }

    public static void setIsAudioFolderChange(boolean isChange) {
        isAudioFolderChange = isChange;
    }

    /**
     * Offers the folder's media files (video and audio rows directly in folderPath) to other apps.
     */
    public static void shareFile(Context context, String folderPath) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.addAll(getRowUrisInFolder(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folderPath));
        uris.addAll(getRowUrisInFolder(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, folderPath));
        if (uris.isEmpty()) {
            Logging.d("shareFile: nothing to share in " + folderPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /**
     * Offers one file to other apps: its video row, else its audio row, else a file URI. The type
     * is the row's mime type, or any type.
     */
    public static void shareVideo(Context context, String path) {
        Uri uri = null;
        String mime = null;
        Uri[] bases = { MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI };
        for (Uri base : bases) {
            Cursor cursor = context.getContentResolver().query(base, new String[]{ _ID, MIME_TYPE },
                    DATA + " = ?", new String[]{ path }, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        uri = ContentUris.withAppendedId(base, cursor.getLong(0));
                        mime = cursor.getString(1);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (uri != null) {
                break;
            }
        }
        if (uri == null) {
            uri = Uri.fromFile(new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime != null && !mime.isEmpty() ? mime : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * name is the title without extension, path the full file path. Returns true when the dialog
     * was shown.
     */
    public static boolean renameVideoFile(final Context context, Fragment fragment, String name, final String path) {
        return showRenameDialog(context, name, new RenameTask() {
            @Override
            public boolean rename(String newName) {
                return renameMediaFile(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, newName);
            }
        });
    }

    public static boolean renameAudioFile(final Context context, Fragment fragment, String name, final String path) {
        return showRenameDialog(context, name, new RenameTask() {
            @Override
            public boolean rename(String newName) {
                return renameMediaFile(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path, newName);
            }
        });
    }

    /**
     * name is the folder name, path the folder path. Returns true when the dialog was shown.
     */
    public static boolean renameVideoFolder(final Context context, Fragment fragment, String name, final String path) {
        return showRenameDialog(context, name, new RenameTask() {
            @Override
            public boolean rename(String newName) {
                return renameMediaFolder(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, newName, true);
            }
        });
    }

    public static boolean renameAudioFolder(final Context context, Fragment fragment, String name, final String path) {
        return showRenameDialog(context, name, new RenameTask() {
            @Override
            public boolean rename(String newName) {
                return renameMediaFolder(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path, newName, false);
            }
        });
    }

    private interface RenameTask {
        boolean rename(String newName);
    }

    /**
     * Asks for the new name, prefilled with name. A blank name only shows a message; otherwise the
     * task runs and its result is shown.
     */
    private static boolean showRenameDialog(final Context context, String name, final RenameTask task) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        final EditText editText = (EditText) layout.findViewById(R.id.rename_edit);
        editText.setText(name);
        editText.setSelection(editText.getText().length());
        new AlertDialog.Builder(context)
                .setTitle(R.string.rename_title)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = editText.getText().toString().trim();
                        if (newName.isEmpty()) {
                            Toast.makeText(context, R.string.rename_empty_name, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        boolean result = task.rename(newName);
                        Logging.d("rename to " + newName + " ==> " + result);
                        Toast.makeText(context, result ? R.string.rename_done : R.string.rename_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    /**
     * Renames the file to newName plus its old extension, in the same folder, then updates its
     * rows (_data, _display_name, title). An existing target fails, so no file is overwritten.
     */
    private static boolean renameMediaFile(Context context, Uri base, String path, String newName) {
        File oldFile = new File(path);
        String oldFileName = oldFile.getName();
        int dot = oldFileName.lastIndexOf('.');
        String newFileName = newName + (dot > 0 ? oldFileName.substring(dot) : "");
        File newFile = new File(oldFile.getParentFile(), newFileName);
        if (newFile.getPath().equals(oldFile.getPath())) {
            return true;
        }
        if (newFile.exists() || !oldFile.renameTo(newFile)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(DATA, newFile.getPath());
        values.put(DISPLAY_NAME, newFileName);
        values.put(TITLE, newName);
        for (Long id : getRowIds(context, base, DATA + " = ?", new String[]{ path }, null, null)) {
            context.getContentResolver().update(base, values, _ID + " = ?", new String[]{ String.valueOf(id) });
        }
        return true;
    }

    /**
     * Renames the folder to newName in the same parent, then points every row under the old
     * folder at the new path: rows of both media types and of its subfolders, since all of them
     * moved on disk.
     */
    private static boolean renameMediaFolder(Context context, Uri base, String path, String newName, boolean isVideo) {
        File oldFolder = new File(path);
        File newFolder = new File(oldFolder.getParentFile(), newName);
        if (newFolder.getPath().equals(oldFolder.getPath())) {
            return true;
        }
        if (newFolder.exists() || !oldFolder.renameTo(newFolder)) {
            return false;
        }
        Uri other = isVideo ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        for (Uri table : new Uri[]{ base, other }) {
            List<String> oldData = new ArrayList<>();
            List<Long> ids = getRowIds(context, table, DATA + " LIKE ?", new String[]{ path + "/%" }, null, oldData);
            for (int i = 0; i < ids.size(); i++) {
                String data = oldData.get(i);
                // LIKE ignores case and takes '_' as a wildcard: keep only the rows really under it.
                if (data == null || !data.startsWith(path + "/")) {
                    continue;
                }
                // Set before this type's updates, whose change notifications the observer turns
                // into the folder refresh.
                if (table == base) {
                    if (isVideo) {
                        setIsVideoFolderChange(true);
                    } else {
                        setIsAudioFolderChange(true);
                    }
                }
                ContentValues values = new ContentValues();
                values.put(DATA, newFolder.getPath() + data.substring(path.length()));
                context.getContentResolver().update(table, values, _ID + " = ?", new String[]{ String.valueOf(ids.get(i)) });
            }
        }
        return true;
    }

    /**
     * The content URIs of the rows of base whose file is directly in folderPath.
     */
    private static List<Uri> getRowUrisInFolder(Context context, Uri base, String folderPath) {
        List<Uri> uris = new ArrayList<>();
        for (Long id : getRowIds(context, base, DATA + " LIKE ?", new String[]{ folderPath + "/%" }, folderPath, null)) {
            uris.add(ContentUris.withAppendedId(base, id));
        }
        return uris;
    }

    /**
     * Ids of the rows of base that match selection. With a parent, only rows whose file is
     * directly in that folder are kept; dataOut, when given, receives their _data in the same
     * order.
     */
    private static List<Long> getRowIds(Context context, Uri base, String selection, String[] args,
                                        String parent, List<String> dataOut) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(base, new String[]{ _ID, DATA }, selection, args, null);
        if (cursor == null) {
            return ids;
        }
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(1);
                if (parent != null && (data == null || !parent.equals(new File(data).getParent()))) {
                    continue;
                }
                ids.add(cursor.getLong(0));
                if (dataOut != null) {
                    dataOut.add(data);
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
