package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the four list layouts. It adds nothing to RecyclerView.
 */
public class CustomeRecyclerView extends RecyclerView {

    public CustomeRecyclerView(Context context) {
        super(context);
    }

    public CustomeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
