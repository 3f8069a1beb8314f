/*
 * Enumerates share targets. Each constant carries a numeric type, an app group name, a package
 * name (empty for some), a platform key, icon and title resource ids and a channel number. It also
 * holds mutable state: a selection flag and a share strategy that defaults to SDK. Static lookups
 * find a constant by platform key or by channel.
 */
package com.lm.share.pojo;

import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.R;
import com.lemon.faceu.version.VersionConfig;

public enum ShareAppType {
    /**
     * 系统默认
     */
    SYSTEM_DEFAULT(0, "SYSTEM", "", "share_more",R.drawable.bg_share_more, R.string.more,5),
    /**
     * WE_CHAT and FRIEND_CIRCLE share an app name and package, as do QQ and QQ_ZONE; the type,
     * platform key and channel tell them apart.
     */
    WE_CHAT(1, "WE_CHAT", "com.tencent.mm", "share_weixin",R.drawable.bg_share_wechat, R.string.share_to_wechat,1),
    FRIEND_CIRCLE(2, "WE_CHAT", "com.tencent.mm", "share_wx_moments",R.drawable.bg_share_circle, R.string.share_to_moment,2),
    QQ(3, "QQ", "com.tencent.mobileqq", "share_qq",R.drawable.bg_share_qq, R.string.share_to_qq,3),
    QQ_ZONE(4, "QQ", "com.tencent.mobileqq", "share_qzone",R.drawable.bg_share_qzone, R.string.share_to_qzone,4),
    SINA_WEIBO(5, "WEIBO", "com.sina.weibo", "share_weibo",R.drawable.bg_share_sina, R.string.share_to_sina,10),
    /**
     * Icon id 0 means no drawable is set for this target.
     */
    MEIPA(6, "MEIPA", "", "share_meipai",0, R.string.share_to_meipai,11),
    HOTSOON(7, "HOTSOON", "", "share_huoshan",R.drawable.bg_share_hotsoon, R.string.share_to_hotsoon,12),
    FACEBOOK(8, "FACEBOOK", "com.facebook.katana", "share_facebook",R.drawable.bg_share_facebook, R.string.share_to_facebook,13),

    INSTAGRAM(9, "INSTAGRAM", "com.instagram.android", "share_instagram",R.drawable.bg_share_instagram, R.string.share_to_instagram,14),
    TWITTER(10, "TWITTER", "com.twitter.android", "share_twitter",R.drawable.bg_share_twitter, R.string.share_to_twitter,15),
    WHATS_APP(11, "WHATS_APP", "com.whatsapp", "share_whatsapp",R.drawable.bg_share_whatsapp, R.string.share_to_whatsapp,16),
    LINE(12, "LINE", "jp.naver.line.android", "share_line",R.drawable.bg_share_line, R.string.share_to_line,17),

    NEWS_ARTICLE(13, "NEWS_ARTICLE", "com.ss.android.article.news", "share_toutiao", R.drawable.bg_share_newsariticle, R.string.share_to_news_article,18),


    /**
     * Package and title are chosen once, when the enum is initialised, from
     * VersionConfig.isOversea.
     */
    DOUYIN(14, "DOUYIN", VersionConfig.isOversea ? "com.ss.android.ugc.trill" : "com.ss.android.ugc.aweme", "share_douyin",R.drawable.bg_share_douyin, VersionConfig.isOversea ? R.string.share_to_tik_tok : R.string.share_to_douyin,19) ;

    /**
     * Leaves the channel at 0; every declared constant uses the seven-argument form instead.
     */
    ShareAppType(int type, String appName, String packageName, String shareWhere, int resIcon, int titleResId) {
        this.mType = type;
        this.mAppName = appName;
        this.mPackageName = packageName;
        this.mShareWhere = shareWhere;
        this.mResIcon = resIcon;
        this.mTitleResId = titleResId;
    }

    ShareAppType(int type, String appName, String packageName, String shareWhere, int resIcon, int titleResId,int channel) {
        this.mType = type;
        this.mAppName = appName;
        this.mPackageName = packageName;
        this.mShareWhere = shareWhere;
        this.mResIcon = resIcon;
        this.mTitleResId = titleResId;
        this.mChannel = channel;
    }

    private int mType;
    private String mAppName;
    private String mPackageName;
    private String mShareWhere;
    private int mResIcon;
    private int mTitleResId;
    /**
     * Stored on a process-wide constant, so every holder of this value sees the same selection.
     */
    private boolean mIsSelected;
    //分享策略
    private ShareStrategy mShareStrategy = ShareStrategy.SDK;
    /**
     * Unique among the constants, for example 5 for SYSTEM_DEFAULT and 19 for DOUYIN.
     */
    private int mChannel;

    public final int getType() {
        return mType;
    }

    public final String getAppName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getShareWhere() {
        return mShareWhere;
    }

    public int getResIcon() {
        return mResIcon;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public ShareStrategy getShareStrategy() {
        return mShareStrategy;
    }

    public void setShareStrategy(ShareStrategy mShareStrategy) {
        this.mShareStrategy = mShareStrategy;
    }

    /**
     * Linear scan on the platform key, so "share_qq" returns QQ. An unknown or null key returns
     * null, because equals(null) is false.
     */
    public static ShareAppType getShareAppTypeBySharePlatform(String strSharePlatform) {
        ShareAppType[] enums = ShareAppType.values();
        if (enums == null) {
            return null;
        }
        for (ShareAppType item : enums) {
            if (item.getShareWhere().equals(strSharePlatform)) {
                return item;
            }
        }
        return null;
    }

    public int getShareChannel(){
        return mChannel;
    }

    /**
     * Channels are unique, so the first match is the only one; 5 gives SYSTEM_DEFAULT, while 0 or
     * 6 match no constant and give null.
     */
    public static  ShareAppType getShareAppTypeByShareChannel(int channel) {
        ShareAppType[] enums = ShareAppType.values();
        if (enums == null) {
            return null;
        }
        for (ShareAppType item : enums) {
            if (item.getShareChannel() == channel) {
                return item;
            }
        }
        return null;
    }
}
