/*
 * Runs a web-page share: it takes the ShareInfo prepared by ShareManager, shows a platform chooser
 * dialog, and after the user picks a platform loads a thumbnail and then shares through
 * ShareHelper. Control passes from execute to showShareChooser. The chooser's click listener then
 * sets shareAppType and calls startShare, which calls shareFile or shareUrl by media type. Their
 * loader listeners hand off to the AfterLoad methods, which confirm on the main thread and finally
 * report back to the page. ShareManager.prepareShare must run before parseParams, since the task's
 * data comes only from there.
 */
package com.lemon.faceu.business.web.webjs.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lemon.faceu.business.remotesettings.ShareSettingsFacade;
import com.lemon.faceu.business.web.webjs.WebJsDispatcher;
import com.lemon.faceu.business.web.webjs.bridge.BridgeBizHelper;
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext;
import com.lemon.faceu.core.bootstrap.net.ShareModule;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.share.ShareConfig;
import com.lm.share.ShareEventListener;
import com.lm.share.ShareHelper;
import com.lm.share.ShareHolder;
import com.lm.share.ShareInfo;
import com.lm.share.ShareThumbLoader;
import com.lm.share.ToutiaoShareHelper;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.ShareDialogHelper;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.SharePlatformLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTask extends WebJsTask {
    // 当前分享内容
    private ShareInfo shareData;
    private ShareAppType shareAppType;  // 分享类型
    private BridgeCallbackContext jsCallback;
    private ChooseShareLayout chooseShareLayout;

    public ShareTask(Activity activity, TaskCallback callback, BridgeCallbackContext jsCallback) {
        super(activity, callback);

        // The chooser is built once per task; hiding it also dismisses the bridge dialog that
        // hosts it.
        chooseShareLayout = new ChooseShareLayout(activity);
        chooseShareLayout.setShowStateChangeLsn(new ChooseShareLayout.ShowStateListener() {
            @Override
            public void onShowStateChanged(boolean shown) {
                if (!shown) {
                    BridgeBizHelper.INSTANCE.dismissBridgeDialog();
                }
            }
        });
        chooseShareLayout.setOnShareItemClickLsn(new SharePlatformLayout.ShareItemClickListener() {
            @Override
            public void onShareTypeClick(ShareAppType shareAppType) {
                ShareTask.this.shareAppType = shareAppType;
                startShare();
            }
        });

        this.jsCallback = jsCallback;
    }

    @Override
    public boolean isSameTask(WebJsTask other) {
        // Only a task of type 6 is cast to ShareTask; image shares (mediaType 0) match on fileName
        // and link shares (mediaType 2) match on channel.
        if (other.getTaskType() != 6) {
            return false;
        }

        if (shareData == null) {
            return false;
        }

        ShareTask task = (ShareTask)other;
        if (task.shareData == null) {
            return false;
        }
        if(shareData.mediaType == 0){
            return shareData.fileName != null && shareData.fileName.equals(task.shareData.fileName);
        }else if(shareData.mediaType == 2){
            return shareData.channel != null && shareData.channel.equals(task.shareData.channel);
        }else{
            return false;
        }
    }

    @Override
    public void cancelTask() {
        ShareThumbLoader.cancelLoading();
    }

    @Override
    public void parseParams(String params) {
        // The parameter string is ignored; the data is whatever ShareManager holds at this moment,
        // possibly null.
        shareData = ShareManager.getInstance().getShareData();
    }

    @Override
    public void execute() {
        // With no prepared data the task returns without notifying the callback.
        if(shareData == null) {
            return;
        }
        if(shareData.mediaType == 0 && TextUtils.isEmpty(shareData.fileName)) {
            if(callback != null) {
                callback.onTaskFinished(false,this);
            }
            return ;
        }else if(shareData.mediaType == 2 && TextUtils.isEmpty(shareData.channel)){
            if(callback != null) {
                callback.onTaskFinished(false,this);
            }
            return ;
        }
        showShareChooser(shareData.mediaType == 0);
    }

    private void showShareChooser(boolean isFile) {

        ShareSettingsFacade.ShareSettingsEntity shareSettingsEntity = ShareSettingsFacade.getInstance().getShareSettings();
        // When no remote share settings are available, the private option defaults to shown.
        boolean isSharePrivate = shareSettingsEntity != null ? shareSettingsEntity.isShow() : true;
        chooseShareLayout.setShareAppTypes(ShareConfig.buildShareTypesSimple(
                false, isFile, parseShareAppType(shareData.shareUrl), isSharePrivate));
        BridgeBizHelper.INSTANCE.showBridgeDialog(mActivity, chooseShareLayout);


        Integer taskType = WebJsDispatcher.Companion.getInstance().getCurrentTaskType();
        if(taskType != null && taskType == 2) {
            // 当前任务类型为 2 时取消当前任务
            WebJsDispatcher.Companion.getInstance().cancelCurrentTask();
        }
    }

	private void shareFile() {
		ShareThumbLoader.loadThumbnail(mActivity, shareData, shareData.fileName, new ShareEventListener() {
			@Override
			public void onShareStart() {
				showSharePicNoNet();
			}

			@Override
			public void onShareFinish() {

			}

			@Override
			public void onShareError(String filePath) {
				if(TextUtils.isEmpty(filePath)) {
					showSharePicFailed();
					return;
				}
				shareData.filePath = filePath;
				shareFileAfterLoad();
			}
		});
	}

	private void shareUrl() { // 分享链接，先加载缩略图
		// Link shares load their thumbnail from imageUrl rather than fileName.
		ShareThumbLoader.loadThumbnail(mActivity, shareData, shareData.imageUrl, new ShareEventListener() {
			@Override
			public void onShareStart() {
				showSharePicNoNet();
			}

			@Override
			public void onShareFinish() {
			}

			@Override
			public void onShareError(String filePath) {
				if(TextUtils.isEmpty(filePath)) {
					showSharePicFailed();
					return;
				}
				shareData.filePath = filePath;
				shareUrlAfterLoad();
			}
		});
	}

	private void startShare(){
        if(shareData == null) {
            return;
        }
		if(shareData.mediaType == 0) {
			// For the news-article platform the topic is set and the share start is reported
			// before the support check, so both happen even when the app turns out not to support
			// it.
			if(shareAppType == ShareAppType.NEWS_ARTICLE) {
				ShareModule.setH5Topic(shareData.title);
				ShareHolder.getShareHandler().getPlatform().reportShareStart();
				if(!ToutiaoShareHelper.isAppSupportApi(getActivity())){
					// 不支持时提示并重置选中状态
					shareAppType.setSelected(false);
					ToutiaoShareHelper.showNotSupportedDialog(getActivity());
					// Resetting the chooser after clearing the selection lets the user pick
					// another platform.
					chooseShareLayout.onResume();
					return;
				}
			}
			
			shareFile();
		} else if(shareData.mediaType == 2) {
            shareUrl();
        }
	}

	// 在主线程弹出分享确认后执行分享
	private void shareFileAfterLoad() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShareDialogHelper.share(getActivity(), shareAppType, new ShareDialogHelper.ShareActionCallback() {
					@Override
					public void onShare(ShareAppType shareWhere) {
						// Sharing only goes ahead if a platform is still selected and the
						// thumbnail path was set; afterwards the selection is cleared so a later
						// confirmation cannot reuse it.
						if(shareAppType != null && !TextUtils.isEmpty(shareData.filePath)) {
							// 分享
							ShareHelper.shareRequest(mActivity, shareData, shareAppType);
							reportShareSuccess(shareAppType.getShareWhere());

                            chooseShareLayout.onResume();

                            shareAppType = null;

                        }
					}

					@Override
					public void onDismiss() {
                        chooseShareLayout.onResume();
					}
				});
			}
		});
	}

	// 在主线程弹出分享确认后执行分享
	private void shareUrlAfterLoad() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Link shares go through the token-checking dialog variant and require a non-empty
				// channel instead of a file path.
				ShareDialogHelper.shareWithTokenCheck(getActivity(), shareAppType, new ShareDialogHelper.ShareActionCallback() {
					@Override
					public void onShare(ShareAppType shareWhere) {
						if(shareAppType != null && !TextUtils.isEmpty(shareData.channel)) {
                            // 分享
							ShareHelper.shareRequest(mActivity, shareData, shareAppType);
							reportShareSuccess(shareAppType.getShareWhere());

                            chooseShareLayout.onResume();
                            shareAppType = null;
                        }
					}

					@Override
					public void onDismiss() {
						chooseShareLayout.onResume();
					}
				});
			}
		});
	}

	// 分享后获取信息给js
    private void reportShareSuccess(String shareWhere) {
        // ShareManager's analytics event is sent first; then, when a js callback exists, the
        // chosen platform name is returned to the page as "LMShare".
        ShareManager.getInstance().reportSharedWhere(shareWhere);
        if (jsCallback != null) {
            JSONObject retJson = new JSONObject();
            try {
                retJson.put("platform", shareWhere);
            } catch (JSONException ex) {
                Logger2.e("ClientShareTask", "onShareItemClick error: " + ex.getMessage());
            }
            callback.callJs("LMShare", retJson, jsCallback);
        }
    }

    @Override
    public int getTaskType() {
        // Task type 6 is the value isSameTask checks to recognise another share task.
        return 6;
    }
}
