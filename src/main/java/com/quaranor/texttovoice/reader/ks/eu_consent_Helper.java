package com.quaranor.texttovoice.reader.ks;

/**
 * Ad unit ids for the banner and the interstitial, and the texts of the morning and evening
 * notifications.
 */
public class eu_consent_Helper {
    // Google's published sample ad units, which never serve paid ads.
    public static String admob_banner_ad_unit = "ca-app-pub-3940256099942544/6300978111";
    public static String admob_interstial_ad_id = "ca-app-pub-3940256099942544/1033173712";

    public static String firebase_morning_message = "Good morning! Type something and hear it spoken.";
    public static String firebase_evening_message = "Good evening! Turn today's notes into audio.";
}
