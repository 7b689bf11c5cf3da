/*
 * Shows one content page in a WebView. onViewCreated configures the WebView from the arguments the
 * activity supplied, then gives the page name to the presenter and starts loading. The presenter
 * answers through showContentPage, which loads the page URL with the suffix appended, or through
 * showContentPageError. ContentWebViewClient moves the loading fragment between its content and
 * error states, and routes every link: mailto, tel and sms links go to choosers, and other links
 * open externally or in the same WebView, depending on openUrlExternally.
 */
package com.prinevel.content.ui;

import it.thun.app.THUN.R;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.core.util.AlertUtils;
import app.mvp.loading.LoadingFragment;
import com.prinevel.content.core.StellarContentPages;

public class ContentPageFragment extends LoadingFragment<ContentPageView, ContentPagePresenter> implements ContentPageView {
  private WebView webView;
  private boolean openUrlExternally;
  private String appendToUrl;

  @Override
  protected ContentPagePresenter createPresenter() {
    return new ContentPagePresenter();
  }

  public boolean isOpenUrlExternally() {
    return openUrlExternally;
  }

  @Override
  public void showContentPage(StellarContentPages.Model.ContentPage data) {
    String url = data.getUrl();
    // appendToUrl defaults to "", so without a suffix the URL loads unchanged.
    webView.loadUrl(url+appendToUrl);
  }

  @Override
  public void showContentPageError(String errorMessage) {
    // The error message is dropped, and only the generic error state is shown.
    showError();
  }

  /**
   * Static nested, so it keeps only the explicit fragment reference it is given.
   */
  protected static class ContentWebViewClient extends WebViewClient {
    private ContentPageFragment fragment;

    /**
     * Set when the main frame fails, so the following onPageFinished shows the error state instead
     * of the content. That onPageFinished then resets the flag for the next load.
     */
    private boolean mainFrameError;

    protected ContentWebViewClient(ContentPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Every finished load without a main-frame error, including later in-page navigation,
      // switches the fragment to its content state.
      if (!mainFrameError)
        fragment.showContent();
      mainFrameError = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);
      // Errors in sub-resources such as images are ignored, so the page still counts as loaded.
      if (request.isForMainFrame()) {
        mainFrameError = true;
        fragment.showError();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
      if (urlString.startsWith("mailto:")) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(urlString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.send_email_label)));
        } catch (ActivityNotFoundException e) {
          AlertUtils.showText(fragment.getContext(), e.getMessage());
        }
      } else if (urlString.startsWith("tel:")) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(urlString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.call_number_label)));
        } catch (ActivityNotFoundException e) {
          AlertUtils.showText(fragment.getContext(), e.getMessage());
        }
      } else if (urlString.startsWith("sms:")) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.send_sms_label)));
        } catch (ActivityNotFoundException e) {
          AlertUtils.showText(fragment.getContext(), e.getMessage());
        }
      } else if (fragment.isOpenUrlExternally()) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        try {
          fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          AlertUtils.showText(fragment.getContext(), e.getMessage());
        }
      } else
        view.loadUrl(urlString);
      // Always true, so the WebView never navigates on its own. In-app navigation happens only
      // through the explicit loadUrl above.
      return true;
    }
  }

  @Override
  protected int getContentLayoutId() {
    return R.layout.stellar_fragment_content_page;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    webView = (WebView) view.findViewById(R.id.content_view);
    webView.setWebViewClient(new ContentWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

    Bundle args = getArguments();

    // Enables pinch zoom with the on-screen zoom buttons hidden.
    if (args.getBoolean("content_page_allow_zoom", false)) {
      webView.getSettings().setSupportZoom(true);
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setDisplayZoomControls(false);
    }

    // Lays the page out with a wide viewport and zooms it out to fit the screen width.
    if (args.getBoolean("content_page_wrap_content", false)) {
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setLoadWithOverviewMode(true);
    }

    // Both fields are assigned before loadData, so showContentPage finds the suffix set even if
    // the presenter answers at once.
    openUrlExternally = args.getBoolean("content_page_open_url_externally", false);
    appendToUrl = args.getString("content_page_append_string_to_url", "");
    String name = args.getString("content_page_name", "");
    // An empty name makes the presenter skip the fetch, and the fragment stays in its initial
    // state.
    getPresenter().setContentPageName(name);
    getPresenter().loadData();

  }
}
