/*
 * Shows a list of audio items in a RecyclerView: either the items of one folder named in the
 * fragment arguments, or the list held by MainActivity. The user can play, search, sort, select,
 * delete, rename and inspect them. A tap travels from the adapter callback through an
 * interstitial-ad click counter and a write-settings permission check. It then either starts
 * playback or toggles a row under an ActionMode, and mActionMode plus isActionModeOn are the
 * shared selection state that decides which. Playback hands VideoPlayerActivity the whole list and
 * a start index, while deletions remove rows from the adapter and then delete by id on a
 * background thread before MainActivity reloads its lists. onActivityCreated wires listeners, ads
 * and the broadcast receiver onto views and the adapter that onCreateView must already have built.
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
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Adapters.AudioListAdapter;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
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

public class AudioListFragment extends Fragment implements ActionMode.Callback {
    /**
     * Set from getActivity in onCreateView; used to build the adapter and layout managers.
     */
    private Context context;
    /**
     * Set in onAttach; used for preferences, the settings screen and sharing.
     */
    private Context mContext;
    /**
     * Index in mAudioItemsList of the item whose popup menu was opened last; read by that popup's
     * play and properties actions.
     */
    private int mFilterPos;
    private View view;
    private CustomeRecyclerView mRecyclerView;
    /**
     * This empty list is replaced in initBundel before the adapter is built. When taken from
     * MainActivity.mAudioItemsList, it is the same list object, so sorting here reorders that list
     * too.
     */
    private List<AudioItem> mAudioItemsList = new ArrayList<AudioItem>();
    private AudioListAdapter mAudioListAdapter;
    private Bundle folderArgs;
    /**
     * mSortingType uses codes 0 to 5 for name, date and size, each ascending then descending, as
     * mapped in updateSharedPreferenceAndGetNewList. mViewType is 0 for the folder view and 1 for
     * the list view.
     */
    private int mSortingType, mViewType;
    private RelativeLayout content_main;
    /**
     * Single taps counted since the last ad check; compared with mClicksBeforeAd in
     * showInterstitial.
     */
    private int mClickCount = 0;
    private final int mClicksBeforeAd = 2;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private FloatingActionButton fab_video_play;

    /**
     * Request codes tell a grant asked for from a list tap apart from one asked for from the play
     * button. Both are sent through the activity, so the result reaches the activity.
     */
    private final int CODE_WRITE_SETTINGS_PERMISSION = 101;
    private final int CODE_WRITE_SETTINGS_PERMISSION_FAB = 102;
    /**
     * Null whenever no receiver is registered; registerBroadcast and unRegisterBroadcast keep that
     * true.
     */
    private  ActionBrodcastListener mActionBroadcastReceiver;

    public AudioListFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here, not in onAttach, so initUI below can build the adapter with it.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_audio_list, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // Must run before initUI, because the adapter is built from mAudioItemsList; swapping them
        // would give it the empty initial list.
        initBundel();
        initUI();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setAppTheme looks up a layout inside view, so it depends on onCreateView having run.
        setAppTheme(SettingsPreferences.getThemeIndex(mContext));
        initAds();
        initInterstitial();
        initPreferences();
        // Uses the adapter, recycler view and play button created in initUI.
        clickListner();
        registerBroadcast();
    }

    /**
     * Starts loading right away, so an ad may be ready when the click counter reaches its limit.
     */
    private void initInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        requestNewInterstitial();

    }

    /**
     * The null check lets this be called from any path before initInterstitial has run.
     */
    private void requestNewInterstitial() {
        if (interstitialAd != null)
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Clicks are counted against mClicksBeforeAd, so with 2 the first and second taps open the item at
     * once and the third resets the count and may show an interstitial. When the ad is shown the
     * item is not opened here but only from onAdClosed. The listener is replaced on every call, so
     * onAdClosed always acts on the position and item of the latest tap.
     */
    private void showInterstitial(final int position, final AudioItem folderItem) {
        Logging.d("mClickCount==>" + mClickCount + "  mClicksBeforeAd==>" + mClicksBeforeAd);
        if (mClickCount == mClicksBeforeAd) {
            mClickCount = 0;
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // Even with a loaded ad, the tap is handled at once when AppUtils reports that ads
                // are not to be shown.
                if ((AppUtils.isBannerAdsNeedToShow(mContext))) {
                    interstitialAd.show();
                } else {
                    handleItemClick(position, folderItem);
                }
            } else {
                // No ad is ready, so a new load starts and the tap is not held back.
                requestNewInterstitial();
                handleItemClick(position, folderItem);
            }
        } else {
            mClickCount++;
            handleItemClick(position, folderItem);
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                handleItemClick(position, folderItem);
            }
        });
    }

    /**
     * In selection mode a tap goes down the long-click path and toggles the row. Otherwise
     * mActionMode is cleared first, so initSingleClick finishes nothing and onClick goes straight
     * to playback.
     */
    private void handleItemClick(int position, AudioItem folderItem) {
        if (isActionModeOn) {
            Log.d("TEST", "Audio List onItemLongClick==>" + position);
            handleClickIfCanWriteSettings(getActivity(), position, true, folderItem);
        } else {
            mActionMode = null;
            Log.d("TEST", "Audio List onItemSingleClick==>" + position);
            handleClickIfCanWriteSettings(getActivity(), position, false, folderItem);
        }
    }


    /**
     * Theme indices 0 to 19 select the colors theme0 to theme19. Any other value leaves the
     * background as it is. The layout is found in this fragment's own view.
     */
    private void setAppTheme(int value) {

        content_main = (RelativeLayout) view.findViewById(R.id.content_audio_main);

        if (value == 0) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme0));
        } else if (value == 1) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme1));
        } else if (value == 2) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme2));
        } else if (value == 3) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme3));
        } else if (value == 4) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme4));
        } else if (value == 5) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme5));
        } else if (value == 6) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme6));
        } else if (value == 7) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme7));
        } else if (value == 8) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme8));
        } else if (value == 9) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme9));
        } else if (value == 10) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme10));
        } else if (value == 11) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme11));
        } else if (value == 12) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme12));
        } else if (value == 13) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme13));
        } else if (value == 14) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme14));
        } else if (value == 15) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme15));
        } else if (value == 16) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme16));
        } else if (value == 17) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme17));
        } else if (value == 18) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme18));
        } else if (value == 19) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme19));
        }
    }


    /**
     * These values only decide which menu entries are checked; the list itself is not re-sorted
     * here.
     */
    private void initPreferences() {
        mSortingType = SettingsPreferences.getSortType(mContext);
        mViewType = SettingsPreferences.getViewType(mContext);
    }

    /**
     * Connects the adapter's three callbacks, the scroll listener and the play button.
     */
    private void clickListner() {

        mAudioListAdapter.setItemOnClick(new AudioListAdapter.ItemOnClick() {
            @Override
            public void onItemSingleClick(int position, AudioItem folderItem) {
                showInterstitial(position, folderItem);
            }

            @Override
            public void onItemLongClick(int position, AudioItem folderItem) {
                Log.d("TEST", "Audio List onItemLongClick==>" + position);
                // Entering selection hides the activity's action bar and the keyboard before the
                // first row is toggled.
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                AppUtils.hideKeyboard(getActivity());
                handleClickIfCanWriteSettings(getActivity(), position, true, folderItem);
            }

            @Override
            public void onMoreButtonClick(View view, int position, AudioItem folderItem) {
                onMoreButtonPopClick(view, position, folderItem);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up (dy below 0) shows the play button and scrolling down hides it. The
                // isShown checks stop show or hide from being repeated on every scroll event.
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
            public void onClick(View v) {
                // The play button always plays from index 0 once the permission check passes.
                playIfCanWriteSettings(getActivity());
            }
        });
    }

    /**
     * From API 23 the system settings screen grants WRITE_SETTINGS, and Settings.System.canWrite
     * checks it; older versions use the ordinary permission check. If granted, playback starts at
     * index 0. Otherwise an OK/Cancel dialog appears, and OK opens the app's settings page or
     * requests the permission under CODE_WRITE_SETTINGS_PERMISSION_FAB. This method does not wait
     * for the outcome.
     */
    public void playIfCanWriteSettings(final Activity context) {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
        } else {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS);
            if (result == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            } else {
                permission = false;
            }
        }

        if (permission) {
            playVideo(0);
        } else {
            showMessageOKCancel(getString(R.string.write_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: URI opens the settings page for this app alone.
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION_FAB);
                            } else {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS},
                                        CODE_WRITE_SETTINGS_PERMISSION_FAB);
                            }

                        }
                    });
        }

    }

    /**
     * Same permission check as playIfCanWriteSettings. When granted, longClick picks initLongClick
     * or initSingleClick for the tapped item. When denied, the item is not acted on, and OK in the
     * dialog asks for the grant under CODE_WRITE_SETTINGS_PERMISSION.
     */
    public void handleClickIfCanWriteSettings(final Activity context, final int position, final boolean longClick, final AudioItem folderItem) {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
        } else {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS);
            if (result == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            } else {
                permission = false;
            }
        }

        if (permission) {
            if (longClick)
                initLongClick(position, folderItem);
            else
                initSingleClick(position, folderItem);
        } else {
            showMessageOKCancel(getString(R.string.write_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                            } else {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS},
                                        CODE_WRITE_SETTINGS_PERMISSION);
                            }

                        }
                    });
        }
    }


    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Finishing a live mode makes the framework call onDestroyActionMode, which nulls mActionMode
     * and clears selections. onClick therefore plays the item instead of toggling it.
     */
    private void initSingleClick(int pos, AudioItem folderItem) {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        onClick(pos, folderItem);
    }

    /**
     * A mode is started only if none exists, so repeated long presses share one mode. It must
     * exist before toggleSelection, which sets its title. If the toggle deselects the last row,
     * the count drops to 0 and the mode ends.
     */
    private void initLongClick(int pos, AudioItem folderItem) {
        if (mActionMode == null)
            mActionMode = getActivity().startActionMode(AudioListFragment.this);
        toggleSelection(pos);
        if (mAudioListAdapter.getSelectedItemCount() == 0) {
            mActionMode.finish();
        }
    }


    private void initUI() {
        fab_video_play = (FloatingActionButton) view.findViewById(R.id.fab_audio_list_play);
        mAudioListAdapter = new AudioListAdapter(context, mAudioItemsList);
        mRecyclerView = (CustomeRecyclerView) view.findViewById(R.id.rv_audio);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Row content changes do not resize the RecyclerView itself, so layout passes for it can
        // be skipped.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAudioListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }


    /**
     * With arguments, the items come from the folder path under "folder_path". Without them, the
     * fragment shares MainActivity's static list. The refresh receiver and handler call this again
     * to reload the list.
     */
    private void initBundel() {
        folderArgs = getArguments();
        if (folderArgs != null) {
            mAudioItemsList = new VideosAndFoldersUtility(getActivity()).fetchAudioByFolder(folderArgs.getString("folder_path"));
        } else {
            mAudioItemsList = MainActivity.mAudioItemsList;
        }
    }


    @Override
    public void onPause() {
        // Selection does not outlive the fragment going into the background. finish leads to
        // onDestroyActionMode, which shows the action bar again.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the "folder_name" argument for a folder list, or the all-audios label
        // otherwise.
        if (folderArgs != null) {
            ((MainActivity) getActivity()).setActionBarTitle(folderArgs.get("folder_name").toString());
        } else {
            ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.all_audios));
        }
    }

    /**
     * No arguments are set, so an instance made here shows MainActivity's full list.
     */
    public static AudioListFragment newInstance() {
        return new AudioListFragment();
    }

    /**
     * In selection mode a tap toggles the row, and invalidate re-runs onPrepareActionMode so the
     * first menu item follows the new count. Emptying the selection ends the mode.
     */
    public void onClick(int pos, AudioItem folderItem) {
        if (mActionMode != null) {
            toggleSelection(pos);
            mActionMode.invalidate();
            if (mAudioListAdapter.getSelectedItemCount() == 0) {
                mActionMode.finish();
            }
        } else {
            playVideoItem(pos, folderItem);
        }
    }

    /**
     * pos is a row in the adapter, which may be filtered, so the item's index in the full list is
     * found by matching _ID. For example, row 1 of a search result may be index 7 of
     * mAudioItemsList, and then 7 is sent. The last match wins, and pos stays as it is when
     * nothing matches or folderItem is null. The player gets the whole list under
     * "audio_path_list" and the start index under "video_index", both inside the "video_info"
     * bundle. An item whose data is null is not played.
     */
    private void playVideoItem(int pos, AudioItem folderItem) {
        int position = pos;
        if (folderItem != null && mAudioItemsList != null) {
            for (int i = 0; i < mAudioItemsList.size(); i++) {
                if (mAudioItemsList.get(i).get_ID() == folderItem.get_ID()) {
                    position = i;
                }
            }
        }
        Intent startVideo = new Intent(getActivity(), VideoPlayerActivity.class);
        if (mAudioItemsList.get(position).getData() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("video_index", position);
            bundle.putSerializable("audio_path_list", (Serializable) mAudioItemsList);
            startVideo.putExtra("video_info", bundle);
            startActivity(startVideo);
        }
    }

    /**
     * Unlike playVideoItem, the index is used directly on mAudioItemsList. The guard returns
     * quietly when the fragment is detached or the index is out of range, for example index 0 on
     * an empty list.
     */
    private void playVideo(int position) {
        Logging.d("Play video==>" + position);
        if (!isAdded() || position < 0 || mAudioItemsList == null || position >= mAudioItemsList.size()) {
            return;
        }
        Intent startVideo = new Intent(getActivity(), VideoPlayerActivity.class);
        if (mAudioItemsList.get(position).getData() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("video_index", position);
            bundle.putSerializable("audio_path_list", (Serializable) mAudioItemsList);
            startVideo.putExtra("video_info", bundle);
            startActivity(startVideo);
        }
    }

    /**
     * Connects live search to the adapter filter and checks the menu entries for the stored sort
     * and view types.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.audio_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_audio_list_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        search(searchView);
        setSortingOptionChecked(menu);
        setViewTypeOptionChecked(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        switch (id) {
            case R.id.action_play_audio_list:
                playVideo(0);
                break;
            case R.id.action_select_audio_list:
                // Select starts selection mode with row 0 already selected; the mode is created
                // first because toggleSelection sets its title.
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                if (mActionMode == null)
                    mActionMode = getActivity().startActionMode(AudioListFragment.this);
                toggleSelection(0);
                break;

            case R.id.action_settings_audio_list:
                intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.view_by_folder_audio_list:
                // Switching the view type makes MainActivity load the folder or list view and
                // saves the choice.
                setViewTypePreference(0);
                break;
            case R.id.view_by_list_audio_list:
                setViewTypePreference(1);
                break;

            case R.id.sort_name_asc_audio_list:
                // Sort codes 0 to 5 are saved and applied at once; the chosen entry is checked by
                // hand.
                updateSharedPreferenceAndGetNewList(0);
                item.setChecked(true);
                break;

            case R.id.sort_name_dsc_audio_list:
                updateSharedPreferenceAndGetNewList(1);
                item.setChecked(true);
                break;

            case R.id.sort_date_asc_audio_list:
                updateSharedPreferenceAndGetNewList(2);
                item.setChecked(true);
                break;

            case R.id.sort_date_dsc_audio_list:
                updateSharedPreferenceAndGetNewList(3);
                item.setChecked(true);
                break;

            case R.id.sort_size_asc_audio_list:
                updateSharedPreferenceAndGetNewList(4);
                item.setChecked(true);
                break;

            case R.id.sort_size_dsc_audio_list:
                updateSharedPreferenceAndGetNewList(5);
                item.setChecked(true);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any stored code outside 0 to 5 checks the date-descending entry.
     */
    private void setSortingOptionChecked(Menu menu) {
        switch (mSortingType) {
            case 0:
                menu.findItem(R.id.sort_name_asc_audio_list).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.sort_name_dsc_audio_list).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.sort_date_asc_audio_list).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.sort_date_dsc_audio_list).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.sort_size_asc_audio_list).setChecked(true);
                break;
            case 5:
                menu.findItem(R.id.sort_size_dsc_audio_list).setChecked(true);
                break;
            default:
                menu.findItem(R.id.sort_date_dsc_audio_list).setChecked(true);

        }
    }

    /**
     * Any stored code other than 0 or 1 leaves both view entries unchecked.
     */
    private void setViewTypeOptionChecked(Menu menu) {
        switch (mViewType) {
            case 0:
                menu.findItem(R.id.view_by_folder_audio_list).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.view_by_list_audio_list).setChecked(true);
                break;
            default:
                break;
        }
    }


    /**
     * Saves the code first, then sorts in place. For example, 3 selects AUDIO_DATE_DSC. The
     * comparator starts as date ascending, so a code outside 0 to 5 is stored but sorts by date
     * ascending.
     */
    private void updateSharedPreferenceAndGetNewList(int which) {
        mSortingType = which;
        SettingsPreferences.setSortType(mContext, mSortingType);
        Comparator<AudioItem> comparator = AppUtils.AUDIO_DATE_ASC;
        switch (which) {
            case 0:
                comparator = AppUtils.AUDIO_NAME_ASC;
                Logging.d("Video Sort NAME_ASC");
                break;
            case 1:
                comparator = AppUtils.AUDIO_NAME_DSC;
                Logging.d("Video Sort NAME_DESC");
                break;
            case 2:
                comparator = AppUtils.AUDIO_DATE_ASC;
                Logging.d("Video Sort DATE_ASC");
                break;
            case 3:
                comparator = AppUtils.AUDIO_DATE_DSC;
                Logging.d("Video Sort DATE_DESC");
                break;
            case 4:
                comparator = AppUtils.AUDIO_SIZE_ASC;
                Logging.d("Video Sort SIZE_ASC");
                break;
            case 5:
                comparator = AppUtils.AUDIO_SIZE_DSC;
                Logging.d("Video Sort SIZE_DESC");
                break;
            default:
                break;
        }
        sortList(comparator);
    }

    /**
     * Sorts mAudioItemsList in place and redraws the adapter; a null or empty list is left alone.
     */
    private void sortList(Comparator<AudioItem> comparator) {
        if (mAudioItemsList != null && mAudioItemsList.size() > 0) {
            Collections.sort(mAudioItemsList, comparator);
            mAudioListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only 0 and 1 do anything. MainActivity loads the matching view before the preference is
     * written.
     */
    private void setViewTypePreference(int which) {
        if (which == 1) {
            ((MainActivity) getActivity()).loadAudioList();
            SettingsPreferences.setViewType(mContext, 1);
        } else if (which == 0) {
            ((MainActivity) getActivity()).loadAudioFolderList();
            SettingsPreferences.setViewType(mContext, 0);
        }
    }


    /**
     * mFilterPos starts as the tapped row and becomes the item's index in the full list when an
     * _ID matches, so play and properties work under a search filter. Delete receives the row
     * position instead, because it removes that row from the adapter. As a field, mFilterPos holds
     * the index for the most recently opened popup.
     */
    public void onMoreButtonPopClick(View v, int pos, AudioItem folderItem) {
        mFilterPos = pos;
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater().inflate(R.menu.video_more_option, popup.getMenu());
        if (folderItem != null && mAudioItemsList != null) {
            for (int i = 0; i < mAudioItemsList.size(); i++) {
                if (mAudioItemsList.get(i).get_ID() == folderItem.get_ID()) {
                    mFilterPos = i;
                }
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.video_play) {
                    playVideo(mFilterPos);
                } else if (id == R.id.video_delete) {
                    deleteAudio(pos, folderItem);
                } else if (id == R.id.video_send) {
                    LongPressOptions.shareVideo(mContext, folderItem.getData());
                } else if (id == R.id.video_rename) {
                    renameAudio(folderItem);
                } else if (id == R.id.video_properties) {
                    showItemDetails(mFilterPos, folderItem);
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Splits the file path at its last dot, then keeps the part after the last slash. For example,
     * "/music/a/song.mp3" gives base "/music/a/song", extension ".mp3", and the name "song". When
     * there is no dot, or the dot is at index 0, the extension is empty and the whole path is
     * used. The bare name and the full path go to LongPressOptions.renameAudioFile together with
     * this fragment.
     */
    private void renameAudio(AudioItem folderItem) {
        String selectedVideoTitleWithExtension = folderItem.getData();
        String extensionValue = null;
        String selectedVideoTitleForRename = null;
        int lastIndex = selectedVideoTitleWithExtension.lastIndexOf('.');

        Logging.d("selectedVideoTitleWithExtension==>" + selectedVideoTitleWithExtension);
        if (lastIndex > 0) {
            selectedVideoTitleForRename = selectedVideoTitleWithExtension.substring(0, lastIndex);
            extensionValue = selectedVideoTitleWithExtension.substring(lastIndex, selectedVideoTitleWithExtension.length());
        } else {
            extensionValue = "";
            selectedVideoTitleForRename = selectedVideoTitleWithExtension;
        }

        int lastPathSeperator = selectedVideoTitleForRename.lastIndexOf("/");
        selectedVideoTitleForRename = selectedVideoTitleForRename.substring(lastPathSeperator + 1);

        Logging.d("selectedVideoTitleForRename=>" + selectedVideoTitleForRename);
        Logging.d("extensionValue=>" + extensionValue);

        String selectedVideoRenamePath = folderItem.getData();

        LongPressOptions.renameAudioFile(mContext, this, selectedVideoTitleForRename, selectedVideoRenamePath);
    }

    /**
     * Fills the single-item details dialog from folderItem; the OK button closes it.
     */
    private void showItemDetails(int position, AudioItem folderItem) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogLayout = li.inflate(R.layout.dialog_box_details_audio, null);
        TextView tvVideoTitle = (TextView) dialogLayout.findViewById(R.id.video_title);
        TextView tvName = (TextView) dialogLayout.findViewById(R.id.video_name);
        TextView tvPath = (TextView) dialogLayout.findViewById(R.id.video_path);
        TextView tvDateAdded = (TextView) dialogLayout.findViewById(R.id.video_date_added);
        TextView tvDateMime = (TextView) dialogLayout.findViewById(R.id.video_mime);
        TextView tvResolution = (TextView) dialogLayout.findViewById(R.id.video_resolution);
        TextView tvDuration = (TextView) dialogLayout.findViewById(R.id.video_duration);
        TextView tvSize = (TextView) dialogLayout.findViewById(R.id.video_size);
        Button btnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);

        tvVideoTitle.setText(folderItem.getTitle());
        tvName.setText(folderItem.getName());
        tvPath.setText(folderItem.getData());
        tvDateAdded.setText(folderItem.getDateAdded());
        tvDateMime.setText(folderItem.getMime());
        tvResolution.setText(folderItem.getResolution());
        tvDuration.setText(folderItem.getDuration());
        tvSize.setText(folderItem.getSizeReadable());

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
     * On OK the row leaves the adapter at once, and the item's id is deleted in AsyncDeleteAudios,
     * which then has MainActivity reload. Cancel only closes the dialog.
     */
    private void deleteAudio(final int position, final AudioItem folderItem) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View dialogLayout = li.inflate(R.layout.dialog_box_delete, null);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
        TextView tvText = (TextView) dialogLayout.findViewById(R.id.title_text);
        tvText.setText(getResources().getString(R.string.delete_audio));
        tvMessage.setText(getResources().getString(R.string.this_will_delete_audio));

        Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);

        final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        deleteDialog.setContentView(dialogLayout);
        deleteDialog.show();

        deleteBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Long> audioIds = new ArrayList<Long>();
                audioIds.add(folderItem.get_ID());
                mAudioListAdapter.removeItem(position);
                new AsyncDeleteAudios().execute(audioIds);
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


    @Override
    public void onAttach(Activity activity) {
        // This overload and the Context one below both store the attaching context, so mContext is
        // set on either platform callback.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * Each change of text filters the adapter's rows. Submit returns false, so the SearchView
     * keeps its default submit handling.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAudioListAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }


    /**
     * Needs a live mActionMode, since it sets the title to the new selected count; every caller
     * starts or checks the mode first.
     */
    private void toggleSelection(int idx) {
        Logging.d("VideoItem index selected==>" + idx);
        mAudioListAdapter.toggleSelection(idx);
        mActionMode.setTitle(getString(R.string.selected_count, mAudioListAdapter.getSelectedItemCount()));
    }

    /**
     * Null whenever selection mode is not running; set by initLongClick and the select menu entry,
     * cleared by onDestroyActionMode and handleItemClick.
     */
    private ActionMode mActionMode;

    /**
     * Returning true lets the selection mode start with the contextual menu.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    /**
     * The first contextual entry shows only when exactly one row is selected. At zero, neither
     * branch runs and its visibility stays as it was.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (mAudioListAdapter.getSelectedItemCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (mAudioListAdapter.getSelectedItemCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    /**
     * Delete, details and play all read positions from the adapter's selection. Delete walks that
     * list from its last entry back to the first, so if the positions are ascending, each removal
     * leaves the lower ones still pointing at the same items. Each item is read from the adapter's
     * shown list, the rows the user selected, before its row is removed from the adapter.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        boolean result = false;
        final List<Integer> selectedItemPositions = mAudioListAdapter.getSelectedItems();
        switch(menuItem.getItemId()) {

            case R.id.menu_play:
                // Plays the first selected row; playVideoItem maps it to its full-list index by
                // _ID. Calling onDestroyActionMode directly finishes the mode and clears the
                // selection.
                playVideoItem(selectedItemPositions.get(0), mAudioListAdapter.getItem(selectedItemPositions.get(0)));
                onDestroyActionMode(actionMode);
                result = true;
                break;
            case R.id.menu_details:
                // Cleared as soon as the dialog opens, so taps made meanwhile no longer go down
                // the selection path.
                isActionModeOn = false;
                View dialogLayout;
                Button btnOk;
                if (mAudioListAdapter.getSelectedItemCount() == 1) {
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    dialogLayout = li.inflate(R.layout.dialog_box_details_audio, null);
                    TextView tvVideoTitle = (TextView) dialogLayout.findViewById(R.id.video_title);
                    TextView tvName = (TextView) dialogLayout.findViewById(R.id.video_name);
                    TextView tvPath = (TextView) dialogLayout.findViewById(R.id.video_path);
                    TextView tvDateAdded = (TextView) dialogLayout.findViewById(R.id.video_date_added);
                    TextView tvDateMime = (TextView) dialogLayout.findViewById(R.id.video_mime);
                    TextView tvResolution = (TextView) dialogLayout.findViewById(R.id.video_resolution);
                    TextView tvDuration = (TextView) dialogLayout.findViewById(R.id.video_duration);
                    TextView tvSize = (TextView) dialogLayout.findViewById(R.id.video_size);
                    btnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);

                    // With exactly one selection this loop runs once and fills the dialog from
                    // that row.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);
                        tvVideoTitle.setText(mAudioListAdapter.getItem(currPos).getTitle());
                        tvName.setText(mAudioListAdapter.getItem(currPos).getName());
                        tvPath.setText(mAudioListAdapter.getItem(currPos).getData());
                        tvDateAdded.setText(mAudioListAdapter.getItem(currPos).getDateAdded());
                        tvDateMime.setText(mAudioListAdapter.getItem(currPos).getMime());
                        tvResolution.setText(mAudioListAdapter.getItem(currPos).getResolution());
                        tvDuration.setText(mAudioListAdapter.getItem(currPos).getDuration());
                        tvSize.setText(mAudioListAdapter.getItem(currPos).getSizeReadable());
                    }
                } else {
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    dialogLayout = li.inflate(R.layout.dialog_box_details_multiple_audio, null);
                    TextView tvSize = (TextView) dialogLayout.findViewById(R.id.video_size);
                    btnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);

                    TextView totalSelected = (TextView) dialogLayout.findViewById(R.id.total_selected);
                    totalSelected.setText("" + mAudioListAdapter.getSelectedItemCount());
                    long totalSize = 0;
                    // Adds the raw sizes of all selected rows; for example, 1000 and 2500 give
                    // 3500 before formatting.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        totalSize += mAudioListAdapter.getItem(selectedItemPositions.get(i)).getSize();
                    }
                    tvSize.setText(TheUtility.humanReadableByteCount(totalSize, false));
                }
                final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                detailsDialog.setContentView(dialogLayout);
                detailsDialog.show();
                // Closing the details dialog also ends the selection mode.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                        onDestroyActionMode(actionMode);
                    }
                });
                break;
            case R.id.menu_delete:
                isActionModeOn = false;
                LayoutInflater li = LayoutInflater.from(getActivity());
                View deleteDialogLayout = li.inflate(R.layout.dialog_box_delete, null);
                TextView tvMessage = (TextView) deleteDialogLayout.findViewById(R.id.message);

                TextView tvText = (TextView) deleteDialogLayout.findViewById(R.id.title_text);
                tvText.setText(getResources().getString(R.string.delete_audio));
                tvMessage.setText(getResources().getString(R.string.this_will_delete_audio));

                Button deleteBtnOk = (Button) deleteDialogLayout.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) deleteDialogLayout.findViewById(R.id.btn_cancel);

                final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                deleteDialog.setContentView(deleteDialogLayout);
                deleteDialog.show();

                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Long> audioIds = new ArrayList<Long>();

                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);
                            // The id is read before removeItem, while currPos still points at the
                            // selected row.
                            audioIds.add(mAudioListAdapter.getItem(currPos).get_ID());
                            mAudioListAdapter.removeItem(currPos);
                        }
                        // One background task deletes all collected ids; onDestroyActionMode then
                        // clears what is left of the selection.
                        new AsyncDeleteAudios().execute(audioIds);
                        deleteDialog.dismiss();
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
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * True from a long press or "select" until onDestroyActionMode. handleItemClick routes taps by
     * it.
     */
    private boolean isActionModeOn = false;

    /**
     * Runs when the framework ends the mode and is also called directly. It resets both selection
     * fields, so the next tap plays normally, then clears the adapter's selection and shows the
     * action bar.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Logging.d("onDestroyActionMode");
        isActionModeOn = false;
        mActionMode = null;
        if (mode != null)
            mode.finish();
        mAudioListAdapter.clearSelections();
        ((MainActivity) getActivity()).setActionBarHidden(false);
    }

    /**
     *
     * Loading Ads
     */
    private void initAds() {
        // A new ad is requested only when adView is not yet this view's ad view, such as on the
        // first call. A later call from the receiver only updates visibility.
        if (adView != view.findViewById(R.id.adView_audio)) {
            adView = (AdView) view.findViewById(R.id.adView_audio);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
        // The banner stays in the layout but is set GONE whenever AppUtils reports that banner ads
        // are not needed.
        if ((AppUtils.isBannerAdsNeedToShow(getActivity()))) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the activity reference is lost, as unRegisterBroadcast needs
        // getActivity.
        unRegisterBroadcast();
        super.onDestroy();
    }

    private void registerBroadcast() {
        // Unregistering first means a second call leaves only one receiver registered.
        unRegisterBroadcast();
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        intentFilter.addAction("android.action.ACTION_UPDATE_AUDIO_LIST_REFRESH");
        getActivity().registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    /**
     * The null check and reset let this be called any number of times without unregistering twice.
     */
    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * params[0] is the list of item ids. doInBackground deletes them off the main thread, and
     * onPostExecute, back on the main thread, asks MainActivity to reload, but only while the
     * fragment is still attached.
     */
    public class AsyncDeleteAudios extends AsyncTask<List<Long>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... params) {
            new VideosAndFoldersUtility(getActivity()).deleteAudios(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).loadAudioAndFoldersList(true);
        }

    }

    /**
     * A remove-ads action re-runs initAds so the banner's visibility follows the new state. A
     * refresh action reloads through MainActivity and, outside the list view, also re-reads this
     * fragment's list.
     */
    public  class ActionBrodcastListener extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d("TEST", "onReceive");
            if(getActivity() != null && action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                initAds();
            } else if(getActivity() != null && action.equals("android.action.ACTION_UPDATE_AUDIO_LIST_REFRESH") ) {
                if(getActivity() != null)
                    try {
                        // In the list view (1), MainActivity reloads with false. Otherwise it
                        // reloads with true, and initBundel plus setList refill this adapter from
                        // the new list. Any exception is printed and the refresh is dropped.
                        if (SettingsPreferences.getViewType(mContext) == 1)
                            ((MainActivity) getActivity()).loadAudioAndFoldersList(false);
                        else {
                            ((MainActivity) getActivity()).loadAudioAndFoldersList(true);
                            initBundel();
                            mAudioListAdapter.setList(mContext, mAudioItemsList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Runs the same refresh logic as the receiver's refresh action for every message posted to it,
     * provided the fragment is attached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null)
                try {

                    if (SettingsPreferences.getViewType(mContext) == 1)
                        ((MainActivity) getActivity()).loadAudioAndFoldersList(false);
                    else {
                        ((MainActivity) getActivity()).loadAudioAndFoldersList(true);
                        initBundel();
                        mAudioListAdapter.setList(mContext, mAudioItemsList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            super.handleMessage(msg);
        }
    };
}
