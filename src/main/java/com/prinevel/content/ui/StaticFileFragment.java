/*
 * Inflates a layout holding a WebView, then in onViewCreated reads its arguments, enables
 * JavaScript, optionally turns on zoom, and installs a client that either leaves navigation to the
 * WebView or hands each link to an ACTION_VIEW intent, before loading the URL.
 */
package com.prinevel.content.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import it.thun.app.THUN.R;

/**
 * Shows one static file (its URL is the "static_file_name" argument) in a WebView; links open in
 * the browser when "static_file_open_url_externally" is set.
 */
public class StaticFileFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.stellar_fragment_static_file, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without arguments an empty Bundle is used, so every flag reads false and the URL reads as an
    // empty string.
    Bundle args = getArguments() != null ? getArguments() : new Bundle();
    final boolean openExternally = args.getBoolean("static_file_open_url_externally", false);
    WebView webView = view.findViewById(R.id.web_view);
    webView.getSettings().setJavaScriptEnabled(true);
    if (args.getBoolean("static_file_allow_zoom", false)) {
      webView.getSettings().setSupportZoom(true);
      webView.getSettings().setBuiltInZoomControls(true);
      // Pinch zoom works, but the on-screen zoom buttons stay hidden.
      webView.getSettings().setDisplayZoomControls(false);
    }
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView v, String url) {
        // Returning false lets the WebView follow the link itself.
        if (!openExternally) return false;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
      }
    });
    // The first page is loaded here directly and does not pass through shouldOverrideUrlLoading,
    // so it shows in the WebView even when links open externally.
    webView.loadUrl(args.getString("static_file_name", ""));
  }
}
