/*
 * Starts an activity, from an activity or a fragment, with or without a request code, passing
 * scene-transition options built by options(). That method pairs each given view with its
 * transition name and skips null views and views with no name.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities with a scene transition that carries the given views, each under its
 * transition name (views without one are left out).
 */
public final class SharedElementTransitions {

    private SharedElementTransitions() {
    }

    public static void startActivity(Activity activity, Intent intent, View[] views) {
        activity.startActivity(intent, options(activity, views));
    }

    public static void startActivity(Fragment fragment, Intent intent, View[] views) {
        // requireActivity throws if the fragment is not attached, so these calls only work while
        // it is.
        fragment.startActivity(intent, options(fragment.requireActivity(), views));
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, View[] views) {
        activity.startActivityForResult(intent, requestCode, options(activity, views));
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode, View[] views) {
        fragment.startActivityForResult(intent, requestCode, options(fragment.requireActivity(), views));
    }

    @SuppressWarnings("unchecked")
    private static Bundle options(Activity activity, View[] views) {
        // Only views that have a transition name can be shared, so the list may end up shorter
        // than the array; with views A (named "photo") and B (unnamed), only A goes in.
        List<Pair<View, String>> pairs = new ArrayList<>();
        for (View view : views) {
            String name = view == null ? null : ViewCompat.getTransitionName(view);
            if (name != null) {
                pairs.add(Pair.create(view, name));
            }
        }
        // The generic Pair array can only be made raw, which is why the unchecked warning is
        // suppressed above.
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                pairs.toArray(new Pair[0])).toBundle();
    }
}
