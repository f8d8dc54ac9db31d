/*
 * Lets the user type text and either hear it spoken by a TextToSpeech engine or have it written to
 * a WAV file in a storage folder, which then opens MyAudioActivity. Three dialogs edit shared
 * fields: one for font and text size, one for the language code and one for volume, pitch and
 * speed. The font and speech dialogs write their values to StoredPreferencesValue when OK is
 * pressed, and the speak path reads the language, pitch and speed fields when the engine finishes
 * starting. findID must run first because it creates the output folder and the first engine. Each
 * resume decides from FastSave flags whether banner and interstitial ads load, and a back press
 * shows a loaded interstitial before the screen closes.
 */
package com.quaranor.texttovoice.reader.ks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quaranor.texttovoice.reader.ks.adapter.LanguageAdapter;
import com.quaranor.texttovoice.reader.ks.classes.RecyclerItemClickListener;
import com.quaranor.texttovoice.reader.ks.classes.StoredPreferencesValue;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CreateAudioActivity extends AppCompatActivity implements TextToSpeech.OnInitListener{

    /**
     * Source text for both speaking and saving; its size and typeface follow the stored
     * preferences.
     */
    EditText edit_text;
    ImageView img_create;

    /**
     * These rows and img_create share one click listener, set in findID, that picks the action by
     * comparing view identity.
     */
    LinearLayout lnr_languages,lnr_fonts, lnr_tts, lnr_save, lnr_delete;
    RelativeLayout rel_ad_layout;

    /**
     * Working copy that the font dialog edits: selectedfont is an asset file name, and fontnum 1
     * to 4 says which radio button shows as checked.
     */
    Typeface typeface;
    String selectedfont;
    int textsize,fontnum;

    /**
     * Display names for the language list, cleared and refilled each time that dialog opens.
     */
    ArrayList<String> languagearray = new ArrayList<>();
    Locale locale;
    /**
     * Replaced by a new engine on every speak press; saving to file uses whatever instance the
     * field holds at that moment.
     */
    TextToSpeech tts;
    private boolean initialized;
    int result;
    boolean isPresent;
    /**
     * file_audiotemp is the folder that WAV files are written to, and file_audiotemp_final is a
     * subfolder inside it on external storage.
     */
    File file_audiotemp, file_audiotemp_final, file_audiotmpFile;
    /**
     * Path of the most recently requested WAV file, also used as its utterance id so the
     * completion listener can recognise it.
     */
    String str_audiotmpFile;
    /**
     * Code turned into a Locale at speak time; the stored preference overwrites this default in
     * findID, and a pick in the language dialog overwrites it again.
     */
    String language = "en-IN";

    AudioManager audioManager;
    LanguageAdapter languageAdapter;
    /**
     * Static reference refreshed on every resume and handed to the consent process.
     */
    public static Activity activity;
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest, banner_adRequest;

    boolean isBack = false;

    /**
     * Slider values: pitch and speed run from 0 to 10, and volume runs up to max_volume of the
     * music stream.
     */
    int volume, max_volume, pitch, speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_audio);

        // All view lookup, preference loading and listener setup happens in findID.
        findID();
    }

    private void findID() {
        edit_text = findViewById(R.id.edit_text);
        img_create = findViewById(R.id.img_create);
        lnr_delete = findViewById(R.id.lnr_delete);
        lnr_languages = findViewById(R.id.lnr_languages);
        lnr_fonts = findViewById(R.id.lnr_fonts);
        lnr_tts = findViewById(R.id.lnr_tts);
        lnr_save = findViewById(R.id.lnr_save);

        // The folder must exist, and file_audiotemp must be set, before any save builds a path
        // from it.
        createfolder();

        // Passing this as the listener routes the engine's start result to onInit below.
        tts = new TextToSpeech(CreateAudioActivity.this,this);

        language = StoredPreferencesValue.getPrefLanguage("PREF_LANGUAGE",CreateAudioActivity.this);

        textsize = StoredPreferencesValue.getPrefTextsize("PREF_TEXTSIZE",CreateAudioActivity.this);
        selectedfont = StoredPreferencesValue.getPrefFont("PREF_FONT",CreateAudioActivity.this);

        edit_text.setTextSize(textsize);
        // The stored font value must name a file in the app's assets, because createFromAsset
        // loads it from there.
        typeface = Typeface.createFromAsset(getAssets(), selectedfont);
        edit_text.setTypeface(typeface);

        volume = StoredPreferencesValue.getPrefVolume("PREF_VOLUME",CreateAudioActivity.this);
        pitch = StoredPreferencesValue.getPrefPitch("PREF_PITCH",CreateAudioActivity.this);
        speed = StoredPreferencesValue.getPrefSpeed("PREF_SPEED",CreateAudioActivity.this);


        // One animated press effect and one shared click listener cover all six controls.
        PushDownAnim.setPushDownAnimTo(lnr_delete, lnr_languages, lnr_fonts, lnr_tts, lnr_save, img_create)
                .setScale(1, 10.0f)
                .setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v == lnr_delete){
                            // The delete row only closes the screen; no file is touched.
                            finish();
                        }else if(v == lnr_languages){
                            openLanguageDialog();
                        }else if(v == lnr_fonts){
                            openFontListDialog();
                        }else if(v == lnr_tts){
                            openTTSDialog();
                        }else if(v == lnr_save){
                            String text = edit_text.getText().toString();
                            // Only a completely empty string is rejected, so text made only of
                            // spaces is still sent to the synthesizer.
                            if (!text.equalsIgnoreCase("")) {
                                saveToAudioFile(text);
                            }else {
                                Toast.makeText(CreateAudioActivity.this, "Please Enter some words..", Toast.LENGTH_SHORT).show();
                            }
                        }else if(v == img_create){
                            String text = edit_text.getText().toString();
                            // Speaking has no emptiness check, unlike saving.
                            TextToSpeechData(text);
                        }
                    }
                });
    }

    private void openFontListDialog() {

        // Stored values are reloaded on each opening, so the dialog starts from what was last
        // saved rather than from earlier unsaved edits.
        fontnum = StoredPreferencesValue.getPrefFontnum("PREF_FONTNUM",CreateAudioActivity.this);
        textsize = StoredPreferencesValue.getPrefTextsize("PREF_TEXTSIZE",CreateAudioActivity.this);
        selectedfont = StoredPreferencesValue.getPrefFont("PREF_FONT",CreateAudioActivity.this);
        typeface = Typeface.createFromAsset(getAssets(), selectedfont);

        final Dialog dialog = new Dialog(CreateAudioActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_fonts);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);


        final SeekBar seek_textsize = dialog.findViewById(R.id.seek_textsize);
        final RadioButton radio_roboto = dialog.findViewById(R.id.radio_roboto);
        final RadioButton radio_robotomedium = dialog.findViewById(R.id.radio_robotomedium);
        final RadioButton radio_serif = dialog.findViewById(R.id.radio_serif);
        final RadioButton radio_sansserif = dialog.findViewById(R.id.radio_sansserif);

        final RelativeLayout rltv_cancel = dialog.findViewById(R.id.rltv_text_cancel);
        final RelativeLayout rltv_ok = dialog.findViewById(R.id.rltv_text_ok);
        final TextView txt_preview = dialog.findViewById(R.id.txt_preview);

        txt_preview.setTextSize(textsize);
        txt_preview.setTypeface(typeface);
        seek_textsize.setProgress(textsize);

        // A fontnum outside 1 to 4 leaves every radio button unchecked.
        switch (fontnum){
            case 1:
                radio_roboto.setChecked(true);
                break;
            case 2:
                radio_robotomedium.setChecked(true);
                break;
            case 3:
                radio_serif.setChecked(true);
                break;
            case 4:
                radio_sansserif.setChecked(true);
                break;
        }

        // Each radio handler clears the other three by hand so that only one stays checked, then
        // rebuilds the preview typeface from the new asset name.
        radio_roboto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_robotomedium.setChecked(false);
                radio_serif.setChecked(false);
                radio_sansserif.setChecked(false);

                // This changes the shared field at once; only the OK button writes it to
                // preferences.
                selectedfont = "robotoregular.ttf";
                typeface = Typeface.createFromAsset(getAssets(), selectedfont);
                txt_preview.setTypeface(typeface);

                fontnum = 1;
            }
        });

        radio_robotomedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_roboto.setChecked(false);
                radio_serif.setChecked(false);
                radio_sansserif.setChecked(false);

                selectedfont = "robotomedium.ttf";
                typeface = Typeface.createFromAsset(getAssets(), selectedfont);
                txt_preview.setTypeface(typeface);

                fontnum = 2;
            }
        });

        radio_serif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_roboto.setChecked(false);
                radio_robotomedium.setChecked(false);
                radio_sansserif.setChecked(false);

                selectedfont = "serif.ttf";
                typeface = Typeface.createFromAsset(getAssets(), selectedfont);
                txt_preview.setTypeface(typeface);

                fontnum = 3;
            }
        });

        radio_sansserif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_roboto.setChecked(false);
                radio_robotomedium.setChecked(false);
                radio_serif.setChecked(false);

                selectedfont = "sansserif.ttf";
                typeface = Typeface.createFromAsset(getAssets(), selectedfont);
                txt_preview.setTypeface(typeface);

                fontnum = 4;
            }
        });
        //register listener
        seek_textsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The slider value is used directly as the text size in sp, so progress 18
                // previews 18 sp text.
                textsize = progress;
                txt_preview.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rltv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores textsize and selectedfont from preferences; typeface and fontnum
                // keep whatever the dialog last set.
                textsize = StoredPreferencesValue.getPrefTextsize("PREF_TEXTSIZE",CreateAudioActivity.this);
                selectedfont = StoredPreferencesValue.getPrefFont("PREF_FONT",CreateAudioActivity.this);
                dialog.dismiss();
            }
        });
        rltv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the three values and then reads size and font back, so the editor shows
                // what is actually stored.
                StoredPreferencesValue.setPrefTextsize("PREF_TEXTSIZE", textsize,CreateAudioActivity.this);
                StoredPreferencesValue.setPrefFont("PREF_FONT", selectedfont,CreateAudioActivity.this);
                StoredPreferencesValue.setPrefFontnum("PREF_FONTNUM", fontnum,CreateAudioActivity.this);

                textsize = StoredPreferencesValue.getPrefTextsize("PREF_TEXTSIZE",CreateAudioActivity.this);
                selectedfont = StoredPreferencesValue.getPrefFont("PREF_FONT",CreateAudioActivity.this);

                edit_text.setTextSize(textsize);
                // Applies the typeface object built in the dialog, or the one loaded on opening if
                // no radio button was tapped.
                edit_text.setTypeface(typeface);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openLanguageDialog() {

        // Two parallel arrays: a tapped position indexes both, so they must list the languages in
        // the same order and have the same length.
        final String[] languagelist = this.getResources().getStringArray(R.array.languagelist);
        final String[] languagecodelist = this.getResources().getStringArray(R.array.languagecodelist);

        // Clearing first stops the list from growing with duplicates each time the dialog is
        // opened.
        languagearray.clear();
        for (int i=0; i<languagelist.length; i++) {
            languagearray.add(languagelist[i]);
        }

        final Dialog dialog = new Dialog(CreateAudioActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_languages);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        final RecyclerView rv_language = dialog.findViewById(R.id.rv_language);

        rv_language.hasFixedSize();
        rv_language.setLayoutManager(new LinearLayoutManager(CreateAudioActivity.this));

        languageAdapter = new LanguageAdapter(CreateAudioActivity.this,languagearray);
        rv_language.setAdapter(languageAdapter);

        rv_language.addOnItemTouchListener(
                new RecyclerItemClickListener(CreateAudioActivity.this, rv_language, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        // Only the field changes and nothing is written to preferences here, so
                        // the choice lasts until findID runs again for a new screen.
                        language = languagecodelist[pos];
                        dialog.dismiss();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );

        dialog.show();
    }

    private void openTTSDialog() {

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The music stream's maximum becomes the volume slider's range, so slider steps map
        // one-to-one onto device volume steps.
        max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        final Dialog dialog = new Dialog(CreateAudioActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tts_settings);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);


        final SeekBar seek_volume = dialog.findViewById(R.id.seek_volume);
        final SeekBar seek_pitch = dialog.findViewById(R.id.seek_pitch);
        final SeekBar seek_speed = dialog.findViewById(R.id.seek_speed);
        final RelativeLayout rltv_cancel = dialog.findViewById(R.id.rltv_cancel);
        final RelativeLayout rltv_ok = dialog.findViewById(R.id.rltv_ok);


        seek_volume.setMax(max_volume);
        // Pitch and speed share a 0 to 10 range that TextToSpeechData scales when it speaks.
        seek_pitch.setMax(10);
        seek_speed.setMax(10);

        // The stored volume set a few lines later replaces this current device volume on the
        // slider.
        seek_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volume = StoredPreferencesValue.getPrefVolume("PREF_VOLUME",CreateAudioActivity.this);
        pitch = StoredPreferencesValue.getPrefPitch("PREF_PITCH",CreateAudioActivity.this);
        speed = StoredPreferencesValue.getPrefSpeed("PREF_SPEED",CreateAudioActivity.this);

        seek_volume.setProgress(volume);
        seek_pitch.setProgress(pitch);
        seek_speed.setProgress(speed);


        //register listener
        seek_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                volume = progress;
                // Dragging changes the device's music volume straight away, with flag 0 so no
                // system volume UI appears; Cancel does not undo it.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                seek_volume.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //register listener
        seek_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                pitch = progress;
                seek_pitch.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //register listener
        seek_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                speed = progress;
                seek_speed.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rltv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog: the fields keep the dragged values, and the next
                // speak uses them, until a later opening reloads them from preferences.
                dialog.dismiss();
            }
        });
        rltv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only OK writes the three slider values to preferences.
                StoredPreferencesValue.setPrefVolume("PREF_VOLUME", volume,CreateAudioActivity.this);
                StoredPreferencesValue.setPrefPitch("PREF_PITCH", pitch,CreateAudioActivity.this);
                StoredPreferencesValue.setPrefSpeed("PREF_SPEED", speed,CreateAudioActivity.this);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shuts the last engine down, builds a new one on every call and assigns it to tts. The
     * callback reads the field, so it acts on whichever instance the field holds when it fires.
     * Nothing is spoken if init or the language fails; those cases only log.
     */
    private void TextToSpeechData(String text) {
        tts.shutdown();
        tts = new TextToSpeech(CreateAudioActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The locale is built from the language field at the moment the engine
                    // finishes starting, so a language picked before the press is the one used.
                    locale = new Locale(language);
                    // This local result hides the field of the same name.
                    int result = tts.setLanguage(locale);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                        Log.e("error", "This Language is not supported");
                    }
                    else
                        {
                            // Pitch is passed as-is, 1.0 being normal: slider 1 gives normal pitch
                            // and 5 gives five times. Speech rate divides by 10, also 1.0 being
                            // normal: slider 10 gives 1.0 and 5 gives 0.5.
                            tts.setPitch(pitch);
                            tts.setSpeechRate((float)speed / 10);
                            // QUEUE_FLUSH drops anything still queued on this engine before
                            // speaking.
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }

                }
                else
                    {
                    Log.e("error", "Initilization Failed!");
                }
            }
        });
    }

    private void createfolder() {
        // Storage counts as present only when its state is exactly MEDIA_MOUNTED.
        isPresent = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (isPresent) {
            // Folder named after the app directly under the external storage root; mkdirs also
            // creates any missing parents.
            file_audiotemp = new File(
                    String.valueOf(Environment.getExternalStorageDirectory())
                            + "/" + getString(R.string.app_name));

            if (!file_audiotemp.exists()) {
                file_audiotemp.mkdirs();

            }

            // Subfolder inside the app folder, named by the finalfoldername string.
            file_audiotemp_final = new File(
                    String.valueOf(Environment.getExternalStorageDirectory())
                            + "/" + getString(R.string.app_name) + "/" + getString(R.string.finalfoldername));

            if (!file_audiotemp_final.exists()) {
                file_audiotemp_final.mkdirs();

            }
        } else {
            // With no mounted storage, files go to a private app directory instead and
            // file_audiotemp_final stays null.
            file_audiotemp = getDir(getString(R.string.app_name), MODE_PRIVATE);
        }
    }

    private void saveToAudioFile(String str) {


        // The current time in milliseconds names the file, so two saves in the same millisecond
        // would share a name.
        file_audiotmpFile = new File(file_audiotemp + "/" + System.currentTimeMillis()
                + ".wav");

        // Removes any earlier file at that path before the engine writes to it.
        if (file_audiotmpFile.exists())
            file_audiotmpFile.delete();

        str_audiotmpFile = String.valueOf(file_audiotmpFile);

        // Using the path as the utterance id lets the completion callback tell which file has
        // finished.
        String utteranceID = str_audiotmpFile; // something that you can use
        // later to identify the TTS
        // request (filename)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.synthesizeToFile(str, null,
                    new File(str_audiotmpFile), utteranceID); // Running on Lollipop
        } else {
            HashMap<String, String> ttsParams = new HashMap<>(); // parameters for synthesizeToFile
            ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
            tts.synthesizeToFile(str, ttsParams, str_audiotmpFile);
        }

        // The listener is attached to the current engine after the request is made, and it only
        // reacts when the id equals the latest saved path.
        tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

            @Override
            public void onUtteranceCompleted(String utteranceID) {

                if (utteranceID.equals(str_audiotmpFile)) {
                    // The engine calls this on a thread of its own, so the toast is shown on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Saved to " + str_audiotmpFile,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.e("complete MAudioFilename", str_audiotmpFile);
                }
            }
        });
        // The list screen opens straight away, without waiting for the file to finish being
        // written.
        MyWorkScreen();
    }

    private void MyWorkScreen() {
        startActivity(new Intent(CreateAudioActivity.this, MyAudioActivity.class));
        // Zero resources turn off the activity transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onInit(int status) {

        // Only sets the initialized flag and shows toasts; nothing is spoken here.
        if (status == TextToSpeech.SUCCESS) {

            if (tts != null) {
                initialized = true;
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(this, "TTS language is not supported", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(this, "TTS Initialization Failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {

        try {
            super.onResume();
            // Set before the consent logic runs, because AdMobConsent passes this static field on.
            activity = CreateAudioActivity.this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AdMobConsent();

                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine that TextToSpeechData or findID made last is shut down with the screen.
        tts.shutdown();
    }

    /**
     * Decision tree: ads removed or no network hides the ad area; an EEA user without recorded
     * consent goes through the consent process; otherwise ads load only when
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. Every flag defaults to false when missing.
     */
    private void AdMobConsent() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            Hide_Ad_Layout();
        } else {

            if (eu_consent_Class.isOnline(CreateAudioActivity.this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                            LoadInterstitialAd();
                        } else {
                            Hide_Ad_Layout();
                        }

                    } else {

                        eu_consent_Class.DoConsentProcess(CreateAudioActivity.this, activity);
                    }

                } else {

                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                        LoadInterstitialAd();
                    } else {
                        Hide_Ad_Layout();
                    }
                }

            } else {
                Hide_Ad_Layout();
            }
        }
    }

    private void Hide_Ad_Layout() {
        // The view is looked up on each call because the field is only set here and in LoadAd.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // AdMob reads the extra npa = 1 as a request for non-personalised ads; the bundle is
            // attached only when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

            AdView mAdView = new AdView(CreateAudioActivity.this);
            // Uses an adaptive banner sized to the full screen width, as worked out in getAdSize.
            mAdView.setAdSize(getAdSize());
            mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rel_ad_layout = findViewById(R.id.ad_layout);
            // Each resume loads again, so the banner of the last resume makes way.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.addView(mAdView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadInterstitialAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            // A new interstitial is made and loaded on every resume, replacing the previous one.
            ad_mob_interstitial = new InterstitialAd(CreateAudioActivity.this);
            ad_mob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int loadAdErrorCode) {
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the interstitial also closes this screen, finishing the back press
                    // that showed it.
                    BackScreen();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize() {
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        d.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp, because the adaptive size expects dp: 1080
        // px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(CreateAudioActivity.this, adWidth);
    }

    @Override
    public void onBackPressed() {

        // The player is stopped and released only when it is playing, and an idle one takes its
        // place, so the next back press can ask it again.
        if (AppHelper.mediaPlayer.isPlaying()) {
            AppHelper.mediaPlayer.stop();
            AppHelper.mediaPlayer.release();
            AppHelper.mediaPlayer = new MediaPlayer();
        }
        // With ads removed the screen closes at once; otherwise the interstitial path decides.
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            BackScreen();
        } else {
            ShowInterstitialAd();
        }
    }

    private void ShowInterstitialAd() {
        // When there is no interstitial, or it has not loaded yet, the screen closes directly, so
        // a back press always leads to the screen closing either now or when the ad closes.
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {
                ad_mob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {
        // Every exit route goes through this single finish call.
        finish();
    }
}
