/*
 * Shows nearby places in an endless list whose presenter fetches results page by page.
 * showRefreshedPlaces creates the adapter on first use or replaces its contents, while showPlaces
 * appends later pages to the existing adapter. Both pass the results to a PlacesListListener, and
 * showError passes a no-places signal. Tapping a place serialises it to JSON and starts the
 * place-details action with it under the "place" extra. loadPlacesNear always starts a search from
 * page 1. Errors and missing location swap in an empty adapter.
 */
package com.prinevel.locations.ui.places;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import it.thun.app.THUN.R;
import app.sdk.ActionIntents;
import app.common.core.util.AlertUtils;

import com.google.gson.Gson;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.uikit.widget.DividerItemDecoration;
import com.prinevel.uikit.widget.list.EndlessListFragment;

import java.util.ArrayList;
import java.util.List;

public class PlacesListFragment extends EndlessListFragment<PlacesAdapter, PlacesView, PlacesPresenter>
        implements PlacesView, PlacesAdapter.PlaceClickListener {
	
	/**
	 * Callbacks to the host: loaded for appended pages, refreshed for a fresh first result, no
	 * places after an error, and refresh requested on pull-to-refresh.
	 */
	public interface PlacesListListener {
	    void onPlacesLoaded(List<StellarPlaces.Model.Place> places);
	    void onNoPlaces();
	    void onPlacesRefreshed(List<StellarPlaces.Model.Place> places);
	    void onRefreshRequested();
	}
	
	public static final String TAG = PlacesListFragment.class.getSimpleName();

    private PlacesAdapter adapter;
    private PlacesListListener listener;

	@Override
    protected PlacesPresenter createPresenter() {
        return new PlacesPresenter();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.stellar_fragment_list;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_places_nearby_list;
    }

    @Override
    public void showPlaces(List<StellarPlaces.Model.Place> places, int totalEntries) {
        if (adapter != null) {
            adapter.addAll(places);
        } else {
            Log.e(TAG, "ERROR");
        }

        setListTotalEntries(totalEntries);

        if (listener != null) {
            listener.onPlacesLoaded(places);
        }
    }

    @Override
    public void showRefreshedPlaces(List<StellarPlaces.Model.Place> places, int totalEntries) {
        // The adapter and the divider decoration are created only on the first refresh, so
        // repeated refreshes do not stack extra dividers.
        if (adapter == null) {
            adapter = new PlacesAdapter(places, this);
            mListView.setAdapter(adapter);

            mListView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_places));
        } else {
            adapter.clear();
            adapter.addAll(places);
        }

        setListTotalEntries(totalEntries);

        if (listener != null) {
            listener.onPlacesRefreshed(places);
        }

    }

    public void setListener(PlacesListListener listener) {
        this.listener = listener;
    }

    public void showLocationUnavailable() {
    	// Replacing the adapter with an empty one clears any earlier results before the alert is
    	// shown.
    	adapter = new PlacesAdapter(new ArrayList<StellarPlaces.Model.Place>(), this);
        mListView.setAdapter(adapter);

        AlertUtils.showAlert(getActivity(), getString(R.string.location_services_not_available),
                getString(R.string.unable_to_find_location), true);
    }

    @Override
    public void onPlaceClicked(StellarPlaces.Model.Place place) {
        // The JSON goes under the "place" key, which is the extra PlaceDetailActivity decodes.
        String placeJson = new Gson().toJson(place);
        Intent i = new Intent(ActionIntents.placeDetails.getAction(getActivity()));
        i.putExtra("place", placeJson);
        startActivity(i);
    }

    public void loadPlacesNear(float latitude, float longitude, Double radius, String address) {
        showLoading();

        // Page 1 starts a new search for the given coordinates, radius and address.
        getPresenter().searchNearby(1, latitude, longitude, radius, address);
    }

    @Override
    public void onAttach(Context context) {
        StellarPlacesListAndMapFragment mapFragment = (StellarPlacesListAndMapFragment) getParentFragment();

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showError(String errorMessage) {
    	// The error message is not displayed. The list is emptied and the listener is told there
    	// are no places, so the host can clear its map markers.
    	adapter = new PlacesAdapter(new ArrayList<StellarPlaces.Model.Place>(), this);
        mListView.setAdapter(adapter);

        if(listener != null){
        	listener.onNoPlaces();
        }
    }

    @Override
    public void onRefresh() {
        // Runs the base refresh first, then lets the host redo its last search.
        super.onRefresh();

        if (listener != null) {
            listener.onRefreshRequested();
        }
    }
}
