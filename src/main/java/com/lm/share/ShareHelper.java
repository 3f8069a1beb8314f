/*
 * Static entry points that check whether a share target can be used, fill in default share text,
 * hand the request to the share manager and record analytics. The four share* methods follow one
 * chain with small variations. Each one rejects null params and calls checkShareAvailable, where
 * true means blocked. Each copies the params into a builder, applies applyShareDefaults and, when
 * no title was given, a title. Then it either dispatches through ShareManager and logs with
 * trackShareEvent, or opens ShareActivity, and finishes with saveShareIconType. shareRequest turns
 * a ShareInfo into ShareParams and, for non-SDK channels, first copies the file into the share
 * directory through resolveSharePath.
 */
package com.lm.share;

import com.lm.share.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.shareconfigstg.ShareConfigCache;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.share.hotsoon.HotSoonShareHandler;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.utils.AppInstallUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.LocaleUtils;
import com.lm.components.utils.ToastUtils;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ShareActivity;
import com.lm.share.view.WeixinShareFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ShareHelper {

   /**
    * 确认渠道是否可以分享
    * @param shareAppType 渠道
    * @param activity
    * @return true: 不可分享； false：可分享
    */
   public static boolean checkShareAvailable(ShareAppType shareAppType, Activity activity) {
      // A null activity returns false, so the caller goes on as if the channel could be shared.
      if (activity == null) {
          return false;
      }

      Context context = activity.getApplicationContext();
      // 检查手机是否安装了相应app
      if (!isAppInstalledForShare(context, shareAppType)) {
         // Blocked when the target app is missing; isAppInstalledForShare has already shown the
         // toast.
         return true;
      }

      // Hotsoon channels are checked here because isAppInstalledForShare skips them; when the app
      // is not installed, the share handler is initialised with this activity and the share is
      // blocked.
      if (ShareConfig.isHotsoon(shareAppType)
          && !HotSoonShareHandler.checkHotSoonInstalled(context.getApplicationContext())) {
            ShareHolder.getShareHandler().init(activity);
            return true;
      }

      return false;
   }

   /**
    * 视频时长检查; 图片文件不检查
    * @param shareAppType 渠道
    * @param filePath 文件路径
    * @return true  不可分享
    */
   public static boolean checkVideoDuration(ShareAppType shareAppType, String filePath, Activity activity ) {
      // Only DOUYIN and HOTSOON are checked; every other channel, including image shares, returns
      // false without reading the file.
      if (shareAppType == ShareAppType.DOUYIN || shareAppType == ShareAppType.HOTSOON) {
            long duration = FileUtils.getVideoDuration(filePath);
            // A duration of 2500 is blocked with a toast, while exactly 3000 passes.
            if (duration < 3000) {
               // 时长小于3秒弹toast
               ToastUtils.makeText(activity.getApplicationContext(), activity.getString(R.string.share_douyin_video_duration), Toast.LENGTH_SHORT).show();
               return true;
            }
      }

      return false;
   }

   /**
    * 检查app是否安装（支持分享）
    * @param context
    * @param appType
    */
   public static boolean isAppInstalledForShare(Context context, ShareAppType appType) {
      // 系统分享
      if (appType.getShareStrategy() == ShareStrategy.SYSTEM) {
         // 检查QZone
         if (appType == ShareAppType.QQ_ZONE &&
             !AppInstallUtils.isAppInstalled(context, "com.qzone")) {
            // Under the SYSTEM strategy, QQ_ZONE needs the package com.qzone; if it is absent, a
            // tip is toasted and the app is reported as not installed.
            ToastUtils.makeText(context, R.string.str_qzone_not_found_tips,
                Toast.LENGTH_SHORT).show();
            return false;
         }
      }
      // Hotsoon and system-default channels skip the package check; every other channel needs its
      // getPackageName() app, otherwise a per-channel tip from the util ShareHelper is toasted and
      // false is returned.
      if (!ShareConfig.isHotsoon(appType) && !ShareConfig.isSystemDefault(appType)
          && !AppInstallUtils.isAppInstalled(context, appType.getPackageName())) {
         ToastUtils.makeText(context,
                     com.lm.share.util.ShareHelper.getNotInstalledTip(context, appType),
                     Toast.LENGTH_SHORT)
               .show();
         return false;
      }

      return true;
   }

   /**
    * Opens ShareActivity for result with request code 1 and the hide_status_bar extra instead of
    * dispatching here; ShareCenter is given the params as passed in, before defaults are applied.
    */
   public static void shareWithActivity(Fragment fragment, ShareParams shareParams,
       String share_id) {
      if (shareParams == null) {
         return;
      }

      // checkShareAvailable returns true when sharing is blocked, so true aborts.
      if (checkShareAvailable(shareParams.getAppType(),
                           shareParams.getActivity())) {
         return;
      }

      ShareCenter.getInstance().setTarget(shareParams);
      Intent it = new Intent(fragment.getActivity(), ShareActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("hide_status_bar", true);
      it.putExtras(bundle);

      fragment.startActivityForResult(it, 1);

      ShareParams.ShareParamsBuilder builder =
            new ShareParams.ShareParamsBuilder(shareParams);
      applyShareDefaults(builder);

      // The title test reads the incoming params, so a caller-supplied title survives; only an
      // empty one is replaced by the channel-specific title from buildShareTitle.
      if (TextUtils.isEmpty(shareParams.getTitle())) {
         applyTitleForType(builder, shareParams.getAppType());
      }
      shareParams = builder.build();

      saveShareIconType(shareParams.getAppType());
   }

   /**
    * Same gatekeeping as shareWithActivity plus the minimum-duration check for video channels,
    * then dispatches through ShareManager.share and logs click_shared_where. ShareCenter gets the
    * target before defaults and title are applied.
    */
   public static void shareWithFile(ShareParams shareParams) {
      if (shareParams == null) {
         return;
      }

      if (checkShareAvailable(shareParams.getAppType(),
                           shareParams.getActivity())) {
         return;
      }

      if (checkVideoDuration(shareParams.getAppType(), shareParams.getFilePath(), shareParams.getActivity())) {
            return;
      }

      ShareCenter.getInstance().setTarget(shareParams);
      ShareParams.ShareParamsBuilder builder =
            new ShareParams.ShareParamsBuilder(shareParams);
      applyShareDefaults(builder);

      if (TextUtils.isEmpty(shareParams.getTitle())) {
         applyTitleForType(builder, shareParams.getAppType());
      }
      shareParams = builder.build();

      ShareManager.getInstance().share(shareParams);
      trackShareEvent(shareParams);

      saveShareIconType(shareParams.getAppType());
   }

   /**
    * Differs from shareWithFile in three ways: there is no duration check, the fallback title is
    * the hashtag/effect default rather than a channel title, and ShareCenter receives the fully
    * built params; dispatch goes through ShareManager.shareByToken.
    */
   public static void shareWithDispatcher(ShareParams shareParams) {
      if (shareParams == null) {
         return;
      }

      if (checkShareAvailable(shareParams.getAppType(),
                           shareParams.getActivity())) {
         return;
      }
      ShareParams.ShareParamsBuilder builder =
            new ShareParams.ShareParamsBuilder(shareParams);
      applyShareDefaults(builder);

      if (TextUtils.isEmpty(shareParams.getTitle())) {
         applyDefaultTitle(builder);
      }

      shareParams = builder.build();
      // The target is registered after build, so ShareCenter holds the copy with defaults applied.
      ShareCenter.getInstance().setTarget(shareParams);

      ShareManager.getInstance().shareByToken(shareParams);
      trackShareEvent(shareParams);

      saveShareIconType(shareParams.getAppType());
   }

   /**
    * Same sequence as shareWithDispatcher, but the built params go to ShareManager.shareBySystem.
    */
   public static void shareBySystem(ShareParams shareParams) {
      if (shareParams == null) {
         return;
      }

      if (checkShareAvailable(shareParams.getAppType(),
                           shareParams.getActivity())) {
         return;
      }

      ShareParams.ShareParamsBuilder builder =
            new ShareParams.ShareParamsBuilder(shareParams);
      applyShareDefaults(builder);

      if (TextUtils.isEmpty(shareParams.getTitle())) {
         applyDefaultTitle(builder);
      }

      shareParams = builder.build();
      ShareCenter.getInstance().setTarget(shareParams);

      ShareManager.getInstance().shareBySystem(shareParams);
      trackShareEvent(shareParams);

      saveShareIconType(shareParams.getAppType());
   }

   public static void shareWithOptionDialog(Fragment fragment,
                                         ShareParams shareParams,
                                         WeixinShareFragment optionsDialog,
                                         String share_id) {

      // The option dialog is used only when the version code of the package checked here is at
      // least 980 and a dialog was supplied; otherwise the share goes straight to
      // shareWithActivity.
      if (AppInstallUtils.getAppVersionCode("com.tencent.mm") >= 980 && optionsDialog != null) {
         optionsDialog.setShareTypeListener(new WeixinShareFragment.ShareTypeListener() {
               @Override
               public void onShareTypeSelected(int id) {
                  // 1001 sets save mode and 1002 clears it, mutating the caller's videoInfo before
                  // sharing. Any other id does nothing.
                  if (id == 1001) {
                     ShareParams.VideoInfo videoInfo = shareParams.videoInfo;
                     if (videoInfo != null) {
                        videoInfo.setSaveMode(true);
                     }
                     shareWithActivity(fragment, shareParams, share_id);
                  } else if (id == 1002) {
                           ShareParams.VideoInfo videoInfo = shareParams.videoInfo;
                           if (videoInfo != null) {
                              videoInfo.setSaveMode(false);
                           }
                           shareWithActivity(fragment, shareParams, share_id);
                  }
               }
         });

         FragmentTransaction transaction =
               fragment.getChildFragmentManager().beginTransaction();
         // The dialog is added to the container whose id is shareParams.getPosition(), tagged and
         // back-stacked under its toString(), so a back press removes it; sharing then waits for
         // the listener.
         transaction.add(shareParams.getPosition(), optionsDialog, optionsDialog.toString());
         transaction.addToBackStack(optionsDialog.toString());
         transaction.commit();
      } else {
         shareWithActivity(fragment, shareParams, share_id);
      }
   }

   /**
    * Reads config key 20203 and falls back to the built-in page address when that value is empty
    * or missing.
    */
   public static String getShareUrl() {
      String url = KVSysConfigStorage.getInstance().getString(20203);
      if (TextUtils.isEmpty(url)) {
         url = "https://static-u.share.example/video-share/index.html";
      }

      return url;
   }


   /**
    * Returns null when logged out; applyShareDefaults passes this value to failToast.
    */
   public static String getLoginUserName() {
      if (!LoginUserUtils.INSTANCE.isLoggedIn()) {
         return null;
      }

      return LoginUserUtils.INSTANCE.getUserName();
   }

   /**
    * Returns null when timeA is -413 or no effect is stored under it. Otherwise the stat fields
    * come from the effect: timeA as end time, -413 as start time, the capture event id as
    * duration, the display name as event source and the share text as event id.
    */
   public static ShareParams.ShareStatInfo buildEffectShareInfo(long timeA) {
      if (timeA != -413L) {
         EffectInfo effectInfo = EffectStorage.getInstance().getEffect(timeA);
         if (effectInfo != null) {
            ShareParams.ShareStatInfo shareStatInfo = new ShareParams.ShareStatInfo();
            shareStatInfo.setEndTime(timeA);
            if (effectInfo != null) {
               shareStatInfo.setStartTime(-413L);
               shareStatInfo.setDuration(CaptureSettings.getEventId());
               shareStatInfo.setEventSource(effectInfo.getDisplayName());
               shareStatInfo.setEventId(effectInfo.getShareText());
            }

            return shareStatInfo;
         }
      }
      return null;
   }


   private static void applyDefaultTitle(ShareParams.ShareParamsBuilder builder) {
      builder.title(buildDefaultTitle());
   }

   // 分享-title
   public static void applyTitleForType(ShareParams.ShareParamsBuilder builder, ShareAppType shareType) {

      // Passes no effect ids, so DOUYIN titles come from the topic for the current capture effect.
      builder.title(buildShareTitle(AppSettings.getInstance().getContext(),
            shareType, null));
   }

   public static void applyTitleForTypeWithIds(ShareParams.ShareParamsBuilder builder, ShareAppType shareType, long[] effectIds) {

      builder.title(buildShareTitle(AppSettings.getInstance().getContext(),
              shareType, effectIds));
   }

   /**
    * Runs in all four share* methods before the title is set. It stores the config-driven summary,
    * the save directory from getShareDirPath(true) as extra, the share URL as success toast and
    * the login name, null when logged out, as fail toast.
    */
   private static void applyShareDefaults(ShareParams.ShareParamsBuilder builder) {
      // 分享-副标题
      builder.summary(buildShareSummary(AppSettings.getInstance().getContext()))
            // 分享目录路径
            .extra(getShareDirPath(true))
            .successToast(getShareUrl())
            .failToast(getLoginUserName());
   }

   /**
    * Passes chooseExternal straight to StorageUtil.getSaveDir; applyShareDefaults passes true and
    * resolveSharePath passes false.
    */
   private static String getShareDirPath(boolean chooseExternal) {
      return StorageUtil.getSaveDir(chooseExternal);
   }

   /**
    * Starts with one of two hashtag literals, chosen by LocaleUtils.isFiuFiu(). It appends the
    * current effect's share text, or its display name when that is empty, so share text abc gives
    * the hashtag followed by abc. With timeA -413 or no stored effect, the bare hashtag is
    * returned.
    */
   private static String buildDefaultTitle() {
      String title = LocaleUtils.isFiuFiu() ? "#FiuFiu#" : "#Faceu#";

      long timeA = CaptureSettings.getTimeA();
      if (timeA != -413L) {
         EffectInfo effectInfo = EffectStorage.getInstance().getEffect(timeA);
         if (effectInfo != null) {
            String effectShare = effectInfo.getShareText();
            String effectName = effectInfo.getDisplayName();
            if (!TextUtils.isEmpty(effectShare)) {
               title += effectShare;
            } else if (!TextUtils.isEmpty(effectName)) {
               title += effectName;
            }
         }
      }
      return title;
   }

   // 分享 title
   private static String buildShareTitle(Context context, ShareAppType type, long[] effectIds) {
      // Three sources are layered, each later one overwriting the earlier. First comes the
      // logged-out template, or the default title resource. For logged-in users, the logged-in
      // template replaces it. Finally, the channel overrides for SINA_WEIBO and DOUYIN apply.
      String title = KVSysConfigStorage.getInstance().getString("sys_share_title_with_nologin", context.getString(R.string.str_share_defualt_title));

      if (LoginUserUtils.INSTANCE.isLoggedIn()) {
         title = KVSysConfigStorage.getInstance().getString("sys_share_title_with_login");

         String loginUserName = LoginUserUtils.INSTANCE.getUserName();

         // An empty logged-in template falls back to the prefix resource formatted with the user
         // name.
         if (TextUtils.isEmpty(title)) {
            title = String.format(context.getString(R.string.str_share_defualt_title_prefix), loginUserName);
         } else {
            if (!TextUtils.isEmpty(loginUserName)) {
               // Every ## becomes the user name, e.g. template "## made this" with name user1
               // gives "user1 made this"; an empty name leaves the ## in place.
               title = title.replace("##", loginUserName);
            }
         }
      }

      // Weibo drops the login-based title. The result is the effect's share text or display name
      // on its own, without the hashtag, or the hashtag alone when timeA is -413, no effect is
      // found or both texts are empty.
      if (type == ShareAppType.SINA_WEIBO) {
         title = LocaleUtils.isFiuFiu() ? "#FiuFiu#" : "#Faceu#";

         long timeA = CaptureSettings.getTimeA();
         if (timeA != -413L) {
            EffectInfo effectInfo = EffectStorage.getInstance().getEffect(timeA);
            if (effectInfo != null) {
               String effectShare = effectInfo.getShareText();
               String effectName = effectInfo.getDisplayName();
               if (!TextUtils.isEmpty(effectShare)) {
                  title = "" + effectShare;
               } else if (!TextUtils.isEmpty(effectName)) {
                  title = "" + effectName;
               }
            }
         } else {
            title = "" + title;
         }
      }

      // DOUYIN replaces everything with a ShareConfigCache topic: the one for the current capture
      // effect when effectIds is null, otherwise the one for the given ids.
      if (type == ShareAppType.DOUYIN) {
         if (effectIds == null) {
            title = ShareConfigCache.Companion.getInstance(context).getTopicOrDefault(CaptureSettings.getTimeA());
         } else {
            title = ShareConfigCache.Companion.getInstance(context).getShareTopic(effectIds);
         }
      }

      return title;
   }

   // 分享 副标题
   private static String buildShareSummary(Context context) {
      // Same layering as buildShareTitle, without channel overrides; an empty logged-in template
      // falls back to the default summary resource, not to the logged-out config value.
      String summary =  KVSysConfigStorage.getInstance().getString("sys_share_sub_title_with_nologin", context.getString(R.string.str_share_defualt_summary));

      if (LoginUserUtils.INSTANCE.isLoggedIn()) {
         summary = KVSysConfigStorage.getInstance().getString(
                 "sys_share_sub_title_with_login");

         String loginNickname = LoginUserUtils.INSTANCE.getUserName();

         if (TextUtils.isEmpty(summary)) {
            summary = context.getString(R.string.str_share_defualt_summary);
         } else {
            if (!TextUtils.isEmpty(loginNickname)) {
               summary = summary.replace("##", loginNickname);
            }
         }

      }

      return summary;
   }

   /**
    * Returns null for a null thumbnail and for every channel other than WE_CHAT and FRIEND_CIRCLE.
    * A copy is scaled to 200 pixels high, keeping the aspect ratio: 1080x1920 gives ratio 9.6 and
    * width 112. The copy is then JPEG-compressed with a 1024*30 = 30720 byte limit and decoded
    * back into a Bitmap.
    */
   public static Bitmap makeWeChatThumbnail(ShareAppType appType, Bitmap shareThumb) {
      if (shareThumb == null) {
         return shareThumb;
      }
      if (appType != ShareAppType.WE_CHAT
            && appType != ShareAppType.FRIEND_CIRCLE) {
         return null;
      }

      Bitmap thumb = shareThumb.copy(Bitmap.Config.ARGB_8888, true);
      final float heightRatio = shareThumb.getHeight() / 200f;
      final int width = (int) (shareThumb.getWidth() / heightRatio);
      final double height = 200.0;

      byte[] thumbByte = BitmapUtils.compressToSize(BitmapUtils.scaleBitmap(thumb, width, height),
            Bitmap.CompressFormat.JPEG, 1024 * 30, 0);
      Logger2.i("ShareHandleUtils", "thumb size: " + thumbByte.length);
      thumb = BitmapFactory.decodeByteArray(thumbByte, 0, thumbByte.length);
      return thumb;
   }

   /**
    * Passes no ids, so no faceu_ids parameter is sent.
    */
   private static void trackShareEvent(ShareParams shareParams) {
      trackShareEventWithIds(shareParams, null);
   }

   private static void trackShareEventWithIds(ShareParams shareParams, String ids) {
      // Local saves and params without an app type are not reported.
      if (shareParams == null || shareParams.isSaveLocal()) {
         return;
      }

      if (shareParams.getAppType() == null) {
         return;
      }

      boolean isLongVideo = false;
      boolean isVideoShare = false;

      ShareParams.VideoInfo videoInfo = shareParams.videoInfo;
      if (videoInfo != null) {
         isLongVideo = videoInfo.isLongVideo();
         isVideoShare = videoInfo.isVideoShare();
      }

      // The long-video flag takes precedence: with both flags set, the page is the long-video one.
      String enterPage = getEnterSharePage(isLongVideo, isVideoShare);
      String shareWhereKey = "share_where";
      String shareWhere = shareParams.getAppType().getShareWhere();

      Map<String, String> params = new HashMap<>();
      // The channel's getShareWhere() value is sent under both share_where and shared_where.
      params.put(shareWhereKey, shareWhere);
      params.put("shared_where", shareWhere);
      params.put("enter_from", enterPage);
      params.put("share_enter_from", ShareEnterFrom.getEnterFrom());

      if (!TextUtils.isEmpty(ids)) {
         params.put("faceu_ids", ids);
      }

      Logger2.d("ShareLog", "shareWhere = " + shareWhere + "  enter_from = " + enterPage);
      // Sent as event click_shared_where through the platform of the registered share handler.
      ShareHolder.getShareHandler().getPlatform().reportEvent("click_shared_where", params);
   }

   /**
    * Stores the numeric type of the last channel used under decorate_share_icon_type; null is
    * ignored, so the previous value stays.
    */
   private static void saveShareIconType(ShareAppType shareAppType) {
      if (null != shareAppType) {
         KVSysConfigStorage.getInstance().setInt("decorate_share_icon_type", shareAppType.getType());
      }
   }

   /**
    * mediaType 0 is a file share sent through shareWithDispatcher, 2 is a link share sent through
    * ShareManager.shareLink, and any other value does nothing. The install check runs first and
    * shows its own toast.
    */
   public static  void shareRequest(Activity mActivity, ShareInfo shareInfo, ShareAppType sharedType) {
      if (!isAppInstalledForShare(mActivity, sharedType)) {
         return;
      }

      if (shareInfo.mediaType == 0) {
         Bitmap thumbnail = null;
         // WE_CHAT and FRIEND_CIRCLE need a thumbnail decodable from the file; without one the
         // share stops without a message.
         switch (sharedType) {
            case WE_CHAT:
            case FRIEND_CIRCLE:
               thumbnail = ShareThumbCache.decodeThumbnailFile(shareInfo.filePath);
               if (thumbnail == null) {
                  return;
               }
               break;
            default:
               // 不检查缩略图
               break;
         }

         // Writes the resolved path back into shareInfo.filePath, so the caller's object sees the
         // new location.
         shareInfo.filePath = resolveSharePath(sharedType, shareInfo.filePath);
         ShareParams.ShareParamsBuilder builder = new ShareParams.ShareParamsBuilder();
         builder.filePath(shareInfo.filePath).activity(mActivity).appType(sharedType).thumbnail(thumbnail);
         builder.title(shareInfo.title);
         ShareParams shareParams = builder.build();

         ShareCenter.getInstance().setTarget(shareParams);
         // shareWithDispatcher checks availability again, applies defaults and sets the target
         // again with the defaulted copy.
         ShareHelper.shareWithDispatcher(shareParams);
      } else if (shareInfo.mediaType == 2) {
         String cover = shareInfo.imageUrl;
         String title = shareInfo.title;

         // Only QQ and QQ_ZONE keep imageUrl as the cover; every other channel uses the local file
         // path.
         if (!(sharedType == ShareAppType.QQ || sharedType == ShareAppType.QQ_ZONE)) {
            cover = shareInfo.filePath;
         }

         // For SINA_WEIBO a non-empty coverPath is used as the title.
         if (sharedType == ShareAppType.SINA_WEIBO) {
            if (!TextUtils.isEmpty(shareInfo.coverPath)) {
               title = shareInfo.coverPath;
            }
         }

         ShareParams.ShareParamsBuilder builder = new ShareParams.ShareParamsBuilder();

         builder.filePath(shareInfo.filePath).activity(mActivity).appType(sharedType).subTitle(shareInfo.channel)
               .title(title)
               .summary(shareInfo.desc)
               .thumbnail(ShareThumbCache.decodeThumbnailFile(shareInfo.filePath))
               .coverUrl(cover);
         ShareParams shareParams = builder.build();
         ShareCenter.getInstance().setTarget(shareParams);

         ShareManager.getInstance().shareLink(shareParams);
      }
   }

   /**
    * Empty paths and SDK-strategy channels keep the original path. Otherwise the file goes into
    * the getShareDirPath(false) directory under its own name, e.g. /x/clip becomes that directory
    * plus /clip.jpg. Any exception while comparing or copying falls back to the original path.
    */
   private static String resolveSharePath(ShareAppType type, String path) {
      if (TextUtils.isEmpty(path)) {
         return path;
      }

      // Strategy resolution runs before getShareStrategy is read.
      ShareManager.resolveStrategy(type);
      if (type.getShareStrategy() == ShareStrategy.SDK) {
         return path;
      }

      String fileName = FileUtils.getFileName(path);

      if (TextUtils.isEmpty(fileName)) {
         return path;
      }

      // 如果无后缀名，默认加.jpg
      if (!fileName.contains(".")) {
            fileName = fileName + ".jpg";
      }

      String newSharePath = getShareDirPath(false) + File.separator + fileName;

      // A file already at the target location is returned as is, so it is never copied onto
      // itself.
      if (path.equals(newSharePath)) {
            return path;
      }

      try {
         File newShareFile = new File(newSharePath);
         // An existing non-empty file with the same name is reused only when its content matches.
         if (newShareFile.exists() && newShareFile.length() > 0 && isSameContent(new File(path), newShareFile)) {
            return newSharePath;
         } else if (!newSharePath.equals(path)) {
            // copy here
            FileUtils.copyFile(new File(path), newShareFile);
            StorageUtil.scanFile(newSharePath);
            return newSharePath;
         }
      } catch (Exception e) {

      }

      return path;
   }

   /**
    * Compares lengths first, then reads both streams byte by byte. The loop ends only when both
    * return -1 together, so identical content through end of file gives true. Both streams are
    * closed in nested finally blocks, even on an early return.
    */
   private static boolean isSameContent(File a, File b) throws IOException {
      if (a.length() != b.length()) {
         return false;
      }
      InputStream ia = new BufferedInputStream(new FileInputStream(a));
      try {
         InputStream ib = new BufferedInputStream(new FileInputStream(b));
         try {
            int x;
            do {
               x = ia.read();
               if (x != ib.read()) {
                  return false;
               }
            } while (x != -1);
            return true;
         } finally {
            ib.close();
         }
      } finally {
         ia.close();
      }
   }

   /**
    * With neither flag set, the picture page is reported.
    */
   private static String getEnterSharePage(boolean enterLongVideoSharePage, boolean enterVideoSharePage) {
      String enterPage = "";
      if (enterLongVideoSharePage) {
         enterPage = "long_video_enter_share_page";
      } else if (enterVideoSharePage) {
         enterPage = "video_enter_share_page";
      } else {
         enterPage = "picture_enter_share_page";
      }

      return enterPage;
   }
}
