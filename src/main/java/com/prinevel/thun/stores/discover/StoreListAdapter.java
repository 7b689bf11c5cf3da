/*
 * Binds nearby stores into list rows, showing each store's address, its type-category image, its
 * distance from a fixed reference location and a colored opening-status label. The Context is
 * taken from the first parent in createNormalViewHolder and used later in bindNormalViewHolder and
 * in the row click handler. Tapping a row sends the bound place, serialized to JSON, to the
 * place-details action.
 */
package com.prinevel.thun.stores.discover;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.sdk.ActionIntents;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.stores.PlaceUtils;
import com.prinevel.thun.stores.StoreHours;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import it.thun.app.THUN.R;

import java.util.List;

/**
 * Keeps its own reference to the list passed to the base adapter, and reads rows and the item
 * count from it.
 */
public class StoreListAdapter extends LoadMoreAdapter<StellarPlaces.Model.Place, StoreListAdapter.StoreViewHolder> {

    private Context context;
    /**
     * Reference point for the distance text, fixed at construction; when it is null, distances are
     * not written.
     */
    private Location location;
    private List<StellarPlaces.Model.Place> places;

    public StoreListAdapter(List<StellarPlaces.Model.Place> places, Location location) {
        super(places);
        this.places = places;
        this.location = location;
    }

    @Override
    protected void bindNormalViewHolder(StoreViewHolder holder, int position) {
        // Also stores the place on the holder, so that a click opens whichever place the row shows
        // at that moment.
        StellarPlaces.Model.Place place = places.get(position);
        holder.place = place;
        holder.shopTextView.setText(place.getAddress());

        StellarPlaces.Model.Category category = PlaceUtils.getTypeCategory(place);
        if (category != null) {
            // With no type category the image view is cleared.
            Glide.with(context).load(category.getImageUrl()).into(holder.shopImageView);
        } else {
            Glide.with(context).clear(holder.shopImageView);
            holder.shopImageView.setImageDrawable(null);
        }

        if (location != null) {
            float distance = PlaceUtils.distanceToLocation(place, location);
            // The value is divided by 1000 and shown with one decimal, so 2340 becomes 2.34 and
            // shows as "2.3km"; String.format uses the default locale, so some locales show a
            // comma instead of a dot.
            float distanceKm = distance / 1000;
            holder.distanceTextView.setText(String.format("%.1fkm", distanceKm));
        }

        String status = new StoreHours(place.getOperatingHoursDetailed()).getStatus();
        // Three cases: "in_store" shows its own label in orange, "empty_store" hides the label but
        // keeps its space, and any other status shows the "post_store" label in red.
        if (status.equals("in_store")) {
            holder.timeTextView.setVisibility(View.VISIBLE);
            holder.timeTextView.setText(StoreHours.getStatusLabel(context, status));
            holder.timeTextView.setTextColor(context.getResources().getColor(R.color.thunOrangeDark));
            holder.timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_time, 0, 0, 0);
        } else if (status.equals("empty_store")) {
            holder.timeTextView.setVisibility(View.INVISIBLE);
        } else {
            holder.timeTextView.setVisibility(View.VISIBLE);
            holder.timeTextView.setText(StoreHours.getStatusLabel(context, "post_store"));
            holder.timeTextView.setTextColor(context.getResources().getColor(R.color.thunRed));
            holder.timeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_time_red, 0, 0, 0);
        }
    }

    @Override
    protected StoreViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        // The Context is captured only once, from the first parent, and bind and click handling
        // rely on it being set here.
        if (context == null) {
            context = parent.getContext();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_stores, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return places != null ? places.size() : 0;
    }

    /**
     * An inner (non-static) class, so the click listener can reach the adapter's Context.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {

        StellarPlaces.Model.Place place;

        ImageView shopImageView;

        TextView shopTextView;

        TextView distanceTextView;

        TextView timeTextView;

        public StoreViewHolder(View itemView) {
            super(itemView);

            shopImageView = itemView.findViewById(R.id.shop_image_view);
            shopTextView = itemView.findViewById(R.id.shop_text_view);
            distanceTextView = itemView.findViewById(R.id.distance_text_view);
            timeTextView = itemView.findViewById(R.id.time_text_view);

            // The nearest-shop badge in the shared row layout is hidden on every row of this list.
            itemView.findViewById(R.id.nearest_shop_label).setVisibility(View.GONE);

            ViewCompat.setElevation(shopImageView, 16.0F);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // place stays null until the first bind, so a click before that does nothing.
                    if (place != null) {
                        String placeJson = new Gson().toJson(place);
                        Intent intent = new Intent(ActionIntents.PLACE_DETAILS.getAction(context));
                        intent.putExtra("place", placeJson);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
