/*
 * Checks VideoPlayerActivity's playback behaviour under Robolectric with shadow MediaPlayers.
 * Before each test a create listener records every MediaPlayer, so player() is the current one and
 * players.size() shows how many track changes built a new player. startVideos scans three 5-second
 * videos a, b and c, lists them through VideosAndFoldersUtility, registers each content Uri with
 * playable and opens the player at index 1. The audio test and the opened-file test build their
 * own intents but use the same playable and open steps. Tests then click, tap and move the looper
 * clock before reading titles, labels and shadow player state.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.player;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.VideoPlayerActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.ExtractThumbUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.VideosAndFoldersUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's jobs, tried on a list of three tracks a, b, c started at b. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Length of every registered source, 5000 ms. The seek-bar, auto-play and end tests are timed
     * against it.
     */
    private static final int DURATION = 5000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /** Every MediaPlayer made, the newest last. */
    private final List<MediaPlayer> players = new ArrayList<>();
    private VideoPlayerActivity activity;

    @Before
    public void recordPlayers() {
        // The listener is registered before each test, ahead of any activity, so every player made
        // is recorded.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @Test
    public void startsAtTheChosenVideo() throws Exception {
        startVideos();
        assertEquals("b", text(R.id.controller_title));
        // The source is compared with the content Uri of b.mp4, the form under which startVideos
        // registered it.
        assertEquals(videoUri("b.mp4"), source());
        assertTrue(player().isPlaying());
        assertEquals("Pause", text(R.id.controller_pause));
    }

    @Test
    public void pauseAndPlay() throws Exception {
        startVideos();
        click(R.id.controller_pause);
        // The shadow state shows the real pause and restart, while the button label flips between
        // Play and Pause.
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        assertEquals("Play", text(R.id.controller_pause));
        click(R.id.controller_pause);
        assertEquals(State.STARTED, shadowOf(player()).getState());
        assertEquals("Pause", text(R.id.controller_pause));
    }

    @Test
    public void dragOnTheSeekBarMovesThePosition() throws Exception {
        startVideos();
        click(R.id.controller_pause);
        View bar = activity.findViewById(R.id.controller_seekbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // After pausing, a tap on the middle of the bar must seek near half the 5000 ms length,
        // strictly between 2000 and 3000 ms, shown as 00:02.
        tap(at[0] + bar.getWidth() / 2, at[1] + bar.getHeight() / 2);
        int position = player().getCurrentPosition();
        assertTrue("position " + position, position > DURATION * 2 / 5 && position < DURATION * 3 / 5);
        assertEquals("00:02", text(R.id.controller_current_time));
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() throws Exception {
        startVideos();
        // From b, next plays c on a second player.
        click(R.id.controller_next);
        assertEquals("c", text(R.id.controller_title));
        assertEquals(videoUri("c.mp4"), source());
        assertTrue(player().isPlaying());
        // Next at the last track does nothing: same title, and still two players.
        click(R.id.controller_next);
        assertEquals("c", text(R.id.controller_title));
        assertEquals(2, players.size());

        // Two prev clicks go from c to b to a, making players three and four. Prev at a makes
        // none, so the count stays at four.
        click(R.id.controller_prev);
        click(R.id.controller_prev);
        assertEquals("a", text(R.id.controller_title));
        assertEquals(videoUri("a.mp4"), source());
        click(R.id.controller_prev);
        assertEquals("a", text(R.id.controller_title));
        assertEquals(4, players.size());
        assertTrue(player().isPlaying());
    }

    @Test
    public void autoPlayStartsTheNextOneSecondAfterTheEnd() throws Exception {
        startVideos();
        // At 5.5 s, half a second past the end, b is still shown, the button reads Play and no new
        // player exists.
        idle(DURATION + 500);
        assertEquals("b", text(R.id.controller_title));
        assertEquals("Play", text(R.id.controller_pause));
        assertEquals(1, players.size());
        // By 6.1 s c has started, so the next track starts between 0.5 and 1.1 s after the end.
        idle(600);
        assertEquals("c", text(R.id.controller_title));
        assertEquals(videoUri("c.mp4"), source());
        assertTrue(player().isPlaying());
    }

    @Test
    public void backRightAfterTheEndClosesWithoutStartingTheNext() throws Exception {
        startVideos();
        idle(DURATION + 500);
        // Back during the wait after the end must drop the pending start. The clock passes the
        // point where c would begin, yet the count stays at one.
        activity.onBackPressed();
        idle(600);
        assertTrue(activity.isFinishing());
        assertEquals(1, players.size());
    }

    @Test
    public void withoutAutoPlayTheEndStaysAtTheEnd() throws Exception {
        SettingsPreferences.setAutoStarOn(app, false);
        startVideos();
        // Three seconds past the end nothing has moved on. The player stays on b, stopped, with
        // the time back at 00:00.
        idle(DURATION + 3000);
        assertEquals("b", text(R.id.controller_title));
        assertEquals(1, players.size());
        assertFalse(player().isPlaying());
        assertEquals("Play", text(R.id.controller_pause));
        assertEquals("00:00", text(R.id.controller_current_time));
    }

    @Test
    public void lockHidesTheControlsAndBlocksBack() throws Exception {
        startVideos();
        // Locking hides both control bars and relabels the button Unlock. Back is then ignored and
        // playback continues.
        click(R.id.controller_lock);
        assertEquals(View.GONE, activity.findViewById(R.id.controller_top).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controller_bottom).getVisibility());
        assertEquals("Unlock", text(R.id.controller_lock));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(player().isPlaying());

        // Unlocking brings the bottom bar back and lets back finish the activity again.
        click(R.id.controller_lock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_bottom).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateAsksForLandscapeThenPortrait() throws Exception {
        startVideos();
        // Each rotate click asks for the other orientation, starting with landscape.
        click(R.id.controller_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.controller_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void exitClosesThePlayer() throws Exception {
        startVideos();
        // Exit must finish the activity and leave the shadow player in its END state, which it
        // reaches after release.
        click(R.id.controller_exit);
        assertTrue(activity.isFinishing());
        assertEquals(State.END, shadowOf(player()).getState());
    }

    @Test
    public void playsAnAudioList() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            // Three audio files are scanned, and the sort setting is fixed before listing, as in
            // startVideos.
            TestApp.media(tmp.getRoot(), "Music/" + name + ".mp3", 1000, 1600000000L);
        }
        TestApp.scan(tmp.getRoot());
        SettingsPreferences.setSortType(app, 0);
        List<AudioItem> items = new VideosAndFoldersUtility(app).fetchAllAudios();
        for (AudioItem item : items) {
            playable(ExtractThumbUtility.getAudioContentUri(app, new File(item.getData())));
        }
        Bundle info = new Bundle();
        info.putInt("video_index", 1);
        // Audio items go under audio_path_list instead of video_list, with the same video_index
        // and video_info keys.
        info.putSerializable("audio_path_list", (Serializable) items);
        open(new Intent(app, VideoPlayerActivity.class).putExtra("video_info", info));

        assertEquals("b", text(R.id.controller_title));
        assertEquals(audioUri("b.mp3"), source());
        assertTrue(player().isPlaying());
        // Two next clicks from b stop at c, so only one new player is made.
        click(R.id.controller_next);
        click(R.id.controller_next);
        assertEquals("c", text(R.id.controller_title));
        assertEquals(audioUri("c.mp3"), source());
        assertEquals(2, players.size());
    }

    @Test
    public void playsAFileOpenedFromAnotherApp() throws Exception {
        File file = TestApp.media(tmp.getRoot(), "Download/clip.mp4", 1000, 1600000000L);
        // A plain file Uri, not a content Uri, is registered and sent with ACTION_VIEW and a video
        // type. The player must play that same Uri.
        Uri uri = Uri.fromFile(file);
        playable(uri);
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                .setClass(app, VideoPlayerActivity.class));
        assertEquals(uri, source());
        assertTrue(player().isPlaying());
        assertEquals("Pause", text(R.id.controller_pause));
    }

    // --- steps ---

    /** Three videos a, b, c in the MediaStore, listed as the app lists them, played from b. */
    private void startVideos() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            TestApp.media(tmp.getRoot(), "Movies/" + name + ".mp4", 1000, 1600000000L);
        }
        TestApp.scan(tmp.getRoot());
        // The sort setting is fixed before listing. The tests expect index 1 to be b, which rests
        // on the order this setting gives.
        SettingsPreferences.setSortType(app, 0);
        List<VideoItem> items = new VideosAndFoldersUtility(app).fetchAllVideos();
        // Each item is registered under its content Uri, which must match the source the activity
        // sets, or the shadow has no media info for it.
        for (VideoItem item : items) {
            playable(ExtractThumbUtility.getVideoContentUri(app, new File(item.getData())));
        }
        Bundle info = new Bundle();
        info.putInt("video_index", 1);
        info.putSerializable("video_list", (Serializable) items);
        open(new Intent(app, VideoPlayerActivity.class).putExtra("video_info", info));
    }

    /**
     * MediaInfo takes the 5000 ms length and a preparation delay of 0.
     */
    private void playable(Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    /** Starts the activity and creates its surface, as the window would. */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoSurface);
        // Every callback the activity added to the fake holder is told the surface exists, and
        // then due tasks run.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle(0);
    }

    /**
     * Builds the expected content Uri for a file under Movies in the temporary folder, the same
     * way startVideos registered it.
     */
    private Uri videoUri(String name) {
        return ExtractThumbUtility.getVideoContentUri(app, new File(tmp.getRoot(), "Movies/" + name));
    }

    private Uri audioUri(String name) {
        return ExtractThumbUtility.getAudioContentUri(app, new File(tmp.getRoot(), "Music/" + name));
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private Uri source() {
        // Source Uri the newest shadow player was given.
        return shadowOf(player()).getSourceUri();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here. Due tasks run afterwards.
        assertTrue(activity.findViewById(id).performClick());
        idle(0);
    }

    private void tap(float x, float y) {
        // Down and up at the same point, 50 ms apart, followed by a run of due tasks.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs everything due by then.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
