/*
 * Binds a list of content pages to rows that show each page's name. Tapping a row opens that page
 * in ContentPageActivity, using the page name as both title and page name, with zoom allowed and
 * external links off. getItemCount and binding both read the list passed to the constructor.
 */
package com.prinevel.content.ui;

import it.thun.app.THUN.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewUtils;
import com.prinevel.content.core.StellarContentPages;
import com.prinevel.uikit.widget.list.DataListAdapter;

import java.util.List;

public class ContentPagesAdapter extends DataListAdapter<StellarContentPages.Model.ContentPage, ContentPagesAdapter.ContentPageViewHolder> {

  protected Context context;
  protected List<StellarContentPages.Model.ContentPage> pages;

  public ContentPagesAdapter(Context context, List<StellarContentPages.Model.ContentPage> pages) {
    super(pages);

    this.context = context;
    this.pages = pages;
  }

  protected class ContentPageViewHolder extends RecyclerView.ViewHolder {

    public TextView nameView;

    /**
     * Rebound in bindNormalViewHolder, so the click listener, created once per holder, always
     * opens the page the recycled row currently shows.
     */
    public StellarContentPages.Model.ContentPage page;

    public ContentPageViewHolder(View v) {
      super(v);
      nameView = (TextView) ViewUtils.findViewInView(v, R.id.static_content_page);

      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Uses the launcher without a screen name, so the opened activity reports the generic
          // content-page screen.
          ContentPageActivity.loadContentPageinActivity(context, page.getName(), page.getName(), false, true);
        }
      });

    }
  }

  @Override
  protected void bindNormalViewHolder(ContentPageViewHolder holder, int position) {
    StellarContentPages.Model.ContentPage page = pages.get(position);
    holder.nameView.setText(page.getName());
    holder.page = page;
  }

  @Override
  protected ContentPageViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stellar_list_item_contentpage, parent, false);
    return new ContentPageViewHolder(v);
  }

  @Override
  public int getItemCount() {
    return pages.size();
  }
}
