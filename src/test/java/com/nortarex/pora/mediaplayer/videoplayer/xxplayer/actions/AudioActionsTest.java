/*
 * Drives MainActivity's audio screens under Robolectric. Each test writes real files into a
 * temporary folder, scans them into the media provider, switches the app to audio mode and a view
 * type, then acts through popups, selection mode and dialogs via TestApp. Results are checked on
 * screen through row texts, on disk through the files, and for play and share through the intents
 * the shadow application records. The expected orders put the newest item first, so z.m4a and the
 * Podcasts folder head their lists.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.actions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.VideoPlayerActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.popup;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.search;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.select;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.dialogText;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.clickInDialog;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.rename;

/** The audio rows' popup actions and the selection mode's actions, where they differ from the video screens. */
@RunWith(RobolectricTestRunner.class)
public class AudioActionsTest {
    /**
     * Seconds, which TestApp.media turns into milliseconds; the offsets of 100 give x, y and z
     * increasing dates, so their order on screen is fixed.
     */
    private static final long T = 1600000000L;

    /**
     * JUnit needs a rule field to be public; each test gets a fresh folder that is deleted
     * afterwards, so files made by one test never show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept from start so assertions can look at the same files on disk after an action; a test
     * that skips start assigns only the one it needs.
     */
    private File x;
    private File y;
    private File z;

    /** Music/x.mp3, Music/y.mp3, Podcasts/z.m4a, newest last; audio mode, view type 0 (folders) or 1 (list). */
    private MainActivity start(int viewType) throws Exception {
        x = TestApp.media(tmp.getRoot(), "Music/x.mp3", 1000, T);
        y = TestApp.media(tmp.getRoot(), "Music/y.mp3", 2000, T + 100);
        z = TestApp.media(tmp.getRoot(), "Podcasts/z.m4a", 3000, T + 200);
        TestApp.scan(tmp.getRoot());
        // Written before TestApp.start so the activity is started with audio mode and the chosen
        // view type already stored.
        SettingsPreferences.setVideoMode(RuntimeEnvironment.getApplication(), false);
        SettingsPreferences.setViewType(RuntimeEnvironment.getApplication(), viewType);
        return TestApp.start().get();
    }

        /**
         * Reads the tv_audio_title view of each row child of the current list, in screen order;
         * every call here follows start(1), the flat list.
         */
        private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < TestApp.list(activity).getChildCount(); i++) {
            titles.add(((TextView) TestApp.list(activity).getChildAt(i).findViewById(R.id.tv_audio_title)).getText().toString());
        }
        return titles;
    }

            /** The started player's "video_info": the index, then the names of "audio_path_list". */
    @SuppressWarnings("unchecked")
    private static List<String> played() {
        // getNextStartedActivity removes the intent it returns, so two calls in one test read two
        // separate player starts in order; the class check fails on any other started activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        Bundle info = intent.getBundleExtra("video_info");
        List<String> played = new ArrayList<>();
        played.add(String.valueOf(info.getInt("video_index")));
        for (AudioItem item : (List<AudioItem>) info.getSerializable("audio_path_list")) {
            played.add(item.getName());
        }
        return played;
    }

    @Test
    public void playOpensThePlayerOnThatTrackWithTheAudioList() throws Exception {
        // List order is z, y, x, so row 1 is y.mp3: the player gets index 1 into the whole
        // three-track list, not a list of y alone.
        MainActivity activity = start(1);
        popup(activity, 1, R.id.audio_more_opt_parent, R.id.video_play);
        assertEquals(Arrays.asList("1", "z.m4a", "y.mp3", "x.mp3"), played());
    }

    @Test
    public void selectionPlayOpensThePlayerOnTheSelectedTrack() throws Exception {
        MainActivity activity = start(1);
        // Row 2 is x.mp3, the oldest, so index 2 into the same z, y, x list.
        select(activity, R.id.menu_play, 2);
        assertEquals(Arrays.asList("2", "z.m4a", "y.mp3", "x.mp3"), played());
    }

    @Test
    public void folderPlayAndPlayButtonPlayTheFolderFromItsFirstFile() throws Exception {
        MainActivity activity = start(0);
        // Row 1 of the folder screen is Music, so only its two tracks reach the player, newest
        // first, starting at index 0.
        popup(activity, 1, R.id.iv_audio_folder_more_option, R.id.folder_play);
        assertEquals(Arrays.asList("0", "y.mp3", "x.mp3"), played());
        // The play button makes a second start; the expectation is the Podcasts track alone.
        activity.findViewById(R.id.fab_audio_video_play).performClick();
        assertEquals(Arrays.asList("0", "z.m4a"), played());
    }

    @Test
    public void folderDeleteInASearchResultStaysGoneAfterTheSearchIsCleared() throws Exception {
        MainActivity activity = start(0);
        // The filter "mus" leaves only Music, now at row 0; clearing it afterwards shows the
        // delete removed the folder from the full data, not just from the filtered rows.
        search(activity, "mus");
        popup(activity, 0, R.id.iv_audio_folder_more_option, R.id.folder_delete);
        clickInDialog(R.id.btn_ok);
        search(activity, "");
        assertEquals(1, TestApp.rows(activity).size());
        assertTrue(TestApp.rows(activity).get(0).startsWith("Podcasts"));
        assertFalse(x.getParentFile().exists());
    }

    @Test
    public void listDeleteInASearchResultDeletesTheShownTracks() throws Exception {
        MainActivity activity = start(1);
        // Two delete paths on a filtered list: the popup on the only match of "y", then selection
        // mode on the only match of "x"; after clearing the search only z.m4a is left.
        search(activity, "y");
        popup(activity, 0, R.id.audio_more_opt_parent, R.id.video_delete);
        clickInDialog(R.id.btn_ok);
        search(activity, "x");
        select(activity, R.id.menu_delete, 0);
        clickInDialog(R.id.btn_ok);
        search(activity, "");
        assertEquals(Arrays.asList("z.m4a"), titles(activity));
        assertFalse(x.exists() || y.exists());
    }

    @Test
    public void folderSelectionDeleteInASearchResultDeletesTheShownFolder() throws Exception {
        MainActivity activity = start(0);
        search(activity, "mus");
        // Row 0 is Music under the "mus" filter, so the selection delete takes x and y while z in
        // Podcasts stays.
        select(activity, R.id.menu_delete, 0);
        clickInDialog(R.id.btn_ok);
        assertFalse(x.exists() || y.exists());
        assertTrue(z.exists());
    }

    @Test
    public void selectionDeleteRemovesTheFoldersWholeTrees() throws Exception {
        // cover.jpg is not audio yet sits inside Music, so its removal shows the whole folder tree
        // goes; Talks at T - 100 is the oldest folder, below the selected rows 0 and 1.
        File cover = TestApp.media(tmp.getRoot(), "Music/art/cover.jpg", 10, T);
        File talk = TestApp.media(tmp.getRoot(), "Talks/t.mp3", 10, T - 100);
        MainActivity activity = start(0);
        select(activity, R.id.menu_delete, 0, 1);
        clickInDialog(R.id.btn_ok);
        assertEquals(1, TestApp.rows(activity).size());
        assertTrue(TestApp.rows(activity).get(0).startsWith("Talks"));
        assertFalse(x.getParentFile().exists() || z.getParentFile().exists() || cover.exists());
        assertTrue(talk.exists());
    }

    @Test
    public void renameShowsTheNewNameAfterTheRefreshAndOnDisk() throws Exception {
        MainActivity activity = start(1);
        // Row 0 is z.m4a; only the base name is typed, and the expectation keeps the .m4a
        // extension and the row at the top.
        popup(activity, 0, R.id.audio_more_opt_parent, R.id.video_rename);
        rename("talk");
        assertEquals(Arrays.asList("talk.m4a", "y.mp3", "x.mp3"), titles(activity));
        assertTrue(new File(z.getParentFile(), "talk.m4a").exists());
        assertFalse(z.exists());
    }

    @Test
    public void folderRenameShowsTheNewNameAfterTheRefreshAndOnDisk() throws Exception {
        MainActivity activity = start(0);
        // Music at row 1 becomes Songs; the files move with it and the old folder no longer
        // exists.
        popup(activity, 1, R.id.iv_audio_folder_more_option, R.id.folder_rename);
        rename("Songs");
        assertTrue(TestApp.rows(activity).get(1).startsWith("Songs"));
        File songs = new File(tmp.getRoot(), "Songs");
        assertTrue(new File(songs, "x.mp3").exists() && new File(songs, "y.mp3").exists());
        assertFalse(x.getParentFile().exists());
    }

    @Test
    public void shareOffersTheAudioFile() throws Exception {
        MainActivity activity = start(1);
        // Row 2 is x.mp3; the shared stream is a content URI, so its _data column is queried to
        // show it names x's file.
        popup(activity, 2, R.id.audio_more_opt_parent, R.id.video_send);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{ "_data" }, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(x.getAbsolutePath(), cursor.getString(0));
        }
    }

    @Test
    public void selectionDetailsShowTheTracksDetails() throws Exception {
        // Builds its own single file instead of calling start, so the selection holds exactly one
        // known track of 2048 bytes.
        x = TestApp.media(tmp.getRoot(), "Music/x.mp3", 2048, T);
        TestApp.scan(tmp.getRoot());
        ContentValues values = new ContentValues();
        values.put("duration", 3723000);
        // A null selection updates every audio row, here only x; 3723000 ms is 3723 s, one hour,
        // two minutes and three seconds, which the dialog shows as 1:02:03.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, null, null);
        SettingsPreferences.setVideoMode(RuntimeEnvironment.getApplication(), false);
        SettingsPreferences.setViewType(RuntimeEnvironment.getApplication(), 1);
        MainActivity activity = TestApp.start().get();

        select(activity, R.id.menu_details, 0);
        assertEquals("x", dialogText(R.id.video_title));
        assertEquals("x.mp3", dialogText(R.id.video_name));
        assertEquals(x.getAbsolutePath(), dialogText(R.id.video_path));
        assertEquals(TheUtility.humanReadableDate(T * 1000L), dialogText(R.id.video_date_added));
        assertEquals("audio/mpeg", dialogText(R.id.video_mime));
        assertEquals("1:02:03", dialogText(R.id.video_duration));
        // Audio has no resolution, so that field is empty; 2048 / 1024 is exactly 2.0 KB.
        assertEquals("", dialogText(R.id.video_resolution));
        assertEquals("2.0 KB", dialogText(R.id.video_size));
    }

    @Test
    public void folderPropertiesAndSelectionDetailsShowCountsAndSizes() throws Exception {
        MainActivity activity = start(0);
        // Music holds 1000 + 2000 = 3000 bytes, and 3000 / 1024 ≈ 2.93, shown as 2.9 KB.
        popup(activity, 1, R.id.iv_audio_folder_more_option, R.id.folder_properties);
        assertEquals("Music", dialogText(R.id.folder_name));
        assertEquals(x.getParent(), dialogText(R.id.folder_path));
        assertEquals("2", dialogText(R.id.total_videos));
        assertEquals("2.9 KB", dialogText(R.id.size));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // Rows 0 and 1 are Podcasts and Music, 3000 bytes each: 6000 / 1024 ≈ 5.86, shown as 5.9
        // KB.
        select(activity, R.id.menu_details, 0, 1);
        assertEquals("2", dialogText(R.id.total_selected));
        assertEquals("5.9 KB", dialogText(R.id.video_size));
    }
}
