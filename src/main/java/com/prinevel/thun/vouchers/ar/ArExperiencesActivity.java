/*
 * Lists AR vouchers, launches the embedded AR scanner, and turns messages coming back from it into
 * a challenge-completed dialog. The zap button registers a local receiver and opens the scanner
 * with member data. A host message from the scene relaunches this activity with the message
 * extras. When that intent reaches onNewIntent, it parses them into a ZapMessage, loads the
 * challenge and adds ARCompletedDialogFragment. onResume unregisters the receiver, download
 * callbacks decide whether the list section appears, and swipe-to-refresh reloads the vouchers
 * fragment.
 */
package com.prinevel.thun.vouchers.ar;

import it.thun.app.THUN.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.shake.BaseShakeActivity;
import app.util.ViewUtils;

import com.prinevel.challenge.core.StellarChallenges;
import com.prinevel.thun.card.YourCardActivity;
import com.prinevel.thun.home.ContentRefreshListener;
import com.prinevel.thun.vouchers.VoucherLoader;
import com.prinevel.thun.vouchers.VouchersDownloadListener;
import com.prinevel.thun.vouchers.list.VouchersFragment;
import com.zappar.ZapparEmbed;


import java.util.List;

public class ArExperiencesActivity extends BaseShakeActivity
        implements VouchersDownloadListener, SwipeRefreshLayout.OnRefreshListener, ContentRefreshListener {

    private VouchersFragment mPartnerFragment;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * CLEAR_TOP removes activities above an existing ArExperiencesActivity in the task, and the
     * copied extras carry the host message that onNewIntent reads.
     */
    private BroadcastReceiver mZapparMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent activityIntent = new Intent(ArExperiencesActivity.this, ArExperiencesActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtras(intent.getExtras());
            startActivity(activityIntent);
        }
    };

    /**
     * Both refresh outcomes only stop the spinner that a swipe started.
     */
    @Override
    public void onContentRefreshFailure() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onContentRefreshSuccess() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getTitle());

        // Kept in a field so onRefresh can ask this same fragment instance to reload.
        mPartnerFragment = VouchersFragment.newInstance(3);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.vouchers_container, mPartnerFragment);
        fragmentTransaction.commit();

        // The first cloud is hidden but keeps its space; the last cloud is shown.
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);
        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);

        // Action of the host messages the receiver listens for; it is only registered once the zap
        // button is pressed.
        final IntentFilter filter = new IntentFilter("com.extrareality.AndroidSceneGraph.HOST_MESSAGE");

        Button zapButton = (Button) ViewUtils.findView(this, R.id.zap_button);
        zapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On devices that fail the compatibility check the button does nothing.
                if (ZapparEmbed.isCompatible(ArExperiencesActivity.this)) {
                    // Registered just before the scanner starts, so messages are caught while this
                    // activity is in the background; onResume unregisters it on return.
                    LocalBroadcastManager.getInstance(ArExperiencesActivity.this).registerReceiver(mZapparMessageReceiver, filter);

                    Intent zappar = new Intent(ArExperiencesActivity.this, ZapparEmbed.getZapcodeClassForIntent());
                    // hostappdata carries the member id and name string built by ZapparUtil.
                    zappar.putExtra("hostappdata", ZapparUtil.getAppToZapMessage(ArExperiencesActivity.this));
                    zappar.putExtra("barcolor", ContextCompat.getColor(ArExperiencesActivity.this, R.color.thunTeal));
                    startActivity(zappar);
                }
            }
        });

        Button completedButton = (Button) ViewUtils.findView(this, R.id.show_complete_button);
        completedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ArExperiencesActivity.this, ARChallengeResponsesListActivity.class));
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ZapMessage zap = ZapparUtil.getZapparMessage(intent);
        // Only a parsed message with a positive id leads to a request; intents without a message,
        // or with invalid JSON, are ignored.
        if (zap != null && zap.getId() > 0) {
            // Failures are dropped without feedback, leaving the screen without a dialog.
            StellarChallenges.getChallenge(zap.getId(), false, new StellarChallenges.ChallengeReceivedListener() {
                @Override
                public void failure(String message) {
                }

                @Override
                public void success(StellarChallenges.Model.Challenge challenge) {
                    FragmentManager fm = getSupportFragmentManager();
                    ARCompletedDialogFragment dialogFragment = ARCompletedDialogFragment.newInstance(challenge);
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.add(dialogFragment, "ar_dialog");
                    // commitAllowingStateLoss, because the callback can arrive after the activity
                    // has saved its state, where a plain commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_card) {
            Intent intent = new Intent(this, YourCardActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        mPartnerFragment.reloadVouchers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first, when nothing is registered;
        // LocalBroadcastManager ignores a receiver it does not hold.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mZapparMessageReceiver);
    }

    @Override
    public void onVouchersDownloadFailure() {
    }

    @Override
    public void onVouchersDownloadSuccess(List<VoucherLoader.VoucherItem> vouchers) {
        // The list container, its label and the completed button are shown only for a non-empty
        // list; a null or empty list leaves them as they are.
        if (vouchers != null && vouchers.size() > 0) {
            ViewUtils.findView(this, R.id.vouchers_container).setVisibility(View.VISIBLE);
            ViewUtils.findView(this, R.id.ar_list_label).setVisibility(View.VISIBLE);
            ViewUtils.findView(this, R.id.show_complete_button).setVisibility(View.VISIBLE);
        }
    }
}
