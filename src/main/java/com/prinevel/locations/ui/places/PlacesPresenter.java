/*
 * Loads nearby places page by page for a PlacesView, choosing one of four query forms from the
 * state it keeps: a prepared parameter map, a centre with a radius, a centre alone, or a text
 * query. A radius search takes two round trips. searchNearby asks for the area first, and
 * distanceListener learns the server's distance unit from that answer. refreshWithDistance then
 * converts the radius to that unit and asks again through placesListener. Every page and refresh
 * result passes through placesListener, which routes it by the base presenter's refreshing and
 * loading flags.
 */
package com.prinevel.locations.ui.places;

import com.prinevel.corekit.models.data.StellarData;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.uikit.widget.list.EndlessListPresenter;

import java.util.Map;

public class PlacesPresenter extends EndlessListPresenter<PlacesView> {
	private double centerLatitude;
	private double centerLongitude;
	private boolean locationSet;
	private boolean distanceSet;
	private int zoomLevel;
	private String query;
	private Double distanceValue;
	private Integer distance;
	private String distanceUnit;
	/**
	 * When usePagedQuery is true, queryParams is sent as it stands, with its "page" entry
	 * overwritten on every page load and refresh.
	 */
	private boolean usePagedQuery;
	private Map<String, String> queryParams;

	/**
	 * Data is requested only through loadPage and refreshData.
	 */
	@Override
	public void loadData() {}

	@Override
	public void loadPage(int page) {
		super.loadPage(page);

		if (usePagedQuery) {
			queryParams.put("page", Integer.toString(page));
			StellarPlaces.getNearbyPlaces(queryParams, placesListener);
		} else if (distanceSet && locationSet)
			StellarPlaces.getNearbyPlaces(
					page,
					centerLatitude,
					centerLongitude,
					distance,
					distanceUnit,
					placesListener);
		else if (locationSet)
			StellarPlaces.getNearbyPlaces(
					page,
					centerLatitude,
					centerLongitude,
					placesListener);
		else
			StellarPlaces.getNearbyPlaces(
					page,
					query,
					placesListener);
	}

	@Override
	public void failLoadMore(String error) {
		super.failLoadMore(error);
		getView().showError(error);
	}

	private StellarPlaces.PlacesReceivedListener placesListener =
			new StellarPlaces.PlacesReceivedListener() {
				@Override
				public void failure(String error) {
					// A failure is reported as a refresh failure, a load-more failure or a
					// first-load failure, checked in that order. On success, a null result is
					// dropped without telling the view.
					if (isRefreshing())
						onRefreshFailed(error);
					else if (isLoading())
						failLoadMore(error);
					else
						onLoadFailed(error);
				}

				@Override
				public void success(StellarPlaces.Model.Places places) {
					if (places != null) {
						if (isLoading())
							onLoadMoreSuccess(places);
						else
							onRefreshSuccess(places);
					}
				}
			};

	@Override
	public void onLoadMoreSuccess(StellarData data) {
		super.onLoadMoreSuccess(data);

		StellarPlaces.Model.Places places = (StellarPlaces.Model.Places) data;
		if (places.getCenterpoint() != null && !places.getCenterpoint().isEmpty()) {
			// The centrepoint list is read as latitude, then longitude; later loadPage and
			// refreshData calls search around this centre.
			centerLatitude = places.getCenterpoint().get(0);
			centerLongitude = places.getCenterpoint().get(1);
		}
		getView().showPlaces(places.getPlaces(), places.getTotalEntries());
	}

	public void searchNearby(int zoom, double latitude, double longitude, Double distanceValue, String distanceUnit) {
		locationSet = true;
		distanceSet = true;
		centerLatitude = latitude;
		centerLongitude = longitude;
		// The radius kept here is the raw value truncated toward zero; refreshWithDistance
		// replaces it once the server's unit is known.
		distance = distanceValue != null ? distanceValue.intValue() : null;
		this.distanceUnit = distanceUnit;
		this.zoomLevel = zoom;
		this.distanceValue = distanceValue;

		// This first request carries no radius; its answer only supplies the unit that
		// refreshWithDistance converts to.
		StellarPlaces.refreshNearbyPlaces(
				zoom,
				latitude,
				longitude,
				distanceListener);
	}

	private StellarPlaces.PlacesReceivedListener distanceListener =
			new StellarPlaces.PlacesReceivedListener() {
				@Override
				public void failure(String error) {
					showError(error);
				}

				@Override
				public void success(StellarPlaces.Model.Places places) {
					if (places != null)
						refreshWithDistance(places);
					else
						showError("Error receiving distance");
				}
			};

	public void showError(String error) {
		getView().showError(error);
	}

	public void refreshWithDistance(StellarData data) {
		StellarPlaces.Model.Places places = (StellarPlaces.Model.Places) data;
		String unit = places.getUnit();
		places.getDistance();
		distanceUnit = unit;
		// Convert the stored radius in meters to the unit reported by the server
		Double distanceValue = null;
		// With no stored radius the unit is still applied, but distance ends up null. For example,
		// a stored 500 becomes 1 for "km" (0.5 is raised to 1) and 1640 for "ft" (1640.5 truncated
		// to an int below), while 3218.688 becomes 2 for "mi".
		if (this.distanceValue != null)
		switch (unit) {
			case "mi":
				distanceValue = this.distanceValue / 1609.344 < 1 ?
						1 : this.distanceValue / 1609.344;
				break;
			case "km":
				distanceValue = this.distanceValue / 1000 < 1 ?
						1 : this.distanceValue / 1000;
				break;
			case "ft":
				distanceValue = this.distanceValue * 3.281;
				break;
			case "m":
				distanceValue = this.distanceValue;
				break;
			// Unknown units fall back to meters and are sent as "m", and distanceUnit is set to "m"
			// as well.
			default:
				distanceValue = this.distanceValue;
				unit = "m";
				distanceUnit = unit;
				break;
		}
		distance = distanceValue != null ? distanceValue.intValue() : null;
		StellarPlaces.refreshNearbyPlaces(
				zoomLevel,
				centerLatitude,
				centerLongitude,
				distance,
				unit,
				placesListener);
	}

	@Override
	public void onLoadFailed(String error) {
		// A first-load failure is handled exactly like a refresh failure, so the view shows the
		// error either way.
		onRefreshFailed(error);
	}

	@Override
	public void onRefreshFailed(String error) {
		super.onRefreshFailed(error);
		getView().showError(error);
	}

	@Override
	public void onRefreshSuccess(StellarData data) {
		super.onRefreshSuccess(data);

		StellarPlaces.Model.Places places = (StellarPlaces.Model.Places) data;
		if (places.getCenterpoint() != null && !places.getCenterpoint().isEmpty()) {
			centerLatitude = places.getCenterpoint().get(0);
			centerLongitude = places.getCenterpoint().get(1);
		}
		getView().showRefreshedPlaces(places.getPlaces(), places.getTotalEntries());
	}

	@Override
	public void refreshData() {
		if (usePagedQuery) {
			// Paged queries restart at page 1 by overwriting the "page" entry of the shared map.
			queryParams.put("page", Integer.toString(1));
			StellarPlaces.refreshNearbyPlaces(queryParams, placesListener);
		} else if (locationSet && distanceSet)
			searchNearby(1,
					centerLatitude,
					centerLongitude,
					distanceValue,
					distanceUnit);
		else if (locationSet)
			StellarPlaces.refreshNearbyPlaces(
					1,
					centerLatitude,
					centerLongitude,
					placesListener);
		else
			StellarPlaces.refreshNearbyPlaces(
					1,
					query,
					placesListener);
		// The base refresh runs after the request has been started.
		super.refreshData();
	}
}
