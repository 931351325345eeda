/*
 * Shows the video folders held by MainActivity in a recycler view and lets the user open, play,
 * delete, rename, share, sort, filter and inspect them. onCreateView builds the view and binds the
 * adapter to MainActivity's shared list, then onActivityCreated applies the background colour,
 * ads, stored sort and view preferences, listeners and a broadcast receiver; the listeners rely on
 * the adapter and buttons built first. Row and play-button taps go through a WRITE_SETTINGS check
 * before they act. Multi-selection lives in the adapter while mActionMode and isActionModeOn track
 * the contextual bar. Deletes remove rows at once, then AsyncDeleteFolders deletes on disk and
 * asks MainActivity to reload.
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
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Adapters.FoldersAdapter;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.FolderItem;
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
import java.util.Locale;

public class VideoFoldersFragment extends Fragment implements ActionMode.Callback {
    private Context mContext;
    /**
     * Replaced in initUI by the list MainActivity holds, so sorting here reorders that same list
     * object; the empty list assigned here is only the value before onCreateView.
     */
    private List<FolderItem> mFolderItemsList = new ArrayList<>();
    private FoldersAdapter mFoldersAdapter;
    private CustomeRecyclerView mReclyclerViewFolders;
    private View view;
    private FloatingActionButton fab_video_play;
    /**
     * Sort code 0 to 5: name ascending, name descending, date ascending, date descending, size
     * ascending, size descending; read in initPreferences and changed by the sort menu items.
     */
    private int mSortingType;
    /**
     * View type code, 0 for the folder view and 1 for the flat video list; only read when the
     * options menu is built.
     */
    private int mViewType;
    /**
     * Non-null while the contextual bar started by this fragment is open; onClick uses it to
     * choose between toggling a selection and opening the folder.
     */
    private ActionMode mActionMode;
    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * The host activity captured in onCreateView, used for the adapter and layout manager, while
     * mContext is set earlier in onAttach and used for preferences.
     */
    private Context context;
    /**
     * Index in mFolderItemsList of the folder whose popup menu was opened last; see
     * onMoreButtonPopClick.
     */
    private int mFilterPos;

    /**
     * Request code sent with the WRITE_SETTINGS request made for a row tap; because the request is
     * started on the activity, the activity receives the result.
     */
    private final int CODE_WRITE_SETTINGS_PERMISSION = 101;
    /**
     * Request code sent with the WRITE_SETTINGS request made for the play button tap.
     */
    private final int CODE_WRITE_SETTINGS_PERMISSION_FAB = 102;

    private RelativeLayout content_main;
    private AdView adView;
    /**
     * True from a long press or the select menu item until the mode is destroyed or a delete or
     * details action starts; while true, single taps take the long-click path and toggle
     * selection.
     */
    private boolean isActionModeOn = false;

    /**
     * Any message posted to this handler, whatever its content, reloads the list through
     * MainActivity.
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
        // Must run before initUI, which hands this context to the adapter and layout manager.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_video_folders, container, false);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        // initUI looks up views, so view has to be inflated first.
        initUI();
        return view;
    }

    private void initUI() {
        // Copies the reference, not the items: the adapter and this fragment see MainActivity's
        // list, but if MainActivity later assigns a new list to that field this fragment keeps the
        // old one.
        mFolderItemsList = MainActivity.mVideoFolderItemsList;
        mFoldersAdapter = new FoldersAdapter(context, mFolderItemsList);
        mReclyclerViewFolders = (CustomeRecyclerView) view.findViewById(R.id.rv_folders);
        fab_video_play = (FloatingActionButton) view.findViewById(R.id.fab_video_play);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mReclyclerViewFolders.setLayoutManager(linearLayoutManager);
        // Tells the recycler view its size does not depend on the adapter contents, so item
        // changes need no relayout of the list itself.
        mReclyclerViewFolders.setHasFixedSize(true);
        mReclyclerViewFolders.setAdapter(mFoldersAdapter);
    }

    /**
     * Maps a stored theme index 0 to 19 to the matching background colour of the root layout, for
     * example 3 to theme3; any other index leaves the background as the layout defines it.
     */
    private void setAppTheme(int theme_position) {
        content_main = (RelativeLayout) view.findViewById(R.id.folder_content_main);
        if (theme_position == 0) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme0));
        } else if (theme_position == 1) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme1));
        } else if (theme_position == 2) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme2));
        } else if (theme_position == 3) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme3));
        } else if (theme_position == 4) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme4));
        } else if (theme_position == 5) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme5));
        } else if (theme_position == 6) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme6));
        } else if (theme_position == 7) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme7));
        } else if (theme_position == 8) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme8));
        } else if (theme_position == 9) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme9));
        } else if (theme_position == 10) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme10));
        } else if (theme_position == 11) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme11));
        } else if (theme_position == 12) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme12));
        } else if (theme_position == 13) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme13));
        } else if (theme_position == 14) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme14));
        } else if (theme_position == 15) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme15));
        } else if (theme_position == 16) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme16));
        } else if (theme_position == 17) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme17));
        } else if (theme_position == 18) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme18));
        } else if (theme_position == 19) {
            content_main.setBackgroundColor(getResources().getColor(R.color.theme19));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is already set because onAttach runs before onActivityCreated.
        int theme_position = SettingsPreferences.getThemeIndex(mContext);
        setAppTheme(theme_position);
        // initAds reads from view, which onCreateView has built; clickListner needs the adapter
        // and button from initUI.
        initAds();
        initPreferences();
        clickListner();
        registerBroadcast();
    }

    private void initPreferences() {
        mSortingType = SettingsPreferences.getSortType(mContext);
        mViewType = SettingsPreferences.getViewType(mContext);
    }

    private void clickListner() {
        mFoldersAdapter.setFolderItemOnClick(new FoldersAdapter.FolderItemOnClick() {
            @Override
            public void onFolderSingleClick(int pos, FolderItem folderItem) {
                AppUtils.hideKeyboard(getActivity());
                // While selection mode is on, a plain tap is routed as a long click so it toggles
                // that folder's selection instead of opening it.
                if (isActionModeOn) {
                    Log.d("TEST", "onFolderLongClick==>" + pos);
                    handleClickIfCanWriteSettings(getActivity(), pos, true, folderItem);
                } else {
                    // Clearing the stale mode reference makes onClick take the open-folder branch
                    // instead of toggling a selection.
                    mActionMode = null;
                    Log.d("TEST", "onFolderSingleClick==>" + pos);
                    handleClickIfCanWriteSettings(getActivity(), pos, false, folderItem);
                }

            }

            @Override
            public void onFolderLongClick(int pos, FolderItem folderItem) {
                Log.d("TEST", "onFolderLongClick==>" + pos);
                AppUtils.hideKeyboard(getActivity());
                // Set before the permission check, so selection mode counts as on even if the
                // write-settings dialog is shown instead.
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                handleClickIfCanWriteSettings(getActivity(), pos, true, folderItem);
            }

            @Override
            public void onMoreButtonClick(View view, int position, FolderItem folderItem) {
                onMoreButtonPopClick(view, position, folderItem);
            }
        });

        mReclyclerViewFolders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up (negative dy) brings the play button back and scrolling down hides
                // it, so it does not cover rows being read.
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
                // The play button always plays the folder at index 0 of the list, once writing
                // settings is allowed.
                playIfCanWriteSettings(getActivity());
            }
        });
    }

    /**
     * Applies one of ten styles, indices 0 to 9, to the given theme with force set, so the style's
     * values override those already present; other indices change nothing.
     */
    private void setAppTheme(int theme_position, Resources.Theme theme) {
        if (theme_position == 0) {
            theme.applyStyle(R.style.Theme0, true);
        } else if (theme_position == 1) {
            theme.applyStyle(R.style.Theme1, true);
        } else if (theme_position == 2) {
            theme.applyStyle(R.style.Theme2, true);
        } else if (theme_position == 3) {
            theme.applyStyle(R.style.Theme3, true);
        } else if (theme_position == 4) {
            theme.applyStyle(R.style.Theme4, true);
        } else if (theme_position == 5) {
            theme.applyStyle(R.style.Theme5, true);
        } else if (theme_position == 6) {
            theme.applyStyle(R.style.Theme6, true);
        } else if (theme_position == 7) {
            theme.applyStyle(R.style.Theme7, true);
        } else if (theme_position == 8) {
            theme.applyStyle(R.style.Theme8, true);
        } else if (theme_position == 9) {
            theme.applyStyle(R.style.Theme9, true);
        }
    }

    /**
     * Plays the first folder when the app may write system settings, otherwise offers to request
     * that ability with request code CODE_WRITE_SETTINGS_PERMISSION_FAB.
     */
    public void playIfCanWriteSettings(final Activity context) {
        boolean settingsCanWrite;
        // From API 23 on WRITE_SETTINGS is a special permission queried through
        // Settings.System.canWrite; below that the ordinary manifest permission check is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
        } else {
            // get the current state of WRITE_SETTINGS permission
            settingsCanWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
        if (settingsCanWrite) {
            playVideo(0);
        } else {
            // Pressing OK starts the request, pressing Cancel only closes the dialog; either way
            // nothing is played from this tap.
            showMessageOKCancel(getString(R.string.write_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // request WRITE_SETTINGS permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI makes the system settings screen open on this app's own
                        // write-settings switch.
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
     * Same write-settings gate as playIfCanWriteSettings, but on success dispatches a row tap to
     * initLongClick or initSingleClick according to isLongClick.
     */
    public void handleClickIfCanWriteSettings(final Activity context, int pos, boolean isLongClick, FolderItem folderItem) {
        boolean settingsCanWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
        } else {
            // get the current state of WRITE_SETTINGS permission
            settingsCanWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
        if (settingsCanWrite) {
            if (isLongClick) {
                initLongClick(pos, folderItem);
            } else {
                initSingleClick(pos, folderItem);
            }
        } else {
            showMessageOKCancel(getString(R.string.write_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // request WRITE_SETTINGS permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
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
     * Builds a two-button dialog; the cancel button has no listener, so it just dismisses the
     * dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void initSingleClick(int pos, FolderItem folderItem) {
        // Single taps share onClick, so in both cases an open contextual mode turns the tap into a
        // toggle.
        onClick(pos, folderItem);
    }

    private void initLongClick(int pos, FolderItem folderItem) {
        // Only the first long-click starts a contextual mode. Later ones reuse it and just toggle
        // the selection, and the mode closes once no folder is left selected.
        if (mActionMode == null) {
            mActionMode = getActivity().startActionMode(this);
        }

        folderToggleSelection(pos);
        if (mFoldersAdapter.getSelectedItemCount() == 0) {
            mActionMode.finish();
        }
    }

    @Override
    public void onPause() {
        // Finishing the mode makes the platform call onDestroyActionMode, which clears selections
        // and restores the action bar before the fragment leaves the screen.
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

    public static VideoFoldersFragment newInstance() {
        return new VideoFoldersFragment();
    }

    /**
     * In selection mode toggles the row and closes the mode when the last selected row is cleared;
     * otherwise opens the folder in a VideosListFragment.
     */
    public void onClick(int pos, FolderItem folderItem) {
        if (mActionMode != null) {
            folderToggleSelection(pos);
            if (mFoldersAdapter.getSelectedItemCount() == 0) {
                mActionMode.finish();
            }
        } else {
            Bundle extras = new Bundle();
            // VideosListFragment receives the folder through these two string arguments.
            extras.putString("folder_path", folderItem.getPath());
            extras.putString("folder_name", folderItem.getName());

            VideosListFragment detailFragment = new VideosListFragment();
            detailFragment.setArguments(extras);
            ((MainActivity) getActivity()).showInterstitialAd();
            FragmentTransaction ft = getFragmentManager().beginTransaction().
                    setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out).
                    replace(R.id.flyt_show_frag, detailFragment, "open_folder");
            // Only the first open from an empty back stack is added to it; a later open replaces
            // the shown fragment without a new entry, so this call adds at most one back-stack
            // entry.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                ft.commit();
            } else {
                ft.addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.folder_video_menu, menu);
        // Get the SearchView and attach the search listener
        MenuItem search = menu.findItem(R.id.action_search);
        // The action view declared for the search item is the SearchView whose text drives the
        // adapter filter.
        SearchView searchView = (SearchView) search.getActionView();
        search(searchView);
        // The check marks come from the sort and view codes read in initPreferences, not from the
        // menu's own state.
        setSortingOptionChecked(menu);
        setViewTypeOptionChecked(menu);
        // Passing on to super lets the platform add any items it contributes.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                refreshList();
                break;
            case R.id.action_select:
                // Starts selection mode from the menu the same way a long press does.
                isActionModeOn = true;
                ((MainActivity) getActivity()).setActionBarHidden(true);
                if (mActionMode == null) {
                    mActionMode = getActivity().startActionMode(this);
                }
                // Toggles row 0, so a first select marks the top folder and sets the bar title; if
                // row 0 was already selected it is cleared.
                folderToggleSelection(0);
                break;

            case R.id.action_settings:
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
                break;

            // Switching to folder view (code 0) or the flat list (code 1) is handed to
            // MainActivity, which loads the matching screen.
            case R.id.view_by_folder:
                setViewTypePreference(0);
                break;

            case R.id.view_by_list:
                setViewTypePreference(1);
                break;

            case R.id.sort_name_asc:
                // Each sort item stores its code, re-sorts the list and marks itself checked;
                // codes follow the order of mSortingType.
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

            default:
                break;
        }
        // Returns whatever the base implementation returns, also for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the chosen screen in MainActivity, then stores the choice; codes other than 0 and 1 do
     * neither, and mViewType is not updated here.
     */
    private void setViewTypePreference(int viewType) {
        if (viewType == 1) {
            ((MainActivity) getActivity()).loadVideoList();
            SettingsPreferences.setViewType(mContext, 1);
        } else if (viewType == 0) {
            ((MainActivity) getActivity()).loadVideoFolderList();
            SettingsPreferences.setViewType(mContext, 0);
        }
    }

    private void refreshList() {
        ((MainActivity) getActivity()).loadVideosAndFoldersList(false);
    }

    /**
     * Checks the menu item for the stored view code; an unknown code leaves both unchecked.
     */
    private void setViewTypeOptionChecked(Menu menu) {
        switch (mViewType) {
            case 0:
                menu.findItem(R.id.view_by_folder).setChecked(true);
                break;

            case 1:
                menu.findItem(R.id.view_by_list).setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Marks the stored sort option; any code outside 0 to 5 checks date descending.
     */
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
            default:
                menu.findItem(R.id.sort_date_dsc).setChecked(true);
                break;
        }
    }

    /**
     * Stores the code first and then sorts. For example, sortType 4 stores 4, picks
     * FOLDER_SIZE_ASC and sorts smallest folders first; a code outside 0 to 5 is still stored but
     * sorts with the FOLDER_DATE_ASC default.
     */
    private void updateSharedPreferenceAndGetNewList(int sortType) {
        mSortingType = sortType;
        SettingsPreferences.setSortType(mContext, mSortingType);
        Comparator<FolderItem> comparator = AppUtils.FOLDER_DATE_ASC;
        switch (sortType) {
            case 0:
                comparator = AppUtils.FOLDER_NAME_ASC;
                Logging.d("Folder Sort NAME_ASC");
                break;
            case 1:
                comparator = AppUtils.FOLDER_NAME_DSC;
                Logging.d("Folder Sort NAME_DESC");
                break;
            case 2:
                comparator = AppUtils.FOLDER_DATE_ASC;
                Logging.d("Folder Sort DATE_ASC");
                break;
            case 3:
                comparator = AppUtils.FOLDER_DATE_DSC;
                Logging.d("Folder Sort DATE_DESC");
                break;
            case 4:
                comparator = AppUtils.FOLDER_SIZE_ASC;
                Logging.d("Folder Sort SIZE_ASC");
                break;
            case 5:
                comparator = AppUtils.FOLDER_SIZE_DSC;
                Logging.d("Folder Sort SIZE_DESC");
                break;
        }
        sortList(comparator);
    }

    private void sortList(Comparator<FolderItem> comparator) {
        // A null or empty list is left alone and the adapter is not notified, since there is
        // nothing to reorder.
        if (mFolderItemsList != null && mFolderItemsList.size() > 0) {
            // Sorts in place, so MainActivity's list, which the adapter shows, is reordered too.
            Collections.sort(mFolderItemsList, comparator);
            mFoldersAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // The platform calls this Activity overload on older API levels and the Context overload
        // on newer ones; both store the context used for preferences.
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    /**
     * The search listener for filtering the folder list
     *
     * @param searchView The searchView object
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, including the empty string when the text is
                // cleared.
                mFoldersAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself, since filtering
                // already happened on change.
                return false;
            }

        });
    }

    /**
     * Method to select item layoutwise and contextual actionbar
     *
     * @param position index of the folder to toggle
     */
    private void folderToggleSelection(int position) {
        // Requires mActionMode to be non-null, because the bar title is updated right after the
        // toggle.
        Logging.d("index selected==>" + position);
        mFoldersAdapter.toggleSelection(position);
        // The title shows the new count, for example two selected folders give the selected_count
        // string formatted with 2.
        mActionMode.setTitle(getString(R.string.selected_count, mFoldersAdapter.getSelectedItemCount()));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true is what lets the contextual mode start with the folder actions menu.
        mode.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the platform the menu was not changed here.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Captured now and read later from the dialog buttons, so it holds the positions selected
        // when the menu item was pressed.
        final List<Integer> selectedItemPositions = mFoldersAdapter.getSelectedItems();
        boolean isHandled;
        switch (item.getItemId()) {

            // Leaves selection mode at once, although the contextual bar stays until the dialog is
            // answered.
            case R.id.menu_delete:
                isActionModeOn = false;
                LayoutInflater inflaterDelete = LayoutInflater.from(getActivity());
                View dialogLayout = inflaterDelete.inflate(R.layout.dialog_box_delete, null);
                TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
                TextView title_text = (TextView) dialogLayout.findViewById(R.id.title_text);
                title_text.setText(getResources().getString(R.string.delete_folder));
                tvMessage.setText(getResources().getString(R.string.this_will_delete_folder));
                final Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
                final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
                final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                deleteDialog.setContentView(dialogLayout);
                deleteDialog.show();
                deleteBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> selectPath = new ArrayList<>();
                        // When the positions are listed in ascending order, going from the end
                        // removes higher rows first so the lower positions still point at the same
                        // rows.
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int currPos = selectedItemPositions.get(i);
                            // The path is read before removeItem, while the row is still in the
                            // adapter.
                            selectPath.add(mFoldersAdapter.getItem(currPos).getPath());
                            mFoldersAdapter.removeItem(currPos);
                        }
                        // The removed rows disappear at once; the files are deleted off the UI
                        // thread and the list is reloaded afterwards.
                        new AsyncDeleteFolders().execute(selectPath);
                        deleteDialog.dismiss();
                        // Closes the contextual mode and clears selections whether the user
                        // confirmed or cancelled.
                        onDestroyActionMode(mode);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                        onDestroyActionMode(mode);
                    }
                });
                isHandled = true;
                break;

            case R.id.menu_details:
                isActionModeOn = false;
                // With exactly one folder selected the dialog shows its name, path, video count
                // and size; with any other count it shows only the count and combined size.
                if (mFoldersAdapter.getSelectedItemCount() == 1) {
                    LayoutInflater inflaterDetails = LayoutInflater.from(getActivity());
                    View dialogLayoutDetails = inflaterDetails.inflate(R.layout.dialog_box_details_folder, null);
                    TextView name = (TextView) dialogLayoutDetails.findViewById(R.id.folder_name);
                    TextView path = (TextView) dialogLayoutDetails.findViewById(R.id.folder_path);
                    TextView totalVideo = (TextView) dialogLayoutDetails.findViewById(R.id.total_videos);
                    TextView size = (TextView) dialogLayoutDetails.findViewById(R.id.size);
                    Button okBtnDetails = (Button) dialogLayoutDetails.findViewById(R.id.btn_ok);

                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);
                        name.setText(mFoldersAdapter.getItem(currPos).getName());
                        path.setText(mFoldersAdapter.getItem(currPos).getPath());
                        // Locale.US keeps the count in ASCII digits whatever the device language.
                        totalVideo.setText(String.format(Locale.US, "%d",
                                mFoldersAdapter.getItem(currPos).getTotalVideos()));

                        size.setText(TheUtility.humanReadableByteCount(mFoldersAdapter.getItem(currPos).getTotalSize(), false));
                    }

                    final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                    detailsDialog.setContentView(dialogLayoutDetails);
                    detailsDialog.show();
                    okBtnDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailsDialog.dismiss();
                            onDestroyActionMode(mode);
                        }
                    });
                } else {
                    LayoutInflater inflaterDetails = LayoutInflater.from(getActivity());
                    View dialogLayoutDetails = inflaterDetails.inflate(R.layout.dialog_box_details_multiple_folder, null);

                    TextView size = (TextView) dialogLayoutDetails.findViewById(R.id.video_size);
                    Button okBtnDetails = (Button) dialogLayoutDetails.findViewById(R.id.btn_ok);
                    TextView totalSelected = (TextView) dialogLayoutDetails.findViewById(R.id.total_selected);
                    // Prefixing an empty string turns the int count into text, so setText is not
                    // handed an int that would be read as a resource id.
                    totalSelected.setText("" + mFoldersAdapter.getSelectedItemCount());
                    long totalSize = 0;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int currPos = selectedItemPositions.get(i);
                        // Sizes are summed in a long, for example folders of 1000 and 2500 bytes
                        // give 3500, which is then formatted in SI-free units by
                        // humanReadableByteCount.
                        totalSize = totalSize + mFoldersAdapter.getItem(currPos).getTotalSize();
                    }
                    size.setText(TheUtility.humanReadableByteCount(totalSize, false));

                    final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
                    detailsDialog.setContentView(dialogLayoutDetails);
                    detailsDialog.show();
                    okBtnDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailsDialog.dismiss();
                            onDestroyActionMode(mode);
                        }
                    });
                }
                // no break: falls through and reports the item as not handled

            default:
                // Reached by unknown items and, through the fall-through above, by the details
                // item.
                isHandled = false;
                break;
        }
        return isHandled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Logging.d("onDestroyActionMode");
        // Resets every piece of selection state, so it can be called both by the platform and
        // directly from the dialog buttons.
        isActionModeOn = false;
        mActionMode = null;
        // The null check allows callers to pass no mode; finishing an open mode makes the
        // contextual bar go away.
        if (mode != null) {
            mode.finish();
        }
        mFoldersAdapter.clearSelections();
        ((MainActivity) getActivity()).setActionBarHidden(false);
    }

    /**
     * Takes one list of folder paths as params[0], deletes those folders on a background thread
     * and then, on the UI thread, asks MainActivity for a full reload.
     */
    public class AsyncDeleteFolders extends AsyncTask<List<String>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<String>... params) {
            new VideosAndFoldersUtility(getActivity()).deleteVideoFolders(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skipped when the fragment is no longer attached by the time the delete ends, since
            // MainActivity would not be reachable.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).loadVideosAndFoldersList(true);
            }
        }
    }

    private void initAds() {
        // The ad is created and loaded once for each view the fragment makes. Later calls just
        // re-evaluate its visibility, for example after the remove-ads broadcast.
        if (adView != view.findViewById(R.id.adView)) {
            adView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // Visibility is recomputed on every call, so an ad-removal broadcast hides the banner
        // without reloading it.
        if (AppUtils.isBannerAdsNeedToShow(getActivity())) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void registerBroadcast() {
        // Dropping any earlier receiver first means a repeated call never leaves two receivers
        // registered.
        unRegisterBroadcast();
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for two app-defined actions: ad removal bought and video list
        // changed.
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        intentFilter.addAction("android.action.ACTION_UPDATE_VIDEO_REFRESH");
        getActivity().registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mActionBroadcastReceiver);
            // Cleared so a second unregister, for example from onDestroy after a re-register, does
            // nothing.
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * The passed position, the row in the shown list, is what deleteVideo removes. The list index
     * is found by matching the folder path, because that index is what playVideo and
     * showFolderDetails need. If several
     * entries match, the last one wins. If none match, mFilterPos keeps its previous value, which
     * starts at 0.
     */
    public void onMoreButtonPopClick(final View v, final int position, final FolderItem folderItem) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        // The popup acts on the tapped row; play and properties use mFilterPos while delete uses
        // the shown position.
        popup.getMenuInflater().inflate(R.menu.folder_more_option, popup.getMenu());
        if (folderItem != null && mFolderItemsList != null) {
            for (int i = 0; i < mFolderItemsList.size(); i++) {
                if (TextUtils.equals(mFolderItemsList.get(i).getPath(), folderItem.getPath())) {
                    mFilterPos = i;
                }
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.folder_play) {
                    // Plays all videos of the folder at mFilterPos, starting with its first video.
                    playVideo(mFilterPos);
                } else if (id == R.id.folder_delete) {
                    // Removes the row at its shown position and deletes the folder's path after
                    // confirmation.
                    deleteVideo(position, folderItem);
                } else if (id == R.id.folder_send) {
                    // Shares the folder path through LongPressOptions.
                    LongPressOptions.shareFile(mContext, folderItem.getPath());
                } else if (id == R.id.folder_rename) {
                    renameFolder(folderItem.getName(), folderItem.getPath());
                } else if (id == R.id.folder_properties) {
                    showFolderDetails(mFilterPos, folderItem);
                }
                // Returning true marks every popup item as consumed, including ids not listed
                // above.
                return true;
            }
        });
        popup.show();
    }

    private void renameFolder(String title, String path) {
        // The rename returns a flag that is only logged; refreshing after a rename is left to
        // LongPressOptions and the refresh broadcast.
        boolean resultdata = LongPressOptions.renameVideoFolder(mContext, this, title, path);
        Logging.d("renameVideoFolder callback=>" + resultdata);
    }

    /**
     * Fills the single-folder details dialog from folderItem; OK only dismisses it, with no
     * contextual mode involved.
     */
    private void showFolderDetails(int pos, FolderItem folderItem) {
        LayoutInflater inflaterDetails = LayoutInflater.from(getActivity());
        View dialogLayoutDetails = inflaterDetails.inflate(R.layout.dialog_box_details_folder, null);
        TextView name = (TextView) dialogLayoutDetails.findViewById(R.id.folder_name);
        TextView path = (TextView) dialogLayoutDetails.findViewById(R.id.folder_path);
        TextView totalVideo = (TextView) dialogLayoutDetails.findViewById(R.id.total_videos);
        TextView size = (TextView) dialogLayoutDetails.findViewById(R.id.size);
        Button okBtnDetails = (Button) dialogLayoutDetails.findViewById(R.id.btn_ok);

        name.setText(folderItem.getName());
        path.setText(folderItem.getPath());
        totalVideo.setText(String.format(Locale.US, "%d",
                folderItem.getTotalVideos()));
        // humanReadableByteCount is called with false, the same unit setting as the contextual
        // details dialog.
        size.setText(TheUtility.humanReadableByteCount(folderItem.getTotalSize(), false));

        final Dialog detailsDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        detailsDialog.setContentView(dialogLayoutDetails);
        detailsDialog.show();
        okBtnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsDialog.dismiss();
            }
        });
    }

    /**
     * Builds the player intent only for a non-empty list; with a null or empty list nothing
     * starts.
     */
    private void playVideo(int pos) {
        Logging.d("Play video==>" + pos);
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        if (mFolderItemsList != null && mFolderItemsList.size() > 0) {
            Bundle extras = new Bundle();
            extras.putString("folder_path", mFolderItemsList.get(pos).getPath());
            extras.putString("folder_name", mFolderItemsList.get(pos).getName());
            // Fetches the folder's videos fresh by path rather than using any cached list, on the
            // calling thread.
            List<VideoItem> videoItems = new VideosAndFoldersUtility(getActivity()).
                    fetchVideosByFolder(extras.getString("folder_path"));
            Bundle extra = new Bundle();
            // The player receives a nested bundle under video_info holding the start index 0 and
            // the whole video list.
            extra.putInt("video_index", 0);
            extra.putSerializable("video_list", (Serializable) videoItems);
            intent.putExtra("video_info", extra);
            startActivity(intent);
        }
    }

    /**
     * Single-folder counterpart of the contextual delete, using the same dialog layout and the
     * same background task.
     */
    private void deleteVideo(final int pos, final FolderItem folderItem) {
        LayoutInflater inflaterDelete = LayoutInflater.from(getActivity());
        View dialogLayout = inflaterDelete.inflate(R.layout.dialog_box_delete, null);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.message);
        TextView title_text = (TextView) dialogLayout.findViewById(R.id.title_text);
        title_text.setText(getResources().getString(R.string.delete_folder));
        tvMessage.setText(getResources().getString(R.string.this_will_delete_folder));
        final Button deleteBtnOk = (Button) dialogLayout.findViewById(R.id.btn_ok);
        final Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
        final Dialog deleteDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        deleteDialog.setContentView(dialogLayout);
        deleteDialog.show();
        deleteBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selectPath = new ArrayList<>();
                selectPath.add(folderItem.getPath());
                // pos is the row's position in the list the adapter shows.
                mFoldersAdapter.removeItem(pos);
                new AsyncDeleteFolders().execute(selectPath);
                deleteDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Matches registerBroadcast, which runs in onActivityCreated, so the receiver does not
        // outlive the fragment.
        unRegisterBroadcast();
        super.onDestroy();
    }

    /**
     * Reacts to the two actions registered in registerBroadcast, and only while the fragment is
     * attached to an activity.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            Log.d("TEST", "onReceive");
            if (getActivity() != null) {
                if (strAction.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    // Re-runs initAds, which hides the banner once AppUtils reports that ads no
                    // longer need to show.
                    initAds();
                } else if (strAction.equals("android.action.ACTION_UPDATE_VIDEO_REFRESH")) {
                    // Both change flags are reset before reloading the list, the audio flag
                    // included.
                    LongPressOptions.setIsVideoFolderChange(false);
                    LongPressOptions.setIsAudioFolderChange(false);
                    refreshList();
                }

            }
        }
    }
}
