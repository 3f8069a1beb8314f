/*
 * A deprecated activity that shows one web page in a WebView under a title bar, with a loading
 * indicator and a tap-to-retry text, and turns downloads started by the page into DownloadManager
 * requests after the user confirms. onContentReady runs initData first, which reads the intent
 * extras and puts the user id into the URL. It then binds the views and calls initWebView, which
 * configures the WebView and loads the page. The WebViewClient callbacks and reload share the
 * loadError flag to decide which of the three views is visible. A download goes from the
 * DownloadListener to showDownloadConfirm, then ensureStoragePermission, then startDownload, and
 * the pending fields carry the request across the asynchronous permission prompt.
 */
package com.lemon.faceu.business.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.common.download.DownloadCompleteReceiver;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.uimodule.view.FragmentSpec;
import com.lemon.faceu.uimodule.view.TitleBar;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.ToastUtils;
import com.lm.share.hotsoon.HotSoonInstaller;

@Deprecated
public class OldWebViewActivity extends BaseFuActivity {
    public static final String TAG;
    private String title;
    private String targetUrl;
    protected WebView mWebView;
    private TextView reloadingText;
    private LinearLayout loadingContainer;
    protected TitleBar titleBar;
    /**
     * Read from the "download_file_alert_title" extra; the value 1 makes buildDownloadMessage show
     * fixed text in place of the guessed file name.
     */
    private int alertTitleType = 0;
    /**
     * Set only by the error callbacks for the main URL, read by onPageFinished to choose between
     * the retry text and the page, and cleared by reload.
     */
    private boolean loadError = false;
    /**
     * Main-looper handler used only to delay the HTTP-error view swap; onDestroy clears its queue.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Lets a second back press pass through while the exit confirmation is up; onFragmentFinish
     * and onBackPressed reset it.
     */
    private boolean dialogShowing = false;
    /**
     * Defaults to true when the "param3" extra is absent; when false, back and the navigation
     * button close the page without asking.
     */
    private boolean confirmExit = true;
    /**
     * Copied when the user confirms a download, so the permission callback can start it later; the
     * URL is nulled after use so a repeated callback cannot enqueue it twice.
     */
    private String pendingDownloadUrl;
    private String pendingContentDisposition;
    private String pendingMimeType;
    private int pendingNetworkType;

    static {
        TAG = "OldWebViewActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraModeUtils.setActivityMode(this, false);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onContentReady(FrameLayout contentContainer, Bundle savedInstanceState) {
        // Must run before the view setup, because setTitle and initWebView read the title and
        // targetUrl that it fills.
        initData();
        mWebView = (WebView) findViewById(R.id.wv_fu_container);
        reloadingText = (TextView) findViewById(R.id.tv_reloading);
        loadingContainer = (LinearLayout) findViewById(R.id.ll_loading_container);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmExit) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        reloadingText.setOnClickListener(reloadClickListener);
        initWebView();
    }

    /**
     * Hides the soft keyboard, then opens a non-cancelable confirmation fragment with id 1001, so
     * its result can only come from a button and arrives in onFragmentFinish.
     */
    private void showDialog() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        FragmentSpec spec = new FragmentSpec();
        spec.setContent(getString(R.string.session_banner_dialog_content));
        spec.setPositiveText(getString(R.string.str_ok));
        spec.setNegativeText(getString(R.string.str_cancel));
        spec.setCancelable(false);
        startFragmentFromView(1001, spec);
        dialogShowing = true;
    }

    private void initData() {
        title = getIntent().getStringExtra("param1");
        targetUrl = getIntent().getStringExtra("param2");
        // Extras "param1" and "param2" give the title and URL; either may be null, and a null
        // title lets the page's own title be used later.
        confirmExit = getIntent().getBooleanExtra("param3", true);
        alertTitleType = getIntent().getIntExtra("download_file_alert_title", 0);
        replaceUidInUrl();
    }

    View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reload();
        }
    };

    void setWebViewVisible(boolean visible) {
        mWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setLoadingVisible(boolean visible) {
        loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setReloadingVisible(boolean visible) {
        reloadingText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also called by reload, so each retry reapplies the settings and listeners before loading
     * targetUrl again.
     */
    void initWebView() {
        mWebView.setWebViewClient(webViewClient);
        // Fixes the text zoom at 100 percent, so the page text does not follow the system font
        // scale.
        mWebView.getSettings().setTextZoom(100);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showDownloadConfirm(url, contentDisposition, mimetype, contentLength);
            }
        });
        mWebView.loadUrl(targetUrl);

    }

    /**
     * The network type is sampled once, when the prompt opens, and the same value is later passed
     * to startDownload to choose the allowed networks. Cancel closes the whole activity, not just
     * the dialog.
     */
    private void showDownloadConfirm(final String url, final String contentDisposition, final String mimeType, long contentLength) {
        final int networkType = ConnectionUtils.getNetworkType(AppSettings.getInstance().getContext());
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        ConfirmActionDialog confirmActionDialog = new ConfirmActionDialog(this);
        confirmActionDialog.setContentText(buildDownloadMessage(networkType, fileName, contentLength));
        confirmActionDialog.setPositiveText(getString(R.string.str_ok));
        confirmActionDialog.setNegativeText(getString(R.string.str_cancel));
        confirmActionDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingDownloadUrl = url;
                pendingContentDisposition = contentDisposition;
                pendingMimeType = mimeType;
                pendingNetworkType = networkType;
                // If the permission is already held, the download starts here; otherwise
                // ensureStoragePermission starts it later from the pending fields.
                if (ensureStoragePermission()) {
                    startDownload(networkType, url, contentDisposition, mimeType);
                }
                dialog.dismiss();
            }
        });
        confirmActionDialog.setCanceledOnTouchOutside(true);
        confirmActionDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Skips the dialog once the activity is finishing, because a dialog cannot be shown in a
        // window that is going away.
        if (!isFinishing()) {
            confirmActionDialog.show();
        }
    }

    /**
     * Network types 2, 3 and 4 get the mobile-network prompt, with the size in whole megabytes
     * when known. For example, 5,767,168 bytes / 1,048,576 = 5.5, and integer division gives
     * "(5MB)?". Any length from 1 byte up to just under 1 MB shows "(0MB)?", and 0 or -1 (unknown)
     * shows no size. Every other type gets the plain prompt with no size.
     */
    private String buildDownloadMessage(int networkType, String fileName, long contentLength) {
        if (alertTitleType == 1) {
            fileName = "能赚钱的火山小视频";
        }
        switch (networkType) {
            case 2:
            case 3:
            case 4:
                // on a mobile network (2G, 3G, 4G) the size is shown when known
                String msg = "当前处于移动网络，是否下载" + fileName;
                if (contentLength > 0) {
                    msg += "(" + (int)(contentLength / (1024 * 1024)) + "MB)?";
                } else {
                    msg += "?";
                }
                return msg;
            default:
                return "是否下载" + fileName + "?";
        }
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the request and
     * returns false. A null or denied result closes the activity, and a grant starts the pending
     * download.
     */
    private boolean ensureStoragePermission() {
        if (PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        PermissionChecker.request(PermissionRequest.ofSingle("normal", Manifest.permission.WRITE_EXTERNAL_STORAGE).withActivity(this), new PermissionCallback() {
            @Override
            public void onResult(PermissionLists permissionLists) {
                if (permissionLists == null || !permissionLists.allowedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    finish();
                    return;
                }
                if (!TextUtils.isEmpty(pendingDownloadUrl)) {
                    startDownload(pendingNetworkType, pendingDownloadUrl, pendingContentDisposition, pendingMimeType);
                    pendingDownloadUrl = null;
                }
            }
        });
        return false;
    }

    private void startDownload(int networkType, String url, String contentDisposition, String mimeType) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Values above 1 also allow mobile data; 0 and 1 restrict the download to Wi-Fi.
        if (networkType > 1) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setTitle("下载" + fileName);
        request.setMimeType(mimeType);
        // The file is saved under a fixed subfolder of the public Downloads directory, named by
        // the same guess used in the prompt.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "FaceU/" + fileName);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            long downloadId = dm.enqueue(request);
            // The completion callback, keyed by the download id, is registered only when the page
            // URL equals one fixed address.
            if ("http://download.example/app/".equals(targetUrl)) {
                DownloadCompleteReceiver.registerCallback(downloadId, new HotSoonInstaller());
            }
        } else {
            ToastUtils.makeText(AppSettings.getInstance().getContext(), "获取下载服务失败", Toast.LENGTH_SHORT).show();
        }
        // The activity closes whether or not the download was enqueued.
        finish();
    }

    void reload() {
        setReloadingVisible(false);
        setLoadingVisible(true);
        initWebView();
        // The new load's callbacks run later on the main thread, so clearing the flag after
        // loadUrl is called still happens before they can set it.
        loadError = false;
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the WebView again at each page start, undoing the hide done by an earlier
            // error.
            setWebViewVisible(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error the retry text appears; in both cases the loading indicator ends up
            // hidden.
            if (loadError) {
                setReloadingVisible(true);
            } else {
                setLoadingVisible(false);
            }

            setLoadingVisible(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failure of the main URL, matched by exact string equality, switches to the
            // error view; failed subresources, or a URL that differs in any character, such as
            // after a redirect, leave the page shown.
            if (Build.VERSION.SDK_INT >= 21 && request.getUrl().toString().equals(targetUrl)) {
                loadError = true;
                setReloadingVisible(true);
                setLoadingVisible(false);
                setWebViewVisible(false);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // The flag is set at once, but the views swap after 2000 ms. An onPageFinished that
            // arrives in between already sees loadError and shows the retry text.
            if (Build.VERSION.SDK_INT >= 21 && request.getUrl().toString().equals(targetUrl)) {
                loadError = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setReloadingVisible(true);
                        setLoadingVisible(false);
                        setWebViewVisible(false);
                    }
                }, 2000);
            }
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        //当WebView得到一个标题Title的时候会回调这个方法，设置给Activity显示。
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger2.d(TAG, "TITLE=" + title);
            // A non-empty title from the intent always wins; the page title is used only when the
            // intent gave none.
            if (TextUtils.isEmpty(OldWebViewActivity.this.title)) {
                titleBar.setTitle(title);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed error runnable, so it cannot change views after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        Logger2.d(TAG, "onDestroy");
    }

    @Override
    public void onFragmentFinish(int id, int result, Bundle data, Bundle extra) {
        // Only fragment 1001 is handled; OK closes the page, and any other result leaves it open.
        if (1001 == id) {
            dialogShowing = false;
            if (Activity.RESULT_OK == result) {
                finish();
            }
        }
        super.onFragmentFinish(id, result, data, extra);
    }

    @Override
    public void onBackPressed() {
        if (!confirmExit) {
            super.onBackPressed();
            return;
        }
        // The first back press opens the confirmation; a press while it is up goes to the default
        // handling and clears the flag.
        if (!dialogShowing) {
            showDialog();
        } else {
            super.onBackPressed();
            dialogShowing = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.d(TAG, "onPause");
    }

    private void replaceUidInUrl() {
        // Replaces every "__UID__" with the encoded current user id. For example, "a?u=__UID__"
        // with id 42 becomes "a?u=" followed by FileNameUtils.encode("42").
        if (!TextUtils.isEmpty(targetUrl) && targetUrl.indexOf("__UID__") > 0) {
            String userIdStr = String.valueOf(LoginUserUtils.INSTANCE.getUserId());
            if (!TextUtils.isEmpty(userIdStr)) {
                targetUrl = targetUrl.replace("__UID__", FileNameUtils.encode(userIdStr));
            }
            Logger2.d(TAG, "final mTargetUrl = " + targetUrl);
        }
    }
}
