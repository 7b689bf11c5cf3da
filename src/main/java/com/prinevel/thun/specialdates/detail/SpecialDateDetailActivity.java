/*
 * Shows one special date from the user's profile and lets the user delete it or open its fields
 * for editing. The date's id comes from the "special_date_id" extra and is handed to the
 * presenter, whose loadData, started at the end of onCreate, ends in showSpecialDate and
 * onLoadSuccess. A confirmed delete goes to the presenter, and its completion arrives as
 * onDeleted, which closes the screen with RESULT_OK and broadcasts "action_special_date_delete".
 * Edits saved in the fields screen come back as a local "action_special_date_update" broadcast
 * that redraws the card; that receiver lives from onCreate to onDestroy.
 */
package com.prinevel.thun.specialdates.detail;

import it.thun.app.THUN.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prinevel.thun.specialdates.fields.SpecialDateFieldsActivity;
import com.prinevel.thun.specialdates.SpecialDateData;

import androidx.core.view.ViewCompat;

import app.common.core.util.AlertUtils;

import app.ui.refresh.RefreshActivity;


import java.util.HashMap;

/**
 * Displays the details of a single special date.
 */

public class SpecialDateDetailActivity extends RefreshActivity<SpecialDateDetailView, SpecialDateDetailPresenter> implements SpecialDateDetailView {

    private TextView tagTextView;
    private TextView titleTextView;
    private TextView detailTextView;

    private ProgressDialog progressDialog;

    private BroadcastReceiver updateReceiver;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_special_date_details;
    }

    /**
     * Builds the dialog once on first use and reuses it; it is not cancelable, so it stays up
     * until onDeleted or showError dismisses it.
     */
    private void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.special_date_add_progress));
            progressDialog.setCancelable(false);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSpecialDate(SpecialDateData data) {

        // The title joins event type and celebrator with a space, e.g. "Birthday" and "Mother"
        // give "Birthday Mother"; the stored date string is formatted for display in the tag.
        String title = data.getValues().get(SpecialDateData.eventTypeKey) + " " + data.getValues().get(SpecialDateData.celebratorKey);
        String detail = data.getValues().get(SpecialDateData.relationshipKey);
        String date = data.getValues().get(SpecialDateData.eventDateKey);

        tagTextView.setText(SpecialDateData.formatDate(this, date));
        titleTextView.setText(title);
        detailTextView.setText(detail);
    }

    @Override
    protected SpecialDateDetailPresenter createPresenter() {

        Intent intent = getIntent();
        // A missing extra leaves the id null; the same key is read again for the modify action.
        String specialDateId = intent.getStringExtra("special_date_id");

        return new SpecialDateDetailPresenter(specialDateId);
    }

    @Override
    public void showError(String description) {
        // An error can end a delete that is in progress, so the dialog is dismissed before the
        // alert.
        showProgress(false);
        AlertUtils.showError(this, description);
    }

    @Override
    public void onDeleted() {
        showProgress(false);
        // The result tells a caller that started this screen for a result that the date is gone;
        // the broadcast reaches any screen registered locally for the delete action.
        setResult(RESULT_OK);
        finish();
        // Notify that special dates was deleted
        Intent intent = new Intent("action_special_date_delete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The platform title is hidden because the layout's own toolbar_title text view shows the
        // activity title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);

        ImageView imageView = findViewById(R.id.image_view);
        ImageView modifyImageView = findViewById(R.id.modify_image_view);
        ImageView deleteImageView = findViewById(R.id.delete_image_view);
        // The three image views get the same elevation so they cast shadows and sit above views of
        // lower elevation.
        ViewCompat.setElevation(imageView, 16f);
        ViewCompat.setElevation(modifyImageView, 16f);
        ViewCompat.setElevation(deleteImageView, 16f);

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());

        tagTextView = findViewById(R.id.tag_text_view);
        titleTextView = findViewById(R.id.title_text_view);
        detailTextView = findViewById(R.id.detail_text_view);

        // Delete card action listener
        findViewById(R.id.delete_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletion runs only from the positive button; the null negative listener means
                // "no" triggers nothing here.
                AlertUtils.showConfirmDialog(SpecialDateDetailActivity.this,
                        "",
                        getString(R.string.dates_confirm_delete_message),
                        getString(R.string.yes),
                        getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPresenter().deleteSpecialDate();
                                showProgress(true);
                            }
                        }, null);
            }
        });

        // Modify card action listener
        findViewById(R.id.modify_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The editor is started without a result; its saved changes come back through the
                // update broadcast registered below.
                String specialDateId = getIntent().getStringExtra("special_date_id");

                Intent intent = new Intent(SpecialDateDetailActivity.this, SpecialDateFieldsActivity.class);
                intent.putExtra("special_date_id", specialDateId);
                startActivity(intent);
            }
        });


        // Register a receiver to be aware that a special date has been updated
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_special_date_update");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The extras are set by SpecialDateFieldsActivity.onSaved: the id under idKey and
                // the full serialized answer map under fieldsKey; an intent without extras is
                // ignored.
                Bundle bundle = intent.getExtras();

                if (bundle != null) {

                    String id = bundle.getString(SpecialDateData.idKey);
                    HashMap<String, String> data = (HashMap<String, String>) bundle.getSerializable(SpecialDateData.fieldsKey);

                    showSpecialDate(new SpecialDateData(id, data));
                }
            }
        };
        // Registering in onCreate, not onResume, keeps the receiver active while the fields screen
        // is on top, which is when the update is sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

        getPresenter().loadData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering releases the receiver, which holds a reference to this activity; the null
        // check and reset make a repeated call harmless.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        super.onDestroy();
    }
}
