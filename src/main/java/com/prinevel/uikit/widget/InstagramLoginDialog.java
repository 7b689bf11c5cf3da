/*
 * Loads the authorize page in a WebView and checks each navigation against the redirect URI. On a
 * match the URL is parsed, and either the token is stored and reported or the error is reported.
 * Both outcomes, and load errors too, go through finish, which dismisses the dialog first and then
 * calls the listener if one is set. A user cancel reaches onCancel instead. The listener is a
 * plain field and is not kept in saved state, so a recreated fragment has none until
 * setLoginListener is called again.
 */
package com.prinevel.uikit.widget;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import app.mobile.sdk.util.PreferenceStore;
import it.thun.app.THUN.R;

/**
 * Instagram sign-in in a web page (OAuth implicit flow). The token from the redirect is stored
 * under the preference "instagram_token" and passed to the listener.
 */
public class InstagramLoginDialog extends DialogFragment {

    private InstagramLoginListener loginListener;

    public void setLoginListener(InstagramLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String redirectUri = getString(R.string.instagram_redirect_uri);
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so the redirect URI followed by any query or fragment
                // counts. Returning true stops the WebView from loading that URL.
                if (url.startsWith(redirectUri)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error ends the flow with a null token and the error description.
                finish(null, description);
            }
        });
        // response_type=token asks for the token in the redirect's URL fragment, which onRedirect
        // reads.
        webView.loadUrl(Uri.parse(getString(R.string.instagram_authorize_url)).buildUpon()
                .appendQueryParameter("client_id", getString(R.string.instagram_client_id))
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("response_type", "token")
                .build().toString());
        return webView;
    }

    /**
     * The redirect carries "#access_token=..." on success and "?error_description=..." otherwise.
     */
    private void onRedirect(Uri uri) {
        String fragment = uri.getFragment();
        if (fragment != null && fragment.startsWith("access_token=")) {
            // Everything after the prefix is taken as the token, e.g. the fragment
            // "access_token=abc" gives "abc".
            String token = fragment.substring("access_token=".length());
            PreferenceStore store = new PreferenceStore(requireContext());
            // The token is stored before the listener runs, so onSuccess can already find it under
            // "instagram_token".
            store.putString("instagram_token", token);
            store.apply();
            finish(token, null);
        } else {
            String error = uri.getQueryParameter("error_description");
            // Falls back to the bare "error" parameter when there is no description. Both may be
            // missing, and onError then gets null.
            finish(null, error != null ? error : uri.getQueryParameter("error"));
        }
    }

    private void finish(String token, String error) {
        // Allowing state loss lets the dismiss go through even after the host has saved its state.
        dismissAllowingStateLoss();
        if (loginListener == null) {
            return;
        }
        // A null token means failure. A success always carries the token parsed in onRedirect.
        if (token != null) {
            loginListener.onSuccess(token);
        } else {
            loginListener.onError(error);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs only when the user cancels, not when finish dismisses the dialog, so a
        // listener gets exactly one of the three callbacks.
        super.onCancel(dialog);
        if (loginListener != null) {
            loginListener.onCancel();
        }
    }

    public interface InstagramLoginListener {
        void onSuccess(String token);

        void onCancel();

        void onError(String errorMessage);
    }
}
