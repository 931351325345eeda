/*
 * Tests the player's layout and touch rules under Robolectric. The size tests build a bare
 * ResizeSurfaceView with 7x7 layout params, call adjustSize and read back width and height, so 7x7
 * means the call left them alone. The other tests call start, which scans one 65-second video and
 * opens VideoPlayerActivity on it. From there they click controller views, send touches through
 * swipe and move the main looper's clock with idle. A create listener records every MediaPlayer
 * made, so player() is the newest one and players.size() counts them.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.VideoPlayerActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.ExtractThumbUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.VideosAndFoldersUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.VideoPlayer.ResizeSurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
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

/** The rules under the player: surface sizes, the controller's times, hiding and swipes. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Length given to the shadow player, 65000 ms. The end time shows it as 01:05, and a
     * half-width swipe seeks half of it.
     */
    private static final int DURATION = 65000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener that start registers, newest last.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Both set by start, and only the player tests use them.
     */
    private VideoPlayerActivity activity;
    private SurfaceView surface;

    @Test
    public void fitKeepsTheWholeVideoInside() {
        // For a 1000x1000 surface and a 1600x900 video, width is the limit, so height is
        // 1000*900/1600 = 562.5, expected as 562.
        assertSize(1000, 562, size(1000, 1000, 1600, 900, "fit"));
        assertSize(562, 1000, size(1000, 1000, 900, 1600, "fit"));
        // A video smaller than the surface is scaled up: 200x400 in 1000x1000 gives height 1000
        // and width 500.
        assertSize(500, 1000, size(1000, 1000, 200, 400, "fit"));
    }

    @Test
    public void cropCoversTheSurface() {
        // Crop scales until the shorter side fills the surface: 1000*1600/900 = 1777.7, expected
        // as 1777 and wider than the surface.
        assertSize(1777, 1000, size(1000, 1000, 1600, 900, "crop"));
        assertSize(1000, 1777, size(1000, 1000, 900, 1600, "crop"));
    }

    @Test
    public void fillStretchesAndOriginalKeepsThePixels() {
        // Fill ignores the aspect ratio and takes the surface size. Original takes the video's own
        // pixels even with a 0x0 surface.
        assertSize(1000, 1000, size(1000, 1000, 1600, 900, "fill"));
        assertSize(1600, 900, size(0, 0, 1600, 900, "original"));
    }

    @Test
    public void withoutSizesOrAKnownModeNothingChanges() {
        // A zero video width, a zero surface width in fill mode and an unknown mode each leave the
        // 7x7 params as they were.
        assertSize(7, 7, size(1000, 1000, 0, 900, "fit"));
        assertSize(7, 7, size(0, 1000, 1600, 900, "fill"));
        assertSize(7, 7, size(1000, 1000, 1600, 900, "zoom"));
    }

    /**
     * A null mode is treated as fit. A 1080x608 video in a 1920x1080 surface is height-limited,
     * giving width 1080*1080/608 = 1918.4, expected as 1918.
     */
    @Test
    public void withoutAChosenModeRotationFits() {
        // the activity passes its mode, null until the size button is used, on each rotation
        assertSize(1918, 1080, size(1920, 1080, 1080, 608, null));
    }

    @Test
    public void sizeButtonCyclesTheModes() throws Exception {
        start();
        List<String> labels = new ArrayList<>();
        // Four clicks go round every mode once. The fourth returning to Fit shows that Fit is
        // where the cycle starts, followed by Fill, Crop and Original.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.controller_size).performClick();
            labels.add(text(R.id.controller_size));
        }
        assertEquals("[Fill, Crop, Original, Fit]", labels.toString());
    }

    @Test
    public void timesShowPositionAndLength() throws Exception {
        start();
        // After 2.5 s of clock the current time reads 00:02, and the 65000 ms length reads 01:05.
        idle(2500);
        assertEquals("00:02", text(R.id.controller_current_time));
        assertEquals("01:05", text(R.id.controller_end_time));
    }

    @Test
    public void controlsHideAfterAFewSecondsAndShowOnTap() throws Exception {
        start();
        // Controls are still shown at 2.9 s and gone by 3.1 s, so the hide delay falls between the
        // two.
        idle(2900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_bottom).getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.findViewById(R.id.controller_top).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controller_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controller_lock).getVisibility());
        // A swipe with no movement sends only down and up, a tap. The first tap shows the controls
        // and the second hides them again.
        swipe(0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_bottom).getVisibility());
        swipe(0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(View.GONE, activity.findViewById(R.id.controller_bottom).getVisibility());
    }

    @Test
    public void swipeSidewaysSeeks() throws Exception {
        start();
        // Pausing first keeps the position still, so the seek is the only change.
        activity.findViewById(R.id.controller_pause).performClick();
        idle(3000);
        int before = player().getCurrentPosition();
        // Moving from 0.3 to 0.8 of the width covers half the surface, so the seek must be half
        // the length: 32500 ms past the starting point.
        swipe(0.3f, 0.5f, 0.8f, 0.5f);
        assertEquals(before + DURATION / 2, player().getCurrentPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_bottom).getVisibility());
    }

    @Test
    public void swipeUpOnTheRightRaisesTheVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0, and the clock runs 3 s before the swipe. Swiping up from 0.9 to 0.4
        // of the height, half the surface, must set the volume to half the maximum, rounded.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        start();
        idle(3000);
        swipe(0.75f, 0.9f, 0.75f, 0.4f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void swipeUpOnTheLeftRaisesTheBrightness() throws Exception {
        // Brightness starts at 0. The same half-height swipe on the left side must set the window
        // brightness to 0.5 and the system setting to 128, which is 0.5 of the 0 to 255 range,
        // 127.5, rounded.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        start();
        idle(3000);
        swipe(0.25f, 0.9f, 0.25f, 0.4f);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void whileLockedSwipesDoNothingAndTapsShowOnlyTheLock() throws Exception {
        start();
        activity.findViewById(R.id.controller_pause).performClick();
        // Pausing before locking means any seek from the swipe would show up as a changed
        // position.
        activity.findViewById(R.id.controller_lock).performClick();
        idle(3000);
        int before = player().getCurrentPosition();
        swipe(0.3f, 0.5f, 0.8f, 0.5f);
        assertEquals(before, player().getCurrentPosition());
        // A tap while locked brings back only the lock button, not the bottom bar.
        swipe(0.5f, 0.5f, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controller_lock).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.controller_bottom).getVisibility());
    }

    @Test
    public void theSurfaceComingBackResumesTheSamePlayer() throws Exception {
        start();
        // Only the destroyed callbacks are fired here, as when the window loses its surface, and
        // the player must pause.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        assertFalse(player().isPlaying());
        int paused = player().getCurrentPosition();
        // Recreating the surface must resume the same MediaPlayer, so the count stays 1 and the
        // position is where it paused.
        created();
        assertEquals(1, players.size());
        assertTrue(player().isPlaying());
        assertEquals(paused, player().getCurrentPosition());
    }

    // --- steps ---

    private ViewGroup.LayoutParams size(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight,
                                        String mode) {
        ResizeSurfaceView view = new ResizeSurfaceView(app);
        // Starting from 7x7 params makes a case that changes nothing visible in the result.
        view.setLayoutParams(new ViewGroup.LayoutParams(7, 7));
        view.adjustSize(surfaceWidth, surfaceHeight, videoWidth, videoHeight, mode);
        return view.getLayoutParams();
    }

    private static void assertSize(int width, int height, ViewGroup.LayoutParams lp) {
        // Compares one "WxH" string, so a failure shows both sizes side by side.
        assertEquals(width + "x" + height, lp.width + "x" + lp.height);
    }

    /** One video in the MediaStore, listed as the app lists it, played in the player. */
    private void start() throws Exception {
        // The listener is set before the activity is built, so the player the activity creates is
        // recorded.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        File file = TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, 1600000000L);
        TestApp.scan(tmp.getRoot());
        Uri uri = ExtractThumbUtility.getVideoContentUri(app, file);
        // The shadow player needs media info for the exact data source the activity sets. The
        // scanned file's content Uri is registered with the 65 s length and a preparation delay of
        // 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // The list comes from the same utility the app uses. It is passed with index 0 in a bundle
        // under video_info.
        List<VideoItem> items = new VideosAndFoldersUtility(app).fetchAllVideos();
        Bundle info = new Bundle();
        info.putInt("video_index", 0);
        info.putSerializable("video_list", (Serializable) items);
        activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("video_info", info)).setup().get();
        surface = (SurfaceView) activity.findViewById(R.id.videoSurface);
        // The surface callbacks are fired by hand through created once the activity is set up.
        created();
    }

    private void created() {
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // idle(0) runs the main looper's tasks due now without moving the clock.
        idle(0);
    }

    private MediaPlayer player() {
        // The newest recorded player. Indexing an empty list throws, so it must only be called
        // after start.
        return players.get(players.size() - 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger put down and lifted on the window, at fractions of the surface's size. */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        // Fractions become window coordinates as the surface's window location plus fraction times
        // size. For example, 0.3 of a 1000-wide surface at x 0 is 300.
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        float w = surface.getWidth();
        float h = surface.getHeight();
        // Every event shares the down time now. The move comes 50 ms later and the up 100 ms
        // later.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + fromX * w, at[1] + fromY * h, 0));
        // A move event is sent only when the finger travels, so equal start and end points make a
        // plain tap.
        if (fromX != toX || fromY != toY) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE,
                    at[0] + toX * w, at[1] + toY * h, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP,
                at[0] + toX * w, at[1] + toY * h, 0));
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs everything due by then.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
