/*
 * Drives MainActivity under Robolectric and reads back the rows, titles and menu checks it shows.
 * Before each test, five files are written and scanned. Duration and resolution are then set on
 * three rows through the content resolver, which leaves c.mp4 with neither. Helpers reach the
 * toolbar menu, tap its items through performIdentifierAction and reduce each row to its texts
 * through TestApp.rows. Each action is followed by TestApp.settle before anything is read. Several
 * tests destroy the activity and start a new one to check that a chosen view or sort order is
 * still applied on the next start.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments.VideoFoldersFragment;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library screens as a new user meets them: three videos in two folders, two audio files in one. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    // 05 Feb 2020, 01 Dec 2020, 09 Jan 2021: their date texts sort otherwise than time does.
    private static final long FEB_2020 = 1580904000L;
    private static final long DEC_2020 = 1606824000L;
    private static final long JAN_2021 = 1610193600L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void media() throws Exception {
        // The sizes and dates make the name, date and size orders all differ: by size b 1000 < c
        // 2000 < a 3000, by time b < a < c.
        TestApp.media(tmp.getRoot(), "Movies/a.mp4", 3000, DEC_2020);
        TestApp.media(tmp.getRoot(), "Movies/b.mp4", 1000, FEB_2020);
        TestApp.media(tmp.getRoot(), "Clips/c.mp4", 2000, JAN_2021);
        TestApp.media(tmp.getRoot(), "Music/x.mp3", 500, FEB_2020);
        TestApp.media(tmp.getRoot(), "Music/y.mp3", 700, DEC_2020);
        TestApp.scan(tmp.getRoot());
        // c.mp4 keeps the scanner's empty duration and resolution.
        describe(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "a.mp4", 205000, "1280x720");
        describe(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b.mp4", 3723000, "1920x1080");
        // x.mp3 gets a duration but no resolution; 61000 ms later shows as 01:01 on the audio
        // list.
        describe(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "x.mp3", 61000, null);
    }

    @Test
    public void startShowsVideoFoldersWithCounts() {
        // With nothing chosen before, the first screen is expected to show the video folders.
        MainActivity activity = TestApp.start().get();

        assertEquals("Folders", title(activity));
        // Each folder row shows its name, then its video count.
        assertEquals(Arrays.asList("Clips | 1 Videos", "Movies | 2 Videos"), rows(activity));
    }

    @Test
    public void viewByListShowsEveryVideoAndStaysChosenOnNextStart() {
        ActivityController<MainActivity> controller = TestApp.start();
        choose(controller.get(), R.id.view_by_list);

        // c.mp4 shows only its name because its duration and resolution stay empty. a.mp4's 205000
        // ms reads 03:25 and b.mp4's 3723000 ms reads 1:02:03.
        List<String> expected = Arrays.asList("c.mp4", "a.mp4 | 03:25 | 1280x720",
                "b.mp4 | 1:02:03 | 1920x1080");
        assertEquals("All videos", title(controller.get()));
        assertEquals(expected, rows(controller.get()));

        // The old instance is fully destroyed, so the new start has to read the choice back
        // instead of reusing the old state.
        controller.pause().stop().destroy();
        MainActivity again = TestApp.start().get();
        assertEquals("All videos", title(again));
        assertEquals(expected, rows(again));
        assertTrue(menu(again).findItem(R.id.view_by_list).isChecked());
    }

    @Test
    public void eachSortOrderReordersRowsAndStaysChecked() {
        // With view type 1 saved before the start, the first assertion expects the list of single
        // videos.
        SettingsPreferences.setViewType(RuntimeEnvironment.getApplication(), 1);
        ActivityController<MainActivity> controller = TestApp.start();
        MainActivity activity = controller.get();
        assertEquals(Arrays.asList("c.mp4", "a.mp4", "b.mp4"), names(activity));

        int[] orders = { R.id.sort_name_asc, R.id.sort_name_dsc, R.id.sort_date_asc,
                R.id.sort_date_dsc, R.id.sort_size_asc, R.id.sort_size_dsc };
        // Each string spells the expected names for the order at the same index. Names give abc
        // and cba, dates give b, a, c (oldest first) and its reverse, and sizes give b, c, a and
        // its reverse.
        String[] rows = { "abc", "cba", "bac", "cab", "bca", "acb" };
        for (int i = 0; i < orders.length; i++) {
            choose(activity, orders[i]);
            assertEquals("order " + i, names(rows[i]), names(activity));
            // A rebuilt menu still checks the chosen order.
            activity.invalidateOptionsMenu();
            TestApp.settle();
            assertTrue("order " + i, menu(activity).findItem(orders[i]).isChecked());
        }

        // Size descending was the last choice in the loop, so after a new start the rows must
        // still be a 3000, c 2000, b 1000, with that item checked.
        controller.pause().stop().destroy();
        MainActivity again = TestApp.start().get();
        assertEquals(names("acb"), names(again));
        assertTrue(menu(again).findItem(R.id.sort_size_dsc).isChecked());
    }

    @Test
    public void searchLeavesMatchingRowsAndClearingBringsAllBack() {
        MainActivity activity = TestApp.start().get();
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // A phone filters on a worker thread (Robolectric does not): that half leaves the shown rows alone.
        Filter filter = ((Filterable) TestApp.list(activity).getAdapter()).getFilter();
        // performFiltering is called through reflection, the half a worker thread would run. The
        // adapter must still hold both folders, so the shown list may change only when the results
        // are published.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "mov"));
        assertEquals(2, TestApp.list(activity).getAdapter().getItemCount());

        // Submit is false, so this filters as typing does; lowercase "mov" matching Movies shows
        // the match ignores case.
        search.setQuery("mov", false);
        TestApp.settle();
        assertEquals(Arrays.asList("Movies | 2 Videos"), rows(activity));

        // An empty query has to restore every folder row, not keep the last filtered list.
        search.setQuery("", false);
        TestApp.settle();
        assertEquals(Arrays.asList("Clips | 1 Videos", "Movies | 2 Videos"), rows(activity));
    }

    @Test
    public void tappingFolderOpensItsVideosAndBackReturnsToFolders() {
        MainActivity activity = TestApp.start().get();

        // Row 1 is Movies, the second folder in the list.
        TestApp.clickRow(activity, 1);
        assertEquals("Movies", title(activity));
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), names(activity));

        activity.onBackPressed();
        TestApp.settle();
        assertEquals("Folders", title(activity));
        assertEquals(Arrays.asList("Clips | 1 Videos", "Movies | 2 Videos"), rows(activity));
        // Counts the registered ActionBrodcastListener receivers after going back: exactly one
        // means the return neither registered a second one nor dropped it.
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers += wrapper.broadcastReceiver instanceof VideoFoldersFragment.ActionBrodcastListener ? 1 : 0;
        }
        assertEquals(1, receivers);
    }

    @Test
    public void openingAVideoOrAudioFolderLeavesNoCursorOpen() {
        // Installs CursorsProvider for the "media" authority so that every cursor the app gets
        // from a query is recorded.
        Robolectric.setupContentProvider(CursorsProvider.class, "media");
        MainActivity activity = TestApp.start().get();
        TestApp.clickRow(activity, 1);
        // Switches to audio through the drawer, then opens the only audio folder at row 0.
        TestApp.chooseInDrawer(activity, R.id.nav_audio);
        TestApp.clickRow(activity, 0);

        // y.mp3 is the newer file and is expected first.
        assertEquals(Arrays.asList("y.mp3", "x.mp3"), names(activity));
        // Every recorded cursor must be closed once both folders have been opened and listed.
        for (Cursor cursor : CursorsProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void leavingOrTurningTheScreenWhileItLoadsStillShowsTheFolders() {
        List<String> folders = Arrays.asList("Clips | 1 Videos", "Movies | 2 Videos");
        // The paused executor holds background loads until runAll, so a load can finish while the
        // activity is stopped or after it has been replaced.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is paused, saved and stopped before any load completes, so the results
        // arrive while it is stopped and must still show after restart and resume.
        left.pause().saveInstanceState(new Bundle()).stop();
        loads.runAll();
        TestApp.settle();
        left.restart().resume();
        TestApp.settle();
        assertEquals(folders, rows(left.get()));

        // Recreate runs before the loads: the ones started by the first instance finish after it
        // is gone, and the new instance must still list the folders.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        loads.runAll();
        TestApp.settle();
        assertEquals(folders, rows(turned.get()));
    }

    @Test
    public void selectMarksFirstRowWithOneSelectedTitle() {
        MainActivity activity = TestApp.start().get();

        choose(activity, R.id.action_select);

        assertEquals("1 selected", selectionTitle(activity));
        // Only the first two rows are checked: row 0 marked, row 1 not.
        assertSelected(activity, R.id.folder_item_layout, true, false);
    }

    @Test
    public void audioModeShowsAudioFoldersAndList() {
        // With video mode off before the start, the first screen is expected to show audio
        // folders.
        SettingsPreferences.setVideoMode(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = TestApp.start().get();
        assertEquals("Folders", title(activity));
        assertEquals(Arrays.asList("Music | 2 Audio"), rows(activity));

        TestApp.clickRow(activity, 0);
        assertEquals("Music", title(activity));
        assertEquals(Arrays.asList("y.mp3", "x.mp3"), names(activity));
        activity.onBackPressed();
        TestApp.settle();
        assertEquals(Arrays.asList("Music | 2 Audio"), rows(activity));

        choose(activity, R.id.view_by_list_audio);
        assertEquals("All audio", title(activity));
        // y.mp3 was given no duration, so its row shows only the name.
        assertEquals(Arrays.asList("y.mp3", "x.mp3 | 01:01"), rows(activity));

        choose(activity, R.id.sort_name_asc_audio_list);
        assertEquals(Arrays.asList("x.mp3", "y.mp3"), names(activity));

        SearchView search = (SearchView) menu(activity).findItem(R.id.action_audio_list_search).getActionView();
        // Uppercase "Y" still matches y.mp3, so the audio search also ignores case.
        search.setQuery("Y", false);
        TestApp.settle();
        assertEquals(Arrays.asList("y.mp3"), names(activity));
        // The query is cleared so the selection below starts from both rows.
        search.setQuery("", false);
        TestApp.settle();

        choose(activity, R.id.action_select_audio_list);
        assertEquals("1 selected", selectionTitle(activity));
        assertSelected(activity, R.id.audio_item_layout, true, false);
    }

    /** The MediaStore stand-in, keeping each cursor that it hands out. */
    public static class CursorsProvider extends MediaStoreProvider {
        /**
         * Static so that tests can read it without the provider instance, and synchronized because
         * queries may run off the test thread.
         */
        static final List<Cursor> cursors = Collections.synchronizedList(new ArrayList<Cursor>());

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries go through the parent provider unchanged; only the returned cursor is kept,
            // so tests can check later whether it was closed.
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Sets the duration, and the resolution when one is given, on every row of the table whose
     * display name equals name. The files in setup have distinct names, so each update hits one
     * row.
     */
    private static void describe(Uri table, String name, long duration, String resolution) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DURATION, duration);
        if (resolution != null) {
            values.put(MediaStore.MediaColumns.RESOLUTION, resolution);
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(table, values, MediaStore.MediaColumns.DISPLAY_NAME + " = ?", new String[] { name });
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Chooses an item of the toolbar's menu as a tap does. */
    private static void choose(MainActivity activity, int id) {
        assertNotNull(menu(activity).findItem(id));
        menu(activity).performIdentifierAction(id, 0);
        TestApp.settle();
    }

    /** The texts of each row without the more-options button. */
    private static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (String row : TestApp.rows(activity)) {
            // Drops the more-options button's text and its separator, leaving only the content
            // texts of each row.
            rows.add(row.replace("⋮ | ", ""));
        }
        return rows;
    }

    /** The first text of each row: the file or folder name. */
    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (String row : rows(activity)) {
            // The pipe is escaped because split takes a regular expression.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    /** "acb" as the video names a.mp4, c.mp4, b.mp4. */
    private static List<String> names(String letters) {
        List<String> names = new ArrayList<>();
        for (char letter : letters.toCharArray()) {
            names.add(letter + ".mp4");
        }
        return names;
    }

    /** The title of the selection bar shown in place of the toolbar. */
    private static String selectionTitle(MainActivity activity) {
        ActionBarContextView bar = TestApp.find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        assertTrue(bar.isShown());
        return bar.getTitle().toString();
    }

    private static void assertSelected(MainActivity activity, int layoutId, boolean... marked) {
        // Each getDrawable call returns a new drawable, so rows are compared through the
        // ConstantState that drawables of one resource share.
        Object selected = activity.getDrawable(R.drawable.selected_item).getConstantState();
        for (int i = 0; i < marked.length; i++) {
            View row = TestApp.list(activity).getChildAt(i).findViewById(layoutId);
            if (marked[i]) {
                assertSame("row " + i, selected, row.getBackground().getConstantState());
            } else {
                assertNotSame("row " + i, selected, row.getBackground().getConstantState());
            }
        }
    }
}
