/*
 * Shows a vertical list of offers that arrive in the launching intent as a JSON string under
 * "offers_list". onCreate sets up the toolbar with the activity title, then turns the JSON into
 * VoucherItems through Gson. Those items go to a VoucherAdapter on a RecyclerView with 30dp
 * spacing between items.
 */
package com.prinevel.thun.vouchers.events;

import it.thun.app.THUN.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinevel.offers.core.StellarOffers;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.list.VoucherAdapter;
import com.prinevel.uikit.widget.SpacingItemDecoration;

import app.shake.BaseShakeActivity;
import app.util.DisplayUtils;


import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StoreVouchersActivity extends BaseShakeActivity {

    private List<StellarOffers.Model.Offer> parseOffers(String offers) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds Offer objects instead of
        // generic maps.
        Type listOfOffers = new TypeToken<List<StellarOffers.Model.Offer>>() {}.getType();
        return gson.fromJson(offers, listOfOffers);
    }

    private List<VoucherLoader.VoucherItem> toVoucherItems(String value) {
        List<VoucherLoader.VoucherItem> offers = new ArrayList<>();
        // A missing or empty extra yields an empty list without parsing. Otherwise each parsed
        // offer is wrapped in a VoucherItem, keeping the JSON order.
        if (!TextUtils.isEmpty(value)) {
            List<StellarOffers.Model.Offer> storeOffers = parseOffers(value);
            for (StellarOffers.Model.Offer offer: storeOffers) {
                offers.add(new VoucherLoader.VoucherItem(offer));
            }
        }
        return offers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_events);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is turned off so the custom toolbar_title TextView shows it instead,
        // and the up arrow is enabled.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());

        List<VoucherLoader.VoucherItem> offers = toVoucherItems(getIntent().getStringExtra("offers_list"));
        VoucherAdapter adapter = new VoucherAdapter(offers);

        // The spacing is given in dp and converted to pixels, so the gap scales with screen
        // density.
        int pixelOffset = DisplayUtils.dpToPx(30.0F, this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(pixelOffset));
        recyclerView.setAdapter(adapter);
    }
}
