/*
 * Drives MainActivity's video screens under Robolectric in the same way as the audio tests: real
 * files in a temporary folder are scanned in, the app starts on the folder or list screen, and
 * actions go through popups, selection mode and dialogs. Checks cover the rows shown, the files on
 * disk, the player and share intents, and the toasts after refused renames. Expected orders put
 * the newest video first: c, b, a, and Clips above Movies.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.actions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.VideoPlayerActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.TheUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.popup;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.select;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.dialogText;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.clickInDialog;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.rename;

/** The video rows' popup actions and the selection mode's actions, in the video list and folder screens. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionsTest {
    /**
     * Seconds, as TestApp.media expects; a, b and c get T, T + 100 and T + 200, so c is newest.
     */
    private static final long T = 1600000000L;

    /**
     * Fresh per test and removed after it, so each test starts with only the files it makes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File a;
    private File b;
    private File c;

    /** Movies/a.mp4, Movies/b.mp4, Clips/c.mp4, newest last; the screen by view type 0 (folders) or 1 (list). */
    private MainActivity start(int viewType) throws Exception {
        a = TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, T);
        b = TestApp.media(tmp.getRoot(), "Movies/b.mp4", 2000, T + 100);
        c = TestApp.media(tmp.getRoot(), "Clips/c.mp4", 3000, T + 200);
        TestApp.scan(tmp.getRoot());
        // Video mode is not written here, so isVideoMode gives its default of true.
        SettingsPreferences.setViewType(RuntimeEnvironment.getApplication(), viewType);
        return TestApp.start().get();
    }

    /** The file names the video rows show. */
    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < TestApp.list(activity).getChildCount(); i++) {
            // Video rows carry tv_title, where audio rows use tv_audio_title.
            titles.add(((TextView) TestApp.list(activity).getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

            private static Bundle player() {
        // Pops the next started activity and fails unless it is the player; the bundle holds the
        // index and the list.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("video_info");
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Bundle info) {
        List<String> names = new ArrayList<>();
        // The list arrives as a Serializable, so the cast is unchecked.
        for (VideoItem item : (List<VideoItem>) info.getSerializable("video_list")) {
            names.add(item.getName());
        }
        return names;
    }

    private static String data(Uri uri) {
        // Share intents carry content URIs, so each is resolved through the DATA column to compare
        // with real file paths; an empty cursor fails the test.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{ MediaStore.MediaColumns.DATA }, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void playOpensThePlayerOnThatVideoWithTheList() throws Exception {
        MainActivity activity = start(1);
        // List order is c, b, a, so row 1 is b.mp4, index 1 into the full list.
        popup(activity, 1, R.id.video_more_opt_parent, R.id.video_play);
        Bundle info = player();
        assertEquals(1, info.getInt("video_index"));
        assertEquals(Arrays.asList("c.mp4", "b.mp4", "a.mp4"), names(info));
    }

    @Test
    public void folderPlayAndPlayButtonPlayTheFolderFromItsFirstFile() throws Exception {
        MainActivity activity = start(0);
        // Folder rows read as name and count; Clips, holding the newest file, is row 0, so row 1
        // is Movies with b and a.
        assertEquals(Arrays.asList("Clips | 1 Videos", "Movies | 2 Videos"), TestApp.rows(activity));
        popup(activity, 1, R.id.iv_folder_more_option, R.id.folder_play);
        Bundle info = player();
        assertEquals(0, info.getInt("video_index"));
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), names(info));

        // The expectation for the play button is the Clips folder alone, from index 0.
        activity.findViewById(R.id.fab_video_play).performClick();
        info = player();
        assertEquals(0, info.getInt("video_index"));
        assertEquals(Arrays.asList("c.mp4"), names(info));
    }

    @Test
    public void deleteRemovesRowAndFileOnOkOnly() throws Exception {
        MainActivity activity = start(1);
        popup(activity, 1, R.id.video_more_opt_parent, R.id.video_delete);
        // Cancel must change neither the list nor the disk; the second popup on the same row then
        // deletes for real.
        clickInDialog(R.id.btn_cancel);
        assertEquals(3, titles(activity).size());
        assertTrue(b.exists());

        popup(activity, 1, R.id.video_more_opt_parent, R.id.video_delete);
        clickInDialog(R.id.btn_ok);
        assertEquals(Arrays.asList("c.mp4", "a.mp4"), titles(activity));
        assertFalse(b.exists());
        assertTrue(a.exists() && c.exists());
    }

    @Test
    public void deleteInASearchResultRemovesThatVideo() throws Exception {
        MainActivity activity = start(1);
        // The filter "a" leaves only a.mp4; after the delete the expectation is the other two
        // videos, so the refreshed list no longer applies the search text.
        TestApp.search(activity, "a");
        assertEquals(Arrays.asList("a.mp4"), titles(activity));
        popup(activity, 0, R.id.video_more_opt_parent, R.id.video_delete);
        clickInDialog(R.id.btn_ok);
        assertFalse(a.exists());
        assertEquals(Arrays.asList("c.mp4", "b.mp4"), titles(activity));
    }

    @Test
    public void selectionDeleteInASearchResultDeletesTheSelectedVideoOnly() throws Exception {
        MainActivity activity = start(1);
        TestApp.search(activity, "a");
        // Only the one filtered row is selected; b and c are merely hidden by the filter and must
        // survive.
        select(activity, R.id.menu_delete, 0);
        clickInDialog(R.id.btn_ok);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());
    }

    @Test
    public void renameToAnExistingNameKeepsBothFiles() throws Exception {
        MainActivity activity = start(0);
        // Opening Movies lists b then a; renaming b to a, a name already taken, must end in the
        // failure toast with both files kept, and a's length of 1000 shows b's 2000 bytes did not
        // overwrite it.
        TestApp.clickRow(activity, 1);
        popup(activity, 0, R.id.video_more_opt_parent, R.id.video_rename);
        rename("a");
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), titles(activity));
        assertTrue(a.exists() && b.exists());
        assertEquals(1000, a.length());
        assertEquals(activity.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderDeleteRemovesItsFilesTheFolderAndItsRow() throws Exception {
        MainActivity activity = start(0);
        // Movies at row 1 goes with both its files and its directory; Clips and c stay.
        popup(activity, 1, R.id.iv_folder_more_option, R.id.folder_delete);
        clickInDialog(R.id.btn_ok);
        assertEquals(Arrays.asList("Clips | 1 Videos"), TestApp.rows(activity));
        assertFalse(a.exists() || b.exists() || a.getParentFile().exists());
        assertTrue(c.exists());
    }

    @Test
    public void renameInAFolderShowsTheNewNameAfterTheRefreshAndOnDisk() throws Exception {
        MainActivity activity = start(0);
        TestApp.clickRow(activity, 1);
        popup(activity, 0, R.id.video_more_opt_parent, R.id.video_rename);
        // The rename field is prefilled with the name without its extension, and the typed name
        // gets .mp4 back.
        assertEquals("b", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.rename_edit)).getText().toString());
        rename("bee");
        assertEquals(Arrays.asList("bee.mp4", "a.mp4"), titles(activity));
        assertTrue(new File(b.getParentFile(), "bee.mp4").exists());
        assertFalse(b.exists());
    }

    @Test
    public void renameToAnEmptyNameChangesNothing() throws Exception {
        MainActivity activity = start(1);
        popup(activity, 0, R.id.video_more_opt_parent, R.id.video_rename);
        // Blank input is refused with the empty-name toast; Clips must still hold only c.mp4, so
        // no file with a blank name was made.
        rename("  ");
        assertEquals(Arrays.asList("c.mp4", "b.mp4", "a.mp4"), titles(activity));
        assertTrue(c.exists());
        assertEquals(1, c.getParentFile().list().length);
        assertEquals(activity.getString(R.string.rename_empty_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderRenameShowsTheNewNameAfterTheRefreshWithAllItHolds() throws Exception {
        // e.mp4 sits one level deeper and song.mp3 is audio in the same folder; after the rename
        // the expectation lists sub as its own row with one video while Films counts two.
        File e = TestApp.media(tmp.getRoot(), "Movies/sub/e.mp4", 500, T - 100);
        TestApp.media(tmp.getRoot(), "Movies/song.mp3", 500, T);
        MainActivity activity = start(0);
        popup(activity, 1, R.id.iv_folder_more_option, R.id.folder_rename);
        rename("Films");
        assertEquals(Arrays.asList("Clips | 1 Videos", "Films | 2 Videos", "sub | 1 Videos"), TestApp.rows(activity));
        File films = new File(tmp.getRoot(), "Films");
        assertTrue(new File(films, "a.mp4").exists() && new File(films, "sub/e.mp4").exists());
        assertFalse(e.exists());

        // A second activity is started in audio mode to show that song.mp3 moved with the folder
        // and is found under Films.
        SettingsPreferences.setVideoMode(activity, false);
        assertEquals(Arrays.asList("Films | 1 Audio"), TestApp.rows(TestApp.start().get()));
    }

    @Test
    public void shareOffersTheFile() throws Exception {
        MainActivity activity = start(1);
        // Row 0 is c.mp4; its stream URI is resolved back to the file path.
        popup(activity, 0, R.id.video_more_opt_parent, R.id.video_send);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(c.getAbsolutePath(), data((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void folderShareOffersItsFiles() throws Exception {
        MainActivity activity = start(0);
        // Folder share sends both of Movies' files in one intent; their order is not asserted,
        // only that each path is there.
        popup(activity, 1, R.id.iv_folder_more_option, R.id.folder_send);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> files = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            files.add(data(uri));
        }
        assertEquals(2, files.size());
        assertTrue(files.contains(a.getAbsolutePath()) && files.contains(b.getAbsolutePath()));
    }

    @Test
    public void propertiesShowTheVideosDetails() throws Exception {
        // Makes only a, 1536 bytes, and gives it a duration and resolution through the provider
        // before starting on the list screen.
        a = TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1536, T);
        TestApp.scan(tmp.getRoot());
        ContentValues values = new ContentValues();
        // 125000 ms is 125 s, two minutes five seconds, shown as 02:05 with no hour part, where
        // the audio dialog shows 1:02:03.
        values.put("duration", 125000);
        values.put("resolution", "1280x720");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, null, null);
        SettingsPreferences.setViewType(RuntimeEnvironment.getApplication(), 1);
        MainActivity activity = TestApp.start().get();

        popup(activity, 0, R.id.video_more_opt_parent, R.id.video_properties);
        assertEquals("a", dialogText(R.id.video_title));
        assertEquals("a.mp4", dialogText(R.id.video_name));
        assertEquals(a.getAbsolutePath(), dialogText(R.id.video_path));
        assertEquals(TheUtility.humanReadableDate(T * 1000L), dialogText(R.id.video_date_added));
        assertEquals("video/mp4", dialogText(R.id.video_mime));
        assertEquals("02:05", dialogText(R.id.video_duration));
        assertEquals("1280x720", dialogText(R.id.video_resolution));
        // 1536 / 1024 is exactly 1.5 KB.
        assertEquals("1.5 KB", dialogText(R.id.video_size));
    }

    @Test
    public void selectionDetailsShowCountAndTotalSize() throws Exception {
        MainActivity activity = start(1);
        // Rows 0 and 2 are c and a: 3000 + 1000 = 4000 bytes, and 4000 / 1024 ≈ 3.91, shown as 3.9
        // KB.
        select(activity, R.id.menu_details, 0, 2);
        assertEquals("2", dialogText(R.id.total_selected));
        assertEquals("3.9 KB", dialogText(R.id.video_size));
    }

    @Test
    public void selectionDeleteRemovesEverySelectedVideo() throws Exception {
        MainActivity activity = start(1);
        // Rows 0 and 2 are c and a, leaving b alone in the list and on disk.
        select(activity, R.id.menu_delete, 0, 2);
        clickInDialog(R.id.btn_ok);
        assertEquals(Arrays.asList("b.mp4"), titles(activity));
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
    }
}
