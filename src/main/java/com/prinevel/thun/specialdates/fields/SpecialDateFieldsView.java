/*
 * Screen operations the fields presenter calls: progress while saving, showing the question list,
 * reporting a completed save and closing.
 */
package com.prinevel.thun.specialdates.fields;

import com.prinevel.thun.specialdates.SpecialDateQuestion;
import com.prinevel.thun.specialdates.SpecialDatesView;

import java.util.HashMap;
import java.util.List;

public interface SpecialDateFieldsView extends SpecialDatesView {

    void showProgress(boolean show);
    void showFields(List<SpecialDateQuestion> fields);
    void onSaved(String id, HashMap<String, String> values);
    void closeScreen();
}
