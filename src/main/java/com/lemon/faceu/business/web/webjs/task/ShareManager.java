/*
 * Holds the share request that the web page sends before a ShareTask runs, and reports share
 * analytics events. prepareShare parses the page's JSON into a ShareInfo and keeps it, with the
 * bridge callback, in the single shared instance. ShareTask later reads the data through
 * getShareData, the report methods read it to fill event fields, and release clears both.
 */
package com.lemon.faceu.business.web.webjs.task;

import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.share.ShareInfo;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * ClientShareTask 和 Js 通讯数据交换的工具类
 */

public class ShareManager {

    private BridgeCallbackContext jsCallback; // js 的分享回调
    private ShareInfo shareData; // js 分享内容

	private ShareManager() {}

	/**
	 * The holder class is loaded on the first call, so the one instance is created lazily without
	 * locking.
	 */
	public static ShareManager getInstance(){
		return ShareManager.SingletonHolder.instance;
	}

    public void prepareShare(String jsData, BridgeCallbackContext jsCallback) {
        // The callback is stored before parsing, so it is kept even when the JSON fails and
        // shareData becomes null.
        this.jsCallback = jsCallback;

        ShareInfo shareInfo = new ShareInfo();
        try {
            JSONObject shareObject = new JSONObject(jsData);

            shareInfo.fileName = shareObject.optString("fileName");
            // The page's fields are renamed on the way in: pageUrl goes to channel, topic to
            // coverPath and shareFirstTag to shareUrl; the report methods send them back under
            // their page names.
            shareInfo.channel  = shareObject.optString("pageUrl");
            shareInfo.coverPath    = shareObject.optString("topic");

			// A missing shareType counts as "img"; any value other than "img" or "url" leaves
			// mediaType untouched.
			String shareType = shareObject.optString("shareType", "img");
			if(shareType.equals("img")){
				shareInfo.mediaType = 0;
			}else if(shareType.equals("url")){
				shareInfo.mediaType = 2;
			}

            shareInfo.title = shareObject.optString("title");
            shareInfo.desc = shareObject.optString("desc");
            shareInfo.imageUrl = shareObject.optString("ImgPrev", "");

            String isVideo = shareObject.optString("hasEncode", "false");
			shareInfo.isVideo = isVideo.equals("true");

            shareInfo.shareUrl = shareObject.optString("shareFirstTag", "");

            // shareData is set before the cover path is decoded, so a decoding failure still nulls
            // it in the catch.
            shareData = shareInfo;

            if(shareInfo.isVideo) {
				// hasEncode 为 true 时给 coverPath 解码
                shareInfo.coverPath = URLDecoder.decode(shareInfo.coverPath, "Utf-8");
            }
        }catch (Exception e){
            Logger2.e("ClientShareManager", "hold exception", e);
            shareData = null;
        }
    }

    public ShareInfo getShareData() {
        return shareData;
    }

    public BridgeCallbackContext getJsCallback() {
        return jsCallback;
    }

    public void reportClickShareOption(String url) {
        Map<String, String> map = new HashMap<>(1);
        map.put("url", url);

        ReportManager.getInstance().reportEvent("click_h5_share_option", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

	public void reportEnterSharePage(String url) {
		Map<String, String> map = new HashMap<>(1);
		map.put("url", url);
		
		ReportManager.getInstance().reportEvent("enter_h5_share_page", map, new StatsPltf[]{StatsPltf.TOUTIAO});
	}

    public  void reportSharedWhere(String shareWhere) {
        // Without prepared share data no event is sent.
        if(shareData == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("url", shareData.channel);
        // The platform name gets a "share_" prefix here, so "qq" becomes "share_qq", while
        // reportFinishShareSocial sends its argument unchanged.
        map.put("shared_where", "share_" + shareWhere);
        map.put("title", shareData.title);
        map.put("topic", shareData.coverPath);
        map.put("desc", shareData.desc);
        map.put("imgprev", shareData.imageUrl);
        map.put("share_type", shareTypeName(shareData.mediaType));
        map.put("img", shareData.fileName);

        ReportManager.getInstance().reportEvent("click_h5_shared_where", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

	public void reportFinishShareSocial(String shareType) {
		if(shareData == null) {
			return;
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("url", shareData.channel);
		map.put("shared_where", shareType);
		map.put("title", shareData.title);
		map.put("topic", shareData.coverPath);
		map.put("desc", shareData.desc);
		map.put("imgprev", shareData.imageUrl);
		map.put("share_type", shareTypeName(shareData.mediaType));
		map.put("img", shareData.fileName);
	
		ReportManager.getInstance().reportEvent("finish_h5_share_social_media", map, new StatsPltf[]{StatsPltf.TOUTIAO});
	}

    public void release() {
        shareData  = null;
        jsCallback = null;
    }

    // 0 为 img，2 为 url
    private String shareTypeName(int shareType){
        // Media types other than 0 and 2 report an empty share type.
        String shareTypeName = "";
        switch (shareType){
            case 0:
                shareTypeName = "img";
                break;
            case 2:
                shareTypeName = "url";
                break;
        }
        return shareTypeName;
    }

    private static class SingletonHolder{
		private final static ShareManager instance = new ShareManager();
	}
}
