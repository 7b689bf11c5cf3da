/*
 * Lists the member's special dates in a RecyclerView backed by a list the activity owns, and loads
 * them through a presenter that reads them from the profile. The presenter turns the profile's
 * date map into SpecialDateData rows, pushes them to the view, and then ends either the refresh or
 * the first load. Local broadcasts for add, update and delete trigger a refresh. A tap on a row
 * opens its detail screen with the date's label as special_date_id.
 */
package com.prinevel.thun.specialdates.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinevel.thun.profile.ThunProfile;
import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.specialdates.SpecialDatesPresenter;
import com.prinevel.thun.specialdates.SpecialDatesView;
import com.prinevel.thun.specialdates.add.AddSpecialDateActivity;
import com.prinevel.thun.specialdates.detail.SpecialDateDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.core.util.AlertUtils;
import app.ui.refresh.RefreshActivity;
import it.thun.app.THUN.R;

/**
 * The member's special dates, from the profile; a tap opens the date's detail, the add button the
 * add wizard. The list reloads when a date is added, changed or deleted.
 */
public class SpecialDatesActivity extends RefreshActivity<SpecialDatesListView, SpecialDatesListPresenter>
        implements SpecialDatesListView {

    /**
     * Read directly by the adapter. Only showSpecialDates replaces its contents, and it calls
     * notifyDataSetChanged right after so the adapter never works from a stale size.
     */
    private final List<SpecialDateData> dates = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Registered in onCreate and unregistered in onDestroy. Any of the three actions it listens
     * for causes a full refresh through the presenter.
     */
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPresenter().refreshData();
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_special_dates;
    }

    @Override
    protected SpecialDatesListPresenter createPresenter() {
        return new SpecialDatesListPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitle());

        RecyclerView list = findViewById(R.id.special_dates_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Anonymous ViewHolder subclass, since the base class is abstract. Rows look up
                // their child views by id on every bind instead of caching them.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_special_date, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final SpecialDateData data = dates.get(position);
                HashMap<String, String> values = data.getValues();
                ((TextView) holder.itemView.findViewById(R.id.special_date_title)).setText(
                        values.get(SpecialDateData.eventTypeKey) + " " + values.get(SpecialDateData.celebratorKey));
                ((TextView) holder.itemView.findViewById(R.id.special_date_date)).setText(
                        SpecialDateData.formatDate(SpecialDatesActivity.this, values.get(SpecialDateData.eventDateKey)));
                // The listener captures this row's data. When the holder is rebound to another
                // position, a new listener replaces this one.
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(SpecialDatesActivity.this, SpecialDateDetailActivity.class);
                    intent.putExtra("special_date_id", data.getLabel());
                    startActivityForResult(intent, 1);
                });
            }

            @Override
            public int getItemCount() {
                return dates.size();
            }
        };
        list.setAdapter(adapter);
        findViewById(R.id.add_date_button).setOnClickListener(
                v -> startActivity(new Intent(SpecialDatesActivity.this, AddSpecialDateActivity.class)));

        // All three actions share one receiver, and LocalBroadcastManager keeps delivery within
        // this app's process.
        IntentFilter filter = new IntentFilter("action_special_date_add");
        filter.addAction("action_special_date_update");
        filter.addAction("action_special_date_delete");
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Must be undone here, or LocalBroadcastManager would keep holding the inner receiver and,
        // through it, the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    @Override
    public void showSpecialDates(List<SpecialDateData> list) {
        dates.clear();
        dates.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {
        onLoadFailed(error);
        AlertUtils.showMessage(this, error);
    }

    @Override
    public int getScreenName() {
        return R.string.special_date_toolbar_title;
    }
}

/**
 * View contract of this screen: the base special-dates view plus one call that delivers the full
 * list.
 */
interface SpecialDatesListView extends SpecialDatesView {
    void showSpecialDates(List<SpecialDateData> dates);
}

class SpecialDatesListPresenter extends SpecialDatesPresenter<SpecialDatesListView> {
    @Override
    public void loadData() {
        // The first load calls loadProfile with false and refreshData calls it with true. The base
        // presenter decides what the flag changes.
        loadProfile(false);
    }

    @Override
    public void refreshData() {
        // super.refreshData runs before the reload, so any state it sets is already in place when
        // onProfileReceived checks isRefreshing.
        super.refreshData();
        loadProfile(true);
    }

    @Override
    protected void onProfileReceived(ThunProfile.Profile profile) {
        // Called before profileSpecialDates is read, so the base class's handling of this profile
        // has already run.
        super.onProfileReceived(profile);
        List<SpecialDateData> dates = new ArrayList<>();
        // A null map gives an empty list and null entries are skipped, yet the list is still sent,
        // so the screen clears instead of keeping old rows. Each map key goes to SpecialDateData
        // as its first argument.
        if (profileSpecialDates != null) {
            for (Map.Entry<String, HashMap<String, String>> e : profileSpecialDates.entrySet()) {
                if (e.getValue() != null) dates.add(new SpecialDateData(e.getKey(), e.getValue()));
            }
        }
        getView().showSpecialDates(dates);
        // The completion to report depends on how the load began: a refresh is closed with
        // onRefreshSuccess, and the first load with the view's onLoadSuccess.
        if (isRefreshing()) onRefreshSuccess(null); else getView().onLoadSuccess();
    }
}
