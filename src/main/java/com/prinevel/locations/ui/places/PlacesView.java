/*
 * Contract for a paged place list screen: first and refreshed results each arrive with the total
 * entry count, and errors arrive as text.
 */
package com.prinevel.locations.ui.places;

import com.prinevel.locations.core.StellarPlaces.Model.Place;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface PlacesView extends EndlessListView {
	void showPlaces(List<Place> places, int totalEntries);
	void showRefreshedPlaces(List<Place> places, int totalEntries);
	void showError(String message);
}
