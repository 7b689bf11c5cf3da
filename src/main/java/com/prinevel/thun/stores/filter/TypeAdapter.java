/*
 * Binds type categories to grid rows with a label and a raised image loaded through Glide. Unlike
 * the service adapter, every row is tappable. A tap flips the root view's selected flag and
 * reports the new state to the listener. Binding restores the flag from selectedNames, so recycled
 * rows stay in step with the list the listener edits.
 */
package com.prinevel.thun.stores.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinevel.locations.core.StellarPlaces.Model.Category;

import it.thun.app.THUN.R;

import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeViewHolder>
{
    /**
     * Captured once from the first parent in onCreateViewHolder, which always precedes any bind.
     */
    private Context context;
    private List<Category> categories;
    private TypeSelectionListener listener;
    private List<String> selectedNames;

    public TypeAdapter(List<Category> categories, List<String> selectedNames, TypeSelectionListener listener)
    {
        this.categories = categories;
        this.selectedNames = selectedNames;
        this.listener = listener;
    }

    public interface TypeSelectionListener
    {
        void onTypeSelected(Category type);
        void onTypeDeselected(Category type);
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder
    {
        TextView label;
        ImageView image;
        View rootView;
        /**
         * Refreshed on each bind, so a click reports the category currently shown.
         */
        Category category;

        public TypeViewHolder(View itemView)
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
                    // The view's own selected flag is the toggled state; this adapter keeps no
                    // separate per-position record.
                    v.setSelected(!v.isSelected());

                    if (listener == null)
                    {
                        return;
                    }

                    if (v.isSelected())
                    {
                        listener.onTypeSelected(category);
                    }
                    else
                    {
                        listener.onTypeDeselected(category);
                    }
                }
            });
        }
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        if (context == null)
        {
            context = parent.getContext();
        }

        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_store_type, parent, false);

        return new TypeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(TypeAdapter.TypeViewHolder holder, int position)
    {
        Category category = categories.get(position);
        holder.category = category;

        holder.label.setText(category.getLabel());

        // Derived from the names on every bind, so a null selectedNames leaves every row
        // unselected.
        holder.rootView.setSelected(selectedNames != null && selectedNames.contains(category.getName()));

        // ViewCompat takes elevation in pixels, so this raises the image by 16 pixels.
        ViewCompat.setElevation(holder.image, 16);

        Glide.with(context).load(category.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount()
    {
        return categories != null ? categories.size() : 0;
    }
}
