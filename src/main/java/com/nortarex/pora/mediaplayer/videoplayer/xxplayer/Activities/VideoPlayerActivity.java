/*
 * Turns one entry of a serialized audio or video list from the "video_info" bundle, or the
 * intent's data URI, into a content URI and plays it on a resizable surface. onCreate only
 * resolves the URI and binds views; the MediaPlayer is built in surfaceCreated through
 * setupMediaPlayer, which builds the VideoControllerView once and reuses it after that. The
 * controller drives playback back through the MediaPlayerControlListener methods. When an item
 * completes, a delayed message 1 to handler moves to the next item if the auto-start preference is
 * on, and loadVideo rebuilds the player for the new index. A null mController marks that the
 * activity is closing, which surfaceDestroyed uses to choose between releasing and pausing.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.ExtractThumbUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.VideoPlayer.ResizeSurfaceView;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.VideoPlayer.VideoControllerView;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a video or audio list, or a single URI passed as intent data.
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        VideoControllerView.MediaPlayerControlListener {

    /**
     * Both lists start empty and one is replaced by the deserialized list; isVideo decides which
     * one is indexed.
     */
    private List<VideoItem> mVideoItems = new ArrayList<>();
    private List<AudioItem> mAudioItems = new ArrayList<>();
    private boolean isFirstTime = true;
    /**
     * Index into whichever list isVideo selects; loadNextVideo and loadPreviousVideo keep it
     * within that list's bounds.
     */
    private int videoIndex;
    /**
     * Stays false when playing a bare intent URI, so loadNextVideo checks the empty mAudioItems:
     * with videoIndex 0, 0 + 1 < 0 is false and nothing advances.
     */
    private boolean isVideo;

    private VideoControllerView mController;
    private MediaPlayer mMediaPlayer;
    private ResizeSurfaceView mVideoSurface;

    /**
     * Width and height stay 0 until onPrepared records them, and both resize paths are skipped
     * while either is 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mIsComplete;
    private View mLoadingView;
    private View mContentView;
    /**
     * Null until the controller calls changeScreenSize; it is passed to adjustSize as the resize
     * mode.
     */
    private String mScreenSize;
    private String mVideoPath;
    private String mVideoTitle;

    private Uri mVideoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        Bundle bundle = getIntent().getBundleExtra("video_info");
        if (bundle != null) {
            // The audio key is checked first, so a bundle holding both keys plays audio; with
            // neither key mVideoUri stays null.
            if (bundle.containsKey("audio_path_list")) {

                Logging.d("********* AUDIO PLAY *********");

                isVideo = false;
                mAudioItems = (List<AudioItem>) bundle.getSerializable("audio_path_list");
                videoIndex = bundle.getInt("video_index");

                // videoIndex must be within the list, or get throws before any view is set up.
                mVideoPath = mAudioItems.get(videoIndex).getData();
                mVideoTitle = mAudioItems.get(videoIndex).getTitle();

                // finish() only schedules the close; the view setup below still runs.
                if (mVideoPath != null && !mVideoPath.isEmpty())
                    mVideoUri = ExtractThumbUtility.getAudioContentUri(this, new File(mVideoPath));
                else
                    finish();
                Logging.d("********* AUDIO Uri *********" + mVideoUri);
            } else if (bundle.containsKey("video_list")) {

                Logging.d("********* VIDEO PLAY *********");

                isVideo = true;
                mVideoItems = (List<VideoItem>) bundle.getSerializable("video_list");
                videoIndex = bundle.getInt("video_index");

                mVideoPath = mVideoItems.get(videoIndex).getData();
                mVideoTitle = mVideoItems.get(videoIndex).getTitle();

                if (mVideoPath != null && !mVideoPath.isEmpty())
                    mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
                else
                    finish();
                Logging.d("********* VIDEO Uri *********" + mVideoUri);
            }
        } else {
            // With no bundle, the path and title stay null and only the data URI is known.
            mVideoUri = getIntent().getData();
        }

        Logging.d("####mVideoPath==>" + mVideoPath);

        mVideoSurface = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);
        // Creating the player waits for this callback, because the player needs a surface to draw
        // video on.
        mVideoSurface.getHolder().addCallback(this);

        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.toggleControllerView();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the controls are locked or before the controller is built.
        // Otherwise a pending auto-advance is dropped, the player is released and mController is
        // cleared before the activity closes.
        // When the surface is then destroyed, surfaceDestroyed() takes the resetPlayer() branch,
        // which does nothing because the player is already null.
        if (mController != null && !mController.isLocked()) {
            handler.removeMessages(1);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mController = null;
            super.onBackPressed();
        }
    }

    /**
     * Releases any previous player, then creates a new one, prepares it synchronously on the
     * calling thread and starts it. The controller is built on first use with the current title
     * and surface; after that it is only reset.
     */
    private void setupMediaPlayer() {
        resetPlayer();

        mMediaPlayer = new MediaPlayer();
        Logging.d("setupMediaPlayer");
        mMediaPlayer.setOnVideoSizeChangedListener(this);

        if (mController == null) {
            mController = new VideoControllerView.Builder(this, this).withVideoTitle(mVideoTitle)
                    .withVideoSurfaceView(mVideoSurface)
                    .canControlBrightness(true)
                    .canControlVolume(true)
                    .canSeekVideo(true)
                    .build((ViewGroup) findViewById(R.id.videoSurfaceContainer));
        } else mController.resetMediaController();
        mController.togglePausePlayForce();

        // The loading view stays up until onPrepared hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        // Any failure here, such as a null or unreadable URI, is only logged; the player object
        // remains and setDisplay below still runs.
        try {

            mMediaPlayer.setDataSource(this, mVideoUri);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            // Returning true marks the error as handled, so MediaPlayer does not then call
            // onCompletion and an error never triggers auto-advance.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logging.d("onError");
                    return true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Logging.d("setupMediaPlayer err==>" + ex.getMessage());
        }
        mMediaPlayer.setDisplay(mVideoSurface.getHolder());
    }

    /**
     * Stops at the last item: with 3 items and videoIndex 2, 2 + 1 < 3 is false, so nothing loads
     * and playback stays ended.
     */
    public void loadNextVideo() {
        if (isVideo) {
            if (videoIndex + 1 < mVideoItems.size()) {
                videoIndex += 1;
                loadVideo();
            }
        } else {
            if (videoIndex + 1 < mAudioItems.size()) {
                videoIndex += 1;
                loadVideo();
            }
        }
    }

    /**
     * Only the lower bound needs checking, so this serves both lists; at index 0 it does nothing.
     */
    public void loadPreviousVideo() {
        if (videoIndex - 1 >= 0) {
            videoIndex -= 1;
            loadVideo();
        }
    }

    /**
     * Needs mController to exist already, since the title is updated on it before the player is
     * rebuilt.
     */
    private void loadVideo() {
        if (isVideo) {
            mVideoPath = mVideoItems.get(videoIndex).getData();
            mVideoTitle = mVideoItems.get(videoIndex).getTitle();
            mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
        } else {
            mVideoPath = mAudioItems.get(videoIndex).getData();
            mVideoTitle = mAudioItems.get(videoIndex).getTitle();
            mVideoUri = ExtractThumbUtility.getAudioContentUri(this, new File(mVideoPath));
        }
        mController.setVideoTitle(mVideoTitle);
        setupMediaPlayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on the activity itself unhandled.
        return false;
    }

    /**
     * The callback's width and height are ignored; the player's current size is fitted into the
     * content view, and only once onPrepared has recorded a nonzero size.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            mVideoSurface.adjustSize(mContentView.getWidth(), mContentView.getHeight(), mMediaPlayer.getVideoWidth(),
                    mMediaPlayer.getVideoHeight(), ResizeSurfaceView.MODE_FIT);
        }
    }

    /**
     * Any message triggers the check, but only message 1 is sent or removed here. The preference
     * is read when the message fires, so a change made in the settings screen takes effect on the
     * next completion.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isAutoStart = SettingsPreferences.isAutoStarOn(VideoPlayerActivity.this);
            Logging.d("isAutoStart==>" + isAutoStart);
            if (isAutoStart)
                loadNextVideo();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fits the surface's current size to the full display in the chosen screen-size mode, once
        // a video size is known.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoSurface.adjustSize(getDeviceWidth(this), getDeviceHeight(this), mVideoSurface.getWidth(), mVideoSurface.getHeight(), mScreenSize);
        }
    }

    /**
     * Does nothing when there is no player, so it can be called again after a release.
     */
    private void resetPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Pixel width of the default display, read afresh on each call so it follows rotation.
     */
    public static int getDeviceWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The first surface builds the player; a surface created again later reattaches the
        // existing player and resumes it.
        if (mMediaPlayer == null) {
            setupMediaPlayer();
        } else {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            mMediaPlayer.start();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A null controller means the activity is closing, so the player is released; otherwise it
        // is only paused so that surfaceCreated can resume it.
        if (mController == null)
            resetPlayer();
        else if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading view shown by setupMediaPlayer, clears the completed flag and records
        // the size that the resize paths depend on.
        mLoadingView.setVisibility(View.GONE);
        mVideoSurface.setVisibility(View.VISIBLE);
        mIsComplete = false;
        mVideoHeight = mp.getVideoHeight();
        mVideoWidth = mp.getVideoWidth();
    }

    // Implement MediaPlayerControlListener
    @Override
    public int getBufferPercentage() {
        // Always reports 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            // Clears the completed flag that onCompletion set, so the controller treats playback
            // as running again.
            mIsComplete = false;
        }
    }

    @Override
    public boolean isLandscape() {
        // Compares the requested orientation, not the current one, so a landscape screen reached
        // any other way reports false.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void toggleRotateScreen() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void changeScreenSize(String size) {
        // Stored so onConfigurationChanged applies the same mode again after rotation.
        mScreenSize = size;
        mVideoSurface.adjustSize(getDeviceWidth(this), getDeviceHeight(this), mVideoWidth, mVideoHeight, mScreenSize);
    }

    @Override
    public void exit() {
        // The pending advance is removed first, so handler cannot call loadNextVideo after the
        // player has been released.
        handler.removeMessages(1);
        resetPlayer();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logging.d("onCompletion");

        // Marks the item done, resets the controller and, 1000 ms later, sends message 1 for the
        // auto-advance check.
        mIsComplete = true;
        mController.resetMediaController();
        handler.sendEmptyMessageDelayed(1, 1000);
    }
}
