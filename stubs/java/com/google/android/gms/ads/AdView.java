// Stand-in of the ad service's SDK: never loads an ad
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner that stays empty: with no ad it holds no child and draws nothing.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // no ad service here: nothing is loaded
    }

    public void destroy() {
        // nothing was loaded, so nothing is released
    }
}
