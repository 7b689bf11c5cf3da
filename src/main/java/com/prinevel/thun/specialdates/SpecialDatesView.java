/*
 * View contract for special-date screens: the refresh view plus error reporting.
 */
package com.prinevel.thun.specialdates;

import app.ui.refresh.RefreshView;

public interface SpecialDatesView extends RefreshView {
    public void showError(String error);
}
