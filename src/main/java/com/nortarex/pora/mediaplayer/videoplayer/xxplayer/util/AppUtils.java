/*
 * Static helpers that activities and views call for theming, ads, feedback, about, store and URL
 * intents, and list sorting. A theme index from 0 to 19 selects a style and a colour from two
 * parallel tables; any other index falls back to 0, so theme calls never throw on a bad index.
 * Intent helpers go through one private launcher that adds a new-task flag for non-activity
 * contexts and ignores a missing handler. The comparators sort videos, audios and their folders by
 * name, date or size, each ascending and reversed.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioFolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.AudioItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.FolderItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Models.VideoItem;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Utils.TheUtility;

import java.util.Collections;
import java.util.Comparator;

/**
 * Theme, ads, intents and sorting helpers shared by the activities, fragments and adapters.
 */
public class AppUtils {

    public static final String FEEDBACK_EMAIL = "feedback@mail.example";

    // index i of the colour chooser is style Theme<i> and colour theme<i>
    private static final int[] THEME_STYLES = {
            R.style.Theme0, R.style.Theme1, R.style.Theme2, R.style.Theme3, R.style.Theme4,
            R.style.Theme5, R.style.Theme6, R.style.Theme7, R.style.Theme8, R.style.Theme9,
            R.style.Theme10, R.style.Theme11, R.style.Theme12, R.style.Theme13, R.style.Theme14,
            R.style.Theme15, R.style.Theme16, R.style.Theme17, R.style.Theme18, R.style.Theme19};

    /**
     * Same length and order as THEME_STYLES and the chooser's list, because validIndex checks only
     * THEME_STYLES' length before indexing this table too.
     */
    private static final int[] THEME_COLORS = {
            R.color.theme0, R.color.theme1, R.color.theme2, R.color.theme3, R.color.theme4,
            R.color.theme5, R.color.theme6, R.color.theme7, R.color.theme8, R.color.theme9,
            R.color.theme10, R.color.theme11, R.color.theme12, R.color.theme13, R.color.theme14,
            R.color.theme15, R.color.theme16, R.color.theme17, R.color.theme18, R.color.theme19};

    /**
     * Must run before setContentView: a theme only affects views inflated after it is set.
     * An index out of range gives Theme0.
     */
    public static void onActivityCreateSetTheme(Activity activity, int index) {
        // validIndex keeps the array access in range, so an unknown saved index yields Theme0
        // instead of an exception.
        activity.setTheme(THEME_STYLES[validIndex(index)]);
    }

    /**
     * The caller has already saved the index; recreating runs onCreate again, which applies it.
     */
    public static void changeToTheme(Activity activity, int index) {
        activity.recreate();
    }

    /**
     * A null view is ignored; an out-of-range index paints the theme0 colour.
     */
    public static void setToolbarTheme(Context context, int index, View view) {
        if (view != null) {
            view.setBackgroundColor(getThemeColor(context, index));
        }
    }

    /**
     * Same rules as setToolbarTheme, but sets the card background, which keeps the card's rounded
     * shape.
     */
    public static void setCardViewTheme(Context context, int index, CardView cardView) {
        if (cardView != null) {
            cardView.setCardBackgroundColor(getThemeColor(context, index));
        }
    }

    public static void setViewTheme(Context context, int index, View view) {
        if (view != null) {
            view.setBackgroundColor(getThemeColor(context, index));
        }
    }

    /**
     * For example 7 stays 7, while 20 and -1 both become 0.
     */
    private static int validIndex(int index) {
        return (index < 0 || index >= THEME_STYLES.length) ? 0 : index;
    }

    private static int getThemeColor(Context context, int index) {
        return ContextCompat.getColor(context, THEME_COLORS[validIndex(index)]);
    }

    /**
     * "#RRGGBB" of a colour; the alpha is dropped.
     */
    public static String getHexaColor(int color) {
        // The mask keeps the low 24 bits and %06X pads with zeros: 0x80FF8800 gives "#FF8800" and
        // 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static boolean isBannerAdsNeedToShow(Context context) {
        // Ads show unless the remove-ads purchase is recorded in settings.
        return !SettingsPreferences.isRemoveAdsPurchased(context);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // The keyboard is closed through the focused view's window token; with nothing focused the
        // call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void sendFeedbackByEmail(Context context) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the app name goes in
        // as the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Wrapping in a chooser lets the user pick an email app each time.
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.feedback_chooser_title));
        startActivity(context, chooser);
    }

    public static void showAbout(Context context) {
        // Stays empty if the package lookup fails, so the dialog still shows.
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // PackageInfo.versionName can be null when the build sets no version name; without this
        // the message would contain the text "null".
        if (versionName == null) {
            versionName = "";
        }
        // The dialog is built from the given context, so callers pass a context that can host a
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.about_title)
                .setMessage(context.getString(R.string.app_name) + "\n"
                        + context.getString(R.string.about_version, versionName))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void launchUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the app's store page, on the web when no store app handles market:// links.
     */
    public static void updateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity returns null when no installed app handles the market link, and the
        // https page of the same package is opened instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        startActivity(context, intent);
    }

    public static void updateRateClicked(Context context) {
        // Only records the click in settings; opening the store page is done by updateApp.
        SettingsPreferences.setRateClicked(context, true);
    }

    // a context that is not an activity needs a new task to start one
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // names compare case-insensitively; a missing name sorts as empty
    private static int compareNames(String a, String b) {
        // For example "apple" sorts before "Banana", and a null name sorts before "a".
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }

    // dates are stored as humanReadableDate text, so they are parsed back to compare in time order
    private static int compareDates(String a, String b) {
        long timeA = TheUtility.parseHumanReadableDate(a);
        long timeB = TheUtility.parseHumanReadableDate(b);
        // Returns only -1, 0 or 1 instead of subtracting, so the long times never overflow an int
        // result.
        return timeA < timeB ? -1 : (timeA == timeB ? 0 : 1);
    }

    /**
     * Same three-way result as compareDates; subtracting and casting sizes to int could overflow
     * and flip the order of large files.
     */
    private static int compareLongs(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /* Videos */
    public static final Comparator<VideoItem> VIDEO_NAME_ASC = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem o1, VideoItem o2) {
            // Ascending by name; VIDEO_NAME_DSC below is the exact reverse of this comparator.
            return compareNames(o1.getName(), o2.getName());
        }
    };
    /**
     * Collections.reverseOrder swaps the arguments, so equal items stay equal and only the
     * direction flips.
     */
    public static final Comparator<VideoItem> VIDEO_NAME_DSC = Collections.reverseOrder(VIDEO_NAME_ASC);

    public static final Comparator<VideoItem> VIDEO_DATE_ASC = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem o1, VideoItem o2) {
            // Compares by dateAdded, parsed from text through compareDates.
            return compareDates(o1.getDateAdded(), o2.getDateAdded());
        }
    };
    public static final Comparator<VideoItem> VIDEO_DATE_DSC = Collections.reverseOrder(VIDEO_DATE_ASC);

    public static final Comparator<VideoItem> VIDEO_SIZE_ASC = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem o1, VideoItem o2) {
            // Compares by file size with the overflow-free three-way compareLongs.
            return compareLongs(o1.getSize(), o2.getSize());
        }
    };
    public static final Comparator<VideoItem> VIDEO_SIZE_DSC = Collections.reverseOrder(VIDEO_SIZE_ASC);

    /* Audios */
    public static final Comparator<AudioItem> AUDIO_NAME_ASC = new Comparator<AudioItem>() {
        @Override
        public int compare(AudioItem o1, AudioItem o2) {
            // Ascending by name, same rules as the video comparator.
            return compareNames(o1.getName(), o2.getName());
        }
    };
    public static final Comparator<AudioItem> AUDIO_NAME_DSC = Collections.reverseOrder(AUDIO_NAME_ASC);

    public static final Comparator<AudioItem> AUDIO_DATE_ASC = new Comparator<AudioItem>() {
        @Override
        public int compare(AudioItem o1, AudioItem o2) {
            // Audio dates are also text and go through compareDates.
            return compareDates(o1.getDateAdded(), o2.getDateAdded());
        }
    };
    public static final Comparator<AudioItem> AUDIO_DATE_DSC = Collections.reverseOrder(AUDIO_DATE_ASC);

    public static final Comparator<AudioItem> AUDIO_SIZE_ASC = new Comparator<AudioItem>() {
        @Override
        public int compare(AudioItem o1, AudioItem o2) {
            // Compares by audio file size in numeric order.
            return compareLongs(o1.getSize(), o2.getSize());
        }
    };
    public static final Comparator<AudioItem> AUDIO_SIZE_DSC = Collections.reverseOrder(AUDIO_SIZE_ASC);

    /* Video folders */
    public static final Comparator<FolderItem> FOLDER_NAME_ASC = new Comparator<FolderItem>() {
        @Override
        public int compare(FolderItem o1, FolderItem o2) {
            // Folder names follow the same case-insensitive, null-as-empty rule.
            return compareNames(o1.getName(), o2.getName());
        }
    };
    public static final Comparator<FolderItem> FOLDER_NAME_DSC = Collections.reverseOrder(FOLDER_NAME_ASC);

    public static final Comparator<FolderItem> FOLDER_DATE_ASC = new Comparator<FolderItem>() {
        @Override
        public int compare(FolderItem o1, FolderItem o2) {
            // Folders keep lastModified as a long, so they compare directly without parsing text
            // dates.
            return compareLongs(o1.getLastModified(), o2.getLastModified());
        }
    };
    public static final Comparator<FolderItem> FOLDER_DATE_DSC = Collections.reverseOrder(FOLDER_DATE_ASC);

    public static final Comparator<FolderItem> FOLDER_SIZE_ASC = new Comparator<FolderItem>() {
        @Override
        public int compare(FolderItem o1, FolderItem o2) {
            // totalSize is a long, compared with compareLongs like file sizes.
            return compareLongs(o1.getTotalSize(), o2.getTotalSize());
        }
    };
    public static final Comparator<FolderItem> FOLDER_SIZE_DSC = Collections.reverseOrder(FOLDER_SIZE_ASC);

    /* Audio folders */
    public static final Comparator<AudioFolderItem> AUDIO_FOLDER_NAME_ASC = new Comparator<AudioFolderItem>() {
        @Override
        public int compare(AudioFolderItem o1, AudioFolderItem o2) {
            // Audio folders sort by name like video folders.
            return compareNames(o1.getName(), o2.getName());
        }
    };
    public static final Comparator<AudioFolderItem> AUDIO_FOLDER_NAME_DSC = Collections.reverseOrder(AUDIO_FOLDER_NAME_ASC);

    public static final Comparator<AudioFolderItem> AUDIO_FOLDER_DATE_ASC = new Comparator<AudioFolderItem>() {
        @Override
        public int compare(AudioFolderItem o1, AudioFolderItem o2) {
            // Numeric comparison of lastModified, as for video folders.
            return compareLongs(o1.getLastModified(), o2.getLastModified());
        }
    };
    public static final Comparator<AudioFolderItem> AUDIO_FOLDER_DATE_DSC = Collections.reverseOrder(AUDIO_FOLDER_DATE_ASC);

    public static final Comparator<AudioFolderItem> AUDIO_FOLDER_SIZE_ASC = new Comparator<AudioFolderItem>() {
        @Override
        public int compare(AudioFolderItem o1, AudioFolderItem o2) {
            // Sorts by totalSize in numeric order; AUDIO_FOLDER_SIZE_DSC below reverses it.
            return compareLongs(o1.getTotalSize(), o2.getTotalSize());
        }
    };
    public static final Comparator<AudioFolderItem> AUDIO_FOLDER_SIZE_DSC = Collections.reverseOrder(AUDIO_FOLDER_SIZE_ASC);
}
