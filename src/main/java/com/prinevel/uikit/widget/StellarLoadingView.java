package com.prinevel.uikit.widget;

import android.content.Context;
import android.provider.Settings;

/**
 * Loading-state helpers shared by the loading and list screens.
 */
public final class StellarLoadingView {

    private StellarLoadingView() {
    }

    /**
     * False when the user switched animations off in the system settings (animator scale 0).
     */
    public static boolean areAnimationsEnabled(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }
}
