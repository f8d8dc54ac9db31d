/*
 * Lists the files in the app's storage folder, newest first, in a RecyclerView with an empty-state
 * view, and manages a banner and an interstitial ad around that list. onCreate picks the folder
 * and builds the adapter once. Each onResume rebuilds the list through the static resetdata and
 * chooses, from FastSave flags, whether to load ads, start the consent process or hide the ad
 * area. The list, adapter, folder and empty view live in static fields, so the static methods need
 * findID to have run first. A back press shows a loaded interstitial, and closing that ad finishes
 * the activity.
 */
package com.quaranor.texttovoice.reader.ks;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quaranor.texttovoice.reader.ks.adapter.MyAudioAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class MyAudioActivity extends AppCompatActivity {
    public static MyAudioActivity myWorkActivity;
    /**
     * Set on every resume and handed to the consent process alongside the activity context.
     */
    public static Activity activity = null;
    static RecyclerView rv_mywork;
    static MyAudioAdapter myworkAdapter;
    static File destination;
    static File[] listFile;
    static RelativeLayout rltv_nodata;
    /**
     * Absolute paths of the listed files, in display order; this same list object is passed to the
     * adapter.
     */
    static ArrayList<String> array_string_mywork = new ArrayList<>();
    static String appName;
    /**
     * True when external storage reports MEDIA_MOUNTED, which decides where the folder lives.
     */
    boolean isPresent;
    Resources resources;
    /**
     * Starts true and onBackPressed sets it true again; nothing in this class sets it false, so
     * BackScreen takes the finish branch.
     */
    boolean isBack = true;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    AdRequest interstitial_adRequest;
    InterstitialAd admob_interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywork);

        findID();

    }

    /**
     * Order matters: destination must be chosen before getFromSdcard reads it, and the adapter
     * must exist before resetdata notifies it.
     */
    private void findID() {

        // RecyclerView
        rv_mywork = findViewById(R.id.rv_mywork);
        rv_mywork.hasFixedSize();
        rv_mywork.setLayoutManager(new LinearLayoutManager(this));

        rltv_nodata = findViewById(R.id.rltv_nodata);

        // check sd status
        String state = Environment.getExternalStorageState();
        isPresent = state.equals(Environment.MEDIA_MOUNTED);
        if (isPresent) {
            // Uses a folder named after the app on external storage; mkdirs also creates missing
            // parents, and its result is not checked.
            destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!destination.exists()) {
                destination.mkdirs();
            }
        } else {
            // Without mounted external storage, getDir returns a private app directory and creates
            // it if needed.
            destination = getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
        }

        myWorkActivity = MyAudioActivity.this;
        resources = getResources();
        appName = resources.getString(R.string.app_name);

        // getFromSdcard only appends, so the list is cleared first to avoid duplicates when
        // onCreate runs again.
        array_string_mywork.clear();
        getFromSdcard();
        // The adapter is made even for an empty list, so files that come later can be shown.
        myworkAdapter = new MyAudioAdapter(MyAudioActivity.this, array_string_mywork);
        rv_mywork.setAdapter(myworkAdapter);
        if (array_string_mywork.size() > 0) {
            rltv_nodata.setVisibility(View.GONE);
        } else {
            rltv_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the folder's plain files to array_string_mywork, newest first; if the folder is
     * missing or not a directory, the list is left unchanged.
     */
    public static void getFromSdcard() {
        if (destination.exists() && destination.isDirectory()) {
            listFile = destination.listFiles();

            // newest files first
            if (listFile != null && listFile.length > 1) {
                // Arrays.asList is backed by listFile, so sorting the list reorders the array
                // itself; a file modified at 200 sorts before one modified at 100.
                Collections.sort(Arrays.asList(listFile), new Comparator<File>() {
                    @Override
                    public int compare(final File object1, final File object2) {
                        long modified1 = object1.lastModified();
                        long modified2 = object2.lastModified();
                        // Compares the longs directly instead of returning a subtracted
                        // difference, so no int cast can overflow.
                        if (modified2 < modified1)
                            return -1;
                        else if (modified1 < modified2)
                            return 1;
                        else
                            return 0;
                    }
                });
            }

            // listFiles returns null when the directory cannot be read, and then nothing is added.
            if (listFile == null) {
                return;
            }

            for (int i = 0; i < listFile.length; i++) {
                // Subdirectories are skipped, so only files reach the adapter.
                if (listFile[i].isFile()) {
                    array_string_mywork.add(listFile[i].getAbsolutePath());
                }
            }
        }

    }

    /**
     * Rebuilds the list from disk and notifies the adapter. The empty view is hidden when files
     * exist and shown when none do.
     */
    public static void resetdata() {
        array_string_mywork.clear();
        getFromSdcard();

        // Needs the adapter from findID; it is told the whole data set changed because the list
        // was rebuilt from scratch.
        myworkAdapter.notifyDataSetChanged();
        if (array_string_mywork.size() > 0) {
            rltv_nodata.setVisibility(View.GONE);
        }
        if (array_string_mywork.size() == 0) {
            rltv_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Any exception during resume, including from the ad code, is swallowed here.
        try {
            super.onResume();

            activity = this;
            // Called on the UI thread, runOnUiThread runs the block at once, so the list refreshes
            // before onResume returns.
            runOnUiThread(new Runnable() {
                public void run() {
                    AdMobConsent();
                    resetdata();
                }
            });
        } catch (Exception e) {

        }

    }

    // ================= Eu Consent User For The AdMob Ad Show OR Not =============================//
    // ================= Start Eea GDPR Consent Code =============================//

    private void AdMobConsent() {
        // Ads load only when REMOVE_ADS is false, the device is online and
        // GOOGLE_PLAY_STORE_USERS_ONLY is true; an EEA user whose ADS_CONSENT_SET is still false
        // goes to the consent process instead, which leaves the ad layout untouched.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(MyAudioActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(MyAudioActivity.this, activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }
            } else {
                Hide_Ad_Layout();
            }
        } else {
            Hide_Ad_Layout();
        }
    }

    private void Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            // The "npa" extra is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise
            // both requests are built plain.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();

            }

            // Load Admob Banner1 Ad Start
            AdView ad_view_1 = new AdView(this);
            // The adaptive banner size needs the screen width in dp, which getAdSize computes.
            ad_view_1.setAdSize(getAdSize());
            ad_view_1.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            ad_view_1.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams adParams1 =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            // Each resume loads again, so the banner of the last resume makes way.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(ad_view_1, adParams1);
            // Load Admob Banner1 Ad End

            // Admob Interstitial Ad Start
            admob_interstitial = new InterstitialAd(this);
            // A new interstitial is built on each resume, so a back press uses the one from the
            // latest resume.
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int loadAdErrorCode) {
                }

                // Closing the interstitial completes the back navigation that showing it delayed.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
            // Admob Interstitial Ad End

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, for example 1080 px at density 2.75 gives 392 after truncation.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        isBack = true;
        // With ads removed the screen closes at once; otherwise the interstitial gets a chance
        // first.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    private void ShowInterstitialAd() {
        // When no interstitial exists or it has not loaded yet, the screen closes without an ad.
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        if (isBack) {
            finish();
            // Passing 0 for both animations closes the screen with no exit transition.
            overridePendingTransition(0, 0);
        } else {
            PreviewScreen();
        }
    }

    private void PreviewScreen() {
    }
}
