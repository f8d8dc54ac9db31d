/*
 * Lists audio file paths as rows that show only the file name, with buttons to play, delete and
 * share each file. Play goes through the player in the shared AppHelper.mediaPlayer field, so
 * starting any row stops whatever that field was playing. Delete asks for confirmation in a
 * dialog, then removes the file from disk and its path from the list, and rebinds every row. Share
 * turns the path into a content URI through FileProvider, with the package name plus ".provider"
 * as the authority, so that field and the manifest's provider authority must match.
 */
package com.quaranor.texttovoice.reader.ks.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.texttovoice.reader.ks.AppHelper;
import com.quaranor.texttovoice.reader.ks.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyAudioAdapter extends RecyclerView.Adapter<MyAudioAdapter.ItemViewHolder> {
  /**
   * Full file paths. Each click listener reads the path from this list again, at the position the
   * row was bound with.
   */
  public ArrayList<String> audioPathList;
  Context context;

  public class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView img_play, img_delete, img_share;
    TextView txt_filename;

    public ItemViewHolder(View view) {
      super(view);
      img_delete = view.findViewById(R.id.img_delete);
      img_play = view.findViewById(R.id.img_play);
      img_share = view.findViewById(R.id.img_share);
      txt_filename = view.findViewById(R.id.txt_filename);
    }
  }

  public MyAudioAdapter(Context context, ArrayList<String> audioPathList) {
    this.audioPathList = audioPathList;
    this.context = context;
  }

  public int getItemCount() {
    return this.audioPathList.size();
  }

  public MyAudioAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_mywork, viewGroup, false));
  }

  public void onBindViewHolder(MyAudioAdapter.ItemViewHolder holder, final int position) {
    final String str = this.audioPathList.get(position);
    // Keeps the text after the last slash, so "/storage/Voice/note.mp3" shows as "note.mp3". A
    // path with no slash gives lastIndexOf -1, so substring(0) shows the whole string.
    String fileName = str.substring(str.lastIndexOf("/") + 1);
    holder.txt_filename.setText(fileName);

    holder.img_play.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The player that the shared AppHelper field held before is released, and the new one
        // replaces it.
        AppHelper.mediaPlayer.release();
        AppHelper.mediaPlayer = new MediaPlayer();
        try {
          // If setDataSource or prepare throws, the error is printed and nothing is played.
          AppHelper.mediaPlayer.setDataSource(audioPathList.get(position));
        } catch (IOException e) {
          e.printStackTrace();
          return;
        }
        try {
          // prepare() is synchronous, so the player is ready by the time start() runs.
          AppHelper.mediaPlayer.prepare();
        } catch (IOException e) {
          e.printStackTrace();
          return;
        }
        AppHelper.mediaPlayer.start();
      }
    });

    holder.img_delete.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // A new dialog is built on each tap, with no title and a transparent window background so
        // that only the layout's own shape shows. It is then stretched to the full width.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rltv_cancel = dialog.findViewById(R.id.rltv_text_cancel);
        dialog.findViewById(R.id.rltv_text_ok).setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            File file = new File(audioPathList.get(position));
            // When the file is already gone, the disk step is skipped, but the path below is still
            // removed from the list.
            if (file.exists()) {
              file.delete();
            }
            // The path leaves the list too, so its row goes when every row rebinds.
            audioPathList.remove(position);
            notifyDataSetChanged();
            dialog.dismiss();
          }
        });
        rltv_cancel.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        dialog.show();
      }
    });

    holder.img_share.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The file is handed on as a content URI of the app's file provider, with read access,
        // through a chooser to apps that accept audio.
        Uri audioUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
            new File(audioPathList.get(position)));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
        context.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
      }
    });
  }
}
