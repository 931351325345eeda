/*
 * Builder gathers the player callbacks, title, touch surface and three gesture switches; build()
 * inflates the controls as a full-size overlay on the anchor and shows them. show() and hide()
 * drive a main-thread Handler: each show restarts the hide timer and a loop that repaints the seek
 * bar and times from the listener every second until hidden. Most buttons call the listener, then
 * show(). Each touch on the surface becomes at most one gesture, picked on its first move past the
 * touch slop; mLocked blocks gestures and the bars, and mDragging stops the loop from overwriting
 * a position the user is choosing.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;

import java.util.Locale;

/**
 * The controls laid over the video: title, play/pause, seek bar with times, previous/next, lock,
 * rotate, screen size and exit, plus optional swipe gestures on the surface. Built with
 * {@link Builder}; the controls hide again a few seconds after being shown.
 */
public class VideoControllerView extends FrameLayout {

    /** What the controller asks of the player. */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        /**
         * Milliseconds, like getCurrentPosition and seekTo's argument; the seek bar maps them onto
         * 0..SEEK_MAX and formatTime prints them.
         */
        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        /**
         * While true, updateProgress shows position 0 rather than getCurrentPosition.
         */
        boolean isComplete();

        int getBufferPercentage();

        boolean isLandscape();

        void toggleRotateScreen();

        /**
         * Gets a ResizeSurfaceView MODE_ string from SIZE_MODES; the first click sends MODE_FILL,
         * since MODE_FIT is the starting mode.
         */
        void changeScreenSize(String size);

        void exit();

        void loadNextVideo();

        void loadPreviousVideo();
    }

    /**
     * Milliseconds from the latest show() until hide(); every show() restarts the count.
     */
    private static final int HIDE_DELAY = 3000;
    private static final int PROGRESS_INTERVAL = 1000;
    /**
     * The seek bar range is 0..1000 whatever the duration: progress 250 of a 120000 ms track means
     * 30000 ms.
     */
    private static final int SEEK_MAX = 1000;

    // The screen-size button cycles through these modes, showing the matching word.
    private static final String[] SIZE_MODES = {ResizeSurfaceView.MODE_FIT, ResizeSurfaceView.MODE_FILL,
            ResizeSurfaceView.MODE_CROP, ResizeSurfaceView.MODE_ORIGINAL};
    /**
     * Parallel to SIZE_MODES and indexed by the same mSizeIndex, so both arrays must keep the same
     * order and length.
     */
    private static final int[] SIZE_LABELS = {R.string.player_size_fit, R.string.player_size_fill,
            R.string.player_size_crop, R.string.player_size_original};

    // Gesture states of one touch.
    private static final int GESTURE_NONE = 0;
    /**
     * Set for a moved touch whose gesture is locked or switched off, so further moves do nothing
     * and lifting does not toggle the controls.
     */
    private static final int GESTURE_IGNORED = 1;
    private static final int GESTURE_SEEK = 2;
    private static final int GESTURE_VOLUME = 3;
    private static final int GESTURE_BRIGHTNESS = 4;

    private final Activity mActivity;
    private final MediaPlayerControlListener mListener;
    /**
     * Fixed at build time; with all three false no touch listener is installed at all.
     */
    private final boolean mCanControlBrightness;
    private final boolean mCanControlVolume;
    private final boolean mCanSeekVideo;

    /**
     * Runs the hide and progress runnables on the main thread, where the views may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from show() to hide(); the progress runnable only reposts itself while it holds.
     */
    private boolean mShowing;
    /**
     * While locked the bars stay hidden and every gesture becomes GESTURE_IGNORED; taps still
     * toggle the lone lock button.
     */
    private boolean mLocked;
    /**
     * Set during a seek-bar drag or a seek swipe; updateProgress then leaves the bar and time
     * alone so the chosen position is not overwritten.
     */
    private boolean mDragging;
    /**
     * Starts at 0, MODE_FIT, the mode ResizeSurfaceView also uses for a null mode.
     */
    private int mSizeIndex;

    private View mTopBar;
    private View mBottomBar;
    private TextView mTitle;
    private Button mPauseButton;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private Button mLockButton;
    private Button mSizeButton;

    // Touch state of the current gesture.
    private final int mTouchSlop;
    /**
     * Where the current touch went down; moves are measured from here, and mDownX decides the
     * screen half.
     */
    private float mDownX;
    private float mDownY;
    /**
     * One of the GESTURE_ values, reset to GESTURE_NONE on each ACTION_DOWN.
     */
    private int mGesture;
    /**
     * Playback position when the seek swipe began; mSeekPosition below is the previewed target,
     * applied only on lift.
     */
    private int mStartPosition;
    private int mSeekPosition;
    private int mStartVolume;
    /**
     * Window brightness in 0..1 when the brightness swipe began.
     */
    private float mStartBrightness;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * hide() removes it and show() removes then reposts it, so at most one copy is queued.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mShowing)
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private VideoControllerView(Builder builder) {
        super(builder.context);
        mActivity = builder.context;
        mListener = builder.listener;
        mCanControlBrightness = builder.canControlBrightness;
        mCanControlVolume = builder.canControlVolume;
        mCanSeekVideo = builder.canSeekVideo;
        // Platform distance a finger may drift before the touch counts as a gesture rather than a
        // tap.
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below find them.
        LayoutInflater.from(mActivity).inflate(R.layout.media_controller, this, true);
        mTopBar = findViewById(R.id.controller_top);
        mBottomBar = findViewById(R.id.controller_bottom);
        mTitle = (TextView) findViewById(R.id.controller_title);
        mPauseButton = (Button) findViewById(R.id.controller_pause);
        mSeekBar = (SeekBar) findViewById(R.id.controller_seekbar);
        mCurrentTime = (TextView) findViewById(R.id.controller_current_time);
        mEndTime = (TextView) findViewById(R.id.controller_end_time);
        mLockButton = (Button) findViewById(R.id.controller_lock);
        mSizeButton = (Button) findViewById(R.id.controller_size);

        mTitle.setText(builder.title);
        mSeekBar.setMax(SEEK_MAX);
        // mSizeIndex is still 0, so the button starts on the fit label.
        mSizeButton.setText(SIZE_LABELS[mSizeIndex]);
        setPlaying(false);

        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener.isPlaying())
                    mListener.pause();
                else
                    mListener.start();
                // Reads the state back from the listener rather than flipping it, so the button
                // matches the player even if start or pause had no effect.
                setPlaying(mListener.isPlaying());
                // show() restarts the hide timer after each control use.
                show();
            }
        });

        findViewById(R.id.controller_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.loadPreviousVideo();
                show();
            }
        });

        findViewById(R.id.controller_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.loadNextVideo();
                show();
            }
        });

        mLockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocked = !mLocked;
                // show() below reapplies visibility: locking hides the bars at once, unlocking
                // brings them back.
                mLockButton.setText(mLocked ? R.string.player_unlock : R.string.player_lock);
                show();
            }
        });

        findViewById(R.id.controller_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.toggleRotateScreen();
                show();
            }
        });

        mSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps after the last mode: fit, fill, crop, original, then fit again.
                mSizeIndex = (mSizeIndex + 1) % SIZE_MODES.length;
                mSizeButton.setText(SIZE_LABELS[mSizeIndex]);
                mListener.changeScreenSize(SIZE_MODES[mSizeIndex]);
                show();
            }
        });

        findViewById(R.id.controller_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No show() here, unlike the other buttons.
                mListener.exit();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips the setProgress calls of updateProgress and the seek swipe, so only the
                // user's own drag seeks.
                if (!fromUser)
                    return;
                // long math: a 7,200,000 ms video at progress 500 gives a product of 3.6e9, past
                // int range, before dividing down to 3,600,000.
                int position = (int) ((long) mListener.getDuration() * progress / SEEK_MAX);
                // Seeks on each change while dragging, not only on release.
                mListener.seekTo(position);
                mCurrentTime.setText(formatTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // keep the controls up while dragging
                mDragging = true;
                // onStopTrackingTouch calls show(), which posts the hide timer again.
                mHandler.removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                // Also reposts the progress loop, which moves the bar again now that mDragging is
                // false.
                show();
            }
        });

        // Gestures are read on the surface; touches beside it reach the activity's own click.
        if (mCanSeekVideo || mCanControlVolume || mCanControlBrightness) {
            // Without a surface from the Builder, touches are read on the controller itself.
            View target = builder.surfaceView != null ? builder.surfaceView : this;
            target.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // onGesture returns true for every event, so the target consumes all its
                    // touches.
                    return onGesture(v, event);
                }
            });
        }
    }

    /** Shows the controls if hidden, hides them if shown. */
    public void toggleControllerView() {
        if (mShowing)
            hide();
        else
            show();
    }

    public boolean isLocked() {
        return mLocked;
    }

    /** Back to the start of a track: progress and times at zero, the button in the paused state. */
    public void resetMediaController() {
        // If the controls are shown, the next progress tick repaints all three from the listener,
        // keeping position 0 only while isComplete is true.
        mSeekBar.setProgress(0);
        mCurrentTime.setText(formatTime(0));
        mEndTime.setText(formatTime(0));
        setPlaying(false);
    }

    /** Shows the playing state (the button reads "Pause"). */
    public void togglePausePlayForce() {
        // Only changes the button; the player itself is not started.
        setPlaying(true);
    }

    public void setVideoTitle(String title) {
        mTitle.setText(title);
    }

    /** Shows the controls (only the lock button while locked) and hides them after HIDE_DELAY. */
    private void show() {
        mShowing = true;
        updateVisibility();
        // Removed before reposting, so only one hide is pending and the delay counts from this
        // call.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
        // posted, not run: at build time the player has no source yet
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    private void hide() {
        mShowing = false;
        updateVisibility();
        // Both runnables are dropped; the progress loop starts again at the next show().
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mProgressRunnable);
    }

    private void updateVisibility() {
        // Shown and unlocked: bars and lock visible; shown and locked: only the lock button;
        // hidden: all gone.
        int bars = mShowing && !mLocked ? VISIBLE : GONE;
        mTopBar.setVisibility(bars);
        mBottomBar.setVisibility(bars);
        mLockButton.setVisibility(mShowing ? VISIBLE : GONE);
    }

    private void setPlaying(boolean playing) {
        mPauseButton.setText(playing ? R.string.player_pause : R.string.player_play);
        mPauseButton.setBackgroundResource(playing ? R.drawable.player_button_pause : R.drawable.player_button_play);
    }

    /**
     * Example: duration 200000 ms at position 50000 ms gives progress 1000 * 50000 / 200000 = 250.
     */
    private void updateProgress() {
        if (mDragging)
            return;
        int duration = mListener.getDuration();
        // a completed track shows its start, as resetMediaController left it
        int position = mListener.isComplete() ? 0 : mListener.getCurrentPosition();
        // A duration of 0 or less, before the player knows it, gives progress 0 rather than a
        // division by zero.
        mSeekBar.setProgress(duration > 0 ? (int) ((long) SEEK_MAX * position / duration) : 0);
        mCurrentTime.setText(formatTime(position));
        mEndTime.setText(formatTime(duration));
    }

    /**
     * Minutes are not split into hours: 3,725,000 ms prints 62:05, and negative input prints
     * 00:00.
     */
    private static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Sideways swipe seeks, up/down on the right half sets the volume, on the left half the
     * brightness. A touch that does not move past the touch slop toggles the controls.
     */
    private boolean onGesture(View v, MotionEvent event) {
        // These use the origin of the last ACTION_DOWN, so they only mean something for MOVE and
        // UP.
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        // At least 1, so the ratios below never divide by zero before layout.
        int width = Math.max(v.getWidth(), 1);
        int height = Math.max(v.getHeight(), 1);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mGesture = GESTURE_NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                // Runs once per touch: the first move past the slop fixes the gesture; the larger
                // of |dx| and |dy| sets the direction, and the down point picks the half.
                if (mGesture == GESTURE_NONE && Math.hypot(dx, dy) > mTouchSlop)
                    startGesture(Math.abs(dx) > Math.abs(dy), mDownX > width / 2f);
                if (mGesture == GESTURE_SEEK) {
                    int duration = mListener.getDuration();
                    // A swipe across the full width moves one whole duration: on a 1000 px view,
                    // dx 250 on a 120000 ms video adds 30000 ms, clamped to 0..duration.
                    mSeekPosition = Math.max(0, Math.min(duration, mStartPosition + (int) (dx / width * duration)));
                    mSeekBar.setProgress(duration > 0 ? (int) ((long) SEEK_MAX * mSeekPosition / duration) : 0);
                    mCurrentTime.setText(formatTime(mSeekPosition));
                } else if (mGesture == GESTURE_VOLUME) {
                    AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Upward moves have negative dy, hence -dy: with max 15 and height 1000, dy
                    // -200 raises the start volume by 3 steps, clamped to 0..max.
                    int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(-dy / height * max)));
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                } else if (mGesture == GESTURE_BRIGHTNESS) {
                    // A full-height swipe spans the whole range: start 0.5 and dy -300 on height
                    // 1000 give 0.8, clamped to 0.01..1.
                    float brightness = Math.max(0.01f, Math.min(1f, mStartBrightness - dy / height));
                    WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                    lp.screenBrightness = brightness;
                    mActivity.getWindow().setAttributes(lp);
                    // The window override applies regardless; the system setting, scaled to
                    // 0..255, is written only when the app may write settings.
                    if (Settings.System.canWrite(mActivity))
                        Settings.System.putInt(mActivity.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, Math.round(brightness * 255));
                }
                break;

            case MotionEvent.ACTION_UP:
                // A touch that never passed the slop counts as a tap.
                if (mGesture == GESTURE_NONE) {
                    toggleControllerView();
                } else if (mGesture == GESTURE_SEEK) {
                    // The only seek of a swipe: the moves just previewed the target on the bar and
                    // time.
                    mListener.seekTo(mSeekPosition);
                    // Cleared before show(), so the progress loop it posts repaints the bar.
                    mDragging = false;
                    show();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch never seeks, and progress updates may resume.
                mDragging = false;
                break;
        }
        return true;
    }

    /** Picks the gesture of a touch once it has moved, and records the starting values. */
    private void startGesture(boolean horizontal, boolean rightHalf) {
        // The lock blocks every gesture kind, even those the Builder enabled.
        if (mLocked) {
            mGesture = GESTURE_IGNORED;
        } else if (horizontal) {
            mGesture = mCanSeekVideo ? GESTURE_SEEK : GESTURE_IGNORED;
            if (mCanSeekVideo) {
                // show the seek bar and keep it up until the finger lifts
                mStartPosition = mListener.getCurrentPosition();
                mSeekPosition = mStartPosition;
                mDragging = true;
                show();
                // Must follow show(), which just posted a new hide timer.
                mHandler.removeCallbacks(mHideRunnable);
            }
        } else if (rightHalf) {
            mGesture = mCanControlVolume ? GESTURE_VOLUME : GESTURE_IGNORED;
            AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            // Starting volume in STREAM_MUSIC steps, 0..getStreamMaxVolume.
            mStartVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else {
            mGesture = mCanControlBrightness ? GESTURE_BRIGHTNESS : GESTURE_IGNORED;
            // The window value is 0..1, or negative when unset; the system setting is 0..255, with
            // 128 if it can't be read, hence the division by 255.
            mStartBrightness = mActivity.getWindow().getAttributes().screenBrightness;
            if (mStartBrightness < 0) // no override yet: start from the system setting
                mStartBrightness = Settings.System.getInt(mActivity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping both runnables ends the progress loop and stops the handler holding this view
        // after it leaves the window.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mProgressRunnable);
    }

    /**
     * All three gesture switches default to false and the title to empty, so a bare Builder gives
     * buttons only.
     */
    public static class Builder {
        private final Activity context;
        private final MediaPlayerControlListener listener;
        private String title = "";
        private SurfaceView surfaceView;
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity context, MediaPlayerControlListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        /** The surface the gestures are read on. */
        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /** Adds the controller over the whole anchor and shows it. */
        public VideoControllerView build(ViewGroup anchor) {
            // The constructor copies the Builder's values, so later Builder calls don't affect
            // this controller.
            VideoControllerView controller = new VideoControllerView(this);
            anchor.addView(controller, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Starts the hide timer, so a new controller appears and then hides after HIDE_DELAY
            // unless touched.
            controller.show();
            return controller;
        }
    }
}
