/*
 * Hosts an ad web page inside a WebBrowserFragment placed in the base activity's web container;
 * launch packs the page bundle and an optional fixed title into the intent. initFragment reads
 * those extras before the base content setup runs. currentWebView reaches the page through the
 * fragment, so when no bundle arrived, reload and bridge binding do nothing and back simply
 * finishes. AdBrowserChromeClient drives the progress bar, the close button and the title, and
 * receives the activity results forwarded to it.
 */
package com.lemon.faceu.business.web.webjs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lemon.faceu.facade.R;
import com.ss.android.adwebview.WebView4Ad;

/**
 * 广告定制的WebViewBrowser, 功能即独立浏览器, 只是换成广告定制的AdWebView
 */

public class AdBrowserActivity extends WebJsBaseActivity {
  private String mTitle;
  private AdBrowserChromeClient chromeClient;
  private WebBrowserFragment adFragment;

  /**
   * The caller's bundle becomes the fragment arguments, and a non-empty title overrides page
   * titles in onReceivedTitle.
   */
  public static void launch(Context context, Bundle bundle, String title) {
    Intent intent = new Intent(context, AdBrowserActivity.class);
    intent.putExtra("BUNDLE_EXTRA", bundle);
    intent.putExtra("TITLE_EXTRA", title);

    context.startActivity(intent);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume, after the fragment transaction has had a chance to attach, so the
    // bridge gets the fragment's current web view; that view can still be null.
    bindActionBar();
  }

  @Override
  protected void onContentReady(FrameLayout rootView, Bundle savedInstanceState) {
    // The fragment is created and queued before the base setup, so chromeClient and adFragment
    // already exist when later callbacks use them.
    initFragment();

    super.onContentReady(rootView, savedInstanceState);
  }

  @Override
  protected void onBackClicked() {
    // Steps back through page history first, and finishes only when there is no history or no web
    // view.
    WebView4Ad webView = currentWebView();
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      finish();
    }
  }

  @Override
  public void setReloadingVisible(boolean visible) {
    super.setReloadingVisible(visible);

    if (currentWebView() != null) {
      // The page is hidden while the reload prompt shows and becomes visible again when the prompt
      // hides.
      currentWebView().setVisibility(visible ? View.GONE : View.VISIBLE);
    }
  }

  @Override
  protected void onReloadClicked() {
    WebView4Ad webView = currentWebView();
    if (webView != null) {
      webView.reload();
      // The reload prompt hides right after the reload is requested; without a web view nothing
      // happens.
      setReloadingVisible(false);
    }
  }

  @Override
  protected View.OnClickListener createFadeClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (animating) {
          return;
        }

        if (isShareLayoutShowing()) {
          showShareLayout(false);
        }
      }
    };
  }

  @Override
  public void onBackPressed() {
    WebView4Ad webView = currentWebView();
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  private void bindActionBar() {
    jsListener.setType(JsBridgeSender.Companion.getTYPE_AD());
    jsListener.setAdWebView(currentWebView());
  }

  private void initFragment() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      adFragment = new WebBrowserFragment();
      chromeClient = new AdBrowserChromeClient(this);
      adFragment.bindChromeClient(chromeClient);

      // Arguments come from the nested BUNDLE_EXTRA bundle. With no extras at all, nothing is
      // created and the container stays empty.
      adFragment.setArguments(bundle.getBundle("BUNDLE_EXTRA"));
      mTitle = bundle.getString("TITLE_EXTRA");

      getSupportFragmentManager()
              .beginTransaction()
              .replace(R.id.js_webview_container, adFragment)
              .commit();
    }
  }

  private WebView4Ad currentWebView() {
    if (adFragment != null) {
      return adFragment.getAdWebView();
    }
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (chromeClient != null) {
      // Results go to the chrome client after the base handling, and only once initFragment has
      // created it.
      chromeClient.onActivityResult(requestCode, resultCode, data);
    }
  }

  public class AdBrowserChromeClient extends WebFileChooserClient {
    private AdBrowserChromeClient(Activity activity) {
      super(activity);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar hides; any lower value shows the bar again if it was hidden and sets its
      // level, so 40 shows a bar at 40. The close button appears once the page has back history.
      if (newProgress == 100) {
        AdBrowserActivity.this.progressBar.setVisibility(View.GONE);
      } else {
        if (View.GONE == AdBrowserActivity.this.progressBar.getVisibility()) {
          AdBrowserActivity.this.progressBar.setVisibility(View.VISIBLE);
        }
        AdBrowserActivity.this.progressBar.setProgress(newProgress);
      }

      setCloseVisible(view.canGoBack());
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      // A non-empty launch title always wins over the title the page reports.
      if (!TextUtils.isEmpty(mTitle)) {
        AdBrowserActivity.this.titleView.setText(mTitle);
      } else {
        AdBrowserActivity.this.titleView.setText(title);
      }
    }
  }
}
