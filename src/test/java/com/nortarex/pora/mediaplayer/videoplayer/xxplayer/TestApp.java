package com.nortarex.pora.mediaplayer.videoplayer.xxplayer;

import android.app.Activity;
import android.app.Fragment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaScanner;
import start.StartApp;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: media on disk in the MediaStore stand-in, the app started, its loading awaited. */
public final class TestApp {

    private TestApp() {
    }

    /** Makes a file of the given size and date (seconds), with its folders. */
    public static File media(File root, String path, int size, long seconds) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(seconds * 1000L);
        return file;
    }

    /** Registers the MediaStore stand-in and scans the folder into it. */
    public static void scan(File root) {
        MediaScanner.register();
        MediaScanner.scan(RuntimeEnvironment.getApplication(), root);
    }

    /** Starts MainActivity as the launcher does and waits for its loading. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs the main looper while background tasks (AsyncTask, observers) finish. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list the current screen shows. */
    public static RecyclerView list(Activity activity) {
        return find(activity.getWindow().getDecorView(), RecyclerView.class);
    }

    /** The texts of each row on screen, joined by " | ". */
    public static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", StartApp.texts(list.getChildAt(i), new ArrayList<String>())));
        }
        return rows;
    }

    /** Types the query into the current list's search, as its search field does. */
    public static void search(Activity activity, String query) {
        ((Filterable) list(activity).getAdapter()).getFilter().filter(query);
        settle();
    }

    /** Clicks row i of the current list. */
    public static void clickRow(Activity activity, int i) {
        list(activity).getChildAt(i).performClick();
        settle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return StartApp.find(view, type);
    }

    /** Opens row i's popup with its more-option view and picks the item. */
    public static void popup(Activity activity, int row, int moreId, int itemId) {
        list(activity).getChildAt(row).findViewById(moreId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        settle();
    }

    /** Long-presses the first row, taps the others, and picks the selection menu's item. */
    public static void select(Activity activity, int itemId, int... rows) {
        list(activity).getChildAt(rows[0]).performLongClick();
        for (int i = 1; i < rows.length; i++) {
            clickRow(activity, rows[i]);
        }
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
        ActionMode mode = ReflectionHelpers.getField(fragment, "mActionMode");
        ((ActionMode.Callback) fragment).onActionItemClicked(mode, mode.getMenu().findItem(itemId));
        settle();
    }

    /** The text of a view of the dialog on screen. */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** Types the name into the rename dialog and confirms. */
    public static void rename(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Picks a drawer item as a tap on it does. */
    public static void chooseInDrawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        settle();
    }

    /** Closes the app and starts it again, as a next start. */
    public static ActivityController<MainActivity> restart(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        return start();
    }
}
