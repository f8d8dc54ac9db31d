/*
 * Drives the create screen the way a user would: it is opened from home, text is typed, and speak,
 * save and the settings rows are tapped. The tests then check what reaches the TextToSpeech
 * shadow, SharedPreferences, the music stream and the next started activity. Speaking shuts down
 * the current engine and creates a new one. The tests therefore fetch the last created instance
 * and fire its init callback themselves. Dialog clicks post work to the main looper, and the
 * helpers idle it before reading results.
 */
package com.quaranor.texttovoice.reader.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.texttovoice.reader.ks.classes.StoredPreferencesValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CreateAudioActivityTest {

    /**
     * JUnit creates a new instance of this class for each test method, so every test gets a fresh
     * screen opened from home.
     */
    private final ActivityController<CreateAudioActivity> screen = FromHome.open(R.id.btn_create, CreateAudioActivity.class);
    private final CreateAudioActivity activity = screen.get();

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.edit_text)).setText(text);
    }

    /** Taps speak and lets the new engine start; returns that engine. */
    private TextToSpeech speak(Locale available) {
        // Marks the locale as available in the shadow engine before the screen asks to use it.
        ShadowTextToSpeech.addLanguageAvailability(available);
        activity.findViewById(R.id.img_create).performClick();
        // The click creates a new engine, so the instance to check is the last one created, not
        // the activity.tts read before the click.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test delivers SUCCESS to the init listener itself, so that the screen goes on to set
        // the language and speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private Dialog open(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Idling runs the work the click posted, so the dialog exists before it is fetched.
        shadowOf(activity.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void speaksTypedTextWithStoredLanguagePitchAndSpeed() {
        type("Hello there");
        TextToSpeech first = activity.tts;
        TextToSpeech tts = speak(new Locale("en"));
        // The engine that existed before the tap has been shut down.
        assertTrue(shadowOf(first).isShutdown());

        assertEquals("Hello there", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());
        // The shadow does not expose pitch or rate, so they are read from the engine's private
        // params bundle.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // Stored pitch 1 and speed 10 are the engine's normal 1.0, kept as 100.
        assertEquals(100, params.getInt("pitch"));
        assertEquals(100, params.getInt("rate"));

        // Destroying the screen must also shut down the engine it is currently using.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void savesSynthesisToWavAndOpensMyAudio() throws Exception {
        type("two words");
        activity.findViewById(R.id.lnr_save).performClick();

        File saved = shadowOf(activity.tts).getLastSynthesizeToFile();
        // The name is digits only with a .wav suffix, for example 1000.wav.
        assertTrue(saved.getName().matches("\\d+\\.wav"));
        // Under the shadow, the file holds the text followed by a newline instead of audio.
        assertEquals("two words\n", new String(Files.readAllBytes(saved.toPath())));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Building My Audio from the intent that the save started shows the new file is listed
        // immediately.
        MyAudioActivity myAudio = Robolectric.buildActivity(MyAudioActivity.class, next).setup().get();
        RecyclerView list = myAudio.findViewById(R.id.rv_mywork);
        assertEquals(1, list.getAdapter().getItemCount());
        // The static list holds absolute paths, and its first entry is the file just written.
        assertEquals(saved.getAbsolutePath(), MyAudioActivity.array_string_mywork.get(0));

        // The engine tells when the file is done, on a thread of its own.
        Thread engine = new Thread(() -> shadowOf(activity.tts).getUtteranceProgressListener().onDone(saved.getAbsolutePath()));
        // Joining guarantees onDone has returned before the main looper is idled, so the toast
        // check sees whatever the callback scheduled.
        engine.start();
        engine.join();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Saved to " + saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithEmptyTextWritesNothing() {
        activity.findViewById(R.id.lnr_save).performClick();

        // Empty text is refused with a toast, before any synthesis or navigation.
        assertEquals("Please Enter some words..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.tts).getLastSynthesizeToFile());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void languageRowSetsCodeAtSamePosition() {
        Dialog dialog = open(R.id.lnr_languages);
        RecyclerView rows = dialog.findViewById(R.id.rv_language);
        String[] names = activity.getResources().getStringArray(R.array.languagelist);
        assertEquals(names.length, rows.getAdapter().getItemCount());
        // The name and code arrays match by index, so the row at position 2 must select code 2.
        View row = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(names[2], ((TextView) row.findViewById(R.id.txt_filename)).getText().toString());

        // A real down and up at the row's centre goes through RecyclerItemClickListener's gesture
        // detector; performClick on the row would bypass it.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 10 ms after the down, well under the long-press timeout, so it counts as a
        // tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Picking a language closes the dialog.
        assertFalse(dialog.isShowing());

        String code = activity.getResources().getStringArray(R.array.languagecodelist)[2];
        type("Bonjour");
        // The next speak uses the code that was just chosen.
        assertEquals(new Locale(code), shadowOf(speak(new Locale(code))).getCurrentLanguage());
    }

    @Test
    public void fontDialogPreviewsAndOkStoresAndApplies() {
        Dialog dialog = open(R.id.lnr_fonts);
        RadioButton roboto = dialog.findViewById(R.id.radio_roboto);
        TextView preview = dialog.findViewById(R.id.txt_preview);
        SeekBar size = dialog.findViewById(R.id.seek_textsize);
        assertTrue(roboto.isChecked());
        // The dialog opens showing the stored values: roboto checked and size 18.
        assertEquals(18, size.getProgress());

        Object before = preview.getTypeface();
        dialog.findViewById(R.id.radio_sansserif).performClick();
        size.setProgress(30);
        assertFalse(roboto.isChecked());
        // The preview changes at once, before OK is pressed.
        assertNotEquals(before, preview.getTypeface());
        // The size is given in sp, but getTextSize returns pixels, so 30 is compared as 30 ×
        // scaledDensity.
        assertEquals(sp(30), preview.getTextSize(), 0.01f);

        dialog.findViewById(R.id.rltv_text_ok).performClick();
        assertEquals(30, StoredPreferencesValue.getPrefTextsize("PREF_TEXTSIZE", activity));
        assertEquals("sansserif.ttf", StoredPreferencesValue.getPrefFont("PREF_FONT", activity));
        // Sans serif is stored as font number 4.
        assertEquals(4, StoredPreferencesValue.getPrefFontnum("PREF_FONTNUM", activity));
        TextView text = activity.findViewById(R.id.edit_text);
        assertEquals(sp(30), text.getTextSize(), 0.01f);
        assertEquals(preview.getTypeface(), text.getTypeface());
    }

    @Test
    public void fontDialogCancelKeepsStoredValues() {
        Dialog dialog = open(R.id.lnr_fonts);
        dialog.findViewById(R.id.radio_robotomedium).performClick();
        ((SeekBar) dialog.findViewById(R.id.seek_textsize)).setProgress(33);
        dialog.findViewById(R.id.rltv_text_cancel).performClick();

        // After cancel, all three stored values and the edit text's size are still at their
        // defaults.
        assertEquals(18, StoredPreferencesValue.getPrefTextsize("PREF_TEXTSIZE", activity));
        assertEquals("robotoregular.ttf", StoredPreferencesValue.getPrefFont("PREF_FONT", activity));
        assertEquals(1, StoredPreferencesValue.getPrefFontnum("PREF_FONTNUM", activity));
        assertEquals(sp(18), ((TextView) activity.findViewById(R.id.edit_text)).getTextSize(), 0.01f);
        // Reopening shows roboto again, so the dialog starts from the stored values, not from the
        // cancelled choice.
        assertTrue(((RadioButton) open(R.id.lnr_fonts).findViewById(R.id.radio_roboto)).isChecked());
    }

    @Test
    public void voiceDialogSetsVolumeAtOnceAndOnlyOkStores() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        Dialog dialog = open(R.id.lnr_tts);
        SeekBar pitch = dialog.findViewById(R.id.seek_pitch);
        assertEquals(7, ((SeekBar) dialog.findViewById(R.id.seek_volume)).getProgress());
        assertEquals(1, pitch.getProgress());
        assertEquals(10, ((SeekBar) dialog.findViewById(R.id.seek_speed)).getProgress());
        pitch.setProgress(4);
        dialog.findViewById(R.id.rltv_cancel).performClick();
        // Pitch was moved and then cancelled, so the stored pitch is unchanged.
        assertEquals(1, StoredPreferencesValue.getPrefPitch("PREF_PITCH", activity));

        dialog = open(R.id.lnr_tts);
        ((SeekBar) dialog.findViewById(R.id.seek_volume)).setProgress(3);
        // Volume reaches the music stream as soon as the bar moves, not only on OK.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) dialog.findViewById(R.id.seek_pitch)).setProgress(2);
        ((SeekBar) dialog.findViewById(R.id.seek_speed)).setProgress(5);
        dialog.findViewById(R.id.rltv_ok).performClick();
        // OK stores all three values, including the volume that was already applied.
        assertEquals(3, StoredPreferencesValue.getPrefVolume("PREF_VOLUME", activity));
        assertEquals(2, StoredPreferencesValue.getPrefPitch("PREF_PITCH", activity));
        assertEquals(5, StoredPreferencesValue.getPrefSpeed("PREF_SPEED", activity));
    }

    @Test
    public void closeFinishes() {
        // Here lnr_delete closes the screen; it deletes no file.
        activity.findViewById(R.id.lnr_delete).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStopsPlayingPlayerAndLeaves() {
        MediaPlayer player = new MediaPlayer();
        // This puts a player that the shadow reports as playing into the shared field that the
        // back press checks.
        shadowOf(player).setState(ShadowMediaPlayer.State.STARTED);
        AppHelper.mediaPlayer = player;

        activity.onBackPressed();
        // END means the back press released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());
        // An idle player takes the released one's place, ready for the next back press.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(AppHelper.mediaPlayer).getState());
    }

    private float sp(int size) {
        // Converts sp to pixels the way TextView does, for example 18 becomes 18 × scaledDensity.
        return size * activity.getResources().getDisplayMetrics().scaledDensity;
    }
}
