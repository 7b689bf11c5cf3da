/*
 * Callbacks the presenter uses to deliver results: showPlaces replaces the list, and appendPlaces
 * adds a later page with updated totals.
 */
package com.prinevel.thun.stores.discover;

import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface StoresView extends EndlessListView {

    void appendPlaces(List<StellarPlaces.Model.Place> places, int totalResults, int totalPages);

    void showPlaces(List<StellarPlaces.Model.Place> places, int totalResults, int totalPages);
}
