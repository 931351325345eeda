/*
 * Builds and shows a dialog with a grid of round theme-colour swatches, five per row, plus a
 * cancel button and an optional title. The caller sets an optional title and listener, then calls
 * show, which rebuilds the grid each time. A tap closes the dialog, then hands the swatch's
 * position, colour resource and resolved colour to the listener.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.libs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;

/**
 * Dialog of the 20 theme colours, theme0 to theme19 in that order, so a swatch's position is its
 * theme index. Each swatch has the content description "color_<index>".
 */
public class ColorChooserDialogCustom {
    /**
     * The position passed to the listener is the index here, and AppUtils maps that index to the
     * style and colour with the same number, so reordering this list changes which theme a tap
     * picks.
     */
    private static final int[] COLORS = {
            R.color.theme0, R.color.theme1, R.color.theme2, R.color.theme3, R.color.theme4,
            R.color.theme5, R.color.theme6, R.color.theme7, R.color.theme8, R.color.theme9,
            R.color.theme10, R.color.theme11, R.color.theme12, R.color.theme13, R.color.theme14,
            R.color.theme15, R.color.theme16, R.color.theme17, R.color.theme18, R.color.theme19};
    /**
     * 20 colours over 5 columns give 4 rows.
     */
    private static final int COLUMNS = 5;

    private final Context mContext;
    /**
     * A string resource id; 0, the default, means no title is set.
     */
    private int mTitle;
    private ColorListener mColorListener;

    public ColorChooserDialogCustom(Context context) {
        mContext = context;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public void setColorListener(ColorListener listener) {
        mColorListener = listener;
    }

    public void show() {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Sizes are dp converted to whole pixels; at density 2.0 a swatch is 80 px with 8 px
        // margins.
        int size = (int) (40 * density);
        int margin = (int) (4 * density);

        GridLayout grid = new GridLayout(mContext);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (mTitle != 0) {
            builder.setTitle(mTitle);
        }
        // Created before the swatches are added so each click handler can capture it and dismiss
        // it.
        final AlertDialog dialog = builder
                .setView(grid)
                .setNegativeButton(R.string.cancel, null)
                .create();

        for (int i = 0; i < COLORS.length; i++) {
            final int position = i;
            // Resolved once and captured, so the listener gets the same ARGB value the swatch is
            // painted with.
            final int colorValue = ContextCompat.getColor(mContext, COLORS[i]);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colorValue);

            View swatch = new View(mContext);
            swatch.setBackground(circle);
            swatch.setContentDescription("color_" + i);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // closed first: the listener may recreate the activity that owns the dialog
                    dialog.dismiss();
                    // With no listener, a tap only closes the dialog.
                    if (mColorListener != null) {
                        mColorListener.OnColorClick(v, position, COLORS[position], colorValue);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        dialog.show();
    }

    public interface ColorListener {
        void OnColorClick(View v, int position, int colorRes, int colorValue);
    }
}
