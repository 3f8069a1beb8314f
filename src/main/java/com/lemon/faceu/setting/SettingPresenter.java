/*
 * Drives the general settings screen: it registers itself with the view on construction and
 * handles the view's actions. Cache size updates arrive through a CacheSizeListener registered
 * with SettingsServiceHolder. The listener adds the sizes of two disk caches and a resource
 * directory and reports megabytes to the view's ValueListener. Cache clearing is posted through
 * ThreadHelper, sets the view's switch state around the work and unregisters the listener
 * afterwards. Switch handlers store flags in KVSysConfigStorage or AppSettings and report events.
 * Navigation methods start activities or web pages, and a media picker handles delete confirmation
 * and sharing.
 */
package com.lemon.faceu.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.maya_faceu_android.service_app_settings.CacheSizeListener;
import com.bytedance.service_jsbridge.IJsBridgeService;
import com.lemon.faceu.common.cache.CacheFactory;
import com.lemon.faceu.common.cache.FuDiskCache;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.events.ClearCacheEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.gallery.ErrorCallback;
import com.lemon.faceu.gallery.MediaItem;
import com.lemon.faceu.gallery.PickerRequest;
import com.lemon.faceu.setting.general.GeneralSettingContract;
import com.lemon.faceu.setting.general.OpenSourceActivity;
import com.lemon.faceu.setting.general.preference.SwitchPreference;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.version.VersionConfig;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.FileUtils2;
import com.lm.components.utils.LocaleUtils;
import com.lm.components.utils.NotchUtil;
import my.maya.android.sdk.service_seek.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPresenter implements GeneralSettingContract.SettingPresenter {

    private GeneralSettingContract.SettingView view;

    /**
     * Declared volatile because onDestroy and the posted cache-clearing task both read and clear
     * this field, so a null written by one path is seen by the other when they run on different
     * threads.
     */
    private volatile CacheSizeListener cacheSizeListener;

    /**
     * Package-private. The constructor hands itself to the view at once, so the view must be
     * non-null and ready to receive its presenter.
     */
    SettingPresenter(GeneralSettingContract.SettingView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void setValueListener(final GeneralSettingContract.ValueListener listener) {
        // Each call builds and registers a new listener. The field keeps the latest one, which
        // onDestroy and cache clearing later unregister.
        cacheSizeListener = new CacheSizeListener() {
            @Override
            public void onSizeChanged(long size) {
                // Only caches that are FuDiskCache instances contribute; any other cache type adds
                // nothing to the incoming size.
                if (CacheFactory.getOneOffCache() instanceof FuDiskCache) {
                    size = size + ((FuDiskCache) CacheFactory.getOneOffCache()).getSize();
                }
                if (CacheFactory.getCommonCache() instanceof FuDiskCache) {
                    size = size + ((FuDiskCache) CacheFactory.getCommonCache()).getSize();
                }
                size = size + FileUtils2.getDirSize(new File(Constants.fsResDir));
                // size in MB, rounded to one decimal place
                double result = Math.round((float) size / 1024 / 1024 * 10);
                // Example: a total of 5,500,000 bytes is about 5.245 MB; times 10 is 52.45, which
                // rounds to 52, and 52 / 10 gives 5.2.
                listener.onValueChanged((float) (result / 10));
            }
        };
        SettingsServiceHolder.INSTANCE.registerCallback(cacheSizeListener);
    }





    @Override
    public void start() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onDestroy() {
        // Copying the volatile field to a local keeps the null check and the unregister call on
        // the same object, even if the cache-clearing task clears the field in between.
        CacheSizeListener registered = cacheSizeListener;
        if (registered != null) {
            SettingsServiceHolder.INSTANCE.unregisterCallback(registered);
            cacheSizeListener = null;
        }
    }

    @Override
    public void openAboutPage(Context context) {

        // Reports the click, refreshes the view and writes zeros to config keys 20204 and 20214 on
        // the calling thread before the clearing work is posted.
        ReportManager.getInstance().reportEvent("click_clean_cache", StatsPltf.TOUTIAO, StatsPltf.UM);
        view.refreshView();
        KVSysConfigStorage.getInstance().setInt(20204, 0);
        KVSysConfigStorage.getInstance().setLong(20214, 0L);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // setSwitchState(true) and setSwitchState(false) bracket the clearing steps. If
                // any step throws, the false call is not reached.
                view.setSwitchState(true);
                if (CacheFactory.getOneOffCache() instanceof FuDiskCache) {
                    ((FuDiskCache) CacheFactory.getOneOffCache()).tryClearCache();
                }
                if (CacheFactory.getCommonCache() instanceof FuDiskCache) {
                    ((FuDiskCache) CacheFactory.getCommonCache()).tryClearCache();
                }

                FileUtils2.deleteDir(Constants.fsResDir);

                ImageCache.INSTANCE.clearCache();
                // ClearCacheEvent is posted only after all deletions, so subscribers see the
                // caches already emptied.
                EventBus.getInstance().post(new ClearCacheEvent());
                view.setSwitchState(false);

                // After clearing, the size listener is unregistered, so no further size updates
                // reach the view until setValueListener is called again.
                CacheSizeListener registered = cacheSizeListener;
                if (registered != null) {
                    SettingsServiceHolder.INSTANCE.unregisterCallback(registered);
                    cacheSizeListener = null;
                }
            }
        }, "try clear cache");
    }

    @Override
    public void openLanguagePage(Activity activity) {


        // Reports two events, then opens the address stored under config key 21011 in the JS
        // bridge web activity. Whatever getString returns is passed on unchanged.
        ReportManager.getInstance().reportEvent("click_feedback", StatsPltf.TOUTIAO, StatsPltf.UM);
        ReportManager.getInstance().reportEvent("enter_feedback_page", StatsPltf.TOUTIAO, StatsPltf.UM);
        String feedBackUrl = KVSysConfigStorage.getInstance().getString(21011);
        ServiceLocator.getService(IJsBridgeService.class).openWebJsActivity(activity, feedBackUrl);
    }

    @Override
    public void openRefundPage(Context context) {
        Intent intent = new Intent();
        // setPackage limits resolution of the implicit action to this app. Unlike the other
        // launchers here, it adds no FLAG_ACTIVITY_NEW_TASK, so context is expected to be an
        // Activity.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.lemon.faceu.new.setting.enter.camerasettingactivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    @Override
    public void bindSwitch(SwitchPreference preference) {
        String clickString;
        // The preference's current checked state is stored as 1 or 0 under sys_enable_beauty_opt
        // and reported as on or off.
        if (preference.isChecked()) {
            preference.setChecked(true);
            KVSysConfigStorage.getInstance().setInt("sys_enable_beauty_opt", 1);
            clickString = "on";
        } else {
            preference.setChecked(false);
            KVSysConfigStorage.getInstance().setInt("sys_enable_beauty_opt", 0);
            clickString = "off";
        }
        // sys_beauty_be_clicked changes from 0 to 1 on the first call and stays 1 afterwards.
        if (KVSysConfigStorage.getInstance().getInt("sys_beauty_be_clicked", 0) == 0) {
            KVSysConfigStorage.getInstance().setInt("sys_beauty_be_clicked", 1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("click", clickString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportManager.getInstance().reportEvent("click_remove_acne_setting", jsonObject, StatsPltf.TOUTIAO);

    }

    @Override
    public void setAutoPlay(boolean isChecked) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", AppSettings.getInstance().isDenoisingSwitch() ? "on" : "off");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports the new value first, then stores it as the denoising switch in AppSettings.
        ReportManager.getInstance().reportSwitch("click_setting_camera_fill_light", isChecked);
        AppSettings.getInstance().setDenoisingSwitch(isChecked);
    }

    @Override
    public void setMirrorDisabled(boolean isChecked) {
        Map<String, String> map = new HashMap<>();
        map.put("click", isChecked ? "on" : "off");
        ReportManager.getInstance().reportEvent("click_mirror_mode_setting", map,StatsPltf.TOUTIAO);

        // Stored as 1 for checked and 0 otherwise. flush() follows the write here, which no other
        // setter in this class calls.
        KVSysConfigStorage.getInstance().setInt("sys_disable_camera_mirror", isChecked ? 1 : 0);
        KVSysConfigStorage.getInstance().flush();
    }

    @Override
    public void setGenderBeautyEnabled(boolean isChecked) {
        // The engine receives the inverse of isChecked, so enabling gender beauty turns male
        // makeup off, while the stored flag keeps the value as passed in.
        EffectEngineWrapper.setMaleMakeupEnabled(!isChecked);
        KVSysConfigStorage.getInstance().setInt("sys_is_gender_beauty_enable", isChecked ? 1 : 0);
        Logger2.i("SettingPresenter", "is open genderBeauty:%b", isChecked);

        ReportManager.getInstance().reportSwitch("click_gender_identity_switch", isChecked);
    }

    @Override
    public void openOpenSourcePage(Context context) {
        // Starts in a new task, so any Context can launch it; setPackage keeps the implicit action
        // inside this app.
        Intent intent = new Intent();
        intent.setAction("com.lemon.faceu.activity.NewWaterMarkActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void openRegionPage(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lemon.faceu.activity.open.ConfigGalleryPathActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void openPrivacyPage(final Context context) {
        // Returns without reporting or opening the picker while PermissionChecker reports a
        // request tagged "other" in progress.
        if (PermissionChecker.isRequesting("other")) {
            return;
        }
        ReportManager.getInstance().reportEvent("click_gallery");
        // The picker is built in mode 1, with its top padding set to NotchUtil's notch height for
        // context, and then launched from context.
        new PickerRequest.PickerRequestInitializer()
                .withErrorCallback(new ErrorCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void confirmDelete(@NotNull final Activity activity, int opType, @NotNull final List<MediaItem> selectList,
                                  @NotNull final Function1<? super Boolean, Unit> callback) {
                        // opType 0 asks the user to confirm deletion. The positive button invokes
                        // callback with false and dismisses; the negative button only dismisses
                        // and never calls callback.
                        if (opType == 0) {
                            final ConfirmActionDialog dialog = new ConfirmActionDialog(activity);
                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    callback.invoke(false);
                                    dialog.dismiss();
                                }
                            });

                            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // A single item of type 0 or 1 gets a single-item message, and a
                            // single item of any other type leaves the content text unset. Several
                            // items use a format string with the count; for example, 3 selected
                            // items format with 3.
                            if (selectList.size() == 1) {
                                MediaItem item = selectList.get(0);
                                if (item.getType() == 0) {
                                    dialog.setContentText(activity.getString(R.string.gallery_delete_one_pic));
                                } else if (item.getType() == 1) {
                                    dialog.setContentText(activity.getString(R.string.gallery_delete_one_video));
                                }
                            } else {
                                dialog.setContentText(String.format(activity.getString(R.string.str_confirm_delete_pic_video), selectList.size()));
                            }
                            dialog.setNegativeText(activity.getString(R.string.str_cancel));
                            dialog.setPositiveText(activity.getString(R.string.str_delete));
                            dialog.show();

                        } else if (opType == 1) {
                            // opType 1 shares the selection when it holds at most 9 items. With 10
                            // or more, a notice dialog with only the positive button is shown
                            // (visibility 8 is View.GONE); that button invokes callback with
                            // false, and nothing is shared. Other opType values do nothing.
                            if (selectList.size() > 9) {
                                final ConfirmActionDialog dialog = new ConfirmActionDialog(activity);
                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        callback.invoke(false);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setNegativeVisibility(8);
                                dialog.setContentText(activity.getString(R.string.share_tip_too_many_media));
                                dialog.setPositiveText(activity.getString(R.string.str_ok));
                                dialog.show();
                                return;
                            } else {
                                shareMedia(activity,selectList);
                            }
                        }
                    }

                }).setMode(1).setTopPadding(NotchUtil.getNotchHeight(context)).build().launch(context);
    }

    /**
     * Collects the non-null paths and counts them by type: type 0 counts as an image and any other
     * type as a video. Mixed counts pick the mixed share intent; otherwise the video or image
     * intent is built. Example: two type-0 items and one type-1 item give imageCount 2 and
     * videoCount 1, so the mixed intent is built. If every path is null, no intent is built and
     * nothing is started.
     */
    private static void shareMedia(Context context,List<MediaItem> selectList) {
        Intent shareIntent = null;
        ArrayList<String> itemList = new ArrayList<>();
        int videoCount = 0;
        int imageCount = 0;

        for (MediaItem mediaItem : selectList) {
            if (mediaItem.getPath() == null) {
                continue;
            }
            itemList.add(mediaItem.getPath());
            if ((mediaItem.getType() == 0)) {
                imageCount++;
            } else {
                videoCount++;
            }
        }


        if (imageCount > 0 && videoCount > 0) {
            shareIntent = FaceAdjustParams.buildMixedShareIntent(context.getResources().getString(R.string.app_send), itemList);
        } else if (videoCount > 0) {
            shareIntent = FaceAdjustParams.buildVideoShareIntent(context.getResources().getString(R.string.app_send), itemList);
        } else if (imageCount > 0) {
            shareIntent = FaceAdjustParams.buildImageShareIntent(context.getResources().getString(R.string.app_send), itemList);
        }
        if (shareIntent != null) {
            context.startActivity(shareIntent);
        }
    }

    @Override
    public void openTermsPage(Context context) {
        // Reports the click and opens OpenSourceActivity by explicit class.
        ReportManager.getInstance().reportEvent("click_open_source_license", StatsPltf.TOUTIAO, StatsPltf.UM);
        Intent intent = new Intent(context, OpenSourceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void openFeedbackPage(Context context) {
        Intent intent = new Intent();
        // Launches the camera preview action in a new task, limited to this app's package.
        intent.setAction("com.lemon.faceu.core.camera.CameraPreviewActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void openLocationPage(Activity activity) {
        ReportManager.getInstance().reportEvent("click_service_and_privacy_policy", StatsPltf.TOUTIAO, StatsPltf.UM);
        // Appending ?v= with the current time in milliseconds makes each opened address differ
        // from the one before.
        String privacyUrl = getPrivacyUrl(activity.getApplicationContext()) + "?v=" + System.currentTimeMillis();
        ServiceLocator.getService(IJsBridgeService.class).openWebJsActivity(activity, privacyUrl);
    }

    @Override
    public void openSettingsPage(Activity activity) {
        // Reports the same event name as openLocationPage but opens the user agreement address,
        // with the same timestamp suffix.
        ReportManager.getInstance().reportEvent("click_service_and_privacy_policy", StatsPltf.TOUTIAO, StatsPltf.UM);
        String privacyUrl = getUserAgreementUrl(activity.getApplicationContext()) + "?v=" + System.currentTimeMillis();
        ServiceLocator.getService(IJsBridgeService.class).openWebJsActivity(activity, privacyUrl);
    }

    /**
     * The first matching VersionConfig mode wins, checked in this order: fixed address, default,
     * localized. With no mode set, the default privacy address is returned. In localized mode a
     * regional-policy locale takes priority over Chinese, so a device that needs the regional
     * policy gets privateProtocolJpUrl even if its language is zh.
     */
    private String getPrivacyUrl(Context context) {
        if (VersionConfig.usesFixedPolicyUrl()) {
            return "http://policy.example/privacy/";
        } else if (VersionConfig.usesDefaultPolicyUrls()) {
            return UrlHostManagerV2.privacyPolicyUrl;
        } else if (VersionConfig.usesLocalizedPolicyUrls()) {
            if (LocaleUtils.needsRegionalPolicy()) {
                return UrlHostManagerV2.privateProtocolJpUrl;
            }

            if (isChinese(context)) {
                return UrlHostManagerV2.privacyPolicyUrl;
            }

            return UrlHostManagerV2.privateProtocolOtherUrl;
        }
        return UrlHostManagerV2.privacyPolicyUrl;
    }

    /**
     * Returns the fixed address when VersionConfig requests it. In every other mode and language,
     * UrlHostManagerV2.userAgreementUrl is returned.
     */
    private String getUserAgreementUrl(Context context) {
        if (VersionConfig.usesFixedPolicyUrl()) {
            return "http://policy.example/privacy/";
        } else if (VersionConfig.usesDefaultPolicyUrls()) {
            return UrlHostManagerV2.userAgreementUrl;
        } else if (VersionConfig.usesLocalizedPolicyUrls()) {
            if (isChinese(context)) {
                return UrlHostManagerV2.userAgreementUrl;
            }

            return UrlHostManagerV2.userAgreementUrl;
        }
        return UrlHostManagerV2.userAgreementUrl;
    }

    private String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Compares only the language code of the configuration locale, ignoring case, so zh-CN and
     * zh-TW both count as Chinese.
     */
    private boolean isChinese(Context context) {
        return "zh".equalsIgnoreCase(getLanguage(context));
    }

}
