package com.prinevel.thun.specialdates.detail;

import com.prinevel.thun.specialdates.SpecialDateData;
import com.prinevel.thun.specialdates.SpecialDatesView;

/**
 * Interface View for the special date details.
 */

public interface SpecialDateDetailView extends SpecialDatesView {

    /**
     * Shows one special date's values.
     */
    void showSpecialDate(SpecialDateData profile);
    /**
     * Called once the deletion has been saved.
     */
    void onDeleted();
}
