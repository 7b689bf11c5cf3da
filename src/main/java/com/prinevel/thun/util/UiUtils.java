/*
 * Small UI helpers: one runs a task after three seconds, the other paints a TextView's text with a
 * linear colour gradient.
 */
package com.prinevel.thun.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.widget.TextView;

public class UiUtils {
    public static void runDelayed(Runnable toRun) {
        new Handler().postDelayed(toRun, 3000);
    }

    public static void applyGradient(TextView textView, int[] colours) {
        // The stops are 0 and 1, so colours must hold exactly two entries.
        Shader textShader = new LinearGradient(0, 0, 100, 40, colours, new float[]{0, 1}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
    }
}
