package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * The toolbar's navigation ("up") icon, taken from the theme's homeAsUpIndicator.
 */
public final class ToolbarIcons {

    private ToolbarIcons() {
    }

    /** A drawable id, or 0 when the theme names none. */
    public static int getNavigationIcon(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.homeAsUpIndicator, value, true)) {
            return value.resourceId;
        }
        return 0;
    }
}
