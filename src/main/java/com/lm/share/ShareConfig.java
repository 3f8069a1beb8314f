/*
 * Picks which share targets a share panel shows, and creates one handler object per target. When
 * VersionConfig.isGlobalRelease is set, the builders return fixed arrays of international apps.
 * Otherwise they copy static template lists and drop FRIEND_CIRCLE when ShareManager resolves its
 * strategy to SYSTEM. Most builders then write defaultStrategy into each returned enum constant,
 * which changes state that every caller shares. getShareHandler creates handlers lazily and keeps
 * them in a static map, so each type reuses one instance.
 */
package com.lm.share;

import android.content.Context;

import com.lemon.faceu.version.VersionConfig;
import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.tiktok.TikTokShareHandler;
import com.lm.components.share.facebook.FacebookShareHandler;
import com.lm.components.share.instagram.InstagramShareHandler;
import com.lm.components.share.line.LineShareHandler;
import com.lm.components.share.system.SystemShareHandler;
import com.lm.components.share.twitter.TwitterShareHandler;
import com.lm.components.share.hotsoon.HotSoonShareHandler;
import com.lm.components.share.whatsapp.WhatsAppShare;
import com.lm.components.share.newsarticle.NewsArticleShare;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.qq.QQShareRouter;
import com.lm.components.share.qq.QQZoneShareHandler;
import com.lm.components.share.wechat.ShareDispatcher;
import com.lm.components.share.wechat.WeChatShareHandler;
import com.lm.components.share.weibo.WeiboShareRouter;
import com.lm.share.pojo.ShareAppType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享配置类
 */
public class ShareConfig {

    private static Context mContext;

    // 默认的分享透出策略
    private static ShareStrategy defaultStrategy = ShareStrategy.SDK;

    /**
     * Cache keyed by the requested type. A type with no dedicated handler gets a
     * SystemShareHandler, stored under its own key.
     */
    private static HashMap<ShareAppType, ShareHandler> shareHandlers = new HashMap<>();

    private static List<ShareAppType> allShareTypes = new ArrayList<ShareAppType>(){{
        add(ShareAppType.WE_CHAT);
        add(ShareAppType.FRIEND_CIRCLE);
        add(ShareAppType.QQ);
        add(ShareAppType.QQ_ZONE);
        add(ShareAppType.SINA_WEIBO);
        add(ShareAppType.NEWS_ARTICLE);
        add(ShareAppType.SYSTEM_DEFAULT);
    }};

    /**
     * Ordered template for the domestic panel. buildPanelShareTypes works on a copy, so this list
     * never changes, and a chosen channel is moved ahead of this order.
     */
    private static List<ShareAppType> sharePanelTypes = new ArrayList<ShareAppType>(){{
        add(ShareAppType.WE_CHAT);
        add(ShareAppType.FRIEND_CIRCLE);
        add(ShareAppType.QQ);
        add(ShareAppType.QQ_ZONE);
        add(ShareAppType.SINA_WEIBO);
        add(ShareAppType.NEWS_ARTICLE);
    }};

    /**
     * Base list for Hotsoon videos. getHotsoonShareTypes copies it and inserts FRIEND_CIRCLE at
     * index 1 (after WE_CHAT) and DOUYIN at index 0.
     */
    private static List<ShareAppType> hotsoonShareTypes = new ArrayList<ShareAppType>(){{
        add(ShareAppType.WE_CHAT);
        add(ShareAppType.HOTSOON);
        add(ShareAppType.QQ);
        add(ShareAppType.QQ_ZONE);
        add(ShareAppType.SINA_WEIBO);
        add(ShareAppType.SYSTEM_DEFAULT);
    }};

    public static void setContext(Context context) {
        mContext = context;
    }

    public static ShareAppType[] getShareTypes(boolean hotsoonShare, boolean showDefaultMore, boolean showTiktok) {
        // Passing a null channel with enableChannel false means the domestic non-Hotsoon path
        // never reorders and always removes NEWS_ARTICLE.
        return buildShareTypes(hotsoonShare, showDefaultMore, null, false, showTiktok);
    }

    /**
     * Unlike the builders, this method does not write defaultStrategy into the constants it
     * returns; each call makes a new array.
     */
    public static ShareAppType[] getDefaultShareTypes() {
        if(VersionConfig.isGlobalRelease) {
            return new ShareAppType[]{
                ShareAppType.INSTAGRAM,
                ShareAppType.FACEBOOK,
                ShareAppType.TWITTER,
                ShareAppType.LINE,
                ShareAppType.WHATS_APP,
                ShareAppType.SYSTEM_DEFAULT
            };
        } else {
            return new ShareAppType[]{
                ShareAppType.WE_CHAT,
                ShareAppType.QQ,
                ShareAppType.QQ_ZONE,
                ShareAppType.SINA_WEIBO,
                ShareAppType.SYSTEM_DEFAULT
            };
        }
    }

    /**
      * 获取可以分享的类型
      */

    //isHotSoonVideo 是否是火山小视频
    //showTiktok 是否显示tiktok分享方式
    public static ShareAppType[] buildShareTypes(boolean isHotSoonVideo, boolean showDefaultMore, ShareAppType channelType, boolean enableChannel, boolean showTiktok) {
        ShareAppType[] shareTypes;
        // On global builds only isHotSoonVideo and the double-tab check matter; showDefaultMore,
        // channelType, enableChannel and showTiktok are ignored there.
        if (VersionConfig.isGlobalRelease) {
            if (isHotSoonVideo && !VersionConfig.isDoubleTabVersion()) {
                shareTypes = new ShareAppType[]{
                    ShareAppType.DOUYIN,
                    ShareAppType.INSTAGRAM,
                    ShareAppType.FACEBOOK,
                    ShareAppType.TWITTER,
                    ShareAppType.LINE,
                    ShareAppType.WHATS_APP,
                    ShareAppType.SYSTEM_DEFAULT
                };

            } else {
                shareTypes = new ShareAppType[]{
                    ShareAppType.INSTAGRAM,
                    ShareAppType.FACEBOOK,
                    ShareAppType.TWITTER,
                    ShareAppType.LINE,
                    ShareAppType.WHATS_APP,
                    ShareAppType.SYSTEM_DEFAULT
                };
            }
        } else {
            // Domestic Hotsoon videos use showTiktok to decide on DOUYIN; other content goes
            // through the channel-aware panel builder.
            if (isHotSoonVideo) {
                shareTypes = getHotsoonShareTypes(showTiktok);
            } else {
                shareTypes = buildPanelShareTypes(showDefaultMore, channelType, enableChannel);
            }
        }

        if (shareTypes != null) {
            for (ShareAppType shareType : shareTypes) {
                // This runs after the list is built, so isFriendCircleAvailable has already read
                // the resolved FRIEND_CIRCLE strategy before it is overwritten here.
                shareType.setShareStrategy(defaultStrategy);
            }
        }

        return shareTypes;
    }

    /**
     * Fixed panel without SYSTEM_DEFAULT or NEWS_ARTICLE. On domestic builds FRIEND_CIRCLE appears
     * only when its resolved strategy is not SYSTEM.
     */
    public static ShareAppType[] getSharePanelTypes() {
        ShareAppType[] shareTypes;
        if (VersionConfig.isGlobalRelease) {
            shareTypes = new ShareAppType[]{
                ShareAppType.INSTAGRAM,
                ShareAppType.FACEBOOK,
                ShareAppType.TWITTER,
                ShareAppType.LINE,
                ShareAppType.WHATS_APP
            };
        } else {
            if(isFriendCircleAvailable()) {
                shareTypes = new ShareAppType[]{
                    ShareAppType.WE_CHAT,
                    ShareAppType.FRIEND_CIRCLE,
                    ShareAppType.QQ,
                    ShareAppType.QQ_ZONE,
                    ShareAppType.SINA_WEIBO,
                };
            } else {
                shareTypes = new ShareAppType[]{
                    ShareAppType.WE_CHAT,
                    ShareAppType.QQ,
                    ShareAppType.QQ_ZONE,
                    ShareAppType.SINA_WEIBO,
                };
            }
        }

        for(ShareAppType shareType : shareTypes) {
            shareType.setShareStrategy(defaultStrategy);
        }
        return shareTypes;
    }

    /**
     * The global branch ignores every parameter. The domestic Hotsoon branch always includes
     * FRIEND_CIRCLE and does not check its availability, unlike getHotsoonShareTypes.
     */
    public static ShareAppType[] buildShareTypesSimple(boolean showHotSoon, boolean showDefaultMore, ShareAppType channelType, boolean enableChannel) {
        ShareAppType[] shareTypes;
        if (VersionConfig.isGlobalRelease) {
            shareTypes = new ShareAppType[]{
                ShareAppType.INSTAGRAM,
                ShareAppType.FACEBOOK,
                ShareAppType.TWITTER,
                ShareAppType.LINE,
                ShareAppType.WHATS_APP
            };
        } else if(showHotSoon) {
            shareTypes = new ShareAppType[]{
                ShareAppType.WE_CHAT,
                ShareAppType.FRIEND_CIRCLE,
                ShareAppType.HOTSOON,
                ShareAppType.QQ,
                ShareAppType.QQ_ZONE,
                ShareAppType.SINA_WEIBO,
                ShareAppType.SYSTEM_DEFAULT
            };
        } else {
            shareTypes = buildPanelShareTypes(showDefaultMore, channelType, enableChannel);
        }

        if (shareTypes != null) {
            for (ShareAppType shareType : shareTypes) {
                shareType.setShareStrategy(defaultStrategy);
            }
        }
        return shareTypes;
    }

    // 获取分享句柄，按类型缓存
    public static ShareHandler getShareHandler(ShareAppType shareAppType) {
        // Returns the cached instance when one exists, so the choices below run only on the first
        // request for each type.
        ShareHandler shareHandler = shareHandlers.get(shareAppType);
        if ( shareHandler != null ) {
            return shareHandler;
        }

        if (shareAppType == ShareAppType.WE_CHAT) {
            shareHandler = new WeChatShareHandler();
        } else if (shareAppType == ShareAppType.FRIEND_CIRCLE) {
            shareHandler = new ShareDispatcher();
        } else if (shareAppType == ShareAppType.SINA_WEIBO) {
            shareHandler = new WeiboShareRouter();
        } else if (shareAppType == ShareAppType.QQ) {
            shareHandler = new QQShareRouter();
        } else if (shareAppType == ShareAppType.QQ_ZONE) {
            shareHandler = new QQZoneShareHandler();
        } else if (shareAppType == ShareAppType.HOTSOON) {
            shareHandler = new HotSoonShareHandler();
        } else if(shareAppType == ShareAppType.FACEBOOK) {
            shareHandler = new FacebookShareHandler();
        } else if(shareAppType == ShareAppType.INSTAGRAM) {
            shareHandler = new InstagramShareHandler();
        } else if(shareAppType == ShareAppType.WHATS_APP) {
            shareHandler = new WhatsAppShare();
        } else if(shareAppType == ShareAppType.LINE) {
            shareHandler = new LineShareHandler();
        } else if(shareAppType == ShareAppType.TWITTER) {
            shareHandler = new TwitterShareHandler();
        } else if(shareAppType == ShareAppType.DOUYIN) {
            // The share mode is 2 on global builds and 1 otherwise. Because the handler is cached,
            // the mode set on first creation stays for later calls.
            shareHandler = new TikTokShareHandler().setShareMode(VersionConfig.isGlobalRelease ? 2 : 1);
        }

        if (shareAppType == ShareAppType.SYSTEM_DEFAULT) {
            shareHandler = new SystemShareHandler();
        }
        if (shareAppType == ShareAppType.NEWS_ARTICLE) {
            shareHandler = new NewsArticleShare();
        }

        // Fallback for any type not matched above, including a null key, which the HashMap accepts
        // and caches like any other.
        if (shareHandler == null) {
            shareHandler = new SystemShareHandler();
        }
        shareHandlers.put(shareAppType, shareHandler);
        return shareHandler;
    }

    public static boolean isHotsoon(ShareAppType shareAppType) {
        return shareAppType == ShareAppType.HOTSOON;
    }

    public static boolean isSystemDefault(ShareAppType shareAppType) {
        return shareAppType == ShareAppType.SYSTEM_DEFAULT;
    }

    /**
     * 判断转发朋友圈的策略是否为SYSTEM，true可用，false不可用
     */
    private static boolean isFriendCircleAvailable() {
        // resolveStrategy is called for its effect on the FRIEND_CIRCLE constant, whose strategy
        // is read next. Any result other than SYSTEM, null included, counts as available.
        ShareManager.resolveStrategy(ShareAppType.FRIEND_CIRCLE);
        ShareStrategy shareStrategy = ShareAppType.FRIEND_CIRCLE.getShareStrategy();
        return (shareStrategy != ShareStrategy.SYSTEM);
    }


    private static ShareAppType[] getHotsoonShareTypes(boolean includeTiktok) {
        boolean available = isFriendCircleAvailable();

        List<ShareAppType> hst = new ArrayList(hotsoonShareTypes);
        if (available) {
            // FRIEND_CIRCLE is inserted before DOUYIN on purpose. With both flags set, [WE_CHAT,
            // HOTSOON, QQ, ...] becomes [WE_CHAT, FRIEND_CIRCLE, HOTSOON, ...] and then [DOUYIN,
            // WE_CHAT, FRIEND_CIRCLE, ...], 8 entries. The other order would put FRIEND_CIRCLE
            // ahead of WE_CHAT.
            hst.add(1, ShareAppType.FRIEND_CIRCLE);
        }

        if (includeTiktok) {
            hst.add(0, ShareAppType.DOUYIN);
        }

        ShareAppType[] list = new ShareAppType[hst.size()];
        hst.toArray(list);
        return list;
    }

    private static ShareAppType[] buildPanelShareTypes(boolean showDefaultMore, ShareAppType channelType, boolean enableChannel) {
        List<ShareAppType> options = new ArrayList(sharePanelTypes.size());
        options.addAll(sharePanelTypes);

        // FRIEND_CIRCLE is dropped only when it is unavailable and showDefaultMore is false; with
        // showDefaultMore set it stays even when unavailable.
        if (!isFriendCircleAvailable()) {
          if (!showDefaultMore) {
            //删除朋友圈
            options.remove(ShareAppType.FRIEND_CIRCLE);
          }
        }

        // Example: showDefaultMore and enableChannel true with channel QQ gives [QQ, WE_CHAT,
        // FRIEND_CIRCLE, QQ_ZONE, SINA_WEIBO, NEWS_ARTICLE]. A channel not in the list is ignored.
        // In every other case NEWS_ARTICLE is removed.
        if (showDefaultMore && enableChannel) {
            // 将指定渠道移到首位
            if (null != channelType && options.contains(channelType)) {
                options.remove(channelType);
                options.add(0, channelType);
            }

        } else {
            // 移除文章选项
            options.remove(ShareAppType.NEWS_ARTICLE);
        }

        final ShareAppType[] shareAppTypes = new ShareAppType[options.size()];
        options.toArray(shareAppTypes);
        return shareAppTypes;
    }
}
