/*
 * Shows a list of strings in a RecyclerView with one row per entry. Each row is inflated from the
 * language item layout and gets its string in the row's text view. The list is kept by reference,
 * so a caller that changes it must notify the adapter itself.
 */
package com.quaranor.texttovoice.reader.ks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaranor.texttovoice.reader.ks.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ItemViewHolder> {
  /**
   * This is the backing list. Its size is the row count, and the bound position indexes it
   * directly.
   */
  public ArrayList<String> languageList;
  Context context;

  public class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView txt_filename;

    public ItemViewHolder(View view) {
      super(view);
      txt_filename = view.findViewById(R.id.txt_filename);
    }
  }

  public LanguageAdapter(Context context, ArrayList<String> languageList) {
    this.languageList = languageList;
    this.context = context;
  }

  public int getItemCount() {
    return this.languageList.size();
  }

  /**
   * attachToRoot is false because RecyclerView attaches the row itself.
   */
  public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_language, viewGroup, false));
  }

  public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
    itemViewHolder.txt_filename.setText(languageList.get(position));
  }

}
