package app.common.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Alert dialogs, toasts and snackbars shared by every screen. A {@code boolean longDuration}
 * picks the long toast/snackbar; a {@code boolean cancelable} lets back or an outside tap close
 * the dialog; a second boolean {@code whenActive} skips the dialog while the activity finishes.
 */
public final class AlertUtils {

    private AlertUtils() {
    }

    // Toasts

    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showMessage(Context context, String message, boolean longDuration) {
        showToast(context, message, longDuration);
    }

    public static void showMessage(Context context, int messageRes) {
        showToast(context, context.getString(messageRes), false);
    }

    public static void showMessage(Context context, int messageRes, boolean longDuration) {
        showToast(context, context.getString(messageRes), longDuration);
    }

    public static void showMessageRes(Context context, int messageRes) {
        showMessage(context, messageRes, false);
    }

    public static void showMessageRes(Context context, int messageRes, boolean longDuration) {
        showMessage(context, messageRes, longDuration);
    }

    public static void showText(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showError(Context context, String message) {
        showToast(context, message, true);
    }

    public static void showErrorMessage(Context context, String message) {
        showToast(context, message, true);
    }

    // Snackbars

    public static void showMessage(View anchor, String message) {
        showSnackbar(anchor, message, false);
    }

    public static void showSnackbar(View anchor, String message, boolean longDuration) {
        Snackbar.make(anchor, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    // One-button alerts

    public static AlertDialog showAlert(Context context, String message) {
        return showAlert(context, null, message, true);
    }

    public static AlertDialog showAlert(Context context, String title, String message) {
        return showAlert(context, title, message, true);
    }

    public static AlertDialog showAlert(Context context, String title, String message, boolean cancelable) {
        return show(context, title, message, context.getString(android.R.string.ok), null, null, null, cancelable);
    }

    public static AlertDialog showAlert(Context context, int titleRes, int messageRes, boolean cancelable) {
        return showAlert(context, context.getString(titleRes), context.getString(messageRes), cancelable);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String button,
                                        DialogInterface.OnClickListener listener) {
        return show(context, title, message, button, listener, null, null, true);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String button,
                                        DialogInterface.OnClickListener listener, boolean cancelable) {
        return show(context, title, message, button, listener, null, null, cancelable);
    }

    public static AlertDialog showAlert(Context context, int titleRes, int messageRes, int buttonRes,
                                        DialogInterface.OnClickListener listener, boolean cancelable) {
        return show(context, context.getString(titleRes), context.getString(messageRes), context.getString(buttonRes),
                listener, null, null, cancelable);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String button,
                                        DialogInterface.OnClickListener listener, boolean cancelable, boolean whenActive) {
        if (whenActive && context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        return show(context, title, message, button, listener, null, null, cancelable);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, boolean cancelable) {
        return showAlert(context, title, message, cancelable);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, String button,
                                              DialogInterface.OnClickListener listener, boolean cancelable) {
        return showAlert(context, title, message, button, listener, cancelable);
    }

    public static AlertDialog showAlertDialog(Context context, int titleRes, int messageRes, int buttonRes,
                                              DialogInterface.OnClickListener listener, boolean cancelable) {
        return showAlert(context, titleRes, messageRes, buttonRes, listener, cancelable);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, String button,
                                              DialogInterface.OnClickListener listener, boolean cancelable, boolean whenActive) {
        return showAlert(context, title, message, button, listener, cancelable, whenActive);
    }

    public static AlertDialog showAlertWithButton(Context context, String title, String message, String button,
                                                  DialogInterface.OnClickListener listener) {
        return showAlert(context, title, message, button, listener);
    }

    public static AlertDialog showCancelableAlert(Context context, String title, String message, String button,
                                                  DialogInterface.OnClickListener listener, boolean cancelable) {
        return showAlert(context, title, message, button, listener, cancelable);
    }

    public static AlertDialog showSimpleAlert(Context context, String title, String message, boolean cancelable) {
        return showAlert(context, title, message, cancelable);
    }

    public static AlertDialog showErrorAlert(Context context, String title, String message, String button,
                                             DialogInterface.OnClickListener listener, boolean cancelable, boolean whenActive) {
        return showAlert(context, title, message, button, listener, cancelable, whenActive);
    }

    public static AlertDialog showErrorDialog(Context context, String title, String message) {
        return showAlert(context, title, message, true);
    }

    public static AlertDialog showError(Context context, String message, boolean cancelable) {
        return showAlert(context, null, message, cancelable);
    }

    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable) {
        return showAlert(context, title, message, cancelable);
    }

    public static AlertDialog showDialog(Context context, int titleRes, int messageRes, boolean cancelable) {
        return showAlert(context, titleRes, messageRes, cancelable);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String button,
                                         DialogInterface.OnClickListener listener, boolean cancelable) {
        return showAlert(context, title, message, button, listener, cancelable);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String button,
                                         DialogInterface.OnClickListener listener, boolean cancelable, boolean whenActive) {
        return showAlert(context, title, message, button, listener, cancelable, whenActive);
    }

    // Two-button confirmations

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String yes, String no,
                                                DialogInterface.OnClickListener yesListener,
                                                DialogInterface.OnClickListener noListener) {
        return show(context, title, message, yes, yesListener, no, noListener, true);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, String yes, String no,
                                                DialogInterface.OnClickListener yesListener,
                                                DialogInterface.OnClickListener noListener, boolean cancelable) {
        return show(context, title, message, yes, yesListener, no, noListener, cancelable);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int yesRes, int noRes,
                                                DialogInterface.OnClickListener yesListener,
                                                DialogInterface.OnClickListener noListener) {
        return show(context, context.getString(titleRes), context.getString(messageRes), context.getString(yesRes),
                yesListener, context.getString(noRes), noListener, true);
    }

    public static AlertDialog showConfirm(Context context, String title, String message, String yes, String no,
                                          DialogInterface.OnClickListener yesListener,
                                          DialogInterface.OnClickListener noListener) {
        return showConfirmDialog(context, title, message, yes, no, yesListener, noListener);
    }

    public static AlertDialog showConfirmation(Context context, int titleRes, int messageRes, int yesRes, int noRes,
                                               DialogInterface.OnClickListener yesListener,
                                               DialogInterface.OnClickListener noListener) {
        return showConfirmDialog(context, titleRes, messageRes, yesRes, noRes, yesListener, noListener);
    }

    public static AlertDialog showConfirmationDialog(Context context, String title, String message, String yes, String no,
                                                     DialogInterface.OnClickListener yesListener,
                                                     DialogInterface.OnClickListener noListener) {
        return showConfirmDialog(context, title, message, yes, no, yesListener, noListener);
    }

    private static AlertDialog show(Context context, String title, String message,
                                    String positive, DialogInterface.OnClickListener positiveListener,
                                    String negative, DialogInterface.OnClickListener negativeListener,
                                    boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, positiveListener);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.show();
    }
}
