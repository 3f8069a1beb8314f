/*
 * Shows a web page in a JsWebView and serves the page's native bridge, its share panel and image
 * picking. onCreate first turns a deep-link URI found in the extras into the page-url extra.
 * onContentReady then finds the menu and the container, lets the base class set up, and calls
 * loadPageUrl, which builds the web view, substitutes the user id and loads the URL. The
 * WebViewClient flags load failures of the main URL and sends non-web schemes either to the
 * bridge, whose base64 JSON message queue goes to WebJsDispatcher, or to an outside activity. A
 * file chooser request parks its callback and slides up a menu, and onActivityResult completes the
 * callback from the camera or gallery result.
 */
package com.lemon.faceu.business.web.webjs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bytedance.common.utility.StringUtils;
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext;
import com.lemon.faceu.business.web.webjs.task.ShareManager;
import com.lemon.faceu.business.web.webjs.task.WebJsTask;
import com.lemon.faceu.business.web.webjs.widget.MenuChooseLayout;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.core.deeplink.DeeplinkHelper;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.FileNameUtils;
import com.lm.share.ShareStrategyDowngrade;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link android.webkit.WebView}活动
 */

public class WebJSActivity extends WebJsBaseActivity {
  private static final String TAG = "WebJSActivity";

  /**
   * These request codes tell gallery results and camera results apart in onActivityResult.
   */
  private final static int FILE_CHOOSER_REQUEST_VERSION_ABOVE_5 = 11;
  private final static int CAMERA_REQUEST_CODE = 12;
  private static boolean sInitialized;
  /**
   * fileCallback takes a single Uri and filePathCallback takes an array. Each callback is set back
   * to null once it has received a value, so it is answered only once.
   */
  private ValueCallback<Uri> fileCallback = null;
  private ValueCallback<Uri[]> filePathCallback;
  private JsWebView webView;
  private FrameLayout webContainer;
  private MenuChooseLayout menuLayout;
  /**
   * Set when the main URL itself fails. onPageFinished reads it to keep the reload prompt up, and
   * only onReloadClicked clears it.
   */
  private boolean loadFailed = false;
  /**
   * Measured once, from the first layout pass with a non-zero height, and used as the slide
   * distance of the menu panel.
   */
  private int menuHeight;
  private Handler mUiHandler = new Handler(Looper.getMainLooper());
  /**
   * Absolute path of the file last named by createImageFile; it is read back when the camera
   * result arrives.
   */
  private String capturePath;
  private DownloadListener downloadListener = new DownloadListener() {
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
      // A non-empty download link is handed to whatever activity can view that URI; an empty link
      // is ignored.
      if (TextUtils.isEmpty(url)) {
        return;
      }
      Uri filenameUri = Uri.parse(url);
      Intent downloader = new Intent(Intent.ACTION_VIEW, filenameUri);
      WebJSActivity.this.startActivity(downloader);
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    Intent intent = getIntent();
    Bundle extra = intent.getExtras();
    if (extra != null) {
      // 可能来自于cmd，cmd解析后，再重新处理一遍
      Uri uri = intent.getParcelableExtra("uri_cmd_full");
      // Only the web and jumptobrowser hosts yield a page URL. The value "config" is swapped for a
      // stored config string. An empty result finishes the activity, but super.onCreate still runs
      // below.
      if (uri != null) {
        String pageUrl = null;
        if ("web".equals(uri.getHost())) {
          pageUrl = DeeplinkHelper.getWebUrl(uri);
        } else if ("jumptobrowser".equals(uri.getHost())) {
          pageUrl = DeeplinkHelper.getBrowserUrl(uri);
        }
        if ("config".equals(pageUrl)) {
          pageUrl = KVSysConfigStorage.getInstance().getString(20195, "");
        }

        if (TextUtils.isEmpty(pageUrl)) {
          finish();
        } else {
          intent.putExtra("web_js_activity_arg_page_url", pageUrl);
        }
      }
    }

    // The translucent window format is set before super.onCreate builds the content.
    getWindow().setFormat(PixelFormat.TRANSLUCENT);

    ShareStrategyDowngrade.pullIfExpired(getApplicationContext());

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onContentReady(FrameLayout rootView, Bundle savedInstanceState) {
    menuLayout = (MenuChooseLayout) findViewById(R.id.menu_choose_container);
    webContainer = (FrameLayout) findViewById(R.id.js_webview_container);
    super.onContentReady(rootView, savedInstanceState);

    // Loading runs after super, so the base setup and the container found above are ready when
    // initWebView runs.
    loadPageUrl();
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();

    menuLayout.setListener(menuListener);

    // This layout listener captures the menu height that setMenuVisible uses as its slide
    // distance.
    menuLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  @Override
  public void onBackClicked() {
    // Goes back through page history first; with no history, the activity finishes.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      if (isTaskRoot()) {
      }
      finish();
    }
  }

  @Override
  public void setReloadingVisible(boolean visible) {
    super.setReloadingVisible(visible);

    // Needs webView to exist; it is created in initWebView.
    webView.setVisibility(visible ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onReloadClicked() {
    if (webView != null) {
      webView.reload();
      // Cleared so that the next onPageFinished shows the page, unless the main URL fails again.
      loadFailed = false;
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

        // An open menu closes first and its pending file request is answered with null; otherwise
        // an open share panel closes.
        if (isMenuVisible()) {
          setMenuVisible(false);
          cancelFileChooser();
        } else if (isShareLayoutShowing()) {
          showShareLayout(false);
        }
      }
    };
  }

  @Override
  public void onBackPressed() {
    // An open picker menu is closed and the page's pending file request is cancelled before back
    // can leave the page.
    if (isMenuVisible()) {
      setMenuVisible(false);
      cancelFileChooser();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void showShareLayout(boolean show) {
    super.showShareLayout(show);

    if (show) {
      // Entering the share panel is reported with the current page URL; hiding the panel is not
      // reported.
      ShareManager.getInstance().reportEnterSharePage(webUrl);
    }
  }

  private void loadPageUrl() {
    // With no page URL in the extras there is nothing to show, so the activity finishes without
    // creating a web view.
    webUrl = getIntent().getStringExtra("web_js_activity_arg_page_url");
    if (TextUtils.isEmpty(webUrl)) {
      finish();
      return;
    }
    initWebView();
  }

  private void initWebView() {
    // Stops here when onCreate has already called finish for an empty deep-link URL.
    if (isFinishing()) {
      return;
    }

    webView = new JsWebView(this);

    webView.setWebChromeClient(new WebJSChromeClient());
    webView.setWebViewClient(webViewClient);

    final WebSettings settings = webView.getSettings();
    // Appends a fixed marker to the existing user agent string before anything loads.
    settings.setUserAgentString(settings.getUserAgentString() + " LEMO-OS/5.2.1");
    // The placeholder has to be substituted before loadUrl, which uses the rewritten webUrl.
    replaceUidInUrl();
    webView.setDownloadListener(downloadListener);
    webView.loadUrl(webUrl);

    webContainer.addView(webView);

    // Bridge binding comes after the web view exists, so the bridge gets a non-null view.
    bindActionBar();
  }

  private void bindActionBar() {
    jsListener.setType(JsBridgeSender.Companion.getTYPE_FACEU());
    jsListener.setFaceuWebView(webView);
  }

  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      Logger2.d(TAG, "onPageStarted");
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);
      Logger2.d(TAG, "onReceivedSslError");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Logger2.d(TAG, "onPageFinished url = %s", url);

      // Each finished load shows the reload prompt only when the main URL reported an error, and
      // hides it otherwise.
      if (loadFailed) {
        setReloadingVisible(true);
      } else {
        setReloadingVisible(false);
      }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      super.onReceivedError(view, request, error);

      // Only errors for the exact main URL count, so a failing sub-resource does not trigger the
      // prompt: loading a.html with a broken b.png leaves loadFailed false. The version check
      // guards request.getUrl, which needs API 21.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl().toString().
          equals(webUrl)) {
        loadFailed = true;
        setReloadingVisible(true);
      }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
        WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl().toString().
          equals(webUrl)) {
        loadFailed = true;
        setReloadingVisible(true);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Anything that is not http, https or wss counts as local; a tel: link, for example.
      boolean isLocalSchema =
          !url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("wss://");

      // Bridge URLs are handled inside the page. Other local schemes and app-store links go to an
      // outside activity in a new task, and failures such as a missing handler are swallowed. Web
      // URLs load in this view. Every branch returns true, so all loading is driven from here.
      if (isLocalSchema || isMarketUrl(url)) {
        if (url.startsWith("bytedance://")) {
          handleBridgeUrl(view, url);
          return true;
        }
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }

        return true;
      } else {
        view.loadUrl(url);
        return true;
      }
    }
  };

  private boolean isMarketUrl(String url) {
    // Matches the web store details path or the market details scheme anywhere in the URL; empty
    // input gives false.
    return TextUtils.isEmpty(url) ? false :
        url.contains("https://play.google.com/store/apps/details") || url
            .contains("market://details");
  }

  private void handleBridgeUrl(WebView view, String url) {
    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    // dispatch_message runs the page's _fetchQueue script. From KitKat on, evaluateJavascript is
    // used; earlier versions load it as a javascript: URL.
    if ("dispatch_message".equals(host)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        view.evaluateJavascript("javascript:ToutiaoJSBridge._fetchQueue()", null);
      } else {
        view.loadUrl("javascript:ToutiaoJSBridge._fetchQueue()");
      }
    }
    if ("private".equals(host)) {
      // Type and data are cut at a fixed offset: for the prefix followed by SCENE_FETCHQUEUE&abc,
      // the type is SCENE_FETCHQUEUE and the data is abc. The offset assumes the URL begins with
      // exactly this prefix. With no '&' there is nothing to do.
      String prefix = "bytedance://private/setresult/";
      int pathIndex = prefix.length();
      int queryIndex = url.indexOf('&', pathIndex);
      if (queryIndex < 0) {
        return;
      }

      String type = url.substring(pathIndex, queryIndex);
      String data = url.substring(queryIndex + 1);
      if (type.equals("SCENE_FETCHQUEUE") && data.length() > 0) {
        dispatchBridgeMessages(data);
      }
    }
  }

  private void dispatchBridgeMessages(String data) {
    try {
      // The data is a base64-encoded JSON array of messages. Entries with an empty __msg_type or
      // func are skipped, and every other entry goes to WebJsDispatcher with its params and
      // callback id. A missing __msg_type, bad base64 or bad JSON throws and ends the whole loop,
      // so the messages after it are dropped.
      JSONArray array = new JSONArray(new String(Base64.decode(data, Base64.NO_WRAP)));
      final int length = array.length();
      for (int i = 0; i < length; i++) {
        JSONObject message = array.getJSONObject(i);
        String msgType = message.getString("__msg_type");
        String func = message.optString("func");
        JSONObject params = message.optJSONObject("params");
        String callbackId = message.optString("__callback_id", null);
        if (StringUtils.isEmpty(msgType) || StringUtils.isEmpty(func)) {
          continue;
        }
        WebJsDispatcher.Companion.getInstance()
            .dispatch(this, func, params, new BridgeCallbackContext().setCallbackId(callbackId));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public class WebJSChromeClient extends WebChromeClient {
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
        FileChooserParams fileChooserParams) {
      // Parks the callback and opens the menu; returning true tells WebView that the app will
      // answer the callback.
      showFileChooser(filePathCallback);

      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar hides; otherwise it reappears if hidden and shows the level. The close
      // button follows whether the page has back history.
      if (newProgress == 100) {
        progressBar.setVisibility(View.GONE);
      } else {
        if (View.GONE == progressBar.getVisibility()) {
          progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
      }

      setCloseVisible(view.canGoBack());
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
      titleView.setText(title);
    }
  }

  private MenuChooseLayout.MenuChooseListener menuListener =
      new MenuChooseLayout.MenuChooseListener() {
        @Override
        public void onCancel() {
          setMenuVisible(false);

          cancelFileChooser();
        }

        @Override
        public void onAlbumChoose() {
          // The menu closes after the intent starts; the parked callback waits for
          // onActivityResult.
          openGallery();
          setMenuVisible(false);
        }

        @Override
        public void onPhotoTake() {
          openCamera();
          setMenuVisible(false);
        }
      };

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Zero heights from early passes are ignored. The listener removes itself once it has a
          // real height; before API 16 it keeps running.
          if (menuLayout.getHeight() > 0) {
            menuHeight = menuLayout.getHeight();

            if (Build.VERSION.SDK_INT >= 16) {
              menuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
          }
        }
      };

  private void showFileChooser(ValueCallback<Uri[]> filePathCallback) {
    this.filePathCallback = filePathCallback;

    setMenuVisible(true);
  }

  private boolean isMenuVisible() {
    return menuLayout != null && menuLayout.getVisibility() == View.VISIBLE;
  }

  private void setMenuVisible(boolean visible) {
    // Slides the menu by its measured height, which stays 0 until the first real layout.
    animatePanel(visible, menuHeight, menuLayout);
  }

  private void cancelFileChooser() {
    // Answers only one pending callback, checking the array form first, and clears it so it is
    // never called twice.
    if (filePathCallback != null) {
      filePathCallback.onReceiveValue(null);
      filePathCallback = null;
    } else if (fileCallback != null) {
      fileCallback.onReceiveValue(null);
      fileCallback = null;
    }
  }

  private void openCamera() {
    // Starts only when a camera activity resolves. The photo goes to a new file whose path
    // createImageFile stores in capturePath.
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      // Create the File where the photo should go
      Uri imageUri = null;
      try {
        // From N on, a FileProvider content URI is used, since file URIs cannot be handed to other
        // apps there; earlier versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          imageUri = FileProvider.getUriForFile(AppSettings.getInstance().getContext(),
              "com.ss.android.eyeu.provider", createImageFile());
        } else {
          imageUri = Uri.fromFile(createImageFile());
        }
      } catch (IOException e) {
        e.printStackTrace();
        // If the file cannot be made, the page's request is answered with null.
        cancelFileChooser();
        return;
      }
      takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
    }
  }

  private void openGallery() {
    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
    galleryIntent.setType("image/*");
    // The chooser lets the user pick any app that offers image content; its result returns under
    // the gallery request code.
    startActivityForResult(Intent.createChooser(galleryIntent, null),
        FILE_CHOOSER_REQUEST_VERSION_ABOVE_5);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Every pending bridge task sees each result first, whatever its request code.
    for (WebJsTask task : WebJsDispatcher.Companion.getInstance().getPendingTasks()) {
      task.onActivityResult(requestCode, resultCode, intent);
    }

    if (requestCode == CAMERA_REQUEST_CODE ||
        requestCode == FILE_CHOOSER_REQUEST_VERSION_ABOVE_5) {
      // A cancelled or failed camera or gallery result answers the pending callback with null.
      if (resultCode != Activity.RESULT_OK) {
        // 取消拍摄或选图
        cancelFileChooser();
        return;
      }

      if (fileCallback != null || filePathCallback != null) {
        // A gallery result takes its URI from the returned intent. A camera result rebuilds the
        // URI from capturePath, because the camera writes to the file it was given.
        Uri result = intent == null ? null : intent.getData();
        if (filePathCallback != null) {
          handleFileResult(requestCode, intent);
        } else if (fileCallback != null) {
          if (requestCode == CAMERA_REQUEST_CODE) {
            File imageFile = new File(capturePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              result = FileProvider.getUriForFile(AppSettings.getInstance().getContext(),
                  "com.ss.android.eyeu.provider", imageFile);
            } else {
              result = Uri.fromFile(imageFile);
            }
          }

          fileCallback.onReceiveValue(result);
          fileCallback = null;
        }
      }
    }
  }

  /**
   * Wraps the single result in an array. A camera result points at capturePath, and a gallery
   * result at the intent's data.
   */
  private void handleFileResult(int requestCode, Intent intent) {
    if (filePathCallback == null) {
      return;
    }

    Uri result = null;

    if (requestCode == CAMERA_REQUEST_CODE) {
      File imageFile = new File(capturePath);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        result = FileProvider.getUriForFile(AppSettings.getInstance().getContext(),
            "com.ss.android.eyeu.provider", imageFile);
      } else {
        result = Uri.fromFile(imageFile);
      }
    } else if (requestCode == FILE_CHOOSER_REQUEST_VERSION_ABOVE_5) {
      result = intent.getData();
    }

    filePathCallback.onReceiveValue(new Uri[] { result });
    filePathCallback = null;
  }

  private File createImageFile() throws IOException {
    // Creates the temp folder if it is missing, and throws IOException when that fails. The file
    // is named by the current time in milliseconds plus .jpg, and only its path is returned; the
    // file itself is not created here.
    File picStorageDir = new File(Constants.tempDir);
    if (!picStorageDir.exists()) {
      boolean mkdirsOk = picStorageDir.mkdirs();
      if (!mkdirsOk) {
        Logger2.e(TAG, "mkdirs error");
        throw new IOException("mkdirs error");
      }
    }

    String imageFileName = Constants.tempDir + "/" + System.currentTimeMillis() + ".jpg";
    File image = new File(imageFileName);

    capturePath = image.getAbsolutePath();

    return image;
  }

  private void replaceUidInUrl() {
    // Replaces every __UID__ with the encoded user id, so ?u=__UID__ becomes ?u=42 for user 42. A
    // placeholder at index 0 is not matched, because the test is > 0. An empty id string is
    // replaced by the literal text null.
    if (!TextUtils.isEmpty(webUrl) && webUrl.indexOf("__UID__") > 0) {
      String uid = String.valueOf(LoginUserUtils.INSTANCE.getUserId());
      if (!TextUtils.isEmpty(uid)) {
        webUrl = webUrl.replace("__UID__", FileNameUtils.encode(uid));
      } else {
        webUrl = webUrl.replace("__UID__", "null");
      }
      Logger2.d(TAG, "final mTargetUrl = " + webUrl);
    }
  }

  @Override
  protected void onDestroy() {
    // Detaches the page from its container, which also removes all other children of the
    // container. It then stops loading and turns off JavaScript before destroy, so no page code
    // runs on a torn-down view.
    if (webView != null) {
      ViewParent viewParent = webView.getParent();
      if (null != viewParent) {
        ((ViewGroup) viewParent).removeAllViews();
      }
      webView.stopLoading();
      webView.getSettings().setJavaScriptEnabled(false);
      webView.clearView();
      webView.removeAllViews();
      webView.destroy();
    }
    super.onDestroy();
  }
}
