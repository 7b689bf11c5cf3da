/*
 * Builds the store locator from two fragments and relays the buttons to them. The stores fragment
 * reports its latest places and location back through StoresListener, and the activity keeps them
 * only to hand them to the map screen. Filter choices round-trip through FiltersActivity: the last
 * accepted result is reopened as extras and pushed into the stores fragment.
 */
package com.prinevel.thun.stores;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.prinevel.locations.core.StellarPlaces;
import com.prinevel.thun.stores.discover.StoresFragment;
import com.prinevel.thun.stores.favorite.FavoriteStoreFragment;
import com.prinevel.thun.stores.filter.FiltersActivity;
import com.prinevel.thun.stores.map.StoreMapActivity;

import app.shake.BaseShakeActivity;

import it.thun.app.THUN.R;

import java.util.List;

/**
 * Store locator: the favourite store (when the caller says there is one) above the list of stores
 * near the user, with the filters screen, the map of the loaded stores and a button for the next
 * page.
 */
public class StoreLocatorActivity extends BaseShakeActivity implements StoresFragment.StoresListener {

    /**
     * Request code that marks a result in onActivityResult as coming from the filters screen.
     */
    private static final int FILTERS_REQUEST = 3333;

    /**
     * Created on first launch and looked up again by container id after recreation, since the
     * fragment manager restores the fragment but not this field.
     */
    private StoresFragment storesFragment;
    /**
     * Set by onPlacesLoaded and cleared by onLocationUnavailable. While it is null, the map button
     * does nothing.
     */
    private List<StellarPlaces.Model.Place> places;
    private Location location;
    /** The last filters applied, as FiltersActivity returned them; none at first, so that it starts empty. */
    private Intent filters = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_locator);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.store_locator_title);

        if (savedInstanceState == null) {
            storesFragment = StoresFragment.newInstance(false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The favourite container is filled only when the caller passes have_favorite as true;
            // otherwise it stays empty.
            if (getIntent().getBooleanExtra("have_favorite", false)) {
                transaction.replace(R.id.favorite_store_container, new FavoriteStoreFragment());
            }
            transaction.replace(R.id.stores_container, storesFragment);
            transaction.commit();
        } else {
            storesFragment = (StoresFragment) getSupportFragmentManager().findFragmentById(R.id.stores_container);
        }

        findViewById(R.id.filters_button).setOnClickListener(v -> startActivityForResult(
                new Intent(this, FiltersActivity.class).putExtras(filters), FILTERS_REQUEST));
        findViewById(R.id.map_button).setOnClickListener(v -> {
            if (places != null) {
                // Places go as a Gson JSON string, and the location goes as a Parcelable extra:
                // the one reported together with these places.
                startActivity(new Intent(this, StoreMapActivity.class)
                        .putExtra("stores", new Gson().toJson(places))
                        .putExtra("location", location));
            }
        });
        findViewById(R.id.load_more_button).setOnClickListener(v -> storesFragment.loadNextPage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or extra-less result leaves both the stored filters and the list unchanged.
        if (requestCode == FILTERS_REQUEST && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            filters = data;
            storesFragment.applyFilters(data.getExtras());
        }
    }

    @Override
    public void onPlacesLoaded(List<StellarPlaces.Model.Place> places, Location location) {
        this.places = places;
        this.location = location;
    }

    @Override
    public void onLocationUnavailable() {
        places = null;
    }

    @Override
    public int getScreenName() {
        return R.string.screen_store_locator;
    }
}
