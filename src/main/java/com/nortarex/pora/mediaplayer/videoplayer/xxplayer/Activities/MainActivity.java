/*
 * Runs the app's main screen: a navigation drawer, a toolbar and one fragment container,
 * flyt_show_frag, that shows video or audio media as folders or as a flat list. onCreate applies
 * the saved theme, builds the drawer, and then starts two AsyncTasks that fetch every video, audio
 * item and folder through VideosAndFoldersUtility into public static lists. Once loading is done,
 * the task for the saved mode swaps in its fragment. A ContentObserver on its own HandlerThread
 * turns MediaStore video and audio changes into refresh broadcasts, and a BroadcastReceiver hides
 * the remove-ads entry after a purchase broadcast; both are registered in onCreate and released in
 * onDestroy. The back key closes the drawer, leaves an opened folder, or offers a rating dialog
 * before finishing.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments.AudioFoldersFragment;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments.AudioListFragment;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments.HomeFragment;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments.VideoFoldersFragment;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments.VideosListFragment;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioFolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.FolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.Constants;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.LongPressOptions;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.VideosAndFoldersUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.libs.AVLoadingIndicatorView;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.libs.ColorChooserDialogCustom;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.InAppPurchaseManager;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the NavigationView's item listener itself; setupActionBarAndNavigationDrawer installs
 * it.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        Constants {
    private static final String
            TAG = "MainActivity";
    /**
     * Public static so other classes can read the loaded media. The load tasks assign whole new
     * lists from their background thread rather than editing these in place, so they stay empty
     * until the first load finishes and keep the previous result until a reload completes.
     */
    public static List<FolderItem> mVideoFolderItemsList = new ArrayList<>();
    public static List<VideoItem> mVideoItemsList = new ArrayList<>();
    public static List<AudioFolderItem> mAudioFolderItems = new ArrayList<>();
    public static List<AudioItem> mAudioItemsList = new ArrayList<>();
    private ActionBrodcastListener mActionBroadcastReceiver;
    private NavigationView navigationView;
    /**
     * The current side of the app, true for video. initView reads it from preferences, the
     * drawer's audio and video items change it, and checkNavItem saves it back.
     */
    private boolean isVideoMode;
    private Context mContext;
    /**
     * Read once in onCreate and handed to AppUtils before the layout is inflated.
     */
    private int mThemeIndex;
    private FileUpdateObserver contentObserver;
    /**
     * Looper thread for the ContentObserver callbacks, so MediaStore change handling stays off the
     * main thread; unRegisterContentObserver quits it.
     */
    private HandlerThread observerThread;
    private Toolbar toolbar;
    private AVLoadingIndicatorView prgsLoading;
    /**
     * Set by any action in the rating dialog, so the next back press finishes instead of showing
     * the dialog again; only a new activity instance starts with it false.
     */
    private boolean isNeedToFinish = false;
    /**
     * Request code for the settings screen opened from the drawer, checked again in
     * onActivityResult.
     */
    private int SETTINGS_REQUEST_CODE = 300;
    private boolean isActivityFinish;
    /**
     * Created on first use and reused for later theme picks.
     */
    private ColorChooserDialogCustom mColorChooserDialogCustom;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mThemeIndex = SettingsPreferences.getThemeIndex(mContext);
        // Runs before setContentView, so any theme it sets is already in place when the layout is
        // inflated.
        AppUtils.onActivityCreateSetTheme(this, mThemeIndex);
        setContentView(R.layout.activity_main);
        // Must come before the steps below, which use the toolbar, navigationView and isVideoMode
        // that it finds or reads.
        initView();
        registerContentObserver();
        setNavToolbarTheme(mThemeIndex);
        registerBroadcast();
        setupActionBarAndNavigationDrawer();
        // Highlights the drawer entry for the saved mode and writes the mode back to preferences.
        checkNavItem();
        // Data loading comes last, once the progress indicator and the drawer exist.
        loadFragmentMode();
    }

    /**
     * Starts both loads, but only the task for the current mode gets isRefresh false, so only it
     * swaps in a fragment when done. Example: in video mode the audio task runs with true and only
     * fills the lists, while the video task runs with false and ends in loadVideosFragment.
     * AsyncTask.execute runs tasks one after another on a shared serial executor, so the audio
     * task finishes first.
     */
    private void loadFragmentMode() {
        if (isVideoMode) {
            loadAudioAndFoldersList(true);
            loadVideosAndFoldersList(false);
        } else {
            loadAudioAndFoldersList(false);
            loadVideosAndFoldersList(true);
        }
    }

    private void initView() {
        isVideoMode = SettingsPreferences.isVideoMode(mContext);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The interstitial is only created and given its unit id here; onResume does the loading.
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        prgsLoading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        // Stays hidden until a load task starts.
        prgsLoading.setVisibility(View.INVISIBLE);
    }

    private void registerContentObserver() {
        observerThread = new HandlerThread("MyHandlerThread");
        observerThread.start();
        // Callbacks are posted to the HandlerThread's looper, so onChange runs on that thread and
        // not on the main thread.
        Handler handler = new Handler(observerThread.getLooper());
        contentObserver = new FileUpdateObserver(handler);
        // notifyForDescendants is true, so changes to single item URIs under each table also reach
        // the observer, not only changes to the table URI.
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    private void unRegisterContentObserver() {
        // Resetting the field to null makes a second call a no-op. The handler thread is quit only
        // after unregistering, so no more callbacks are queued for its looper.
        if (contentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
            observerThread.quit();
            contentObserver = null;
        }

    }

    /**
     * Called from each load task's onPreExecute on the main thread; it needs prgsLoading to have
     * been found by initView.
     */
    public void startLoadingAnimation() {
        if (mContext != null) {
            prgsLoading.setVisibility(View.VISIBLE);
            prgsLoading.smoothToShow();
        }
    }

    /**
     * Called from onPostExecute. Both load tasks share this one indicator, so the first task to
     * finish hides it while the other may still be running.
     */
    private void stopLoadingAnimation() {
        if (mContext != null) {
            prgsLoading.setVisibility(View.INVISIBLE);
            prgsLoading.smoothToHide();
        }
    }

    /**
     * Passes the saved theme index, read again from preferences, and the toolbar to AppUtils; the
     * index argument itself is not read.
     */
    private void setNavToolbarTheme(int index) {
        AppUtils.setToolbarTheme(mContext, SettingsPreferences.getThemeIndex(mContext), toolbar);
    }

    /**
     * Maps index 0 to 19 to the matching AppUtils theme and the themeN toolbar color, and any
     * other index changes nothing. Example: index 3 calls changeToTheme(this, 3) and paints the
     * toolbar with R.color.theme3.
     */
    private void setAppTheme(int index) {
        if (index == 0) {
            AppUtils.changeToTheme(this, 0);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme0));
        } else if (index == 1) {
            AppUtils.changeToTheme(this, 1);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme1));
        } else if (index == 2) {
            AppUtils.changeToTheme(this, 2);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme2));
        } else if (index == 3) {
            AppUtils.changeToTheme(this, 3);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme3));
        } else if (index == 4) {
            AppUtils.changeToTheme(this, 4);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme4));
        } else if (index == 5) {
            AppUtils.changeToTheme(this, 5);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme5));
        } else if (index == 6) {
            AppUtils.changeToTheme(this, 6);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme6));
        } else if (index == 7) {
            AppUtils.changeToTheme(this, 7);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme7));
        } else if (index == 8) {
            AppUtils.changeToTheme(this, 8);
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme8));
        } else if (index == 9) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme9));
            AppUtils.changeToTheme(this, 9);
        } else if (index == 10) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme10));
            AppUtils.changeToTheme(this, 10);
        } else if (index == 11) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme11));
            AppUtils.changeToTheme(this, 11);
        } else if (index == 12) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme12));
            AppUtils.changeToTheme(this, 12);
        } else if (index == 13) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme13));
            AppUtils.changeToTheme(this, 13);
        } else if (index == 14) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme14));
            AppUtils.changeToTheme(this, 14);
        } else if (index == 15) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme15));
            AppUtils.changeToTheme(this, 15);
        } else if (index == 16) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme16));
            AppUtils.changeToTheme(this, 16);
        } else if (index == 17) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme17));
            AppUtils.changeToTheme(this, 17);
        } else if (index == 18) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme18));
            AppUtils.changeToTheme(this, 18);
        } else if (index == 19) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.theme19));
            AppUtils.changeToTheme(this, 19);
        }
    }

    private void showBackgroundColorChooser() {
        // Builds the dialog once, but sets a new listener on each call before showing it.
        if (mColorChooserDialogCustom == null) {
            mColorChooserDialogCustom = new ColorChooserDialogCustom(mContext);
        }
        mColorChooserDialogCustom.setTitle(R.string.color_theme);
        mColorChooserDialogCustom.setColorListener(new ColorChooserDialogCustom.ColorListener() {

            @Override
            public void OnColorClick(View v, int position, int colorRes, int colorValue) {
                SettingsPreferences.setThemeIndex(mContext, position);
                setAppTheme(position);
                String hexaVal = AppUtils.getHexaColor(colorValue);
                if (!hexaVal.equals(SettingsPreferences.getBackgroundColor(mContext))) {
                    SettingsPreferences.setBackgroundColor(mContext, hexaVal);
                }
            }
        });

        mColorChooserDialogCustom.show();
    }


    public void setActionBarHidden(boolean isHide) {
        ActionBar actionBar = this.getSupportActionBar();
        // Does nothing when no support action bar has been set.
        if (actionBar != null) {
            if (isHide)
                actionBar.hide();
            else
                actionBar.show();
        }

    }

    private void loadVideosFragment() {
        // View type 0 picks the folder view and any other value the flat list. No fetch is started
        // here.
        if (SettingsPreferences.getViewType(mContext) == 0) {
            loadVideoFolderList();
        } else {
            loadVideoList();
        }
    }

    private void loadAudiosFragment() {
        if (SettingsPreferences.getViewType(mContext) == 0) {
            loadAudioFolderList();
        } else {
            loadAudioList();
        }
    }

    /**
     * Each of the four load methods replaces whatever fragment is in flyt_show_frag and adds
     * nothing to the back stack. commitAllowingStateLoss lets them run from onPostExecute even
     * after onSaveInstanceState, where commit() would throw; such a transaction can then be lost
     * if the activity is recreated.
     */
    public void loadVideoList() {
        // The tag mVideoItemsList matches the one the drawer's all-videos item uses.
        getFragmentManager().beginTransaction()
                .replace(R.id.flyt_show_frag,
                        VideosListFragment.newInstance(), "mVideoItemsList")
                .commitAllowingStateLoss();
    }

    /**
     * The tag mVideoFolderItemsList matches the drawer's folders item.
     */
    public void loadVideoFolderList() {
        getFragmentManager().beginTransaction()
                .replace(R.id.flyt_show_frag,
                        VideoFoldersFragment.newInstance(), "mVideoFolderItemsList")
                .commitAllowingStateLoss();
    }

    public void loadAudioList() {
        // The tags audio_list and audio_folder differ from the opened_folder_audio tag that
        // onBackPressed checks.
        getFragmentManager().beginTransaction()
                .replace(R.id.flyt_show_frag,
                        AudioListFragment.newInstance(), "audio_list")
                .commitAllowingStateLoss();
    }

    public void loadAudioFolderList() {
        getFragmentManager().beginTransaction()
                .replace(R.id.flyt_show_frag,
                        AudioFoldersFragment.newInstance(), "audio_folder")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ad request is made on every resume, including the first one after onCreate.
        loadInterstitialAd();
    }

    public void loadVideosAndFoldersList(boolean isRefresh) {
        // Each call builds a new task, because an AsyncTask instance can be executed only once.
        // true only refreshes the lists, and false also shows the fragment afterwards.
        new AsyncLoadVideosAndFolder().execute(isRefresh);
    }

    public void loadAudioAndFoldersList(boolean isRefresh) {
        new AsyncLoadAudiosAndFolder().execute(isRefresh);
    }

    private void setupActionBarAndNavigationDrawer() {
        setSupportActionBar(toolbar);
        // navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The toggle ties the toolbar's drawer icon to the drawer's open and closed events.
        drawer.setDrawerListener(toggle);
        // Called after the listener is set, so the icon matches the drawer's current state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // show the remove-ads entry only while ads are shown
        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
        }
    }


    public void setActionBarTitle(String title) {
        // Needs setupActionBarAndNavigationDrawer to have installed the toolbar first, because
        // getSupportActionBar returns null before that.
        getSupportActionBar().setTitle(title);
    }

    public void loadInterstitialAd() {
        // Called from onResume; initView created the ad and set its unit id.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private boolean isInterstitialLoaded() {
        return interstitialAd.isLoaded();
    }

    public void showInterstitialAd() {
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The order matters: an open drawer is closed first, then an opened video or audio folder
        // is left, and only after that can back leave the activity.
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else if (getFragmentManager().findFragmentByTag("open_folder") != null) {
            // Removes the fragment now in the container, then pops the top back-stack entry.
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.flyt_show_frag))
                    .commit();
            getFragmentManager().popBackStack();
        } else if (getFragmentManager().findFragmentByTag("opened_folder_audio") != null) {
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.flyt_show_frag))
                    .commit();
            getFragmentManager().popBackStack();
        } else {
            Logging.d("isActivityFinish==>" + isActivityFinish);
            // Exit path. After any rating action isNeedToFinish is true and back finishes.
            // Otherwise, while the rate preference is on, back shows the dialog instead of
            // finishing.
            if (isNeedToFinish) {
                finish();
            } else if (mContext != null && SettingsPreferences.isRateAppOn(mContext)) {
                showCustomRateMeDialog();
            } else {
                finish();
            }

        }
    }


    // to show custom RateMe Dialog
    private void showCustomRateMeDialog() {
        new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                .setHeaderBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setBodyBackgroundColor(getResources().getColor(R.color.colorAccent))
                .setBodyTextColor(getResources().getColor(R.color.black))
                .enableFeedbackByEmail("feedback@mail.example")
                .showAppIcon(R.drawable.ic_launcher)
                .setShowShareButton(true)
                .setRateButtonBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                .setDefaultNumberOfStars(5)
                .setOnRatingListener(new OnRatingListener() {

                    @Override
                    public void onRating(OnRatingListener.RatingAction action, float rating) {
                        isNeedToFinish = true;
                        if (action == OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY) {
                            SettingsPreferences.setRateAppOn(mContext, false);
                            AppUtils.updateRateClicked(mContext);
                        } else if (action == OnRatingListener.RatingAction.LOW_RATING_GAVE_FEEDBACK) {
                            SettingsPreferences.setRateAppOn(mContext, false);
                        } else if (action == OnRatingListener.RatingAction.DISMISSED_WITH_CROSS) {
                        } else if (action == OnRatingListener.RatingAction.SHARED_APP) {
                        }

                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                }).build().show(getFragmentManager(), "custom-dialog");

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Stays null for the action items: rate, audio, video, settings, theme, feedback, remove
        // ads, about and policy.
        Class fragmentClass = null;
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        String fragmentTag = "";

        switch (id) {
            case R.id.nav_all_videos:
                fragmentClass = VideosListFragment.class;
                fragmentTag = "mVideoItemsList";
                break;
            case R.id.nav_folders:
                fragmentClass = VideoFoldersFragment.class;
                fragmentTag = "mVideoFolderItemsList";
                break;
            case R.id.nav_rate_us:
                AppUtils.updateApp(mContext);
                break;
            case R.id.nav_home:
                fragmentClass = HomeFragment.class;
                fragmentTag = "home";
                break;

            case R.id.nav_audio:
                // Each item sets its own mode, and checkNavItem then saves it.
                isVideoMode = false;
                // Shows the audio fragment from the lists already in memory; no new fetch is
                // started.
                loadAudiosFragment();
                checkNavItem();
                break;
            case R.id.nav_video:
                isVideoMode = true;
                // Same as the audio case: it uses the video lists already loaded.
                loadVideosFragment();
                checkNavItem();
                break;
            case R.id.nav_settings:
                Intent intent = new Intent(mContext, SettingsActivity.class);
                // The result comes back through onActivityResult with this request code.
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                break;
            case R.id.nav_color_theme:
                showBackgroundColorChooser();
                break;
            case R.id.nav_feedback:
                AppUtils.sendFeedbackByEmail(this);
                break;
            case R.id.nav_remove_ads:
                // Starts the purchase. ActionBrodcastListener later hides this entry when the
                // purchase broadcast arrives.
                InAppPurchaseManager.getInstance().startPurchaseFlow(this, "com.nortarex.pora.mediaplayer.videoplayer.xxplayer.removeads");
                break;
            case R.id.nav_about:
                AppUtils.showAbout(this);
                break;
            case R.id.nav_pp:
                AppUtils.launchUrl(mContext, "https://policy.example/");
                break;

            default:
                // An unknown id falls back to the video list with an empty tag.
                fragmentClass = VideosListFragment.class;
                break;
        }

        try {
            // For the action items fragmentClass is null, so this line throws a
            // NullPointerException that the catch swallows. Only the all-videos, folders, home and
            // default cases replace the container, and they use commit() rather than
            // commitAllowingStateLoss.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, fragment, fragmentTag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Close the navigation drawer
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.LEFT);
        // Returning true marks the tapped item as selected.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SETTINGS_REQUEST_CODE) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void checkNavItem() {
        // Keeps the drawer highlight and the saved mode in step; initView reads the saved value on
        // the next onCreate.
        if (isVideoMode) {
            navigationView.setCheckedItem(R.id.nav_video);
        } else {
            navigationView.setCheckedItem(R.id.nav_audio);
        }
        SettingsPreferences.setVideoMode(mContext, isVideoMode);
    }


    private void registerBroadcast() {
        // Registered in onCreate and removed in onDestroy, so the remove-ads entry is updated only
        // while this activity exists.
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        // Clearing the field makes repeat calls harmless, since unregistering an unregistered
        // receiver throws IllegalArgumentException.
        if (mActionBroadcastReceiver != null) {
            unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // The receiver and the observer are released before super.onDestroy, so no later callback
        // reaches the destroyed activity.
        unRegisterBroadcast();
        unRegisterContentObserver();
        super.onDestroy();
    }

    /**
     * Runs on observerThread; it only sends broadcasts and never touches views.
     */
    private class FileUpdateObserver extends ContentObserver {
        public FileUpdateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form only logs, and the URI form below does the routing.
            super.onChange(selfChange);
            Logging.d("***** FILE selfChange ***");

        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logging.d("***** onChange===>" + uri);
            String url = uri.toString();
            if (mContext != null) {
                if (url.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                    Logging.d("***** Video UPDATE");
                    // The LongPressOptions flag chooses the folder-wide refresh action over the
                    // list-only one.
                    if (LongPressOptions.isVideoFolderChange()) {
                        mContext.sendBroadcast(new Intent("android.action.ACTION_UPDATE_VIDEO_REFRESH"));
                    } else {
                        mContext.sendBroadcast(new Intent("android.action.ACTION_UPDATE_VIDEO_LIST_REFRESH"));
                    }
                } else if (url.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                    Logging.d("***** AUDIO UPDATE ***");
                    if (LongPressOptions.isAudioFolderChange()) {
                        mContext.sendBroadcast(new Intent("android.action.ACTION_UPDATE_AUDIO_REFRESH"));
                    } else {
                        mContext.sendBroadcast(new Intent("android.action.ACTION_UPDATE_AUDIO_LIST_REFRESH"));

                    }
                }
            }
        }
    }

    private class AudioUpdateObserver extends ContentObserver {
        public AudioUpdateObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);


        }
    }

    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");

            if (mContext != null) {
                // Only the purchase action is handled, and it hides the remove-ads entry.
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
                    }
                }
            }
        }
    }


    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on
     * AsyncTask's worker thread.
     */
    public class AsyncLoadVideosAndFolder extends AsyncTask<Boolean, Void, Void> {
        boolean isRefresh;

        @Override
        protected void onPreExecute() {
            startLoadingAnimation();
            Logging.d("startLoadingAnimation");

        }

        @Override
        protected Void doInBackground(Boolean... args) {
            // Expects exactly one Boolean, and an empty call would throw here. The value is kept
            // for onPostExecute.
            isRefresh = args[0];
            Logging.d("video doInBackground");

            VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(MainActivity.this);
            // Both static lists are assigned whole new results, replacing the old references.
            mVideoItemsList = videosAndFoldersUtility.fetchAllVideos();
            mVideoFolderItemsList = videosAndFoldersUtility.fetchAllVideosFolders();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            stopLoadingAnimation();
            // A refresh only updates the lists, while a first load (false) also shows the video
            // fragment for the current view type.
            if (!isRefresh) {
                loadVideosFragment();
            }
        }
    }

    /**
     * Mirrors the video task for audio items and audio folders.
     */
    public class AsyncLoadAudiosAndFolder extends AsyncTask<Boolean, Void, Void> {
        boolean isRefresh;

        @Override
        protected void onPreExecute() {
            startLoadingAnimation();
            Logging.d("startLoadingAnimation");

        }

        @Override
        protected Void doInBackground(Boolean... args) {

            // Expects exactly one Boolean, kept for onPostExecute.
            isRefresh = args[0];
            Logging.d("AUDIO doInBackground");

            VideosAndFoldersUtility videosAndFoldersUtility = new VideosAndFoldersUtility(MainActivity.this);
            mAudioItemsList = videosAndFoldersUtility.fetchAllAudios();
            mAudioFolderItems = videosAndFoldersUtility.fetchAllAudiosFolders();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            stopLoadingAnimation();
            // Only a non-refresh load shows the audio fragment.
            if (!isRefresh) {
                loadAudiosFragment();
            }
        }
    }


}
