/*
 * Checks under Robolectric that colour themes recolour the main and settings screens and persist.
 * Also checks that the settings rows and the drawer's link items start the right intents or
 * dialogs. A colour is picked in the dialog opened from the drawer or from the settings row,
 * through tapColour, which finds a swatch by its content description. color and colorOf compare a
 * view's plain background colour with the resolved theme resource. Persistence is shown by
 * destroying one activity and building a new one.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.SettingsActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.chooseInDrawer;

/** Colour themes, the settings screen and the drawer's pages. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    /**
     * Each test gets its own empty folder. Tests that need media or a scan fill it or scan it
     * themselves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aColourRecoloursTheToolbarAndTheScreenAndHoldsOnTheNextStart() throws Exception {
        TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, 1600000000L);
        TestApp.scan(tmp.getRoot());
        ActivityController<MainActivity> controller = TestApp.start();
        int theme5 = color(R.color.theme5);
        // The starting toolbar colour must differ from theme5, so the later equality proves the
        // tap changed it.
        assertFalse(theme5 == colorOf(controller.get().findViewById(R.id.toolbar)));

        // Opens the colour dialog from the drawer. tapColour then picks swatch 5 and checks that
        // the dialog closed.
        chooseInDrawer(controller.get(), R.id.nav_color_theme);
        tapColour(5);
        MainActivity activity = controller.get();
        assertEquals(theme5, colorOf(activity.findViewById(R.id.toolbar)));
        assertEquals(theme5, colorOf(activity.findViewById(R.id.folder_content_main)));

        // The first activity is torn down before the new start, so the colour must come from
        // stored state, not from the old views.
        controller.pause().stop().destroy();
        activity = TestApp.start().get();
        assertEquals(theme5, colorOf(activity.findViewById(R.id.toolbar)));
        assertEquals(theme5, colorOf(activity.findViewById(R.id.folder_content_main)));
    }

    @Test
    public void aColourInSettingsRecoloursItAndLeavingRestartsTheMainScreen() throws Exception {
        // Only an empty scan is done; no media is needed, since only the settings and main screens
        // are built.
        TestApp.scan(tmp.getRoot());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The colour row opens the same swatch dialog that the drawer item opens.
        settings.findViewById(R.id.color_parent).performClick();
        tapColour(7);
        int theme7 = color(R.color.theme7);
        assertEquals(theme7, colorOf(settings.findViewById(R.id.toolbar)));
        assertEquals(theme7, colorOf(settings.findViewById(R.id.color_theme_imageview)));

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Leaving after a colour change finishes settings and records a start of the main screen.
        // That recorded intent is then used to build the main activity that is checked.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestApp.settle();
        assertEquals(theme7, colorOf(main.findViewById(R.id.toolbar)));
    }

    @Test
    public void leavingSettingsWithoutAColourOnlyClosesIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // No next started activity is recorded, unlike the colour case, where leaving restarts the
        // main screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void theAutoPlaySwitchKeepsItsStateAcrossStarts() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SwitchCompat autoPlay = controller.get().findViewById(R.id.auto_play_switch);
        // Auto play is on by default, and one click turns it off.
        assertTrue(autoPlay.isChecked());
        autoPlay.performClick();
        controller.pause().stop().destroy();

        // A second SettingsActivity, built after the first is destroyed, must read the off state
        // back from storage.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        autoPlay = controller.get().findViewById(R.id.auto_play_switch);
        assertFalse(autoPlay.isChecked());
    }

    @Test
    public void feedbackSendsAnEmailAndAboutShowsTheDialog() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.feedback_parent).performClick();
        // Feedback starts a chooser that wraps the mail intent, which is unpacked from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        settings.findViewById(R.id.about_parent).performClick();
        // The about dialog is the most recent dialog Robolectric recorded. Its message is passed
        // as the assertion text, so a failure prints it.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        String message = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Video Player") && message.contains("1.0"));
    }

    @Test
    public void privacyPolicyAndRateUsOpenTheirPages() throws Exception {
        // The empty folder is scanned before the main screen starts and the drawer is used.
        TestApp.scan(tmp.getRoot());
        MainActivity activity = TestApp.start().get();
        chooseInDrawer(activity, R.id.nav_pp);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://policy.example/", page.getDataString());

        // Rate us must open a page whose address ends with details?id= followed by this app's
        // package name. Only that ending is checked, and the full address is printed on failure.
        chooseInDrawer(activity, R.id.nav_rate_us);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("details?id=" + activity.getPackageName()));
    }

        /** Taps swatch i of the colour dialog on screen. */
    private static void tapColour(int i) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // Requires exactly one view whose content description is color_ followed by the index, so
        // a missing or duplicated swatch fails here.
        dialog.getWindow().getDecorView().findViewsWithText(found, "color_" + i, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        // After the tap settles, the dialog must have closed itself.
        TestApp.settle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Resolves a colour resource to its ARGB int through the application context, the same form
     * colorOf returns.
     */
    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /** The view's background colour, 0 when it has none. */
    private static int colorOf(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }
}
