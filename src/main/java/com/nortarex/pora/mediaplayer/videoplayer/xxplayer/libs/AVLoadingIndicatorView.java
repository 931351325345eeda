package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;

/**
 * Loading indicator: three dots in the accent colour that pulse one after another. It redraws
 * itself only while it is visible.
 */
public class AVLoadingIndicatorView extends View {
    private static final long CYCLE_MS = 900;
    private static final long FADE_MS = 300;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void smoothToShow() {
        animate().cancel();
        if (getVisibility() != VISIBLE) {
            setAlpha(0f);
            setVisibility(VISIBLE);
        }
        animate().alpha(1f).setDuration(FADE_MS).start();
        invalidate();
    }

    public void smoothToHide() {
        animate().cancel();
        // a cancelled fade does not run its end action, so a later show is not hidden again
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        }).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / 3f;
        float radius = Math.min(cell, getHeight()) / 2f * 0.8f;
        long time = SystemClock.uptimeMillis() % CYCLE_MS;
        for (int i = 0; i < 3; i++) {
            // each dot runs a third of a cycle behind the one before it
            double phase = 2 * Math.PI * ((double) time / CYCLE_MS - i / 3.0);
            float scale = 0.6f + 0.4f * (float) ((1 + Math.sin(phase)) / 2);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius * scale, mPaint);
        }
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
