/*
 * Shows a scrollable list of videos and lets the user play, search, sort, share, rename, inspect
 * and delete them. The list is either one folder's videos, fetched from the path in the fragment
 * arguments, or, with no arguments, the list held by MainActivity. A tapped row first passes a
 * click counter that may show a full screen ad, then a write-settings permission check, and then
 * either starts VideoPlayerActivity or toggles its selection in a contextual action mode run by
 * this class's own callbacks. mVideoItemsList, the adapter's selection, mActionMode and
 * isActionModeOn are the state these paths share. onAttach must set mContext and onCreateView must
 * build the adapter before onActivityCreated attaches listeners and registers a broadcast
 * receiver, which onDestroy removes.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.SettingsActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.VideoPlayerActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Adapters.VideosAdapter;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.CustomeRecyclerView;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.LongPressOptions;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.TheUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.VideosAndFoldersUtility;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.AppUtils;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.Logging;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util.SettingsPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as its own ActionMode.Callback. Both initLongClick and the select menu item pass this to
 * startActionMode, so the four callback methods below run the selection bar.
 */
public class VideosListFragment extends Fragment implements ActionMode.Callback {
    private CustomeRecyclerView mRecyclerView;
    private VideosAdapter mVideosAdapter;
    /**
     * context comes from getActivity() in onCreateView and builds the adapter and layout manager.
     * mContext holds whatever onAttach receives and is used for preference reads and writes.
     */
    private Context context;
    private Context mContext;
    /**
     * These cache the stored view type and sort type, which initPreferences reads. The view type
     * is 0 for folders and 1 for a flat list; the sort type runs 0 to 5. Both are used only to
     * tick the matching options menu entries.
     */
    private int mViewType;
    private int mSortingType;
    /**
     * Non-null arguments mean this instance shows a single folder. initBundel reads folder_path
     * from them, and onResume reads folder_name for the title.
     */
    private Bundle folderArgs;
    private ActionMode mActionMode;
    /**
     * This is the index in mVideoItemsList of the row whose more button was last tapped, found by
     * ID. If no ID matches, the previous value stays, so the popup's play and properties actions
     * use it.
     */
    private int mFilterPos;
    private AdView adView;
    private View view;
    private RelativeLayout content_main;
    private InterstitialAd interstitialAd;
    /**
     * With no arguments, initBundel assigns MainActivity.mVideoItemsList itself, with no copy.
     * Sorting in place here therefore reorders that shared list too.
     */
    private List<VideoItem> mVideoItemsList = new ArrayList<VideoItem>();
    /**
     * mClickCount counts the single clicks handled since the last ad attempt. Once it equals
     * mClicksBeforeAd, the next click tries to show the interstitial and resets the count to 0.
     */
    private int mClickCount = 0;
    private final int mClicksBeforeAd = 2;
    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * These are the request codes sent with the write-settings request. 101 is used for row clicks
     * and 102 for the play button. The result goes to the host activity, because the request is
     * started on the Activity object.
     */
    private final int CODE_WRITE_SETTINGS_PERMISSION = 101;
    private final int CODE_WRITE_SETTINGS_PERMISSION_FAB = 102;
    /**
     * This is true while taps should toggle selection rather than play. Long click and the select
     * menu item set it; onDestroyActionMode and the delete and details actions clear it.
     */
    private boolean isActionModeOn = false;
    private FloatingActionButton fab_video_play;

    /**
     * When a message arrives, this reloads in the same way the refresh broadcast does. It does
     * nothing if the fragment is detached, and it only prints any exception that occurs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                try {
                    // In flat list view (1), only MainActivity is asked to reload. Otherwise
                    // MainActivity reloads with true, and this fragment also refetches its own
                    // list and hands the new list to the adapter.
                    if (SettingsPreferences.getViewType(mContext) == 1) {
                        ((MainActivity) getActivity()).loadVideosAndFoldersList(false);
                    } else {
                        ((MainActivity) getActivity()).loadVideosAndFoldersList(true);
                        initBundel();
                        mVideosAdapter.setList(mContext, mVideoItemsList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already set mContext before this runs. Only this local context is taken
        // from getActivity() here.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_videos_list, container, false);
        setHasOptionsMenu(true);
        // initBundel must run before initUI, because the adapter is built around whatever list
        // initBundel assigned to mVideoItemsList.
        initBundel();
        initUI();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters here. clickListner uses mVideosAdapter, mRecyclerView and
        // fab_video_play, which exist only after onCreateView's initUI. registerBroadcast needs
        // the host activity to register on.
        setAppTheme(SettingsPreferences.getThemeIndex(mContext));
        initAds();
        initInterstitial();
        initPreferences();
        clickListner();
        registerBroadcast();
    }

    private void setAppTheme(int index) {

        content_main = (RelativeLayout) view.findViewById(R.id.content_main);
        // Indexes 0 to 19 map one to one onto the colors theme0 to theme19. Any other index leaves
        // the layout's own background unchanged.
        if (index == 0) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme0));
        } else if (index == 1) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme1));
        } else if (index == 2) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme2));
        } else if (index == 3) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme3));
        } else if (index == 4) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme4));
        } else if (index == 5) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme5));
        } else if (index == 6) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme6));
        } else if (index == 7) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme7));
        } else if (index == 8) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme8));
        } else if (index == 9) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme9));
        } else if (index == 10) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme10));
        } else if (index == 11) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme11));
        } else if (index == 12) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme12));
        } else if (index == 13) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme13));
        } else if (index == 14) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme14));
        } else if (index == 15) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme15));
        } else if (index == 16) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme16));
        } else if (index == 17) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme17));
        } else if (index == 18) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme18));
        } else if (index == 19) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme19));
        }
    }

    private void initPreferences() {
        // These values are read once per onActivityCreated. Later sort choices update mSortingType
        // directly in updateSharedPreferenceAndGetNewList.
        mSortingType = SettingsPreferences.getSortType(mContext);
        mViewType = SettingsPreferences.getViewType(mContext);
    }

    private void initInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        // This builds a fresh request every time. It is called at setup, after an ad closes, and
        // whenever a counted click finds no ad loaded yet.
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /// Item click: every third click shows a full screen ad before the click is handled
    private void showInterstitial(final int position, final VideoItem folderItem) {
        Logging.d("mClickCount==>" + mClickCount + "  mClicksBeforeAd==>" + mClicksBeforeAd);
        // A trace from a count of 0: click one gives 1 and plays, and click two gives 2 and plays.
        // Click three sees 2, resets to 0 and tries the ad, so every third click reaches this
        // branch.
        if (mClickCount == mClicksBeforeAd) {

            mClickCount = 0;
            // The ad is shown only when it is loaded and AppUtils says ads still apply. When no ad
            // is loaded, another is requested and the click is handled straight away, so the user
            // never waits on loading.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                    interstitialAd.show();
                } else {
                    handleItemClick(position, folderItem);
                }
            } else {
                requestNewInterstitial();
                handleItemClick(position, folderItem);
            }

        } else {
            mClickCount++;
            handleItemClick(position, folderItem);
        }

        // This listener is replaced on every click and captures the current position and item.
        // Closing a shown ad therefore handles exactly the click that triggered it, and then
        // preloads the next ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                handleItemClick(position, folderItem);
            }
        });
    }

    private void handleItemClick(int position, VideoItem folderItem) {
        // While selection mode is on, a single click is routed through the long-click path so it
        // toggles that row. Outside selection mode, it goes to the single-click path.
        if (isActionModeOn) {
            Log.d("TEST", "onItemLongClick==>" + position);
            handleClickIfCanWriteSettings(getActivity(), position, true, folderItem);
        } else {
            mActionMode = null;
            Log.d("TEST", "onItemSingleClick==>" + position);
            handleClickIfCanWriteSettings(getActivity(), position, false, folderItem);
        }
    }

    private void clickListner() {
        // Single clicks go through the ad counter. Long clicks bypass it, switch on selection
        // mode, hide the app's action bar for the contextual bar and close the keyboard.
        mVideosAdapter.setItemOnClick(new VideosAdapter.ItemOnClick() {
            @Override
            public void onItemSingleClick(int position, VideoItem folderItem) {
                showInterstitial(position, folderItem);
            }

            @Override
            public void onItemLongClick(int position, VideoItem folderItem) {
                Log.d("TEST", "VideoItem onItemLongClick==>" + position);
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                AppUtils.hideKeyboard(getActivity());
                handleClickIfCanWriteSettings(getActivity(), position, true, folderItem);
            }

            @Override
            public void onMoreButtonClick(View view, int position, VideoItem folderItem) {
                onMoreButtonPopClick(view, position, folderItem);
            }
        });

        //This method will show and hide the fab button while scrolling
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means the list moved toward its top, so the play button reappears.
                // A positive dy hides it. Each call only shows or hides when the button's current
                // state differs.
                if (dy < 0 && !fab_video_play.isShown())
                    fab_video_play.show();
                else if (dy > 0 && fab_video_play.isShown())
                    fab_video_play.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        fab_video_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button always tries to play from index 0 of mVideoItemsList, after
                // the same write-settings check used for rows.
                playIfCanWriteSettings(getActivity());
            }
        });
    }

    public void playIfCanWriteSettings(final Activity context) {
        boolean permission = false;
        // On Android 6.0 and later, WRITE_SETTINGS is granted through the system settings screen
        // and is tested with Settings.System.canWrite. Earlier versions use the ordinary
        // permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            } else {
                permission = false;
            }
        }
        if (permission) {
            // playVideo itself checks the index against the list, so an empty list starts nothing.
            playVideo(0);
        } else {
            showMessageOKCancel(getString(R.string.write_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // OK opens the system screen that grants write-settings to this
                            // package on 6.0 and later, or requests the permission directly on
                            // older versions. Cancel just closes the dialog. In neither case is
                            // the play action retried here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION_FAB);
                            } else {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION_FAB);
                            }
                        }
                    });
        }
    }

    public void handleClickIfCanWriteSettings(final Activity context, int position, boolean isLongClick, VideoItem item) {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            } else {
                permission = false;
            }
        }
        // Only once permission is held does the click act. Otherwise the user is sent to grant it
        // and the tap is dropped, so they must tap again.
        if (permission) {
            if (isLongClick) {
                initLongClick(position, item);
            } else {
                initSingleClick(position, item);
            }
        } else {
            showMessageOKCancel(getString(R.string.write_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                            } else {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION);
                            }
                        }
                    });
        }
    }

    /**
     * This is a stock dialog with OK and Cancel. OK runs okListener, and Cancel has no listener,
     * so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void initSingleClick(int pos, VideoItem item) {

        // Any open selection bar is closed first. onClick then sees mActionMode and decides
        // between toggling and playing.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        onClick(pos, item);
    }

    private void initLongClick(int pos, VideoItem item) {

        // The action mode is started only once. Later long clicks reuse it, and toggleSelection
        // needs it to be non-null to set its title.
        if (mActionMode == null) {
            mActionMode = getActivity().startActionMode(this);
        }
        toggleSelection(pos);
        // When a toggle deselects the last item, the mode ends, and onDestroyActionMode then
        // clears the selection state and restores the action bar.
        if (mVideosAdapter.getSelectedItemCount() == 0) {
            mActionMode.finish();
        }
    }

    private void initUI() {
        fab_video_play = (FloatingActionButton) view.findViewById(R.id.fab_video_list_play);
        // The adapter receives the list object that initBundel chose, so later sorting of
        // mVideoItemsList in place is what notifyDataSetChanged reveals.
        mVideosAdapter = new VideosAdapter(context, mVideoItemsList);
        mRecyclerView = (CustomeRecyclerView) view.findViewById(R.id.rv_videos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mVideosAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

    }

    private void initBundel() {

        // This runs from onCreateView and again on refresh. Each run replaces mVideoItemsList, so
        // callers must pass the new list to the adapter with setList, as the handler and receiver
        // do.
        folderArgs = getArguments();
        if (folderArgs != null) {

            mVideoItemsList = new VideosAndFoldersUtility(getActivity())
                    .fetchVideosByFolder(folderArgs.getString("folder_path"));

        } else {
            // This shares MainActivity's static list rather than copying it, so this view and
            // MainActivity see the same items in the same order.
            mVideoItemsList = MainActivity.mVideoItemsList;

        }

    }

    @Override
    public void onPause() {

        // Finishing here ends selection when the fragment leaves the screen. Returning later
        // starts without a stale contextual bar.
        if (mActionMode != null) {
            mActionMode.finish();

        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The title is the folder's name when this instance shows a single folder, and the
        // all-videos string otherwise.
        if (folderArgs != null) {
            ((MainActivity) getActivity()).setActionBarTitle(folderArgs.get("folder_name").toString());
        } else {
            ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_videos));
        }

    }

    /**
     * Creates the fragment without arguments, so the instance shows MainActivity's shared list of
     * all videos.
     */
    public static VideosListFragment newInstance() {
        return new VideosListFragment();
    }

    public void onClick(int pos, VideoItem item) {
        // During selection, a tap toggles the row and invalidates the mode. That invalidation
        // reruns onPrepareActionMode, which shows or hides the first contextual item for the new
        // count.
        if (mActionMode != null) {
            toggleSelection(pos);
            mActionMode.invalidate();
            if (mVideosAdapter.getSelectedItemCount() == 0) mActionMode.finish();
        } else {
            playVideoItem(pos, item);
        }

    }

    private void playVideoItem(int index, VideoItem item) {
        // The adapter position may differ from the index in mVideoItemsList, for example while a
        // search filter is applied. The index is therefore looked up by ID, and the last match
        // wins. If no ID matches, the passed position is used as it is.
        if (item != null && mVideoItemsList != null) {
            for (int i = 0; i < mVideoItemsList.size(); i++) {
                if (mVideoItemsList.get(i).get_ID() == item.get_ID()) {
                    index = i;
                }
            }
        }

        Intent startVideo = new Intent(getActivity(), VideoPlayerActivity.class);
        if (mVideoItemsList.get(index).getData() != null) {
            Bundle videoInfo = new Bundle();
            videoInfo.putInt("video_index", index);
            // The player receives the start index together with the whole list, so it can move
            // between videos. The cast requires the list's runtime type to be Serializable.
            videoInfo.putSerializable("video_list", (Serializable) mVideoItemsList);
            startVideo.putExtra("video_info", videoInfo);
            startActivity(startVideo);
        }
    }

    private void playVideo(int index) {
        Logging.d("Play video==>" + index);
        // Nothing happens when the fragment is detached, the list is null, or the index falls
        // outside 0 to size minus 1. An empty list therefore plays nothing.
        if (isAdded() && index >= 0 && mVideoItemsList != null && index < mVideoItemsList.size()) {
            Intent startVideo = new Intent(getActivity(), VideoPlayerActivity.class);
            if (mVideoItemsList.get(index).getData() != null) {
                Bundle videoInfo = new Bundle();
                videoInfo.putInt("video_index", index);
                videoInfo.putSerializable("video_list", (Serializable) mVideoItemsList);
                startVideo.putExtra("video_info", videoInfo);
                startActivity(startVideo);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.video_menu, menu);
        MenuItem search = menu.findItem(R.id.action_video_search);
        SearchView searchView = (SearchView) search.getActionView();
        // Each time the options menu is built, the search view gets a fresh listener and the
        // stored sort and view options are ticked again.
        search(searchView);
        setSortingOptionChecked(menu);
        setViewTypeOptionChecked(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_select:
                // Entering selection from the menu selects row 0 straight away. This gives the
                // contextual bar a count of 1 instead of an empty selection.
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                if (mActionMode == null) {
                    mActionMode = getActivity().startActionMode(this);
                }
                toggleSelection(0);
                break;

            case R.id.view_by_folder:
                // The view type constants are 0 for folders and 1 for a flat list, as
                // setViewTypePreference expects.
                setViewTypePreference(0);
                break;

            case R.id.view_by_list:
                setViewTypePreference(1);
                break;

            case R.id.sort_name_asc:
                // Sort codes 0 to 5 are name, date and size, each ascending and then descending.
                // They must match the cases in setSortingOptionChecked and
                // updateSharedPreferenceAndGetNewList.
                updateSharedPreferenceAndGetNewList(0);
                item.setChecked(true);
                break;

            case R.id.sort_name_dsc:
                updateSharedPreferenceAndGetNewList(1);
                item.setChecked(true);
                break;

            case R.id.sort_date_asc:
                updateSharedPreferenceAndGetNewList(2);
                item.setChecked(true);
                break;

            case R.id.sort_date_dsc:
                updateSharedPreferenceAndGetNewList(3);
                item.setChecked(true);
                break;

            case R.id.sort_size_asc:
                updateSharedPreferenceAndGetNewList(4);
                item.setChecked(true);
                break;

            case R.id.sort_size_dsc:
                updateSharedPreferenceAndGetNewList(5);
                item.setChecked(true);
                break;


            case R.id.action_play:
                playVideo(0);
                break;

            case R.id.action_settings_video_list:
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
                break;

            default:
                break;

        }


        // Every branch falls through to super, so no item is reported here as consumed.
        return super.onOptionsItemSelected(item);
    }

    private void setViewTypePreference(int viewType) {
        // MainActivity is asked to switch screens first, and only then is the choice saved. Values
        // other than 0 and 1 do nothing.
        if (viewType == 1) {
            ((MainActivity) getActivity()).loadVideoList();
            SettingsPreferences.setViewType(mContext, 1);
        } else if (viewType == 0) {
            ((MainActivity) getActivity()).loadVideoFolderList();
            SettingsPreferences.setViewType(mContext, 0);
        }
    }


    public void onMoreButtonPopClick(View button, int position, final VideoItem folderItem) {

        PopupMenu popup = new PopupMenu(getActivity(), button);
        popup.getMenuInflater().inflate(R.menu.video_more_option, popup.getMenu());


        // Before the menu opens, the popup resolves the tapped item's index in mVideoItemsList by
        // ID, because the adapter position and the list index may differ.
        if (folderItem != null && mVideoItemsList != null) {

            for (int i = 0; i < mVideoItemsList.size(); i++) {

                if (mVideoItemsList.get(i).get_ID() == folderItem.get_ID()) {
                    mFilterPos = i;
                }
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();

                // Play and properties use the resolved list index. Delete uses the adapter
                // position, because it removes the row from the adapter. Send and rename use the
                // item itself.
                if (id == R.id.video_play) {
                    playVideo(mFilterPos);

                } else if (id == R.id.video_delete) {
                    deleteVideo(position, folderItem);

                } else if (id == R.id.video_send) {
                    LongPressOptions.shareVideo(mContext, folderItem.getData());

                } else if (id == R.id.video_rename) {
                    renameVideo(folderItem);

                } else if (id == R.id.video_properties) {
                    showItemDetails(mFilterPos, folderItem);
                }
                return true;
            }
        });

        popup.show();
    }

    private void renameVideo(VideoItem item) {
        String selectedVideoTitleWithExtension = item.getData();
        // getData holds the file path, so the name and extension are split from that path. A trace
        // for /sdcard/Movies/clip.mp4: the last '.' gives /sdcard/Movies/clip and .mp4.
        int index = selectedVideoTitleWithExtension.lastIndexOf('.');
        Logging.d("selectedVideoTitleWithExtension==>" + selectedVideoTitleWithExtension);
        String selectedVideoTitleForRename;
        String extensionValue;
        // When the index is 0 or less, there is no extension, or the path starts with '.'. In that
        // case the whole path is kept and the extension is empty.
        if (index > 0) {
            selectedVideoTitleForRename = selectedVideoTitleWithExtension.substring(0, index);
            extensionValue = selectedVideoTitleWithExtension.substring(index, selectedVideoTitleWithExtension.length());
        } else {
            selectedVideoTitleForRename = selectedVideoTitleWithExtension;
            extensionValue = "";
        }
        // Keeps the text after the last '/', so /sdcard/Movies/clip becomes clip. With no '/',
        // lastIndexOf returns -1 and the +1 keeps the whole string.
        selectedVideoTitleForRename = selectedVideoTitleForRename.substring(selectedVideoTitleForRename.lastIndexOf("/") + 1);
        Logging.d("selectedVideoTitleForRename=>" + selectedVideoTitleForRename);
        Logging.d("extensionValue=>" + extensionValue);

        String selectedVideoRenamePath = item.getData();

        // The bare name without an extension is passed as the current title, along with the full
        // path. This fragment is passed in too, and the returned flag is only logged.
        boolean result = LongPressOptions.renameVideoFile(mContext, this, selectedVideoTitleForRename, selectedVideoRenamePath);
        Logging.d("rename Video callback=>" + result);
    }

    private void showItemDetails(int position, VideoItem item) {
        final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);
        TextView tvVideoTitle = (TextView) dialogLayout.findViewById(R.id.video_title);
        TextView tvName = (TextView) dialogLayout.findViewById(R.id.video_name);
        TextView tvPath = (TextView) dialogLayout.findViewById(R.id.video_path);
        TextView tvDateAdded = (TextView) dialogLayout.findViewById(R.id.video_date_added);
        TextView tvDateMime = (TextView) dialogLayout.findViewById(R.id.video_mime);
        TextView tvResolution = (TextView) dialogLayout.findViewById(R.id.video_resolution);
        TextView tvDuration = (TextView) dialogLayout.findViewById(R.id.video_duration);
        TextView tvSize = (TextView) dialogLayout.findViewById(R.id.video_size);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);

        // Every field comes straight from the item's getters, with no formatting here except the
        // size, which uses the item's readable form.
        tvVideoTitle.setText(item.getTitle());
        tvName.setText(item.getName());
        tvPath.setText(item.getData());
        tvDateAdded.setText(item.getDateAdded());
        tvDateMime.setText(item.getMime());
        tvResolution.setText(item.getResolution());
        tvDuration.setText(item.getDuration());
        tvSize.setText(item.getSizeReadable());


        final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        detailsDialog.setContentView(dialogLayout);
        detailsDialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsDialog.dismiss();
            }
        });


    }

    /**
     * Deletes one video after confirmation in a custom dialog. Cancel only closes the dialog.
     */
    private void deleteVideo(final int position, final VideoItem item) {
        final View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.title_text);
        tvTitle.setText(getResources().getString(R.string.delete_video));
        tvMessage.setText(getResources().getString(R.string.this_will_delete_video));

        final Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);

        final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        deleteDialog.setContentView(dialogLayout);
        deleteDialog.show();

        deleteBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Long> videoIds = new ArrayList<Long>();
                videoIds.add(item.get_ID());
                // The row is removed from the adapter at once. The file is deleted by ID in the
                // background, and AsyncDeleteVideos then asks MainActivity to reload.
                mVideosAdapter.removeItem(position);
                new AsyncDeleteVideos().execute(videoIds);
                deleteDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    private void setViewTypeOptionChecked(Menu menu) {
        // Only 0 ticks folder view and only 1 ticks list view. Any other stored value leaves both
        // options unticked.
        switch (mViewType) {
            case 0:
                menu.findItem(R.id.view_by_folder).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.view_by_list).setChecked(true);
                break;
        }
    }

    private void setSortingOptionChecked(Menu menu) {
        switch (mSortingType) {

            case 0:
                menu.findItem(R.id.sort_name_asc).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.sort_name_dsc).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.sort_date_asc).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.sort_date_dsc).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.sort_size_asc).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.sort_size_dsc).setChecked(true);
                break;

            // An unknown stored sort code ticks date descending.
            default:
                menu.findItem(R.id.sort_date_dsc).setChecked(true);
                break;
        }
    }


    private void updateSharedPreferenceAndGetNewList(int sortType) {
        mSortingType = sortType;
        SettingsPreferences.setSortType(mContext, mSortingType);
        // Date ascending is the fallback comparator, used for any sort code outside 0 to 5. The
        // code is saved before sorting, even when it is unknown.
        Comparator<VideoItem> comparator = AppUtils.VIDEO_DATE_ASC;

        switch (sortType) {
            case 0:
                comparator = AppUtils.VIDEO_NAME_ASC;
                Logging.d("Video Sort NAME_ASC");
                break;

            case 1:
                comparator = AppUtils.VIDEO_NAME_DSC;
                Logging.d("Video Sort NAME_DESC");
                break;

            case 2:
                comparator = AppUtils.VIDEO_DATE_ASC;
                Logging.d("Video Sort DATE_ASC");
                break;

            case 3:
                comparator = AppUtils.VIDEO_DATE_DSC;
                Logging.d("Video Sort DATE_DESC");
                break;

            case 4:
                comparator = AppUtils.VIDEO_SIZE_ASC;
                Logging.d("Video Sort SIZE_ASC");
                break;

            case 5:
                comparator = AppUtils.VIDEO_SIZE_DSC;
                Logging.d("Video Sort SIZE_DESC");
                break;


        }

        // The sort also applies to MainActivity's list whenever mVideoItemsList is the shared one.
        sortList(comparator);
    }

    private void sortList(Comparator<VideoItem> type) {

        // A null or empty list is neither sorted nor redrawn.
        if (mVideoItemsList != null && mVideoItemsList.size() > 0) {
            Collections.sort(mVideoItemsList, type);
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    private void refreshList() {
        ((MainActivity) getActivity()).loadVideosAndFoldersList(true);
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        // Both onAttach overloads store the host in mContext. Whichever one the platform calls,
        // mContext is set before onCreateView and onActivityCreated read preferences with it.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters the adapter. Returning false on submit leaves the
                // SearchView's default submit handling in place.
                mVideosAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    private void toggleSelection(int index) {
        Logging.d("VideoItem index selected==>" + index);
        mVideosAdapter.toggleSelection(index);
        // Requires mActionMode to be non-null. The title shows the adapter's selection count after
        // the toggle, for example "2" after selecting a second row.
        mActionMode.setTitle(getString(R.string.selected_count, mVideosAdapter.getSelectedItemCount()));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

        // The first contextual item is shown only when exactly one row is selected, and hidden for
        // two or more. With zero selected, its visibility is left as it was.
        if (mVideosAdapter.getSelectedItemCount() == 1) {
            menu.getItem(0).setVisible(true);

        } else if (mVideosAdapter.getSelectedItemCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        // Positions are read from the adapter when the action starts. The dialogs below use this
        // captured list.
        final List<Integer> selectedItemPositions = mVideosAdapter.getSelectedItems();
        boolean onClickResult = false;


        switch (menuItem.getItemId()) {

            case R.id.menu_delete:
                isActionModeOn = false;
                View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
                TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.title_text);
                tvTitle.setText(getResources().getString(R.string.delete_video));
                tvMessage.setText(getResources().getString(R.string.this_will_delete_video));

                final Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);

                final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                deleteDialog.setContentView(dialogLayout);
                deleteDialog.show();

                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<Long> videoIds = new ArrayList<Long>();
                        // Rows are removed from the last position back to the first. If the
                        // selected positions are in ascending order, such as 2 and 5, row 5 goes
                        // before row 2, so each remaining position still points at its row.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);

                            videoIds.add(
                                    mVideosAdapter.getItem(currPos).get_ID()
                            );

                            mVideosAdapter.removeItem(currPos);

                        }
                        // A single background task deletes all collected IDs, and then one
                        // MainActivity reload follows.
                        new AsyncDeleteVideos().execute(videoIds);
                        deleteDialog.dismiss();
                        // Calling the callback directly clears the flags and the selection,
                        // finishes the mode and shows the action bar again.
                        onDestroyActionMode(actionMode);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        onDestroyActionMode(actionMode);
                    }
                });
                onClickResult = true;
                break;

            case R.id.menu_details:
                isActionModeOn = false;
                View dialogLayoutDetailsVideo;
                Button btnOk;
                // With exactly one selection, the full details layout is filled. The loop
                // therefore runs once, for that single position.
                if (mVideosAdapter.getSelectedItemCount() == 1) {
                    dialogLayoutDetailsVideo = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_video, null);
                    TextView tvVideoTitle = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_title);
                    TextView tvName = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_name);
                    TextView tvPath = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_path);
                    TextView tvDateAdded = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_date_added);
                    TextView tvDateMime = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_mime);
                    TextView tvResolution = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_resolution);
                    TextView tvDuration = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_duration);
                    TextView tvSize = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_size);
                    btnOk = (Button) dialogLayoutDetailsVideo.findViewById(R.id.btn_ok);

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);

                        tvVideoTitle.setText(mVideosAdapter.getItem(currPos).getTitle());
                        tvName.setText(mVideosAdapter.getItem(currPos).getName());
                        tvPath.setText(mVideosAdapter.getItem(currPos).getData());
                        tvDateAdded.setText(mVideosAdapter.getItem(currPos).getDateAdded());
                        tvDateMime.setText(mVideosAdapter.getItem(currPos).getMime());
                        tvResolution.setText(mVideosAdapter.getItem(currPos).getResolution());
                        tvDuration.setText(mVideosAdapter.getItem(currPos).getDuration());
                        tvSize.setText(mVideosAdapter.getItem(currPos).getSizeReadable());

                    }
                } else {
                    dialogLayoutDetailsVideo = LayoutInflater.from(getActivity())
                            .inflate(R.layout.dialog_box_details_multiple_video, null);
                    TextView tvSize = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.video_size);
                    btnOk = (Button) dialogLayoutDetailsVideo.findViewById(R.id.btn_ok);

                    TextView tvTotalSelected = (TextView) dialogLayoutDetailsVideo.findViewById(R.id.total_selected);

                    tvTotalSelected.setText("" + mVideosAdapter.getSelectedItemCount());

                    // Adds the raw byte sizes of all selected rows before formatting once. For
                    // example, sizes 100, 250 and 50 give a total of 400.
                    long totalSize = 0L;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        totalSize = totalSize + mVideosAdapter.getItem(selectedItemPositions.get(i)).getSize();
                    }
                    tvSize.setText(TheUtility.humanReadableByteCount(totalSize, false));

                }

                final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                detailsDialog.setContentView(dialogLayoutDetailsVideo);
                detailsDialog.show();

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                        onDestroyActionMode(actionMode);
                    }
                });
                break;

            case R.id.menu_play:
                // Plays the first selected position. playVideoItem remaps it by ID to the index in
                // mVideoItemsList.
                playVideoItem(selectedItemPositions.get(0), mVideosAdapter.getItem(selectedItemPositions.get(0)));
                onDestroyActionMode(actionMode);
                onClickResult = true;
                break;

            default:
                break;

        }
        return onClickResult;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

        Logging.d("onDestroyActionMode");
        // This resets every piece of selection state: the flag, the stored mode, the adapter's
        // selections and the hidden action bar. Both the system and this class's dialogs call it.
        isActionModeOn = false;
        mActionMode = null;
        if (actionMode != null) {
            actionMode.finish();
        }
        mVideosAdapter.clearSelections();
        ((MainActivity) getActivity()).setActionBarHidden(false);
    }


    private void initAds() {
        // On first use the field is null and differs from the layout's view, so the banner is
        // looked up and loaded once. Later calls, such as after a remove-ads broadcast, only
        // update visibility.
        if (adView != view.findViewById(R.id.adView)) {
            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }

        // The banner keeps its loaded ad but is set to GONE whenever AppUtils says ads should not
        // show.
        if (AppUtils.isBannerAdsNeedToShow(getActivity())) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters here to match registration in onActivityCreated, because the receiver is
        // held by the host activity.
        unRegisterBroadcast();
        super.onDestroy();
    }


    /**
     * Handles the two actions registered in registerBroadcast. Remove-ads reapplies banner
     * visibility, and list-refresh reloads the lists.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Log.d("TEST", "onReceive");
            // Broadcasts that arrive while the fragment is detached are ignored, because every
            // branch needs the host activity.
            if (getActivity() != null)
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    initAds();
                } else if (action.equals("android.action.ACTION_UPDATE_VIDEO_LIST_REFRESH")) {
                    // Both folder-change flags are cleared before the reload, which then follows
                    // the same view type branching as the handler above.
                    LongPressOptions.setIsVideoFolderChange(false);
                    LongPressOptions.setIsAudioFolderChange(false);
                    if (getActivity() != null) {
                        try {
                            if (SettingsPreferences.getViewType(mContext) == 1) {
                                ((MainActivity) getActivity()).loadVideosAndFoldersList(false);
                            } else {
                                ((MainActivity) getActivity()).loadVideosAndFoldersList(true);
                                initBundel();
                                mVideosAdapter.setList(mContext, mVideoItemsList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }

    private void registerBroadcast() {
        // Unregistering first means that calling this again never leaves two receivers registered
        // on the activity.
        unRegisterBroadcast();
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        intentFilter.addAction("android.action.ACTION_UPDATE_VIDEO_LIST_REFRESH");
        // The receiver is registered on the host activity, so it keeps receiving until
        // unRegisterBroadcast runs in onDestroy.
        getActivity().registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * Deletes the given video IDs off the main thread. Only the first list argument is used.
     */
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(List<Long>... args) {
            // Runs on a background thread and reads getActivity() there, so the work depends on
            // the fragment still being attached when it starts.
            new VideosAndFoldersUtility(getActivity()).deleteVideos(args[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the main thread, MainActivity reloads its lists only if the fragment is
            // still attached. This replaces the rows that were already removed optimistically from
            // the adapter.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).loadVideosAndFoldersList(true);
            }
        }
    }
}
