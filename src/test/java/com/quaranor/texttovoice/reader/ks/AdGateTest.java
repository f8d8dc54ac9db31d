/*
 * Checks the ad gate of both screens by opening them through the home screen, so the installer and
 * EEA flags are recorded first. Each test sets the installer, network, SIM country or REMOVE_ADS
 * before opening the screen. It then reads the ad layout: hidden, holding one banner, or empty
 * while the consent dialog waits. Pausing and resuming runs the gate again. The tests use this to
 * check that the banner is rebuilt rather than added twice, and that a consent choice takes
 * effect.
 */
package com.quaranor.texttovoice.reader.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * HomeActivity compares the installer with this exact name; without it the ad layout stays
     * hidden, as the first test shows.
     */
    private void installedFromPlayStore() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    private static ViewGroup adLayout(ActivityController<?> screen) {
        return screen.get().findViewById(R.id.ad_layout);
    }

    /**
     * The layout is visible and holds exactly one AdView with the banner unit, so a resume that
     * added a second banner fails here.
     */
    private static AdView banner(ActivityController<?> screen) {
        ViewGroup layout = adLayout(screen);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(1, layout.getChildCount());
        AdView adView = (AdView) layout.getChildAt(0);
        assertEquals(eu_consent_Helper.admob_banner_ad_unit, adView.getAdUnitId());
        return adView;
    }

    @Test
    public void hidesAdsWhenNotFromPlayStoreOfflineOrRemoved() {
        // No installer has been set yet, so this condition alone hides the layout.
        assertEquals(View.GONE, adLayout(FromHome.open(R.id.btn_create, CreateAudioActivity.class)).getVisibility());

        installedFromPlayStore();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the online check fails; the original info was saved just above so
        // it can be restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, adLayout(FromHome.open(R.id.btn_create, CreateAudioActivity.class)).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        assertEquals(View.GONE, adLayout(FromHome.open(R.id.btn_create, CreateAudioActivity.class)).getVisibility());
        // Opening the screen reads the flag but leaves it set.
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
    }

    @Test
    public void playStoreUserOutsideEeaGetsPersonalisedBanner() {
        installedFromPlayStore();
        ActivityController<CreateAudioActivity> screen = FromHome.open(R.id.btn_create, CreateAudioActivity.class);

        banner(screen);
        // No AdMob network extras means the request stays personalised for a user outside the EEA.
        assertNull(screen.get().banner_adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        screen.pause().resume();
        banner(screen);
        // Outside the EEA no consent dialog appears, even after a resume.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eeaUserIsAskedFirstAndTheChoiceShapesTheNextRequest() {
        installedFromPlayStore();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        ActivityController<CreateAudioActivity> screen = FromHome.open(R.id.btn_create, CreateAudioActivity.class);

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // While the dialog is waiting, no banner is added.
        assertEquals(0, adLayout(screen).getChildCount());
        // The negative button is "Non-personalised ads", which saves ADS_CONSENT_SET true and
        // SHOW_NON_PERSONALIZE_ADS true.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Running the looper lets the posted button handling run, so the choice is saved before
        // the resume.
        shadowOf(screen.get().getMainLooper()).idle();

        screen.pause().resume();
        banner(screen);
        // "npa" set to "1" is the AdMob extra for non-personalised ads, built from the choice
        // saved above.
        assertEquals("1", screen.get().banner_adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void myAudioTakesTheSameGate() {
        installedFromPlayStore();
        // Opened through the My Audio button, this screen passes through the same gate and shows
        // one banner before and after a resume.
        ActivityController<MyAudioActivity> screen = FromHome.open(R.id.btn_myaudio, MyAudioActivity.class);
        banner(screen);
        screen.pause().resume();
        banner(screen);
    }
}
