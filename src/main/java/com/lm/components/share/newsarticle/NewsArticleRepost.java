/*
 * Builds a repost object holding a title and one local image. It hands that object to a share
 * helper created from the stored app id and key, then logs the status code the share call returns.
 */
package com.lm.components.share.newsarticle;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bytedance.wttsharesdk.ToutiaoShareObject;
import com.bytedance.wttsharesdk.factory.ToutiaoShareHelperFactory;
import com.bytedance.wttsharesdk.factory.ToutiaoShareObjectFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * 头条-转发内容的入口
 */
public class NewsArticleRepost {


    private String appKey;
    private String appId;


    public NewsArticleRepost(@NonNull String appKey, @NonNull String appId) {
        this.appKey = appKey;
        this.appId = appId;
    }


    void shareRepost(Activity activity, String title, String imgPath) {

        // The image path becomes a file Uri in a one-element list; a null imgPath would throw in
        // the File constructor before anything is shared.
        ToutiaoShareObject shareObject = ToutiaoShareObjectFactory.newRepostObject(title, new ArrayList<Uri>() {
            {
                add(Uri.fromFile(new File(imgPath)));
            }
        });

        Log.i("NewsArticleShareImpl",
                "code : " + ToutiaoShareHelperFactory.newToutiaoShareHelper(activity, appId, appKey).share(shareObject));


    }
}
