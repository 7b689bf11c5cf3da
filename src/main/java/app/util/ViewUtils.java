/*
 * Static helpers for finding views and for setting text, enabled state, click listeners and
 * visibility on groups of views, plus showing errors as toasts. The Activity variants look IDs up
 * through findView. The InView variants go through findViewInView, which searches the given view's
 * subtree and then its whole root view. Several text setters replace null with an empty string.
 * The HTML helpers strip style blocks and convert newlines before passing the result to
 * setSpannedText and TextFormatter.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import it.thun.app.THUN.R;

public class ViewUtils {

	/**
	 * Unchecked cast: the caller's expected type T is assumed, so a mismatched view type fails
	 * with ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(Activity activity, int viewId) {
		return (T)activity.findViewById(viewId);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewInView(View view, int viewId) {
		if (view != null) {
			View v = view.findViewById(viewId);
			// Falls back to the root view so an ID outside the given view's subtree is still
			// found; returns null if neither search matches.
			if (v == null) v = view.getRootView().findViewById(viewId);
			return (T)v;
		} else {
			return null;
		}
	}

	public static CharSequence getTextOf(Activity activity, int textViewId) {
		// The ID must belong to a TextView in the activity's current layout.
		return ViewUtils.<TextView>findView(activity, textViewId).getText();
	}

	// Returns true when the activity is null or already destroyed.
	public static boolean isActivityDestroyed(Activity activity) {
		return activity == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
	}

	/**
	 * Applies the same enabled state to every listed ID; each ID must resolve to a view.
	 */
	public static <T extends View> void setEnabledAll(Activity activity, boolean isEnabled, int...viewIds) {
		for (int viewId : viewIds) findView(activity, viewId).setEnabled(isEnabled);
	}

	public static <T extends View> void setEnabledAllInView(View view, boolean isEnabled, int...viewIds) {
		for (int viewId : viewIds) findViewInView(view, viewId).setEnabled(isEnabled);
	}

	public static <T extends View> void setOnClickAll(Activity activity, View.OnClickListener onClickListener, int...viewIds) {
		for (int viewId : viewIds) findView(activity, viewId).setOnClickListener(onClickListener);
	}

	public static <T extends TextView> void setTextAll(Activity activity, String value, int...viewIds) {
		for (int viewId : viewIds) ((TextView)findView(activity, viewId)).setText(value);
	}

	public static <T extends TextView> void setTextAllInView(View view, String value, int...viewIds) {
		// Null is replaced with an empty string before being set on every listed view.
		if (value == null) value = "";
		for (int viewId : viewIds) ((TextView)findViewInView(view, viewId)).setText(value);
	}

	@SuppressWarnings("unchecked")
	public static <T extends TextView> void setSpannedText(TextView v, Spanned val) {
		// A null Spanned clears the text; a null view makes the call a no-op.
		if(v != null && val != null) {
			v.setText(TextFormatter.format(val));
		} else if (v != null) {
			v.setText("");
		}
	}

	public static <T extends TextView> void setSafeText(TextView v, String val) {
		if(v != null && val != null) {
			v.setText(val);
		} else if (v != null) {
			v.setText("");
		}
	}

	@SuppressWarnings("deprecation")
	public static <T extends TextView> void setHtmlText(TextView v, String val) {
		// Null or empty input leaves the view's current text untouched, unlike setSafeText, which
		// clears it.
		if(TextUtils.isEmpty(val)) return;
		// The lazy match removes each style block separately, and newlines become <br /> so that
		// line breaks survive Html.fromHtml, which treats raw newlines as whitespace.
		ViewUtils.setSpannedText(v, Html.fromHtml(val.replaceAll("<style([\\s\\S]+?)</style>", "").replace("\n", "<br />")));
	}

	public static <T extends TextView> void setHtmlOrHide(TextView v, String val){
		if(v != null) {
			// Empty text hides the view with GONE so that it takes no layout space; otherwise the
			// view is made visible again in case an earlier call hid it.
			if(TextUtils.isEmpty(val)) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
				ViewUtils.setHtmlText(v, val);
			}
		}
	}

	public static <T extends TextView> void setTextOrHide(TextView v, String val){
		if(v != null) {
			if(TextUtils.isEmpty(val)) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
				ViewUtils.setSafeText(v, val);
			}
		}
	}

	public static <T extends View> void setVisibilityAll(Activity activity, int newVisibility, int...viewIds) {
		for (int viewId : viewIds) findView(activity, viewId).setVisibility(newVisibility);
	}

	public static <T extends View> void setVisibilityAllInView(View view, int newVisibility, int...viewIds) {
		for (int viewId : viewIds) findViewInView(view, viewId).setVisibility(newVisibility);
	}

	/**
	 * Logs the message, using String.valueOf so that a null message is safe to log, then shows a
	 * short toast. The toast uses the start-activity text for ActivityNotFoundException and a
	 * generic text for any other exception.
	 */
	public static void showError(Exception ex, Context context) {
		Log.e("Error", String.valueOf(ex.getMessage()));
		if (ex instanceof ActivityNotFoundException) {
			Toast.makeText(context, context.getResources().getString(R.string.error_start_activity), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.error_start_activity_generic), Toast.LENGTH_SHORT).show();
		}
	}
}
