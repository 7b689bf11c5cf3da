/*
 * Lists the questions of one special date with their current answers and saves edits when the user
 * leaves. The presenter loads the profile and the question definitions, then calls showFields.
 * Tapping a row starts UpdateFieldActivity for a result, and a changed answer is written both to
 * the presenter's answer map and to the adapter row. Back is routed to the presenter, which either
 * saves and later calls onSaved or calls closeScreen directly; onSaved closes the screen and
 * broadcasts the saved answers for the detail screen.
 */
package com.prinevel.thun.specialdates.fields;

import it.thun.app.THUN.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.specialdates.SpecialDateQuestion;
import com.prinevel.uikit.widget.SpacingItemDecoration;

import app.util.DisplayUtils;

import app.common.core.util.AlertUtils;

import app.ui.refresh.RefreshActivity;


import java.util.HashMap;
import java.util.List;

/**
 * Displays a list of questions from a specific special date.
 */

public class SpecialDateFieldsActivity extends RefreshActivity<SpecialDateFieldsView, SpecialDateFieldsPresenter> implements SpecialDateFieldsView, SpecialDateFieldListener {

    /**
     * Request code that ties the edit screen's result back to onActivityResult.
     */
    private static final int REQUEST_UPDATE_FIELD = 100;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private SpecialDateFieldsAdapter adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_special_date_fields;
    }

    @Override
    public void showProgress(boolean show) {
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
    public void showFields(List<SpecialDateQuestion> fields) {
        // A fresh adapter is made on each load, with this activity as the row click listener.
        adapter = new SpecialDateFieldsAdapter(fields, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showError(String description) {
        AlertUtils.showError(this, description);
    }

    @Override
    public void closeScreen() {
        // Calls the superclass directly because this class's onBackPressed hands control back to
        // the presenter, which would call closeScreen again.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UpdateFieldActivity sets RESULT_OK only when the answer changed, returning the
        // question's internal name as "id" and the answer as "value".
        if (requestCode == REQUEST_UPDATE_FIELD && resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            String value = data.getStringExtra("value");

            // The presenter's copy is what gets saved, and updating it marks the screen as
            // changed; the adapter's copy only refreshes what is shown.
            getPresenter().updateField(id, value);
            adapter.updateItemValue(id, value);
        }
    }

    @Override
    public void onBackPressed() {
        getPresenter().onBackPressed();
    }

    @Override
    protected SpecialDateFieldsPresenter createPresenter() {
        Intent intent = getIntent();
        String specialDateId = intent.getStringExtra("special_date_id");

        return new SpecialDateFieldsPresenter(specialDateId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.detail);

        int spacing = DisplayUtils.dpToPx(16f, this);

        // The base class's content view becomes the list, so the layout's root has to be a
        // RecyclerView or the cast fails.
        recyclerView = (RecyclerView) mContentView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));

        findViewById(R.id.last_cloud).setVisibility(View.VISIBLE);
        findViewById(R.id.first_cloud).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFieldClicked(SpecialDateQuestion item) {

        Intent intent = new Intent(this, UpdateFieldActivity.class);
        // The challenge travels as Gson JSON in a string extra, and UpdateFieldActivity parses it
        // back.
        intent.putExtra("challenge", new Gson().toJson(item.getChallenge()));
        intent.putExtra("value", item.getDate());

        startActivityForResult(intent, REQUEST_UPDATE_FIELD);
    }

    @Override
    public void onSaved(String id, HashMap<String, String> fields) {
        AlertUtils.showMessage(this, R.string.saved);
        closeScreen();

        // Notify that field was updated
        Bundle bundle = new Bundle();
        bundle.putString(SpecialDateData.idKey, id);
        bundle.putSerializable(SpecialDateData.fieldsKey, fields);

        Intent intent = new Intent("action_special_date_update");
        intent.putExtras(bundle);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
