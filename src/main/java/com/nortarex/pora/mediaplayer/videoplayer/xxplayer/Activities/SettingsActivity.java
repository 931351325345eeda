/*
 * Settings screen where the user turns automatic advance to the next item on or off and picks a
 * color theme, with rows for sending feedback and showing an about dialog, and a banner ad. Both
 * settings are written to SettingsPreferences as soon as they change, with no separate save step.
 * onCreate applies the stored theme, then binds views, tints the toolbar and installs it as the
 * action bar, and finally sets up the ad. Picking a color sets isRefresh, and from then on leaving
 * through back or the up arrow starts MainActivity in a cleared task instead of simply finishing.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.libs.ColorChooserDialogCustom;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

public class SettingsActivity extends AppCompatActivity {
    private Context mContext;
    private AdView adView;
    /**
     * Theme index read once in onCreate for the initial styling; later picks go straight to
     * preferences and the toolbar, and are not written back here.
     */
    private int mThemeIndex;
    private SwitchCompat auto_play_switch;
    /**
     * Mirrors both the switch state and the stored auto-start preference.
     */
    private boolean isAutoStart;
    private RelativeLayout color_parent, auto_play_parent, feedback_parent, about_parent;
    private ColorChooserDialogCustom mColorChooserDialogCustom;
    private ImageView color_theme_imageview;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mContext = this;
        mThemeIndex = SettingsPreferences.getThemeIndex(mContext);
        AppUtils.onActivityCreateSetTheme(this, mThemeIndex);
        // Any caller that started this screen for a result sees RESULT_CANCELED; nothing in this
        // class sets another result.
        setResult(RESULT_CANCELED);
        // Must run before setNavToolbarTheme and setupActionBar, which use toolbar and
        // color_theme_imageview; both stay null until initView has found them.
        initView();
        setNavToolbarTheme(mThemeIndex);
        setupActionBar();
        initAds();
    }

    /**
     * Applies the same theme index to the toolbar background and to the preview image in the color
     * row, so the two always match.
     */
    private void setNavToolbarTheme(int themeIndex) {
        AppUtils.setToolbarTheme(mContext, themeIndex, toolbar);
        AppUtils.setToolbarTheme(mContext, themeIndex, color_theme_imageview);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        auto_play_parent = (RelativeLayout) findViewById(R.id.auto_play_parent);
        color_parent = (RelativeLayout) findViewById(R.id.color_parent);
        feedback_parent = (RelativeLayout) findViewById(R.id.feedback_parent);
        about_parent = (RelativeLayout) findViewById(R.id.about_parent);
        color_theme_imageview = (ImageView) findViewById(R.id.color_theme_imageview);
        auto_play_switch = (SwitchCompat) findViewById(R.id.auto_play_switch);
        /**
         * Auto Start Settings
         */
        isAutoStart = SettingsPreferences.isAutoStarOn(mContext);
        // The switch takes its stored value before the listener is attached, so this initial
        // setChecked does not write the preference again.
        auto_play_switch.setChecked(isAutoStart);
        auto_play_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is persisted at once, so the player reads the new value the next
                // time it checks.
                isAutoStart = isChecked;
                auto_play_switch.setChecked(isAutoStart);
                SettingsPreferences.setAutoStarOn(mContext, isAutoStart);
            }
        });

        color_parent.setOnClickListener(onClickListener);
        feedback_parent.setOnClickListener(onClickListener);
        about_parent.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves all three rows and tells them apart by view identity; a click from any
     * other view does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == feedback_parent) {
                AppUtils.sendFeedbackByEmail(mContext);
            } else if (v == about_parent) {
                AppUtils.showAbout(mContext);
            } else if (v == color_parent) {
                showBackgroundColorChooser();
            }
        }
    };

    /**
     * The dialog is created on first use and reused, while the color listener is replaced each
     * time it opens.
     */
    private void showBackgroundColorChooser() {
        if (mColorChooserDialogCustom == null)
            mColorChooserDialogCustom = new ColorChooserDialogCustom(mContext);
        mColorChooserDialogCustom.setTitle(R.string.color_theme);
        mColorChooserDialogCustom.setColorListener(new ColorChooserDialogCustom.ColorListener() {
            @Override
            public void OnColorClick(View v, int position, int colorRes, int colorValue) {
                // Marks the theme as changed, so back and up both go through the MainActivity
                // relaunch in onBackPressed.
                isRefresh = true;
                // The clicked position in the dialog is stored directly as the theme index, e.g.
                // the fourth color becomes index 3.
                SettingsPreferences.setThemeIndex(mContext, position);
                AppUtils.setToolbarTheme(mContext, position, color_theme_imageview);
                setNavToolbarTheme(position);
            }
        });
        mColorChooserDialogCustom.show();
    }

    private void setAppTheme(int id) {
        if (id == 0) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme0));
        } else if (id == 1) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme1));
        } else if (id == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme2));
        } else if (id == 3) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme3));
        } else if (id == 4) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme4));
        } else if (id == 5) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme5));
        } else if (id == 6) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme6));
        } else if (id == 7) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme7));
        } else if (id == 8) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme8));
        } else if (id == 9) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme9));
        } else if (id == 10) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme10));
            AppUtils.changeToTheme(this, 10);
        } else if (id == 11) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme11));
        } else if (id == 12) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme12));
        } else if (id == 13) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme13));
        } else if (id == 14) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme14));
        } else if (id == 15) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme15));
        } else if (id == 16) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme16));
        } else if (id == 17) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme17));
        } else if (id == 18) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme18));
        } else if (id == 19) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme19));
        }
    }

    /**
     * The banner is found and loaded only once, guarded by the null check, but its visibility is
     * decided again on every call from AppUtils.isBannerAdsNeedToShow; a hidden banner has still
     * been loaded.
     */
    private void initAds() {
        // Load an ad into the AdMob banner view.
        if (adView == null) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
        if (AppUtils.isBannerAdsNeedToShow(mContext))
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.GONE);
    }

    /**
     * Relies on initView having set toolbar; the up arrow enabled here is handled in
     * onOptionsItemSelected.
     */
    private void setupActionBar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // After a theme change, up goes through onBackPressed so that it gets the same
                // task reset as the back key; otherwise the screen simply closes.
                if (isRefresh)
                    onBackPressed();
                else
                    finish();
                break;
        }
        // The superclass result is returned even when home was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * False until a color is picked in this activity instance; it is not saved, so it resets if
     * the activity is recreated.
     */
    private boolean isRefresh = false;

    @Override
    public void onBackPressed() {
        if (isRefresh) {
            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK drops the whole existing task and starts
            // MainActivity as its new root, rather than going back to an older copy of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        // adView is null if onCreate never reached initAds.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
