/*
 * Single-choice list field that shows a readable label for a stored raw value and lets the user
 * pick a new one from a dialog. initialize stores the raw original, fills mDomainMap from the
 * datum's domain list on first use, and puts the mapped label in the text box. showModal lists
 * mList with mSelectedData checked and writes the pick into both the text and mSelectedData.
 * getDataChanges then treats the text as unchanged when it equals either the raw original or its
 * label.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;


import com.prinevel.profile.core.StellarNewProfile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileListEditText extends ProfileModalEditText {

    /**
     * Each instance keeps its own map, created empty by the constructor.
     */
    protected LinkedHashMap<String, String> mDomainMap;
    protected List<String> mList;
    protected Context mContext;
    protected String mSelectedData;
    protected String mOriginalData;

    public ProfileListEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDomainMap = new LinkedHashMap<>();
    }

    /**
     * Merges every map in the domain list into one map. A key repeated in a later map overwrites
     * the earlier label but keeps its first position in iteration order.
     */
    private void initGenderDomainMap(List<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            mDomainMap.putAll(list.get(i));
        }
    }

    @Override
    public String getDataChanges() {
        // A hidden field never reports a change.
        if (getVisibility() == View.GONE) {
            return null;
        }

        String currentData = mEditText.getText().toString();

        // Example: with original "a" mapped to "Label A", text "a" or "Label A" returns null and
        // any other text is returned. With a null original both comparisons fail, so even empty
        // text counts as a change.
        if (currentData.equals(mOriginalData) || currentData.equals(mDomainMap.get(mOriginalData))) {
            return null;
        } else {
            return currentData;
        }
    }

    public String getSelectedData() {
        return mSelectedData;
    }

    @Override
    public void initialize(String originalData, StellarNewProfile.Model.Datum datum) {
        super.initialize(originalData, datum);
        mOriginalData = originalData;
        mSelectedData = originalData;

        // The map is filled only once, from the first datum that carries a domain, and later
        // initialize calls reuse it.
        if (mDomainMap.isEmpty()) {
            if (datum != null && datum.getDomain() != null) {
                initGenderDomainMap(datum.getDomain().getList());
            }
        }

        /*
         * Show domain value instead of raw value.
         */
        if (!TextUtils.isEmpty(originalData) && mDomainMap.containsKey(originalData)) {
            // Raw values that are not in the map keep the text set by super.initialize.
            mEditText.setText(mDomainMap.get(originalData));
        }
    }

    @Override
    public void onRightDrawableClick() {
        super.onRightDrawableClick();
        // Clearing the field also drops the selection, so the next dialog opens with no row
        // checked.
        mSelectedData = null;
    }

    public void setDataList(List<String> list) {
        mList = list;
    }

    public void setSelectedData(String data) {
        mSelectedData = data;
    }

    @Override
    public void showModal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Without a list no dialog is shown.
        if (mList == null || mList.isEmpty()) {
            return;
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.simple_list_item_single_choice, mList);
        // indexOf returns -1 when mSelectedData is null or not in mList, which leaves every row
        // unchecked.
        builder.setSingleChoiceItems(arrayAdapter, mList.indexOf(mSelectedData), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedData = arrayAdapter.getItem(which);
                mEditText.setText(mSelectedData);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }
}
