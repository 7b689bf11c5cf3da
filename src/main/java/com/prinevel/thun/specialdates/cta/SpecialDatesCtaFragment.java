/*
 * Home-screen card that shows one of two calls to action: an add-date prompt when the profile has
 * no upcoming special date, or a link to the list when it does. The presenter makes the choice and
 * calls `showAddDateCta` or `showGoToListCta`. The fragment listens for local add, update and
 * delete broadcasts and asks the presenter to refresh 700 ms after each one. Load success and
 * errors are forwarded to the host, but only if the host implements `ContentRefreshListener`.
 */
package com.prinevel.thun.specialdates.cta;

import it.thun.app.THUN.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.specialdates.add.SpecialDateIntroActivity;
import com.prinevel.thun.specialdates.list.SpecialDatesActivity;

import app.ui.refresh.RefreshFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


public class SpecialDatesCtaFragment extends RefreshFragment<SpecialDatesCtaView, SpecialDatesCtaPresenter> implements SpecialDatesCtaView {

    /**
     * Set only when the host context implements `ContentRefreshListener`, and null otherwise,
     * hence the null checks before each use.
     */
    private ContentRefreshListener listener;

    private BroadcastReceiver specialDateReceiver;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * fragment, and delayed refreshes run there.
     */
    private final Handler handler = new Handler();

    private View addDateLayout;
    private View goToListLayout;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_special_dates_cta;
    }

    @Override
    protected SpecialDatesCtaPresenter createPresenter() {
        return new SpecialDatesCtaPresenter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ContentRefreshListener)
            listener = (ContentRefreshListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in `onCreate` and removed in `onDestroy`, so the receiver lives as long as
        // the fragment and not just its view.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_special_date_add");
        intentFilter.addAction("action_special_date_update");
        intentFilter.addAction("action_special_date_delete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(specialDateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast posts its own delayed refresh. Three broadcasts in quick
                // succession therefore cause three `refreshData` calls.
                handler.postDelayed(() -> {
                    SpecialDatesCtaFragment.this.getPresenter().refreshData();
                }, 700L);
            }
        }, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering and clearing pending callbacks stops a queued refresh from reaching a
        // presenter whose fragment is already destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(specialDateReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLoadSuccess() {
        super.onLoadSuccess();
        if(listener!=null)
            listener.onContentRefreshSuccess();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached for the two show methods, which therefore must not run before this point.
        addDateLayout = view.findViewById(R.id.layout_add_date);
        goToListLayout = view.findViewById(R.id.layout_go_to_list);

        // Opens the intro screen of the add flow as a new activity.
        view.findViewById(R.id.add_date_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SpecialDateIntroActivity.class);
                startActivity(intent);
            }
        });

        // The whole go-to-list layout is the click target, not a button inside it.
        view.findViewById(R.id.layout_go_to_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SpecialDatesActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showAddDateCta() {
        // Hides the other layout first, so only one of the two prompts is visible at a time.
        goToListLayout.setVisibility(View.GONE);
        addDateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGoToListCta() {
        addDateLayout.setVisibility(View.GONE);
        goToListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String error) {
        // The error text is not shown here; the host is only told that the refresh failed, and
        // without a host listener nothing happens.
        if(listener!=null)
            listener.onContentRefreshFailure();
    }
}
