package com.quaranor.texttovoice.reader.ks;

import android.media.MediaPlayer;

/**
 * Holds the one player that My Audio plays through, so the create screen's back button can stop
 * it. It starts as an idle player, so it can be asked whether it plays before anything is played.
 */
public class AppHelper {
    public static MediaPlayer mediaPlayer = new MediaPlayer();
}
