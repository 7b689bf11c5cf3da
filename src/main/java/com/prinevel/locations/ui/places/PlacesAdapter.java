/*
 * Binds nearby-place items to list rows on top of LoadMoreAdapter, which supplies getItemAt and
 * the empty-list message. Each row shows the place's label, address and formatted distance, plus
 * its operating hours when it has any. A tap on a row passes that row's current place to the
 * PlaceClickListener given to the constructor.
 */
package com.prinevel.locations.ui.places;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.thun.app.THUN.R;

import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.uikit.widget.list.LoadMoreAdapter;

import java.util.List;
import java.util.Locale;

public class PlacesAdapter extends LoadMoreAdapter<StellarPlaces.Model.Place, PlacesAdapter.PlaceViewHolder> {
	
	public interface PlaceClickListener {
	    void onPlaceClicked(StellarPlaces.Model.Place place);
	}
	
	private PlaceClickListener listener;

    public PlacesAdapter(List<StellarPlaces.Model.Place> items, PlaceClickListener listener) {
        super(items);
        this.listener = listener;

        // Sets the message resource used when the list has no places.
        setCustomEmptyMessageResource(R.string.no_nearby_places_refresh);
    }

    @Override
    protected PlaceViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        return new PlaceViewHolder(View.inflate(parent.getContext(), R.layout.stellar_list_item_nearby_place, null));
    }

    @Override
    protected void bindNormalViewHolder(PlaceViewHolder holder, int position) {
        StellarPlaces.Model.Place item = getItemAt(position);

        // Uses the same formatting as the detail screen: US locale, two decimals, then the unit,
        // for example "0.85 mi".
        String distance = String.format(Locale.US, "%.2f ", item.getDistance()) + item.getDistanceUnit();
        holder.distanceView.setText(distance);
        // Holders are recycled, so the place is reassigned on every bind, and the click handler
        // reads whatever place the holder shows at tap time.
        holder.place = item;
        holder.labelView.setText(item.getLabel());
        holder.addressView.setText(item.getAddress());
        // isEmpty treats both null and "" as no hours. The VISIBLE branch is needed because a
        // recycled holder may have been hidden by an earlier bind.
        if(TextUtils.isEmpty(item.getOperatingHours())){
        	holder.hoursView.setVisibility(View.GONE);
        }else{
	        holder.hoursView.setVisibility(View.VISIBLE);
	        holder.hoursView.setText(item.getOperatingHours());
        }
    }

    /**
     * An inner, non-static class, so its click handler can reach the adapter's listener field.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder {
    	private TextView labelView;
        private TextView addressView;
        private TextView distanceView;
        private TextView hoursView;
        private StellarPlaces.Model.Place place;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            
            labelView = (TextView) itemView.findViewById(R.id.label_text_view);
            addressView = (TextView) itemView.findViewById(R.id.address_text_view);
            TextView zipCodeView = (TextView) itemView.findViewById(R.id.zip_code_text_view);
            TextView phoneView = (TextView) itemView.findViewById(R.id.phone_text_view);
            hoursView = (TextView) itemView.findViewById(R.id.operating_hours_text_view);
            TextView companyCodeView = (TextView) itemView.findViewById(R.id.company_code_text_view);
            distanceView = (TextView) itemView.findViewById(R.id.distance_text_view);
            
            // The listener is attached once per holder, not per bind, and it relies on the place
            // field kept current by bindNormalViewHolder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPlaceClicked(place);
                }
            });
        }
    }
}
