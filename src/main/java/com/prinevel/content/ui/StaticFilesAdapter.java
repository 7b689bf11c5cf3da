/*
 * Binds static files into rows of a DataListAdapter. Each new holder inflates the row layout and
 * sets its click handler once, and each bind stores the file in the holder and shows its title,
 * falling back to the name. A tap starts StaticFileActivity with the file's title, its URL and
 * false.
 */
package com.prinevel.content.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.content.core.StellarStaticFiles;
import com.prinevel.uikit.widget.list.DataListAdapter;

import java.util.List;

import it.thun.app.THUN.R;

/**
 * One row a static file; a tap opens it in StaticFileActivity.
 */
public class StaticFilesAdapter extends DataListAdapter<StellarStaticFiles.Model.StaticFile, StaticFilesAdapter.StaticFileViewHolder> {

  protected Context context;

  public StaticFilesAdapter(Context context, List<StellarStaticFiles.Model.StaticFile> files) {
    super(files);
    this.context = context;
  }

  protected class StaticFileViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    /**
     * Set on each bind, so a recycled holder's tap follows the file it was last bound to; it is
     * null until the first bind.
     */
    StellarStaticFiles.Model.StaticFile file;

    StaticFileViewHolder(View v) {
      super(v);
      nameView = v.findViewById(R.id.static_file_name);
      // The handler reads the file field at tap time instead of capturing one file, which is why
      // rebinding needs no new listener.
      v.setOnClickListener(view -> StaticFileActivity.startStaticFile(context, file.getTitle(), file.getUrl(), false));
    }
  }

  @Override
  protected void bindNormalViewHolder(StaticFileViewHolder holder, int position) {
    holder.file = getItemAt(position);
    // A null title falls back to the name; if both are null, the row shows empty text.
    holder.nameView.setText(holder.file.getTitle() != null ? holder.file.getTitle() : holder.file.getName());
  }

  @Override
  protected StaticFileViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
    return new StaticFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stellar_list_item_static_file, parent, false));
  }
}
