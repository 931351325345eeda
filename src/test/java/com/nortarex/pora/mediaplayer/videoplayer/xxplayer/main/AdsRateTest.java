/*
 * Tests the banner, the remove-ads purchase and the rate prompt on back in MainActivity under
 * Robolectric. Each test starts with one scanned video. tearDown resets BillingClient's instance,
 * so a purchase override from one test does not reach the next. The rate tests press back, find
 * the dialog fragment by its "custom-dialog" tag and reach its views by tag. They then restart the
 * activity to check whether the next back offers the dialog again.
 */
package com.nortarex.pora.mediaplayer.videoplayer.xxplayer.main;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.RatingBar;

import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.MainActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.Activities.SettingsActivity;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.R;
import com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import billing.BillingClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.chooseInDrawer;
import static com.nortarex.pora.mediaplayer.videoplayer.xxplayer.TestApp.restart;

/** The banners, the remove-ads purchase and the rate dialog offered on back. */
@RunWith(RobolectricTestRunner.class)
public class AdsRateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestApp.media(tmp.getRoot(), "Movies/a.mp4", 1000, 1600000000L);
        TestApp.scan(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Clears any purchase override a test installed, so the next test starts with the default
        // client.
        BillingClient.setInstance(null);
    }

    @Test
    public void removeAdsUnpaidKeepsTheAdsAndSaysNothingWasBought() {
        // Without an override, the purchase is expected to fail: a toast says nothing was bought,
        // and the banner and menu item stay.
        MainActivity activity = TestApp.start().get();
        chooseInDrawer(activity, R.id.nav_remove_ads);
        assertEquals(activity.getString(R.string.purchase_nothing_bought), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(removeAdsItemShown(activity));
    }

    @Test
    public void removeAdsPaidHidesTheBannersAndTheItemForGood() {
        // A purchase that returns true makes the remove-ads choice succeed.
        BillingClient.setInstance(new BillingClient() {
            @Override
            public boolean purchase(Activity activity, String sku) {
                return true;
            }
        });
        ActivityController<MainActivity> controller = TestApp.start();
        chooseInDrawer(controller.get(), R.id.nav_remove_ads);
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
        assertFalse(removeAdsItemShown(controller.get()));

        // After a restart the ads stay hidden, and the settings screen hides its banner too, so
        // the purchase is kept beyond this activity instance.
        controller = restart(controller);
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
        assertFalse(removeAdsItemShown(controller.get()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void backOffersTheRateDialog() {
        MainActivity activity = TestApp.start().get();
        // The first back shows the dialog instead of closing, so the activity is not finishing.
        back(activity);
        assertTrue(rateDialog(activity).getDialog().isShowing());
        // The stars start at 5, so tapping rate without touching them counts as a high rating.
        assertEquals(5f, ((RatingBar) view(activity, "stars")).getRating(), 0f);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aHighRatingOpensTheStorePageAndTheNextStartOffersNoDialog() {
        ActivityController<MainActivity> controller = TestApp.start();
        back(controller.get());
        tap(controller.get(), "rate");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end with this app's package name.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + controller.get().getPackageName()));

        // After a rating, the next start's back closes the activity at once, with no dialog.
        controller = restart(controller);
        back(controller.get());
        assertNull(controller.get().getFragmentManager().findFragmentByTag("custom-dialog"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aLowRatingSendsFeedbackAndTurnsThePromptOff() {
        ActivityController<MainActivity> controller = TestApp.start();
        back(controller.get());
        ((RatingBar) view(controller.get(), "stars")).setRating(2f);
        tap(controller.get(), "rate");
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        controller = restart(controller);
        back(controller.get());
        assertNull(controller.get().getFragmentManager().findFragmentByTag("custom-dialog"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theCrossLeavesThePromptOnAndTheNextBackExits() {
        // The cross keeps the prompt on, just as share does below.
        leavesThePromptOn("close");
    }

    @Test
    public void shareOffersTheAppLeavesThePromptOnAndTheNextBackExits() {
        Intent chooser = leavesThePromptOn("share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Taps the button on the offered dialog; the next back exits, the next start offers it again. */
    private Intent leavesThePromptOn(String button) {
        ActivityController<MainActivity> controller = TestApp.start();
        back(controller.get());
        tap(controller.get(), button);
        // Holds what the tap started: null for the cross, the share chooser for share.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(controller.get().isFinishing());
        // A second back in the same run exits, so the dialog is offered once per start.
        back(controller.get());
        assertTrue(controller.get().isFinishing());

        // A new start offers the dialog again, since neither button turned the prompt off.
        controller = restart(controller);
        back(controller.get());
        assertNotNull(rateDialog(controller.get()));
        assertFalse(controller.get().isFinishing());
        return started;
    }

        private static boolean removeAdsItemShown(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.nav_remove_ads).isVisible();
    }

        private static void back(MainActivity activity) {
        activity.onBackPressed();
        // Pending work is settled so that the dialog fragment is in place before a test looks it
        // up.
        TestApp.settle();
    }

    private static DialogFragment rateDialog(MainActivity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("custom-dialog");
    }

    private static View view(MainActivity activity, String tag) {
        // Views are found by tag in the dialog's own window, which is separate from the activity's
        // view tree.
        return rateDialog(activity).getDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void tap(MainActivity activity, String button) {
        view(activity, button).performClick();
        TestApp.settle();
        // Every button must dismiss the dialog, removing its fragment from the manager.
        assertNull(rateDialog(activity));
    }
}
