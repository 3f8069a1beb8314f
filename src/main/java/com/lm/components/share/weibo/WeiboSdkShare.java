/*
 * Starts WeiboShareActivity with an intent whose integer "type" extra picks the kind of share: 1
 * for an image, 2 for a video and 3 for text. Image and video shares pass the file path, title and
 * subtitle as extras. A text share passes one combined "link_key" string. Every method does
 * nothing when the params carry no activity.
 */
package com.lm.components.share.weibo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;

public class WeiboSdkShare implements ShareHandler {
    @Override
    public void shareImage(ShareParams shareParams) {
        Context context = shareParams.getActivity();
        if (context != null) {
            Intent intent = new Intent(context, WeiboShareActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("filepath", shareParams.getFilePath());
            intent.putExtra("title", shareParams.getTitle());
            intent.putExtra("subTitle", shareParams.getSubtitle());
            context.startActivity(intent);
        }
    }

    @Override
    public void shareVideo(ShareParams shareParams) {
        Context context = shareParams.getActivity();
        if (context != null) {
            // Starts as granted, so devices below API 23, where storage permission is fixed at
            // install time, skip the runtime check and share at once.
            int hasPermission = PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断版本，动态权限获取
                hasPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, WeiboShareActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("filepath", shareParams.getFilePath());
                intent.putExtra("title", shareParams.getTitle());
                intent.putExtra("subTitle", shareParams.getSubtitle());
                context.startActivity(intent);
            } else {
                // Only a toast is shown here and no permission request is made, so this share does
                // not go ahead.
                Toast.makeText(context, "分享视频到微博需要读写手机存储的权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void shareText(ShareParams shareParams) {
        Context context = shareParams.getActivity();
        if (context != null) {
            Intent intent = new Intent(context, WeiboShareActivity.class);
            intent.putExtra("type", 3);
            // Title and jump URL are joined with no separator; for example, title "Look" and URL
            // "u" give the text "Looku".
            intent.putExtra("link_key", shareParams.getTitle() + shareParams.getJumpUrl());
            context.startActivity(intent);
        }
    }

    @Override
    public void shareImageFile(ShareParams shareParams) {
        // Image-file shares reuse the image path, so both reach the activity as type 1.
        shareImage(shareParams);
    }
}
