/*
 * View contract for the card's two mutually exclusive prompts.
 */
package com.prinevel.thun.specialdates.cta;

import com.prinevel.thun.specialdates.SpecialDatesView;

public interface SpecialDatesCtaView extends SpecialDatesView {
    void showGoToListCta();
    void showAddDateCta();
}
