package com.nortarex.pora.mediaplayer.videoplayer.xxplayer;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Clicks row i of the current list. */
    public static void clickRow(Activity activity, int i) {
        list(activity).getChildAt(i).performClick();
        settle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return StartApp.find(view, type);
    }
}
