// Stand-in for the Zappar embed SDK (com.zappar.ZapparEmbed), which no registry serves. The AR
// viewer can't run here, so no device counts as compatible.
package com.zappar;

import android.app.Activity;
import android.content.Context;

public class ZapparEmbed {
    public static boolean isCompatible(Context context) {
        return false;
    }

    public static Class<?> getZapcodeClassForIntent() {
        return Activity.class;
    }
}
