/*
 * Exercises My Audio against real files in the folder the screen reads. Each file gets a chosen
 * modification time, so the newest-first order is known in advance. Screens are opened from home,
 * and the main looper is idled before any row is read; pausing and resuming makes the screen read
 * the folder again. Playback is checked through the shared AppHelper player, whose data source and
 * state the MediaPlayer shadow exposes. Share is checked by querying the content URI that the
 * intent carries.
 */
package com.quaranor.texttovoice.reader.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyAudioActivityTest {

    // The app folder when no external storage is mounted, as here.
    private final File folder = RuntimeEnvironment.getApplication().getDir(
            RuntimeEnvironment.getApplication().getString(R.string.app_name), Context.MODE_PRIVATE);

    /**
     * Fails at once if the name already exists. Modified is in milliseconds, so 2000_000 is newer
     * than 1000_000 and sorts first.
     */
    private File saved(String name, long modified) throws Exception {
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private ActivityController<MyAudioActivity> open() {
        ActivityController<MyAudioActivity> screen = FromHome.open(R.id.btn_myaudio, MyAudioActivity.class);
        // Idles so the list is filled before any row is looked up.
        shadowOf(screen.get().getMainLooper()).idle();
        return screen;
    }

    private View row(MyAudioActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_mywork);
        // Returns a row only if it is laid out, which holds for the few rows these tests create.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(MyAudioActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.txt_filename)).getText().toString();
    }

    private int rows(MyAudioActivity activity) {
        // Counts adapter items, not the views that are laid out.
        return ((RecyclerView) activity.findViewById(R.id.rv_mywork)).getAdapter().getItemCount();
    }

    @Test
    public void listsPlainFilesNewestFirstAndRebuildsOnResume() throws Exception {
        saved("1000.wav", 1000_000);
        saved("2000.wav", 2000_000);
        // A folder among the files must not become a row, so three entries give 2 rows.
        assertTrue(new File(folder, "Final").mkdir());
        ActivityController<MyAudioActivity> screen = open();
        MyAudioActivity activity = screen.get();

        assertEquals(2, rows(activity));
        assertEquals("2000.wav", name(activity, 0));
        assertEquals("1000.wav", name(activity, 1));
        // With at least one row, the empty view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rltv_nodata).getVisibility());

        screen.pause();
        // Written while the screen is paused; only the resume makes it appear.
        saved("3000.wav", 3000_000);
        screen.resume();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(3, rows(activity));
        assertEquals("3000.wav", name(activity, 0));

        // Files deleted while away leave no rows behind.
        screen.pause();
        // Also removes the empty Final folder, which File.delete can do because it is empty.
        for (File file : folder.listFiles()) {
            assertTrue(file.delete());
        }
        screen.resume();
        shadowOf(activity.getMainLooper()).idle();
        // No laid-out children means no rows are left from before the deletion.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_mywork)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltv_nodata).getVisibility());
    }

    @Test
    public void showsEmptyViewWithoutFilesThenListsOneSavedLater() throws Exception {
        ActivityController<MyAudioActivity> screen = open();
        MyAudioActivity activity = screen.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltv_nodata).getVisibility());

        screen.pause();
        saved("1000.wav", 1000_000);
        screen.resume();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("1000.wav", name(activity, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.rltv_nodata).getVisibility());
    }

    @Test
    public void playPlaysTheRowsFileAndReleasesTheLastPlayer() throws Exception {
        File unreadable = saved("1000.wav", 1000_000);
        File file = saved("2000.wav", 2000_000);
        // Registers the newer file as playable with the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo());
        // Setting the older file as a data source throws IOException, which drives the failure
        // path below.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getAbsolutePath()), new IOException());
        MyAudioActivity activity = open().get();

        // Row 0 is 2000.wav, the newer file.
        row(activity, 0).findViewById(R.id.img_play).performClick();
        MediaPlayer first = AppHelper.mediaPlayer;
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(first).getDataSource());
        assertTrue(first.isPlaying());

        row(activity, 0).findViewById(R.id.img_play).performClick();
        // Playing again releases the previous player (END) and starts a new one held in AppHelper.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(AppHelper.mediaPlayer.isPlaying());

        // A file that can't be read plays nothing, and the screen stays.
        row(activity, 1).findViewById(R.id.img_play).performClick();
        // After the unreadable file, the shared player reports that it is not playing.
        assertFalse(AppHelper.mediaPlayer.isPlaying());
    }

    @Test
    public void deleteAsksFirstAndOkRemovesFileAndRow() throws Exception {
        File older = saved("1000.wav", 1000_000);
        File newer = saved("2000.wav", 2000_000);
        MyAudioActivity activity = open().get();

        row(activity, 0).findViewById(R.id.img_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog; the file and its row stay.
        dialog.findViewById(R.id.rltv_text_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(newer.exists());
        assertEquals(2, rows(activity));

        row(activity, 0).findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_text_ok).performClick();
        // Idling lets the list refresh after the removal.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, rows(activity));
        // The remaining row is the older file, now at position 0.
        assertEquals("1000.wav", name(activity, 0));
        assertTrue(older.exists());
    }

    @Test
    public void shareOffersTheFileAsAudio() throws Exception {
        File file = saved("1000.wav", 1000_000);
        // Four bytes give the provider's SIZE column a known value, 4.
        Files.write(file.toPath(), "RIFF".getBytes());
        MyAudioActivity activity = open().get();

        row(activity, 0).findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The send intent is wrapped in a chooser and taken back out of EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // Handed on through the app's file provider, so the receiving app can read it.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI shows that the provider serves the file under its name and size.
        try (Cursor served = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals("1000.wav", served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(4, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
