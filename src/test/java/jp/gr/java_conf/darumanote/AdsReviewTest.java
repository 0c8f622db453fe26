/*
 * Drives MainActivity under Robolectric to check that ads appear only once consent allows them. It
 * also checks that the registration counter picks between the help message, a review request
 * dialog and the in-app review flow. Each test builds a new activity with start(), which idles the
 * main looper so the consent answer is handled before any assertion. Consent and review state sit
 * in static holders that resetStandIns clears before every test, and AppCommon's private
 * non-personalized flag is read by reflection.
 */
package jp.gr.java_conf.darumanote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Consent check on start, ads set up, review prompts by the registration counter. */
@RunWith(RobolectricTestRunner.class)
public class AdsReviewTest {

    /**
     * Runs before each test: the EEA flag, the consent status and the review launch count are held
     * statically, so without these resets one test's values would carry into the next.
     */
    @Before
    public void resetStandIns() {
        ConsentInformation.reset();
        ReviewManagerFactory.reset();
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the consent answer is posted on the main looper
        return main;
    }

    /** The banner the code put into the main screen's ad frame, or null. */
    private static AdView banner(Activity activity) {
        FrameLayout frame = activity.findViewById(R.id.adView);
        // Exactly one child counts as the banner; an empty frame, or one with several children,
        // yields null.
        return frame.getChildCount() == 1 ? (AdView) frame.getChildAt(0) : null;
    }

    /** The non-personalized flag showAdMob turns into the "npa" extra (AppCommon keeps no getter). */
    private static boolean npa(Activity activity) throws Exception {
        // Reads the private field by name, so renaming it in AppCommon makes this throw
        // NoSuchFieldException and fails the test.
        Field f = AppCommon.class.getDeclaredField("m_NeedNonPersonalizedAd");
        f.setAccessible(true);
        return f.getBoolean(activity.getApplication());
    }

    @Test
    public void outsideEeaUnknownConsentSetsUpAdsAndStays() {
        // With no EEA flag set and consent left unknown, no form is shown and the banner is added
        // straight away.
        MainActivity main = start();
        AdView ad = banner(main);
        assertNotNull(ad);
        assertTrue(ad.isLoading()); // the AdRequest was accepted by the real SDK
        assertNull(ConsentForm.getLastShownForm());
        assertFalse(main.isFinishing());
    }

    @Test
    public void insideEeaTheFormDecides() throws Exception {
        ConsentInformation info = ConsentInformation.getInstance(null);
        info.setInEea(true);
        ConsentStatus[] choices = {ConsentStatus.NON_PERSONALIZED, ConsentStatus.PERSONALIZED};
        // Each pass sets consent back to UNKNOWN and builds a new activity, so the form shows
        // again; NON_PERSONALIZED must set the flag and PERSONALIZED must leave it false.
        for (ConsentStatus choice : choices) {
            info.setConsentStatus(ConsentStatus.UNKNOWN);
            MainActivity main = start();
            ConsentForm form = ConsentForm.getLastShownForm();
            assertTrue(form.isShowing());
            assertNull(banner(main)); // no ads before the choice
            form.close(choice, false);
            assertNotNull(banner(main));
            assertEquals(choice == ConsentStatus.NON_PERSONALIZED, npa(main));
            assertFalse(main.isFinishing());
        }
        // Closing the form with consent still unknown must finish the activity without adding a
        // banner.
        info.setConsentStatus(ConsentStatus.UNKNOWN);
        MainActivity main = start();
        ConsentForm.getLastShownForm().close(ConsentStatus.UNKNOWN, false);
        assertTrue(main.isFinishing());
        assertNull(banner(main));
    }

    /** One return from the new-entry screen, as the register button starts it. */
    private static void register(MainActivity main) {
        // The click starts the entry screen; handing its request back with RESULT_OK and idling
        // runs the activity's result handling, where the counter moves on.
        main.findViewById(R.id.btnRegist).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationCounterDrivesHelpAndReview() {
        MainActivity main = start();
        AppCommon app = (AppCommon) main.getApplication();

        register(main);
        assertEquals(main.getString(R.string.msg_operation_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Set to 39, one more registration makes 40, the count at which the review request dialog
        // appears.
        app.setRegisterCount(39);
        register(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_request_review), shadowOf(ask).getMessage().toString());
        // Accepting the request opens this package's store page with ACTION_VIEW.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());

        // 41 more would pass 70 had counting gone on, or reach 40 again had it restarted from -1
        for (int i = 0; i < 41; i++) register(main);
        // The latest dialog still being the same object shows none of the 41 registrations opened
        // another dialog.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, ReviewManagerFactory.getLaunchReviewFlowCount());

        // At 149 one registration makes 150, which launches the in-app review flow once instead of
        // opening a dialog.
        app.setRegisterCount(149);
        register(main);
        assertEquals(1, ReviewManagerFactory.getLaunchReviewFlowCount());
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }
}
