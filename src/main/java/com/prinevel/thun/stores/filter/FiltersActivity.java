/*
 * Edits store-search filters: an open-now switch plus type and service selections shown as two
 * three-column grids. Starting values arrive in intent extras. The presenter delivers categories
 * through showTypes and showServices. The adapters report taps through the selection callbacks,
 * which add or remove category names in the same lists the adapters read when binding. Choosing
 * the apply menu item packs the current state under the same extra keys, returns RESULT_OK and
 * finishes; leaving any other way sets no result.
 */
package com.prinevel.thun.stores.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mvp.loading.LoadingActivity;

import com.prinevel.locations.core.StellarPlaces.Model.Category;
import com.prinevel.thun.customViews.GridSpacingItemDecoration;

import it.thun.app.THUN.R;

import java.util.ArrayList;
import java.util.List;

public class FiltersActivity
        extends LoadingActivity<FiltersView, FiltersPresenter>
        implements FiltersView,TypeAdapter.TypeSelectionListener, ServiceAdapter.ServiceSelectionListener
{
    /**
     * Mirrors the switch; it is written on every toggle and read only when the filters are
     * applied.
     */
    private boolean openNow;
    /**
     * Names of the selected categories. The same list object is handed to the adapter, so rows
     * rebound after scrolling show the current selections.
     */
    private ArrayList<String> selectedServices;
    private ArrayList<String> selectedTypes;
    private SwitchCompat openNowSwitch;
    private RecyclerView typesRecyclerView;
    private RecyclerView servicesRecyclerView;

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_store_filters;
    }

    @Override
    public int getScreenName()
    {
        return R.string.screen_store_filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setSupportActionBar(findViewById(R.id.toolbar));
        // The title is drawn by the toolbar's own text view below, so the action bar's default
        // title is turned off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getTitle());

        Bundle arguments = getIntent().getExtras();

        // Extras use the same keys applyFilters writes, so a caller can pass back a previous
        // result to reopen the screen with those filters.
        if (arguments != null)
        {
            openNow = arguments.getBoolean("filter_open");
            selectedTypes = arguments.getStringArrayList("filter_types");
            selectedServices = arguments.getStringArrayList("filter_services");
        }
        else
        {
            // No extras means no filters: the switch is off and nothing is selected.
            openNow = false;
            selectedTypes = new ArrayList<>();
            selectedServices = new ArrayList<>();
        }

        typesRecyclerView = findViewById(R.id.types_recycler_view);
        // The decoration's last argument, 3, matches the grid's span count of three columns.
        typesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        typesRecyclerView.addItemDecoration(new GridSpacingItemDecoration(this, 12, 3));
        typesRecyclerView.setNestedScrollingEnabled(false);

        servicesRecyclerView = findViewById(R.id.services_recycler_view);
        servicesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        servicesRecyclerView.addItemDecoration(new GridSpacingItemDecoration(this, 12, 3));
        servicesRecyclerView.setNestedScrollingEnabled(false);

        openNowSwitch = findViewById(R.id.open_now_switch);
        // The checked state is set before the listener is attached, so restoring the initial value
        // does not pass through the callback.
        openNowSwitch.setChecked(openNow);
        openNowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                openNow = isChecked;
            }
        });
    }

    @Override
    protected FiltersPresenter createPresenter()
    {
        return new FiltersPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.store_filters, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int menuItemId = menuItem.getItemId();

        if (menuItemId == R.id.action_apply)
        {
            applyFilters();

            return true;
        }
        else
        {
            // Other items go to the default handling; no result is set on this path.
            return super.onOptionsItemSelected(menuItem);
        }
    }

    private void applyFilters()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("filter_open", openNow);
        bundle.putStringArrayList("filter_types", selectedTypes);
        bundle.putStringArrayList("filter_services", selectedServices);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // RESULT_OK carrying all three extras is the only result this screen produces.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showTypes(List<Category> types)
    {
        TypeAdapter adapter = new TypeAdapter(types, selectedTypes, this);
        typesRecyclerView.setAdapter(adapter);
    }

    @Override
    public void showServices(List<Category> services)
    {
        ServiceAdapter adapter = new ServiceAdapter(services, selectedServices, this);
        // Service rows ignore taps unless made selectable; type rows are always tappable.
        adapter.setSelectable(true);
        servicesRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onTypeSelected(Category type)
    {
        selectedTypes.add(type.getName());
    }

    @Override
    public void onServiceSelected(Category service)
    {
        selectedServices.add(service.getName());
    }

    @Override
    public void onTypeDeselected(Category type)
    {
        // List.remove(Object) drops the first equal name; removing a name that is not present
        // leaves the list unchanged.
        selectedTypes.remove(type.getName());
    }

    @Override
    public void onServiceDeselected(Category service)
    {
        selectedServices.remove(service.getName());
    }
}
