/*
 * Static helpers around the TTSDKUtils SDK: install and API-support checks, a dialog that asks the
 * user to install or update the target app, and forwarders that send share stat events to the
 * platform reporter obtained through ShareHolder. The dialog's positive button opens a download
 * page and reports a share success when that page can be opened.
 */
package com.lm.share;

import com.lm.share.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bytedance.wttsharesdk.TTSDKUtils;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;

public class ToutiaoShareHelper {
  public static boolean isAppSupportApi(Context context) {
    return TTSDKUtils.isAppSupportAPI(context);
  }

  public static boolean isToutiaoInstalled(Context context) {
    return TTSDKUtils.isToutiaoInstalled(context);
  }

  public static void showNotSupportedDialog(final Activity activity) {

    String message;
    String positiveButton;

    // Picks the install texts when the app is missing, otherwise the update texts.
    if (!TTSDKUtils.isToutiaoInstalled(activity)) {
      message = activity.getString(R.string.news_article_not_install);
      positiveButton = activity.getString(R.string.news_article_to_download);
    } else {
      message = activity.getString(R.string.news_article_not_support);
      positiveButton = activity.getString(R.string.news_article_to_update);
    }

    ConfirmActionDialog confirmDialog = new ConfirmActionDialog(activity);
    // This first listener only dismisses the dialog.
    confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    confirmDialog.setContentText(message);
    confirmDialog.setPositiveText(positiveButton);
    confirmDialog.show();

    // 打开下载/更新页面
    confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://d.toutiao.com/233S/");
        intent.setData(uri);
        // Checks first that an activity can take the intent, so startActivity does not throw
        // ActivityNotFoundException; otherwise it only logs and dismisses.
        if (canResolveIntent(activity, intent)) {
          activity.startActivity(intent);
          // Counts as a share success as soon as the download page opens, with nothing actually
          // shared.
          reportShareSuccess();
        } else {
          Logger2.e("NewsArticleShareHelper", "not support this uri : " + uri);
        }
        dialogInterface.dismiss();
      }
    });

    confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
  }

  private static boolean canResolveIntent(Activity activity, Intent intent) {
    // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, which is
    // what an implicit startActivity requires.
    return activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
  }

  public static void reportShareStart() {
    // Each report helper forwards straight to the platform reporter with no checks of its own.
    ShareHolder.getShareHandler().getPlatform().reportShareStart();
  }

  public static void reportChannel(int i) {
    ShareHolder.getShareHandler().getPlatform().reportChannel(i);
  }

  public static void reportShareCancel() {
    ShareHolder.getShareHandler().getPlatform().reportShareCancel();
  }

  public static void reportShareSuccess() {
    ShareHolder.getShareHandler().getPlatform().reportShareSuccess();
  }
}
