/*
 * Shows the audio folders that MainActivity has gathered, and lets the user open, play, sort,
 * filter, select, inspect and delete them. The list object is taken straight from
 * MainActivity.mAudioFolderItems, so sorting here reorders that shared list, while reloads go back
 * through MainActivity's load methods. Row taps and the play button first pass a write-settings
 * check; only then does a tap open AudioListFragment, a long press start a contextual action mode,
 * or the button play the first folder. Selection lives in the adapter, while isActionModeOn and
 * mActionMode decide whether a tap selects or opens. Deletes drop rows from the adapter at once
 * and remove the folders on a background task, and a receiver registered on the host activity
 * reacts to ad-removal and refresh broadcasts.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.text.TextUtils;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.SettingsActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.VideoPlayerActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Adapters.AudioFoldersAdapter;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioFolderItem;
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
import java.util.Locale;

/**
 * The fragment is its own ActionMode.Callback, so startActionMode receives this instance and the
 * callbacks further down build the contextual menu, handle its items and tear the selection down.
 */
public class AudioFoldersFragment extends Fragment implements ActionMode.Callback {

    /**
     * Set from getActivity() in onCreateView and used to build the adapter and layout manager;
     * mContext below is set earlier, in onAttach.
     */
    private Context context;
    /**
     * Replaced in initUI by the list MainActivity holds statically, so the empty ArrayList only
     * matters before the view is created.
     */
    private List<AudioFolderItem> mFolderItemsList = new ArrayList<>();
    private AudioFoldersAdapter mFoldersAdapter;
    private FloatingActionButton mFabButton;

    /**
     * Host given to onAttach; used for preferences, the settings screen intent and the
     * LongPressOptions calls.
     */
    private Context mContext;

    private View view;

    private CustomeRecyclerView mReclyclerViewFolders;

    /**
     * Sort code 0 to 5: name ascending, name descending, date ascending, date descending, size
     * ascending, size descending, as mapped in onOptionsItemSelected.
     */
    private int mSortingType;
    /**
     * View type code: 0 shows folders, 1 shows a flat audio list.
     */
    private int mViewType;

    private ActionBrodcastListener mActionBroadcastReceiver;

    private AdView adView;
    private RelativeLayout content_main;
    private ActionMode mActionMode;
    /**
     * Request code used when a row tap needs write-settings access; the play button uses 102
     * below, so the result can be traced back to the request that made it.
     */
    private final int CODE_WRITE_SETTINGS_PERMISSION = 101;
    private final int CODE_WRITE_SETTINGS_PERMISSION_FAB = 102;
    /**
     * True while taps should toggle selection rather than open a folder; set by a long press or
     * the select menu item and cleared by delete, details and onDestroyActionMode.
     */
    private boolean isActionModeOn = false;
    /**
     * Index of the popup's folder within mFolderItemsList, found by matching paths in
     * onMoreButtonPopClick, so play and properties use the full list even when the search filter
     * has changed row positions.
     */
    private int mFilterPos;

    public AudioFoldersFragment() {
    }

    /**
     * Handler() with no Looper binds to the thread that creates the fragment; every message,
     * whatever its what value, reloads the lists through refreshList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshList();
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The layout is inflated without attaching, because the container adds the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_audio_folders, container, false);
        // Makes the framework call onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        initUI();
        return view;
    }

    private void initUI() {
        // The same list object MainActivity exposes is handed to the adapter, so an in-place sort
        // here changes the rows MainActivity also holds.
        mFolderItemsList = MainActivity.mAudioFolderItems;
        mFoldersAdapter = new AudioFoldersAdapter(context, mFolderItemsList);
        mReclyclerViewFolders = view.findViewById(R.id.rv_audio_folders);
        mFabButton = view.findViewById(R.id.fab_audio_video_play);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mReclyclerViewFolders.setLayoutManager(linearLayoutManager);
        mReclyclerViewFolders.setHasFixedSize(true);
        mReclyclerViewFolders.setAdapter(mFoldersAdapter);

    }

    //Set App Theme
    private void setAppTheme(int themeIndex) {
        // Looked up again on each call from the current view, so the background is always set on
        // the live layout.
        content_main = view.findViewById(R.id.audio_folder_content_main);
        // Indices 0 to 19 each pick the matching theme color; any other index leaves the
        // background as the layout set it.
        if (themeIndex == 0) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme0));
        } else if (themeIndex == 1) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme1));
        } else if (themeIndex == 2) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme2));
        } else if (themeIndex == 3) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme3));
        } else if (themeIndex == 4) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme4));
        } else if (themeIndex == 5) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme5));
        } else if (themeIndex == 6) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme6));
        } else if (themeIndex == 7) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme7));
        } else if (themeIndex == 8) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme8));
        } else if (themeIndex == 9) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme9));
        } else if (themeIndex == 10) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme10));
        } else if (themeIndex == 11) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme11));
        } else if (themeIndex == 12) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme12));
        } else if (themeIndex == 13) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme13));
        } else if (themeIndex == 14) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme14));
        } else if (themeIndex == 15) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme15));
        } else if (themeIndex == 16) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme16));
        } else if (themeIndex == 17) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme17));
        } else if (themeIndex == 18) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme18));
        } else if (themeIndex == 19) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme19));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: setAppTheme and initAds need the view made in onCreateView,
        // clickListner needs the adapter and FAB from initUI, and registerBroadcast needs the host
        // activity.
        setAppTheme(SettingsPreferences.getThemeIndex(mContext));
        initAds();
        // Loads the sort and view codes that setSortingOptionChecked and setViewTypeOptionChecked
        // read when the options menu is built.
        initPreferences();
        clickListner();
        registerBroadcast();
    }

    private void initPreferences() {
        mSortingType = SettingsPreferences.getSortType(mContext);
        mViewType = SettingsPreferences.getViewType(mContext);
    }

    private void clickListner() {
        //Folder item single click and long click
        mFoldersAdapter.setFolderItemOnClick(new AudioFoldersAdapter.FolderItemOnClick() {
            @Override
            public void onFolderSingleClick(int pos, AudioFolderItem folderItem) {
                AppUtils.hideKeyboard(getActivity());
                // While selection mode is on, a plain tap takes the same path as a long press, so
                // it toggles the row instead of opening it.
                if (isActionModeOn) {
                    Log.d("TEST", "AUDIo FRG  onFolderLongClick==>" + pos);
                    handleClickIfCanWriteSettings(getActivity(), pos, true, folderItem);
                } else {
                    // Clears any leftover mode reference so that onClick opens the folder instead
                    // of toggling a selection.
                    mActionMode = null;
                    Log.d("TEST", "AUDIo FRG onFolderSingleClick==>" + pos);
                    handleClickIfCanWriteSettings(getActivity(), pos, false, folderItem);
                }
            }

            @Override
            public void onFolderLongClick(int pos, AudioFolderItem folderItem) {
                Log.d("TEST", "AUDIo FRG  onFolderLongClick==>" + pos);
                AppUtils.hideKeyboard(getActivity());
                // Set before the permission check, so selection mode stays on even if the check
                // shows the dialog instead.
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                handleClickIfCanWriteSettings(getActivity(), pos, true, folderItem);
            }

            @Override
            public void onMoreButtonClick(View view, int pos, AudioFolderItem folderItem) {
                onMoreButtonPopClick(view, pos, folderItem);
            }
        });

        //RecyclerView Scroll Hide fab while scrolling down
        mReclyclerViewFolders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means the list moved toward its top, which brings the FAB back; a
                // positive dy hides it, and each call only acts when the visibility would change.
                if (dy < 0 && !mFabButton.isShown())
                    mFabButton.show();
                else if (dy > 0 && mFabButton.isShown())
                    mFabButton.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        //FAB Play Button Click
        mFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playIfCanWriteSettings(getActivity());
            }
        });


    }

    /**
     * Applies style Theme0 to Theme9 to the given theme, with force true so the style overrides
     * values already set; other indices leave the theme untouched.
     */
    private void setAppTheme(int themeIndex, Resources.Theme theme) {

        if (themeIndex == 0) {
            theme.applyStyle(R.style.Theme0, true);
        } else if (themeIndex == 1) {
            theme.applyStyle(R.style.Theme1, true);
        } else if (themeIndex == 2) {
            theme.applyStyle(R.style.Theme2, true);
        } else if (themeIndex == 3) {
            theme.applyStyle(R.style.Theme3, true);
        } else if (themeIndex == 4) {
            theme.applyStyle(R.style.Theme4, true);
        } else if (themeIndex == 5) {
            theme.applyStyle(R.style.Theme5, true);
        } else if (themeIndex == 6) {
            theme.applyStyle(R.style.Theme6, true);
        } else if (themeIndex == 7) {
            theme.applyStyle(R.style.Theme7, true);
        } else if (themeIndex == 8) {
            theme.applyStyle(R.style.Theme8, true);
        } else if (themeIndex == 9) {
            theme.applyStyle(R.style.Theme9, true);
        }
    }

    /**
     * Same gate as handleClickIfCanWriteSettings, but for the play button. It uses
     * CODE_WRITE_SETTINGS_PERMISSION_FAB (102) instead of 101, so the two request sources can be
     * told apart. When access is present it plays folder 0, the first row in the list's current
     * order.
     */
    public void playIfCanWriteSettings(final Activity context) {
        boolean canWrite = false;
        // From API 23 write-settings is a special access checked with Settings.System.canWrite;
        // older versions read it as an ordinary manifest permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWrite = Settings.System.canWrite(context);
        else {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS);
            canWrite = result == PackageManager.PERMISSION_GRANTED;
        }

        // Index 0 is the first folder in mFolderItemsList as currently sorted.
        if (canWrite) {
            playAudio(0);
        } else {
            // The play itself is not retried from here; OK only sends the user to grant access,
            // and cancel closes the dialog.
            showMessageOKCancel(getString(R.string.write_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION_FAB);
                    } else {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION_FAB);
                    }
                }
            });
        }
    }

    /**
     * Runs a row tap only once the app may write system settings; isLongPressed picks the
     * selection path (initLongClick) or the open path (initSingleClick), and without access the
     * tap is dropped after the dialog is shown.
     */
    public void handleClickIfCanWriteSettings(final Activity context, int pos, boolean isLongPressed, AudioFolderItem folderItem) {
        boolean canWrite = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWrite = Settings.System.canWrite(context);
        else {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS);
            canWrite = result == PackageManager.PERMISSION_GRANTED;
        }

        if (canWrite) {
            if (isLongPressed) {
                initLongClick(pos, folderItem);
            } else {
                initSingleClick(pos, folderItem);
            }
        } else {
            showMessageOKCancel(getString(R.string.write_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // On API 23 and later the system settings screen for this package is
                        // opened, with the result coming back to the activity under code 101.
                        context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                    } else {
                        // Below API 23 the permission is requested at run time under the same code
                        // 101.
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION);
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
     * Goes through onClick, which still toggles a selection if an action mode is running.
     */
    private void initSingleClick(int pos, AudioFolderItem folderItem) {
        onClick(pos, folderItem);
    }

    /**
     * Starts the contextual mode only once; later long presses reuse it and just toggle rows.
     */
    private void initLongClick(int pos, AudioFolderItem folderItem) {
        if (mActionMode == null) {
            mActionMode = getActivity().startActionMode(AudioFoldersFragment.this);
        }
        folderToggleSelection(pos);
        // Toggling off the last selected row leaves nothing selected, so the mode is finished,
        // which makes the framework call onDestroyActionMode and reset the state.
        if (mFoldersAdapter.getSelectedItemCount() == 0) {
            mActionMode.finish();
        }
    }

    @Override
    public void onPause() {
        // Ends any contextual mode when the fragment leaves the foreground, so selection and the
        // hidden action bar do not outlive it.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.folders));
    }

    public static AudioFoldersFragment newInstance() {
        return new AudioFoldersFragment();
    }

    /**
     * Toggles the row if an action mode is running, otherwise opens the folder's track list in
     * place of this fragment.
     */
    public void onClick(int pos, AudioFolderItem folderItem) {
        Logging.d("Audio FOlder onClick");
        // With a mode active the tap changes the selection, and the mode closes once the count
        // falls to zero.
        if (mActionMode != null) {
            folderToggleSelection(pos);
            if (mFoldersAdapter.getSelectedItemCount() == 0) {
                mActionMode.finish();
            }
        } else {
            // AudioListFragment receives the folder by its path and name under the keys
            // folder_path and folder_name.
            Bundle folderFragBundle = new Bundle();
            folderFragBundle.putString("folder_path", folderItem.getPath());
            folderFragBundle.putString("folder_name", folderItem.getName());
            Fragment audioListFragment = new AudioListFragment();
            audioListFragment.setArguments(folderFragBundle);
            ((MainActivity) getActivity()).showInterstitialAd();
            // The list replaces whatever is in flyt_show_frag and is tagged opened_folder_audio,
            // with fades in both directions.
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out)
                    .replace(R.id.flyt_show_frag, audioListFragment,
                            "opened_folder_audio");
            // Only the first open from an empty back stack is added to it; e.g. with 0 entries the
            // transaction is pushed and Back returns here, while with 1 or more it is committed
            // without adding another entry.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                transaction.commit();
            } else {
                transaction.addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.folder_audio_menu, menu);
        // The search item's action view is the support SearchView; its text drives the adapter
        // filter set up in search.
        MenuItem menuSearch = menu.findItem(R.id.action_search_audio);
        SearchView searchView = (SearchView) menuSearch.getActionView();
        search(searchView);
        // The checked sort and view items mirror the codes read in initPreferences.
        setSortingOptionChecked(menu);
        setViewTypeOptionChecked(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh_audio:
                refreshList();
                break;

            // Enters selection mode from the menu and toggles row 0, so the first row ends up
            // selected, or deselected if it was already selected.
            case R.id.action_select_audio:
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                if (mActionMode == null) {
                    mActionMode = getActivity().startActionMode(AudioFoldersFragment.this);
                }
                folderToggleSelection(0);
                break;

            case R.id.action_settings_audio:
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.view_by_folder_audio:
                setViewTypePreference(0);
                break;

            case R.id.view_by_list_audio:
                setViewTypePreference(1);
                break;

            // Each sort item saves its code, re-sorts the list and becomes the checked item in its
            // group.
            case R.id.sort_name_asc_audio:
                updateSharedPreferenceAndGetNewList(0);
                item.setChecked(true);
                break;
            case R.id.sort_name_dsc_audio:
                updateSharedPreferenceAndGetNewList(1);
                item.setChecked(true);
                break;
            case R.id.sort_date_asc_audio:
                updateSharedPreferenceAndGetNewList(2);
                item.setChecked(true);
                break;
            case R.id.sort_date_dsc_audio:
                updateSharedPreferenceAndGetNewList(3);
                item.setChecked(true);
                break;
            case R.id.sort_size_asc_audio:
                updateSharedPreferenceAndGetNewList(4);
                item.setChecked(true);
                break;
            case R.id.sort_size_dsc_audio:
                updateSharedPreferenceAndGetNewList(5);
                item.setChecked(true);
                break;
            default:
                break;
        }
        // Every branch falls through to the superclass, so the handled items still return its
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 1 switches MainActivity to the flat audio list and 0 to the folder list, each saving
     * the choice; any other value does nothing.
     */
    private void setViewTypePreference(int viewType) {
        if (viewType == 1) {
            Logging.d("loadAudioList");
            ((MainActivity) getActivity()).loadAudioList();
            SettingsPreferences.setViewType(mContext, 1);
        } else if (viewType == 0) {
            Logging.d("loadAudioFolderList");
            ((MainActivity) getActivity()).loadAudioFolderList();
            SettingsPreferences.setViewType(mContext, 0);
        }
    }

    /**
     * Reloads through MainActivity with false; the delete task passes true once its work finishes.
     */
    private void refreshList() {
        ((MainActivity) getActivity()).loadAudioAndFoldersList(false);
    }


    /**
     * Only codes 0 and 1 check an item; any other view code leaves both unchecked.
     */
    private void setViewTypeOptionChecked(Menu menu) {
        switch (mViewType) {
            case 0:
                MenuItem menuItem = menu.findItem(R.id.view_by_folder_audio);
                menuItem.setChecked(true);
                break;
            case 1:
                menuItem = menu.findItem(R.id.view_by_list_audio);
                menuItem.setChecked(true);
                break;
        }
    }

    /**
     * Checks the menu item matching mSortingType; an unknown code checks date descending.
     */
    private void setSortingOptionChecked(Menu menu) {
        MenuItem menuItem;

        switch (mSortingType) {
            case 0:
                menuItem = menu.findItem(R.id.sort_name_asc_audio);
                menuItem.setChecked(true);
                break;
            case 1:
                menuItem = menu.findItem(R.id.sort_name_dsc_audio);
                menuItem.setChecked(true);
                break;
            case 2:
                menuItem = menu.findItem(R.id.sort_date_asc_audio);
                menuItem.setChecked(true);
                break;
            case 3:
                menuItem = menu.findItem(R.id.sort_date_dsc_audio);
                menuItem.setChecked(true);
                break;
            case 4:
                menuItem = menu.findItem(R.id.sort_size_asc_audio);
                menuItem.setChecked(true);
                break;
            case 5:
                menuItem = menu.findItem(R.id.sort_size_dsc_audio);
                menuItem.setChecked(true);
                break;

            default:
                menuItem = menu.findItem(R.id.sort_date_dsc_audio);
                menuItem.setChecked(true);
        }
    }


    /**
     * The code is stored in the field and in preferences before sorting, so the choice is kept
     * across restarts even when the list is empty.
     */
    private void updateSharedPreferenceAndGetNewList(int sortingType) {
        mSortingType = sortingType;
        SettingsPreferences.setSortType(mContext, mSortingType);
        Comparator<AudioFolderItem> comparator = null;
        switch (sortingType) {
            case 0:
                comparator = AppUtils.AUDIO_FOLDER_NAME_ASC;
                Logging.d("Folder Sort NAME_ASC");
                break;
            case 1:
                comparator = AppUtils.AUDIO_FOLDER_NAME_DSC;
                Logging.d("Folder Sort NAME_DESC");
                break;
            case 2:
                comparator = AppUtils.AUDIO_FOLDER_DATE_ASC;
                Logging.d("Folder Sort DATE_ASC");
                break;
            case 3:
                comparator = AppUtils.AUDIO_FOLDER_DATE_DSC;
                Logging.d("Folder Sort DATE_DESC");
                break;
            case 4:
                comparator = AppUtils.AUDIO_FOLDER_SIZE_ASC;
                Logging.d("Folder Sort SIZE_ASC");
                break;
            case 5:
                comparator = AppUtils.AUDIO_FOLDER_SIZE_DSC;
                Logging.d("AUDIO Folder Sort SIZE_DESC");
                break;
            // An unknown code sorts by date ascending.
            default:
                comparator = AppUtils.AUDIO_FOLDER_DATE_ASC;
                break;
        }

        sortList(comparator);

    }

    private void sortList(Comparator<AudioFolderItem> comparator) {
        // A null or empty list is left alone and the adapter is not notified; otherwise the list
        // is sorted in place and every row is rebound.
        if (mFolderItemsList != null && mFolderItemsList.size() > 0) {
            Collections.sort(mFolderItemsList, comparator);
            mFoldersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Both onAttach overloads store the host, so mContext is set whichever one the platform
        // calls.
        this.mContext = activity;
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
                // Every keystroke re-filters the adapter, including when the text is cleared to
                // empty.
                mFoldersAdapter.getFilter().filter(newText);
                return true;
            }
        });

    }


    /**
     * Requires mActionMode to be started, because the mode title is updated to the new selected
     * count right after the toggle.
     */
    private void folderToggleSelection(int index) {
        Logging.d("index selected==>" + index);
        mFoldersAdapter.toggleSelection(index);
        mActionMode.setTitle(getString(R.string.selected_count, mFoldersAdapter.getSelectedItemCount()));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the mode start with the folder contextual menu.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because nothing in the menu is changed before each display.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        // Positions are read once when the item is tapped and used later in the dialog buttons'
        // listeners.
        final List<Integer> selectedItemPositions = mFoldersAdapter.getSelectedItems();

        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                // Selection mode is switched off as soon as the dialog opens, so later taps open
                // folders until a new long press.
                isActionModeOn = false;
                View dialogDeleteLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
                TextView tv_msg = dialogDeleteLayout.findViewById(R.id.message);
                TextView tv_title = dialogDeleteLayout.findViewById(R.id.title_text);
                tv_title.setText(getResources().getString(R.string.delete_folder));
                tv_msg.setText(getResources().getString(R.string.this_will_delete_audio_folder));
                Button dialog_btn_ok = dialogDeleteLayout.findViewById(R.id.btn_ok);
                Button dialog_btn_cancel = dialogDeleteLayout.findViewById(R.id.btn_cancel);
                // The custom dialog uses its own OK and cancel buttons; both end the action mode
                // through onDestroyActionMode.
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                deleteDialog.setContentView(dialogDeleteLayout);
                deleteDialog.show();
                dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> folderPathsList = new ArrayList<String>();
                        // Walks the selection from its last entry to its first. Each path is read
                        // from the shown list before removeItem runs for that position. When
                        // positions are in ascending order, removing higher ones first keeps the
                        // lower positions still to be visited pointing at the same folders.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int pos = selectedItemPositions.get(i);
                            folderPathsList.add(mFoldersAdapter.getItem(pos).getPath());
                            mFoldersAdapter.removeItem(pos);
                        }
                        new AsyncDeleteFolders().execute(folderPathsList);
                        deleteDialog.dismiss();
                        onDestroyActionMode(actionMode);
                    }
                });
                dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                        onDestroyActionMode(actionMode);
                    }
                });

                // True marks the delete item as handled; the mode itself is ended by the dialog
                // buttons.
                return true;

            case R.id.menu_details:
                isActionModeOn = false;
                View dialogDetailsLayout;
                TextView tv_name, tv_path, tv_totalVideos, tv_size, multi_size, multi_selected;
                Button btn_ok;
                // With one row selected the single-folder layout shows name, path, count and size;
                // with more it shows only the number selected and their combined size.
                if (mFoldersAdapter.getSelectedItemCount() == 1) {
                    dialogDetailsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder_audio, null);
                    tv_name = dialogDetailsLayout.findViewById(R.id.folder_name);
                    tv_path = dialogDetailsLayout.findViewById(R.id.folder_path);
                    tv_totalVideos = dialogDetailsLayout.findViewById(R.id.total_videos);
                    tv_size = dialogDetailsLayout.findViewById(R.id.size);
                    btn_ok = dialogDetailsLayout.findViewById(R.id.btn_ok);

                    // With a count of 1 this loop runs once, filling the fields from the one
                    // selected row.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int pos = selectedItemPositions.get(i);
                        tv_name.setText(mFoldersAdapter.getItem(pos).getName());
                        tv_path.setText(mFoldersAdapter.getItem(pos).getPath());
                        tv_totalVideos.setText(String.format(Locale.US, "%d", mFoldersAdapter.getItem(pos).getTotalVideos()));
                        tv_size.setText(TheUtility.humanReadableByteCount(mFoldersAdapter.getItem(pos).getTotalSize(), false));
                    }
                } else {
                    dialogDetailsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_multiple_folder, null);
                    multi_size = dialogDetailsLayout.findViewById(R.id.video_size);
                    btn_ok = dialogDetailsLayout.findViewById(R.id.btn_ok);
                    multi_selected = dialogDetailsLayout.findViewById(R.id.total_selected);
                    multi_selected.setText("" + mFoldersAdapter.getSelectedItemCount());
                    // Sizes are summed as a long; e.g. folders of 3000 and 1500 bytes give 4500,
                    // then formatted by humanReadableByteCount.
                    long totalFolderSize = 0;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int pos = selectedItemPositions.get(i);
                        totalFolderSize = totalFolderSize + mFoldersAdapter.getItem(pos).getTotalSize();
                    }
                    multi_size.setText(TheUtility.humanReadableByteCount(totalFolderSize, false));
                }
                final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                detailsDialog.setContentView(dialogDetailsLayout);
                detailsDialog.show();

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailsDialog.dismiss();
                        onDestroyActionMode(actionMode);
                    }
                });
                // The details item returns false; the dialog's OK button ends the mode.
                return false;

            default:
                return false;
        }

    }

    /**
     * Resets the fragment after the contextual mode ends: selection mode off, mode reference
     * cleared, adapter selections cleared and the action bar shown again.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Logging.d("onDestroyActionMode");
        isActionModeOn = false;
        mActionMode = null;
        // Also called directly from the dialog buttons with the live mode, where finish() closes
        // the contextual bar.
        if (mode != null) {
            mode.finish();
        }
        mFoldersAdapter.clearSelections();
        ((MainActivity) getActivity()).setActionBarHidden(false);
    }

    private void initAds() {
        // The banner is found and loaded once for each view the fragment makes. Visibility is
        // rechecked on every call, so the remove-ads broadcast can hide it later.
        if (adView != view.findViewById(R.id.audio_adView)) {
            adView = view.findViewById(R.id.audio_adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        if (AppUtils.isBannerAdsNeedToShow(getActivity())) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    private void registerBroadcast() {
        // Drops any receiver from an earlier call first, so a repeat call cannot leave two
        // receivers on the activity.
        unRegisterBroadcast();
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        intentFilter.addAction("android.action.ACTION_UPDATE_AUDIO_REFRESH");
        // Registered on the host activity and removed from there again in unRegisterBroadcast,
        // which onDestroy calls.
        getActivity().registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        // A no-op when nothing is registered, so it is fine to call before the first registration.
        if (mActionBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");

            // Broadcasts that arrive once the fragment has lost its activity are ignored, since
            // both branches need the host.
            if (getActivity() != null) {
                // Ad removal only re-runs initAds, which hides or shows the banner from the
                // current state.
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    initAds();
                } else if (action.equals("android.action.ACTION_UPDATE_AUDIO_REFRESH")) {
                    // The folder-change flag is reset before the reload that the broadcast asked
                    // for.
                    LongPressOptions.setIsAudioFolderChange(false);
                    refreshList();
                }
            }
        }
    }

    //Menu click
    public void onMoreButtonPopClick(View view, final int pos, final AudioFolderItem folderItem) {

        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.folder_more_option, popupMenu.getMenu());
        // Scans the whole list for the folder's path; with duplicate paths the last match wins.
        if (folderItem != null && mFolderItemsList != null) {

            for (int i = 0; i < mFolderItemsList.size(); i++) {
                if (TextUtils.equals(mFolderItemsList.get(i).getPath(), folderItem.getPath())) {
                    mFilterPos = i;
                }
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Play and properties use mFilterPos into the full list, while delete uses the row
                // position pos.
                if (id == R.id.folder_play) {
                    playAudio(mFilterPos);
                } else if (id == R.id.folder_delete) {
                    // Removal from the adapter uses the row's own position in the shown list,
                    // while the path to delete comes from folderItem itself.
                    deleteAudio(pos, folderItem);
                } else if (id == R.id.folder_send) {
                    // Sharing and renaming work from the folder's path and name, not from any
                    // position.
                    LongPressOptions.shareFile(mContext, folderItem.getPath());
                } else if (id == R.id.folder_rename) {
                    renameFolder(folderItem.getName(), folderItem.getPath());
                } else if (id == R.id.folder_properties) {
                    showFolderDetails(mFilterPos, folderItem);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void renameFolder(String name, String path) {
        LongPressOptions.renameAudioFolder(mContext, this, name, path);
    }

    /**
     * Fills the same layout as the single-selection details dialog, reading every field from
     * folderItem itself; OK only closes it.
     */
    private void showFolderDetails(int position, AudioFolderItem folderItem) {
        View dialogDetailsLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_details_folder_audio, null);
        TextView tv_name = dialogDetailsLayout.findViewById(R.id.folder_name);
        TextView tv_path = dialogDetailsLayout.findViewById(R.id.folder_path);
        TextView tv_totalVideos = dialogDetailsLayout.findViewById(R.id.total_videos);
        TextView tv_size = dialogDetailsLayout.findViewById(R.id.size);
        Button btn_ok = dialogDetailsLayout.findViewById(R.id.btn_ok);
        tv_name.setText(folderItem.getName());
        tv_path.setText(folderItem.getPath());
        tv_totalVideos.setText(String.format(Locale.US, "%d", folderItem.getTotalVideos()));
        tv_size.setText(TheUtility.humanReadableByteCount(folderItem.getTotalSize(), false));

        final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        detailsDialog.setContentView(dialogDetailsLayout);
        detailsDialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsDialog.dismiss();
            }
        });
    }

    /**
     * Plays the folder at pos in mFolderItemsList; a null or empty list starts nothing, and pos
     * must be a valid index.
     */
    private void playAudio(int pos) {
        Logging.d("Play Audio==>" + pos);
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        if (mFolderItemsList != null && mFolderItemsList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("folder_path", mFolderItemsList.get(pos).getPath());
            bundle.putString("folder_name", mFolderItemsList.get(pos).getName());
            // The folder's tracks are fetched on the calling thread before the player starts.
            List<AudioItem> audioItems = new VideosAndFoldersUtility(getActivity()).fetchAudioByFolder(bundle.getString("folder_path"));
            Bundle bundleExtra = new Bundle();
            // Playback starts at the first track of the fetched list.
            bundleExtra.putInt("video_index", 0);
            // The cast requires the returned list to implement Serializable so it can travel in
            // the Bundle.
            bundleExtra.putSerializable("audio_path_list", (Serializable) audioItems);
            intent.putExtra("video_info", bundleExtra);
            startActivity(intent);
        }
    }

    /**
     * Deletes one folder after the user confirms; cancel closes the dialog and changes nothing.
     */
    private void deleteAudio(final int position, final AudioFolderItem folderItem) {

        View dialogDeleteLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_box_delete, null);
        TextView tv_msg = dialogDeleteLayout.findViewById(R.id.message);
        TextView tv_title = dialogDeleteLayout.findViewById(R.id.title_text);
        tv_title.setText(getResources().getString(R.string.delete_folder));
        tv_msg.setText(getResources().getString(R.string.this_will_delete_audio_folder));
        Button dialog_btn_ok = dialogDeleteLayout.findViewById(R.id.btn_ok);
        Button dialog_btn_cancel = dialogDeleteLayout.findViewById(R.id.btn_cancel);
        final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        deleteDialog.setContentView(dialogDeleteLayout);
        deleteDialog.show();
        dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> folderPathsList = new ArrayList<String>();
                folderPathsList.add(folderItem.getPath());
                // The row leaves the adapter at once, before the files are removed on the
                // background task.
                mFoldersAdapter.removeItem(position);
                new AsyncDeleteFolders().execute(folderPathsList);
                deleteDialog.dismiss();
            }
        });
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }


    // Delete Folder in background
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            VideosAndFoldersUtility utility = new VideosAndFoldersUtility(getActivity());
            // Only the first list passed to execute is used; each call in this fragment passes
            // exactly one.
            utility.deleteAudioFolders(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The lists are reloaded with true only if the fragment still has its activity when
            // the task ends.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).loadAudioAndFoldersList(true);
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the activity-level receiver before the fragment is destroyed.
        unRegisterBroadcast();
        super.onDestroy();
    }
}
