package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView that sizes itself to the video in one of the screen-size modes below.
 */
public class ResizeSurfaceView extends SurfaceView {

    // Screen-size modes, in the order the controller cycles through them.
    /** Keeps the aspect ratio, the whole video inside the surface. */
    public static final String MODE_FIT = "fit";
    /** Stretches the video over the whole surface. */
    public static final String MODE_FILL = "fill";
    /** Keeps the aspect ratio and covers the whole surface; the overflow is cut off. */
    public static final String MODE_CROP = "crop";
    /** The video's own pixel size. */
    public static final String MODE_ORIGINAL = "original";

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets this view's layout size for a video of videoWidth x videoHeight shown on a surface of
     * surfaceWidth x surfaceHeight. A null mode is MODE_FIT, the controller's first mode (the
     * activity passes null on rotation until a size is chosen). Does nothing without a video size
     * or (except for MODE_ORIGINAL) a surface size, and for an unknown mode.
     */
    public void adjustSize(int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight, String mode) {
        if (mode == null)
            mode = MODE_FIT;
        if (videoWidth <= 0 || videoHeight <= 0)
            return;
        if (!MODE_ORIGINAL.equals(mode) && (surfaceWidth <= 0 || surfaceHeight <= 0))
            return;

        int width;
        int height;
        if (MODE_ORIGINAL.equals(mode)) {
            width = videoWidth;
            height = videoHeight;
        } else if (MODE_FILL.equals(mode)) {
            width = surfaceWidth;
            height = surfaceHeight;
        } else if (MODE_FIT.equals(mode) || MODE_CROP.equals(mode)) {
            // Is the video wider (in aspect ratio) than the surface?
            boolean wider = (long) videoWidth * surfaceHeight > (long) surfaceWidth * videoHeight;
            // fit: a wider video takes the full width; crop: it takes the full height.
            if (wider == MODE_FIT.equals(mode)) {
                width = surfaceWidth;
                height = (int) ((long) surfaceWidth * videoHeight / videoWidth);
            } else {
                height = surfaceHeight;
                width = (int) ((long) surfaceHeight * videoWidth / videoHeight);
            }
        } else {
            return;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        // setLayoutParams also requests a new layout.
        setLayoutParams(lp);
    }
}
