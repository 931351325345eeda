/*
 * Drives the main screen under Robolectric through its navigation drawer and checks what each item
 * shows or starts. setUp puts one video under Movies and one audio file under Music in a temporary
 * folder and scans it, so each library lists exactly one folder row. Each test starts the activity
 * through TestApp, picks items with chooseInDrawer and reads the list with TestApp.rows. restart
 * shows which choices survive a fresh start. The helpers checked and back read which mode the
 * drawer marks and press back while letting the drawer's animation run.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.SettingsActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.chooseInDrawer;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.restart;

/** The drawer's items and the back key of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Row text expected for the one-folder video and audio libraries. Tests compare whole lists
     * against a single such row, so an extra row or a changed label fails them.
     */
    private static final String VIDEO_FOLDER = "Movies | 1 Videos";
    private static final String AUDIO_FOLDER = "Music | 1 Audio";

    /**
     * Each test gets a fresh folder holding the media files that setUp creates, which TestApp.scan
     * then reads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs before each test, so every test starts with exactly one video and one audio file
     * scanned in.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, 1600000000L);
        TestApp.media(tmp.getRoot(), "Music/s.mp3", 2000, 1600000100L);
        TestApp.scan(tmp.getRoot());
    }

    @Test
    public void videoAndAudioSwitchTheLibraryAndTheNextStartKeepsIt() {
        ActivityController<MainActivity> controller = TestApp.start();
        // A first start, before any drawer choice, shows the video library.
        assertEquals(Collections.singletonList(VIDEO_FOLDER), TestApp.rows(controller.get()));

        chooseInDrawer(controller.get(), R.id.nav_audio);
        assertEquals(Collections.singletonList(AUDIO_FOLDER), TestApp.rows(controller.get()));
        // The drawer marks only the chosen mode as checked.
        assertEquals("audio", checked(controller.get()));

        // restart hands back a controller for a new activity, so the audio mode and its check must
        // come back from stored state rather than from the old views.
        controller = restart(controller);
        assertEquals(Collections.singletonList(AUDIO_FOLDER), TestApp.rows(controller.get()));
        assertEquals("audio", checked(controller.get()));

        chooseInDrawer(controller.get(), R.id.nav_video);
        assertEquals(Collections.singletonList(VIDEO_FOLDER), TestApp.rows(controller.get()));
        assertEquals("video", checked(controller.get()));
    }

    @Test
    public void choosingTheSameModeAgainKeepsIt() {
        ActivityController<MainActivity> controller = TestApp.start();
        // Picking the mode already shown must not switch away or clear the check, and picking
        // audio twice in a row must leave audio in place.
        chooseInDrawer(controller.get(), R.id.nav_video);
        assertEquals(Collections.singletonList(VIDEO_FOLDER), TestApp.rows(controller.get()));
        assertEquals("video", checked(controller.get()));

        chooseInDrawer(controller.get(), R.id.nav_audio);
        chooseInDrawer(controller.get(), R.id.nav_audio);
        assertEquals(Collections.singletonList(AUDIO_FOLDER), TestApp.rows(controller.get()));
        assertEquals("audio", checked(controller.get()));

        controller = restart(controller);
        assertEquals(Collections.singletonList(AUDIO_FOLDER), TestApp.rows(controller.get()));
    }

    @Test
    public void allVideosFoldersAndHomeShowTheirScreens() {
        MainActivity activity = TestApp.start().get();
        // All videos lists files rather than folders, so its one row is the path ending in a.mp4.
        chooseInDrawer(activity, R.id.nav_all_videos);
        assertEquals("All videos", activity.getSupportActionBar().getTitle());
        assertEquals(1, TestApp.rows(activity).size());
        assertTrue(TestApp.rows(activity).get(0).endsWith("a.mp4"));

        chooseInDrawer(activity, R.id.nav_folders);
        assertEquals("Folders", activity.getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList(VIDEO_FOLDER), TestApp.rows(activity));

        // Home replaces the list with a welcome text that must be on screen, not just present in
        // the layout.
        chooseInDrawer(activity, R.id.nav_home);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        TextView home = activity.findViewById(R.id.home_text);
        assertEquals(activity.getString(R.string.home_welcome), home.getText().toString());
        assertTrue(home.isShown());
    }

    @Test
    public void settingsOpensTheSettingsScreen() {
        MainActivity activity = TestApp.start().get();
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity reads it back.
        chooseInDrawer(activity, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenLeavesTheFolderThenExitsWhenRatingIsOff() {
        // Rating is turned off before the start. The last asserts then expect the third back to
        // finish at once, with no fragment tagged custom-dialog.
        SettingsPreferences.setRateAppOn(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = TestApp.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening the first row, the Movies folder, gives a list of files. The drawer is then
        // opened without animation, so three back presses have three layers to undo.
        TestApp.clickRow(activity, 0);
        assertTrue(TestApp.rows(activity).get(0).endsWith("a.mp4"));
        drawer.openDrawer(Gravity.LEFT, false);

        // The first back only closes the drawer, and the folder stays open.
        back(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(TestApp.rows(activity).get(0).endsWith("a.mp4"));

        // The second back returns to the folder list without finishing the activity.
        back(activity);
        assertEquals(Collections.singletonList(VIDEO_FOLDER), TestApp.rows(activity));
        assertFalse(activity.isFinishing());

        back(activity);
        assertNull(activity.getFragmentManager().findFragmentByTag("custom-dialog"));
        assertTrue(activity.isFinishing());
    }

            /**
             * Returns "video", "audio", "videoaudio" when both items are checked, or an empty
             * string when neither is. A test expecting one mode therefore also fails when both or
             * neither item is checked.
             */
            private static String checked(MainActivity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        return (menu.findItem(R.id.nav_video).isChecked() ? "video" : "")
                + (menu.findItem(R.id.nav_audio).isChecked() ? "audio" : "");
    }

    /** Back, then draws frames while the clock runs, so the drawer's slide comes to rest. */
    private static void back(Activity activity) {
        activity.onBackPressed();
        TestApp.settle();
        View decor = activity.getWindow().getDecorView();
        // The canvas is backed by an off-screen bitmap the size of the decor view, so every frame
        // can be drawn into it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms advance the main looper's clock by one second in all, with a draw
        // after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }
}
