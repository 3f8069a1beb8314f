/*
 * Static entry points that turn a link string into a DeeplinkHelper and open it. One handles any
 * link; the other records a pending id and opens the link only when it is an H5 web page.
 */
package com.lemon.faceu.core.deeplink;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.utils.Logger2;

/**
 * Open deeplink
 */
public class DeeplinkRouter
{

    /**
     *  open a link in String
     */
    public static void open(Activity activity, String linkStr)
    {
        if(activity == null || TextUtils.isEmpty(linkStr))
        {
            return;
        }
        // Parse and open failures are only logged, and open returns nothing, so callers cannot
        // tell whether the link opened.
        try
        {
            Uri uri = Uri.parse(linkStr);
            DeeplinkHelper helper = new DeeplinkHelper(uri);
            helper.openUri(activity);
        }
        catch (Exception e)
        {
            Logger2.d("DeeplinkRouter", e.getMessage());
        }
    }

    public static void openPage(Activity activity, String jsonString,int pendingId) {
        if(activity == null || TextUtils.isEmpty(jsonString))
            return;
        // The pending id is stored before the page check, so it is set even when the link is not
        // H5 and nothing opens.
        DecorateManager.getInstance().setPendingId(pendingId);
        Uri uri = Uri.parse(jsonString);
        DeeplinkHelper helper = new DeeplinkHelper(uri);
        String targetPage = helper.getTargetPage();
        // only H5 pages are opened here
        if(!DeeplinkParser.DeepLinkPage.H5.getPage().equals(targetPage)) {
            return;
        }
        helper.openUri(activity);
    }
}
