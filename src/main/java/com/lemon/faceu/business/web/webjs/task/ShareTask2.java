/*
 * Shares an image or a link requested by a web page to a user-chosen platform. parseParams fills a
 * ShareInfo, and execute validates it and shows a platform chooser in a bridge dialog. A tap on a
 * platform stores shareAppType and loads a thumbnail, then shows the platform dialog on the UI
 * thread. Confirming shares through ShareHelper, reports the platform to analytics and back to
 * JavaScript, then clears shareAppType. The stored shareAppType and params are shared by all these
 * callbacks, so a chooser tap must come before the share steps.
 */
package com.lemon.faceu.business.web.webjs.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lemon.faceu.business.remotesettings.ShareSettingsFacade;
import com.lemon.faceu.business.web.webjs.WebJsDispatcher;
import com.lemon.faceu.business.web.webjs.bridge.BridgeBizHelper;
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext;
import com.lemon.faceu.core.bootstrap.net.ShareModule;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.share.ShareConfig;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareEventListener;
import com.lm.share.ShareHelper;
import com.lm.share.ShareHolder;
import com.lm.share.ShareInfo;
import com.lm.share.ShareThumbLoader;
import com.lm.share.ToutiaoShareHelper;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.SharePlatformLayout;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 1. 点击分享按钮选择分享平台
// 2. 下载图片
// 3. 调用第三方库进行分享
public class ShareTask2 extends WebJsTask {

  /**
   * Null after a failed parse; execute then returns silently and onShareItemClick ignores taps.
   */
  private ShareInfo params;
  private Activity mActivity;
  /**
   * Set by a chooser tap and cleared after a share, so a repeated onShare for the same tap is
   * ignored.
   */
  private ShareAppType shareAppType;
  private ChooseShareLayout shareLayout;
  /**
   * Context for reporting the chosen platform back to the page; may be null, in which case only
   * analytics is sent.
   */
  private BridgeCallbackContext jsCallback;

  public ShareTask2(Activity mActivity, TaskCallback callback, BridgeCallbackContext callbackContext) {
    super(mActivity, callback);
    this.mActivity = mActivity;
    // The chooser is built once per task and reused; hiding it also closes the bridge dialog.
    shareLayout = new ChooseShareLayout(mActivity);
    shareLayout.setShowStateChangeLsn(new ChooseShareLayout.ShowStateListener() {
      @Override
      public void onShowStateChanged(boolean isShow) {
        if (!isShow) {
          BridgeBizHelper.INSTANCE.dismissBridgeDialog();
        }
      }
    });
    shareLayout.setOnShareItemClickLsn(new SharePlatformLayout.ShareItemClickListener() {
      @Override
      public void onShareTypeClick(ShareAppType type) {
        shareAppType = type;
        onShareItemClick();
      }
    });
    jsCallback = callbackContext;
  }

  @Override public boolean isSameTask(WebJsTask prvTask) {
    // Type 2 identifies another ShareTask2, which makes the cast below valid.
    if (prvTask.getTaskType() != 2) {
      return false;
    }
    ShareTask2 task = (ShareTask2) prvTask;
    if (this.params == null || task.params == null) {
      return false;
    }
    // Image shares match on fileName and link shares on page URL; any other media type never
    // counts as the same task.
    if (this.params.mediaType == 0) {
      return this.params.fileName != null && this.params.fileName.equals(task.params.fileName);
    } else if (this.params.mediaType == 2) {
      return this.params.channel != null && this.params.channel.equals(task.params.channel);
    } else {
      return false;
    }
  }

  @Override public void cancelTask() {
    // Only the thumbnail load is cancelled; an open chooser or platform dialog stays up.
    ShareThumbLoader.cancelLoading();
  }

  @Override public void execute() {
    if (params == null) {
      return;
    }

    // Image shares allow the status option in the chooser and link shares do not; each mode
    // requires its own key field.
    boolean canChooseStatus = false;
    if (params.mediaType == 0) {
      canChooseStatus = true;
      if (TextUtils.isEmpty(params.fileName)) {
        if (callback != null) {
          callback.onTaskFinished(false, this);
        }
        return;
      }
    } else if (params.mediaType == 2) {
      if (TextUtils.isEmpty(params.channel)) {
        if (callback != null) {
          callback.onTaskFinished(false, this);
        }
        return;
      }
      canChooseStatus = false;
    }

    showChooser(canChooseStatus);
  }

  private void showChooser(boolean canChooseStatus) {
    ShareSettingsFacade.ShareSettingsEntity shareSettings = ShareSettingsFacade.getInstance().getShareSettings();
    // The status option shows by default when no remote share settings are available.
    boolean isStatusShow = true;
    if (shareSettings != null) {
      isStatusShow = shareSettings.isShow();
    }
    shareLayout.setShareAppTypes(ShareConfig.buildShareTypesSimple(false, canChooseStatus, parseShareAppType(params.shareUrl), isStatusShow));
    BridgeBizHelper.INSTANCE.showBridgeDialog(mActivity, shareLayout);
    // After this dialog is shown, a current task of type 2 is cancelled, which stops any thumbnail
    // load still running.
    Integer currentTaskType = WebJsDispatcher.Companion.getInstance().getCurrentTaskType();
    if (currentTaskType != null && currentTaskType == 2) {
      WebJsDispatcher.Companion.getInstance().cancelCurrentTask();
    }
  }

  // 分享图片
  private void shareImageFile() {
    // The loader reports its result path through onShareError: an empty path means the load
    // failed, and otherwise the path becomes filePath for the share.
    ShareThumbLoader.loadThumbnail(mActivity, params, params.fileName, new ShareEventListener() {

      @Override public void onShareError(String resultPath) {
        if (TextUtils.isEmpty(resultPath)) {
          showSharePicFailed();
        } else {
          params.filePath = resultPath;
          shareImageToPlatform();
        }
      }

      @Override public void onShareFinish() {

      }

      // onShareStart is handled as the no-network notice.
      @Override public void onShareStart() {
        showSharePicNoNet();
      }
    });
  }

  // 分享链接
  private void shareUrl() {
    // Same flow as the image share, but the thumbnail comes from ImgPrev and the next step is the
    // link share.
    ShareThumbLoader.loadThumbnail(mActivity, params, params.imageUrl, new ShareEventListener() {

      @Override
      public void onShareError(String resultPath) {
        if (TextUtils.isEmpty(resultPath)) {
          showSharePicFailed();
        } else {
          params.filePath = resultPath;
          shareUrlToPlatform();
        }
      }

      @Override
      public void onShareFinish() {

      }

      @Override
      public void onShareStart() {
        showSharePicNoNet();
      }
    });
  }

  //{
  //    "fileName": "xxx",
  //    "pageUrl": "xxx",
  //    "topic": "xxx",
  //    "shareType": "img/url",
  //    "hasEncode": "false",
  //    "title": "xxx",
  //    "desc": "xxx",
  //    "ImgPrev": "xxx",
  //    "shareFirstTag": "xxx"
  //}
  @Override
  public void parseParams(String argument) {
    params = new ShareInfo();
    try {
      JSONObject jsonObject = new JSONObject(argument);
      // org.json optString returns "" for absent keys, so only malformed JSON or a decode error
      // reaches the catch.
      params.fileName = jsonObject.optString("fileName");
      params.channel = jsonObject.optString("pageUrl");
      params.coverPath = jsonObject.optString("topic");
      // shareType defaults to "img"; any value other than "img" or "url" leaves mediaType at its
      // ShareInfo default.
      String shareType = jsonObject.optString("shareType", "img");
      if (shareType.equals("img")) {
        params.mediaType = 0;
      } else if (shareType.equals("url")){
        params.mediaType = 2;
      }
      params.title = jsonObject.optString("title");
      params.desc = jsonObject.optString("desc");
      params.imageUrl = jsonObject.optString("ImgPrev", "");
      params.isVideo = "true".equals(jsonObject.optString("hasEncode", "false"));
      params.shareUrl = jsonObject.optString("shareFirstTag", "");
      if (params.isVideo) {
        // When hasEncode is "true" the topic is URL-decoded, for example "a%20b" becomes "a b".
        params.coverPath = URLDecoder.decode(params.coverPath, "Utf-8");
      }
    } catch (Exception e) {
      Logger2.e("ShareTask", "parseParams() exception", e);
      params = null;
    }
  }

  /**
   * Sends the event with one key/value pair, or with no parameters when the key is empty.
   */
  private void reportEvent(String event, String key, String value) {

    HashMap<String, String> param = null;

    if (!TextUtils.isEmpty(key)) {
      param = new HashMap<>(1);
      param.put(key, value);
    }

    if (param != null) {
      ReportManager.getInstance().reportEvent(event, param, StatsPltf.TOUTIAO);
    } else {
      ReportManager.getInstance().reportEvent(event, StatsPltf.TOUTIAO);
    }
  }

  private void onShareItemClick() {
    if (params == null) {
      return;
    }

    if (params.mediaType == 0) {
      // Sharing an image to this platform first records the page title as the topic and reports
      // the share start; if the app lacks API support, a dialog is shown and the chooser is
      // resumed instead of sharing.
      if (shareAppType == ShareAppType.NEWS_ARTICLE) {
        ShareModule.setH5Topic(params.title);
        ShareHolder.getShareHandler().getPlatform().reportShareStart();
        if (!ToutiaoShareHelper.isAppSupportApi(getActivity())) {
          ToutiaoShareHelper.showNotSupportedDialog(getActivity());
          shareLayout.onResume();
          return;
        }
      }
      shareImageFile();
    } else if (params.mediaType == 2) {
      shareUrl();
    }
  }

  private void shareImageToPlatform() {
    // The platform dialog is shown on the UI thread.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        ShareDialogHelper.share(getActivity(), shareAppType, new ShareDialogHelper.ShareActionCallback() {
          @Override public void onShare(ShareAppType shareAppType) {
            // An empty filePath means no thumbnail was loaded; the cleared shareAppType stops a
            // second share from one tap.
            if (ShareTask2.this.shareAppType == null || TextUtils.isEmpty(params.filePath)) {
              return;
            }
            // Image shares send first and report afterwards.
            ShareHelper.shareRequest(mActivity, params, ShareTask2.this.shareAppType);
            reportShareResult(ShareTask2.this.shareAppType.getShareWhere());
            shareLayout.onResume();
            ShareTask2.this.shareAppType = null;
          }

          @Override
          public void onDismiss() {
            shareLayout.onResume();
          }
        });
      }
    });
  }

  private void shareUrlToPlatform() {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        ShareDialogHelper.shareWithTokenCheck(getActivity(), shareAppType, new ShareDialogHelper.ShareActionCallback() {
          @Override
          public void onShare(ShareAppType shareAppType) {
            // Link shares check the page URL instead of filePath and report before sending.
            if (ShareTask2.this.shareAppType ==  null || TextUtils.isEmpty(params.channel)) {
              return;
            }
            reportShareResult(ShareTask2.this.shareAppType.getShareWhere());
            ShareHelper.shareRequest(mActivity, params, ShareTask2.this.shareAppType);
            shareLayout.onResume();
            ShareTask2.this.shareAppType = null;
          }

          @Override
          public void onDismiss() {
            shareLayout.onResume();
          }
        });
      }
    });
  }

  private void reportShareResult(String type) {
    // Reads the shareAppType field, so it must run before the caller sets it to null.
    reportEvent("share_h5_social_media", "shared_where", "share_" + shareAppType.getShareWhere());
    if (this.jsCallback != null) {
      JSONObject callbackJson = new JSONObject();
      try {
        callbackJson.put("platform", type);
      } catch (JSONException jsonError) {
        Logger2.e("ShareTask", "onShareItemClick error : " + jsonError.getMessage());
      }
      // Reports the platform to the page as a "LMShare" call with {"platform": type}.
      callback.callJs("LMShare", callbackJson, this.jsCallback);
    }
  }

  @Override
  public int getTaskType() {
    // Type 2 is what isSameTask and showChooser test for.
    return 2;
  }
}
