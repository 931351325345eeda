// Stand-in of the rate-me dialog library
package com.androidsx.rateme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A small rate dialog built in code: a header with the app's icon and name and a close cross,
 * five stars, a rate button and an optional share button. Rating 4 or more and pressing rate
 * opens the app's store page; a lower rating sends feedback by e-mail when an address was given.
 * Views for tests: the RatingBar has the tag "stars"; the buttons have the content descriptions
 * (and tags) "rate", "close" and "share".
 */
public class RateMeDialog extends DialogFragment {
    private static final String KEY_PACKAGE = "rateme_package";
    private static final String KEY_APP_NAME = "rateme_app_name";
    private static final String KEY_HEADER_COLOR = "rateme_header_color";
    private static final String KEY_BODY_COLOR = "rateme_body_color";
    private static final String KEY_BODY_TEXT_COLOR = "rateme_body_text_color";
    private static final String KEY_FEEDBACK_EMAIL = "rateme_feedback_email";
    private static final String KEY_ICON = "rateme_icon";
    private static final String KEY_SHOW_SHARE = "rateme_show_share";
    private static final String KEY_RATE_COLOR = "rateme_rate_color";
    private static final String KEY_RATE_PRESSED_COLOR = "rateme_rate_pressed_color";
    private static final String KEY_DEFAULT_STARS = "rateme_default_stars";
    private static final String KEY_LISTENER = "rateme_listener";

    // ratings from this number of stars up go to the store, lower ones to feedback
    private static final float HIGH_RATING = 4f;

    public RateMeDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String packageName = args.getString(KEY_PACKAGE, activity.getPackageName());
        final String appName = args.getString(KEY_APP_NAME, "");
        final String feedbackEmail = args.getString(KEY_FEEDBACK_EMAIL);
        int padding = dp(16);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(args.getInt(KEY_BODY_COLOR, Color.WHITE));

        // header: icon, app name and the close cross
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        header.setBackgroundColor(args.getInt(KEY_HEADER_COLOR, Color.DKGRAY));
        int icon = args.getInt(KEY_ICON, 0);
        if (icon != 0) {
            ImageView iconView = new ImageView(activity);
            iconView.setImageResource(icon);
            header.addView(iconView, new LinearLayout.LayoutParams(dp(40), dp(40)));
        }
        TextView title = new TextView(activity);
        title.setText(appName);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(padding, 0, padding, 0);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        close.setContentDescription("close");
        close.setTag("close");
        header.addView(close);
        root.addView(header, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int textColor = args.getInt(KEY_BODY_TEXT_COLOR, Color.BLACK);
        TextView message = new TextView(activity);
        message.setText("How would you rate " + appName + "?");
        message.setTextColor(textColor);
        message.setPadding(padding, padding, padding, 0);
        root.addView(message);

        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1f);
        stars.setRating(args.getInt(KEY_DEFAULT_STARS, 0));
        stars.setTag("stars");
        // in the body text colour, which stands out from the body colour; empty stars paler
        stars.setProgressTintList(ColorStateList.valueOf(textColor));
        stars.setProgressBackgroundTintList(ColorStateList.valueOf(textColor & 0x00FFFFFF | 0x55000000));
        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        starsParams.gravity = Gravity.CENTER_HORIZONTAL;
        starsParams.topMargin = padding;
        root.addView(stars, starsParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(padding, padding, padding, padding);
        Button share = null;
        if (args.getBoolean(KEY_SHOW_SHARE, false)) {
            share = new Button(activity);
            share.setText("Share");
            share.setContentDescription("share");
            share.setTag("share");
            buttons.addView(share);
        }
        Button rate = new Button(activity);
        rate.setText("Rate");
        rate.setTextColor(Color.WHITE);
        StateListDrawable rateBackground = new StateListDrawable();
        rateBackground.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(args.getInt(KEY_RATE_PRESSED_COLOR, Color.BLACK)));
        rateBackground.addState(new int[]{},
                new ColorDrawable(args.getInt(KEY_RATE_COLOR, Color.DKGRAY)));
        rate.setBackground(rateBackground);
        rate.setContentDescription("rate");
        rate.setTag("rate");
        LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rateParams.leftMargin = dp(8);
        buttons.addView(rate, rateParams);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = stars.getRating();
                if (rating >= HIGH_RATING) {
                    openStorePage(packageName);
                    report(OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY, rating);
                } else if (feedbackEmail != null) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    startSafely(intent);
                    report(OnRatingListener.RatingAction.LOW_RATING_GAVE_FEEDBACK, rating);
                }
                dismissAllowingStateLoss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS, stars.getRating());
                dismissAllowingStateLoss();
            }
        });
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    intent.putExtra(Intent.EXTRA_TEXT, webStoreLink(packageName));
                    startSafely(Intent.createChooser(intent, "Share"));
                    report(OnRatingListener.RatingAction.SHARED_APP, stars.getRating());
                    dismissAllowingStateLoss();
                }
            });
        }

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // the full width, so that the question is measured and laid out at one width
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private void report(OnRatingListener.RatingAction action, float rating) {
        OnRatingListener listener = getArguments() != null
                ? (OnRatingListener) getArguments().getParcelable(KEY_LISTENER) : null;
        if (listener != null) {
            listener.onRating(action, rating);
        }
    }

    // the store app when one handles market:// links, else the store's web page
    private void openStorePage(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webStoreLink(packageName)));
        }
        startSafely(intent);
    }

    private static String webStoreLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    private void startSafely(Intent intent) {
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getActivity().getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder(String appPackageName, String appName) {
            args.putString(KEY_PACKAGE, appPackageName);
            args.putString(KEY_APP_NAME, appName);
        }

        public Builder setHeaderBackgroundColor(int color) {
            args.putInt(KEY_HEADER_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            args.putInt(KEY_BODY_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color) {
            args.putInt(KEY_BODY_TEXT_COLOR, color);
            return this;
        }

        public Builder enableFeedbackByEmail(String email) {
            args.putString(KEY_FEEDBACK_EMAIL, email);
            return this;
        }

        public Builder showAppIcon(int iconRes) {
            args.putInt(KEY_ICON, iconRes);
            return this;
        }

        public Builder setShowShareButton(boolean show) {
            args.putBoolean(KEY_SHOW_SHARE, show);
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            args.putInt(KEY_RATE_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            args.putInt(KEY_RATE_PRESSED_COLOR, color);
            return this;
        }

        public Builder setDefaultNumberOfStars(int stars) {
            args.putInt(KEY_DEFAULT_STARS, stars);
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            args.putParcelable(KEY_LISTENER, listener);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
