/*
 * Profile gender field that displays the label of a domain entry and reports its key. A static,
 * insertion-ordered key-to-label map is shared by all instances. Each constructor replaces it with
 * an empty map, and the first initialize that brings a domain fills it. getDataChanges turns the
 * shown label back into a key. showModal lists the labels in map order in a single-choice dialog
 * that writes the chosen label into the text.
 */
package com.prinevel.profile.ui.views;

import it.thun.app.THUN.R;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prinevel.profile.core.StellarNewProfile;


import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StellarGenderEditText extends ProfileModalEditText {
    protected String mOriginalKey;
    protected static LinkedHashMap<String, String> mGenderDomainMap;

    public StellarGenderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Preserve order
        mGenderDomainMap = new LinkedHashMap<>(3);
    }

    /**
     * Merges the maps in list order; a repeated key keeps its first position but takes the later
     * label.
     */
    private void initGenderDomainMap(List<Map<String, String>> domainMapList) {
        for(int i = 0; i < domainMapList.size(); i++) {
            mGenderDomainMap.putAll(domainMapList.get(i));
        }
    }

    @Override
    public String getDataChanges() {
        if(getVisibility() == View.GONE) {
            return null;
        }
        String newData = mEditText.getText().toString();
        // Clearing a field that had a key reports an empty string.
        if(newData.isEmpty() && !TextUtils.isEmpty(mOriginalKey)){
            return "";
        }

        // Find key from value in view
        String key = null;
        // Reverse lookup: the first key in insertion order whose label equals the text wins, so a
        // repeated label resolves to the earlier key.
        for (Iterator<String> it = mGenderDomainMap.keySet().iterator(); it.hasNext(); ) {
            String candidate = it.next();

            if(newData.equals(mGenderDomainMap.get(candidate))) {
                key = candidate;
                break;
            }
        }

        // Text with no matching label, or the unchanged key, gives null.
        return ( (key != null) && !key.equals(mOriginalKey) ) ? key : null;
    }

    @Override
    public void initialize(String data, StellarNewProfile.Model.Datum datum) {
        super.initialize(data, datum);

        mOriginalKey = data;
        // The map is filled only while empty, so later domains are ignored once it holds entries.
        if (mGenderDomainMap.isEmpty() && (datum != null) && (datum.getDomain() != null)) {
            initGenderDomainMap(datum.getDomain().getList());
        }

        // A key that is not in the map leaves the text as it was.
        if (!TextUtils.isEmpty(data) && mGenderDomainMap.containsKey(data)) {
            mEditText.setText(mGenderDomainMap.get(data));
        }
    }

    @Override
    public void showModal() {
        final CharSequence[] genderValues = mGenderDomainMap.values().toArray(new CharSequence[mGenderDomainMap.size()]);

        String initialSelection = mOriginalKey;
        // A pending change, including the empty string after clearing, takes priority over the
        // original key.
        if(getDataChanges() != null) {
            initialSelection = getDataChanges();
        }

        // get index of key
        int index = 0;
        for (Iterator<String> it = mGenderDomainMap.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            if (key.equals(initialSelection)) {
                break;
            }
            index++;
        }
        // With no match the loop passes every entry; for example, three entries leave index 3,
        // which becomes -1 so no item is checked.
        if (index == mGenderDomainMap.size()) {
           index = -1; // Set as none selected if key never matched
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.choose_gender);
        builder.setSingleChoiceItems(genderValues, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mEditText.setText(genderValues[item]);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
