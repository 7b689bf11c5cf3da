/*
 * Callback a row uses to report which special date question was tapped.
 */
package com.prinevel.thun.specialdates.fields;

import com.prinevel.thun.specialdates.SpecialDateQuestion;

public interface SpecialDateFieldListener {
    void onFieldClicked(SpecialDateQuestion challenge);
}
