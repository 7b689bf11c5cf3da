/*
 * Binds service categories to grid rows that show a label and an image loaded with Glide. A row's
 * selection lives in its root view's selected flag. Binding sets the flag from the selectedNames
 * list; a tap flips it and reports the change to the listener, which keeps that list current. Taps
 * do nothing until setSelectable(true) is called.
 */
package com.prinevel.thun.stores.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinevel.locations.core.StellarPlaces.Model.Category;

import it.thun.app.THUN.R;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>
{
    /**
     * Taken from the first parent in onCreateViewHolder, which always runs before a holder is
     * bound, so onBindViewHolder can use it for Glide.
     */
    private Context context;
    private List<Category> categories;
    private ServiceSelectionListener listener;
    private boolean selectable;
    /**
     * Used only for membership tests; it may be null, in which case no row starts selected.
     */
    private List<String> selectedNames;

    public interface ServiceSelectionListener
    {
        void onServiceSelected(Category service);

        void onServiceDeselected(Category service);
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder
    {
        TextView label;
        ImageView image;
        View rootView;
        /**
         * Set on every bind, so a recycled holder reports the category it currently shows.
         */
        Category category;

        public ServiceViewHolder(View itemView)
        {
            super(itemView);

            label = itemView.findViewById(R.id.text_view);
            image = itemView.findViewById(R.id.image_view);

            rootView = itemView.findViewById(R.id.root_view);
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!selectable)
                    {
                        return;
                    }

                    // The flag is toggled even without a listener, so the row's look changes while
                    // nothing is recorded.
                    v.setSelected(!v.isSelected());

                    if (listener == null)
                    {
                        return;
                    }

                    if (v.isSelected())
                    {
                        listener.onServiceSelected(category);
                    }
                    else
                    {
                        listener.onServiceDeselected(category);
                    }
                }
            });
        }
    }

    public ServiceAdapter(List<Category> categories)
    {
        this(categories, null);
    }

    /**
     * The chained constructors leave selectedNames and the listener null when they are not given.
     */
    public ServiceAdapter(List<Category> categories, ServiceSelectionListener listener)
    {
        this(categories, null, listener);
    }

    public ServiceAdapter(List<Category> categories, List<String> selectedNames, ServiceSelectionListener listener)
    {
        this.categories = categories;
        this.selectedNames = selectedNames;
        this.listener = listener;
    }

    @Override
    public ServiceAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        if (context == null)
        {
            context = parent.getContext();
        }

        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_store_service, parent, false);

        return new ServiceViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ServiceAdapter.ServiceViewHolder holder, int position)
    {
        Category category = categories.get(position);
        holder.category = category;

        holder.label.setText(category.getLabel());

        // Reset on each bind so a recycled view never keeps the previous row's selection.
        holder.rootView.setSelected(selectedNames != null && selectedNames.contains(category.getName()));

        Glide.with(context).load(category.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount()
    {
        // A null list shows no rows.
        return categories != null ? categories.size() : 0;
    }
}
