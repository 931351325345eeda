// Stand-in of the rate-me dialog library
package com.androidsx.rateme;

import android.os.Parcelable;

/**
 * Told what the user did in the rate dialog. Parcelable so the dialog can keep it in its
 * arguments.
 */
public interface OnRatingListener extends Parcelable {

    void onRating(RatingAction action, float rating);

    enum RatingAction {
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        LOW_RATING_GAVE_FEEDBACK,
        DISMISSED_WITH_CROSS,
        SHARED_APP
    }
}
