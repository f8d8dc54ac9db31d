/*
 * Each getter and setter reads or writes one private SharedPreferences file. The setters use
 * apply, so a get right after a set already sees the new value, while the disk write happens
 * later. Getters return their default only while the key is absent. The font name and the font
 * number are separate keys with separate setters, and nothing here keeps the two in step.
 */
package com.quaranor.texttovoice.reader.ks.classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The language, font and voice settings of the create screen, kept in SharedPreferences under the
 * keys that the callers pass. Defaults: English, 18sp, robotoregular.ttf (font number 1), volume
 * 7, pitch 1 and speed 10, the engine's normal pitch and rate.
 */
public class StoredPreferencesValue {

    /**
     * All methods open the same file name, so every key shares one store; a key must always be
     * read with the type it was written with, or SharedPreferences throws ClassCastException.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("StoredPreferencesValue", Context.MODE_PRIVATE);
    }

    /**
     * Shared by all int setters; each call opens and applies its own editor, so saving volume,
     * pitch and speed makes three separate writes.
     */
    private static void setInt(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getPrefLanguage(String key, Context context) {
        return getPreferences(context).getString(key, "en");
    }

    public static int getPrefTextsize(String key, Context context) {
        return getPreferences(context).getInt(key, 18);
    }

    public static void setPrefTextsize(String key, int value, Context context) {
        setInt(key, value, context);
    }

    public static String getPrefFont(String key, Context context) {
        return getPreferences(context).getString(key, "robotoregular.ttf");
    }

    public static void setPrefFont(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getPrefFontnum(String key, Context context) {
        return getPreferences(context).getInt(key, 1);
    }

    public static void setPrefFontnum(String key, int value, Context context) {
        setInt(key, value, context);
    }

    public static int getPrefVolume(String key, Context context) {
        return getPreferences(context).getInt(key, 7);
    }

    public static void setPrefVolume(String key, int value, Context context) {
        setInt(key, value, context);
    }

    public static int getPrefPitch(String key, Context context) {
        return getPreferences(context).getInt(key, 1);
    }

    public static void setPrefPitch(String key, int value, Context context) {
        setInt(key, value, context);
    }

    public static int getPrefSpeed(String key, Context context) {
        return getPreferences(context).getInt(key, 10);
    }

    public static void setPrefSpeed(String key, int value, Context context) {
        setInt(key, value, context);
    }
}
