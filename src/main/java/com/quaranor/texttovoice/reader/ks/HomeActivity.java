/*
 * Records two FastSave flags on each launch, before either button can be pressed: whether the app
 * was installed by the Play Store, and whether the SIM's country is in the EEA list. Screens
 * opened from here therefore always find both flags set. It then starts the morning and evening
 * services. Both buttons share one listener that chooses the screen to open by checking which view
 * was clicked.
 */
package com.quaranor.texttovoice.reader.ks;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.texttovoice.reader.ks.notification.EveningNotifyService;
import com.quaranor.texttovoice.reader.ks.notification.MorningNotifyService;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The launcher. It records the two flags that the ad gate of both screens reads, starts the
 * morning and evening notification services, and opens the create and My Audio screens.
 */
public class HomeActivity extends AppCompatActivity {

    // The European Economic Area, by ISO 3166 country code.
    private static final List<String> EEA_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy",
            "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl",
            "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no");

    View btn_create, btn_myaudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Putting the literal first means a null installer name compares as unequal instead of
        // throwing, so any other installer, or none, stores false.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",
                "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName())));
        String country = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
        // Lower-casing with the root locale lets a code such as "DE" match "de" whatever the
        // device language is.
        FastSave.getInstance().saveBoolean("EEA_USER",
                EEA_COUNTRIES.contains(country.toLowerCase(Locale.ROOT)));

        startService(new Intent(HomeActivity.this, MorningNotifyService.class));
        startService(new Intent(HomeActivity.this, EveningNotifyService.class));

        btn_create = findViewById(R.id.btn_create);
        btn_myaudio = findViewById(R.id.btn_myaudio);
        // One listener serves both buttons and tells them apart by identity against the fields, so
        // the fields must be assigned before any click can arrive.
        PushDownAnim.setPushDownAnimTo(btn_create, btn_myaudio)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == btn_create) {
                            startActivity(new Intent(HomeActivity.this, CreateAudioActivity.class));
                        } else if (v == btn_myaudio) {
                            startActivity(new Intent(HomeActivity.this, MyAudioActivity.class));
                        }
                    }
                });
    }
}
