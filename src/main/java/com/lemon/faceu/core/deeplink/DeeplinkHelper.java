/*
 * Maps a deeplink Uri to a handler chosen by its host, then either reports which page the link
 * targets or opens it. The constructor picks one DeeplinkParser subclass per host: web, main,
 * otherapp and jumptobrowser each have their own, and anything else goes to the unknown handler.
 * getTargetPage asks that parser to classify the stored Uri, and openUri asks it to act on the
 * same Uri. A null Uri, or one with an empty host, leaves the parser null, so those two calls then
 * return null or false. Static helpers strip fixed scheme prefixes from a Uri string and test
 * whether a scheme belongs to the app.
 */
package com.lemon.faceu.core.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.lemon.faceu.business.web.webjs.bridge.BridgeBizHelper;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.AppInstallUtils;
import com.lm.components.utils.ToastUtils;
import com.android.maya_faceu_android.router.RouterHolder;
import com.android.maya_faceu_android.router.RouterImpl;
import my.maya.android.sdk.service_seek.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

public class DeeplinkHelper {

    private Uri mUri;
    private DeeplinkParser parser = null;

    public DeeplinkHelper (Uri uri)
    {
        mUri = uri;

        String uriHost = mUri != null ? mUri.getHost() : null;

        // The host is read once. With a null or empty host no parser is created, so later calls
        // treat the link as unhandled instead of sending it to the unknown handler.
        if (mUri != null && !TextUtils.isEmpty(uriHost))
        {
            Logger2.d("DeeplinkHelper", "mUri.getHost() = " + uriHost);
            parser = createParser(uriHost);
        }
    }

    private DeeplinkParser createParser ( String hostName) {

        // Matching is exact and case-sensitive. Both "unknown" and any unrecognised host yield
        // UnknownParser, so every non-empty host gets a parser.
        switch (hostName) {

            case "web":
                return new WebParser();
            case "main":
                return new MainParser();
            case "otherapp":
                return new OtherAppParser();
            case "jumptobrowser":
                return new BrowserParser();
            case "unknown":
            default:
                return  new UnknownParser();
        }
    }


    /**
     * Handles main-host links: it classifies them by exact path and hands opening to the shell
     * router along with the full Uri string.
     */
    private class MainParser extends DeeplinkParser
    {

        @Override
        public DeepLinkPage parseUriPage(Uri uri) {
            if (uri == null) {
                return null;
            }
            String path = uri.getPath();
            if (path == null) {
                return null;
            }

            // Only the exact paths /camera, /effect and /filter map to a page. A trailing slash or
            // any other path gives null, which getTargetPage then logs.
            switch(path) {
                case "/camera":
                    return DeepLinkPage.CAMERA;
                case "/effect":
                    return DeepLinkPage.EFFECT;
                case "/filter":
                    return DeepLinkPage.FILTER;
                default:
                    return null;
            }
        }

        @Override
        public boolean handleUri(Activity activity, Uri uri) {
            Bundle bundle = new Bundle();
            // The whole Uri travels as a string under uri_cmd_full, the same key StartUpHelper
            // reads from its intent, so the two key names must stay in step.
            bundle.putString("uri_cmd_full", uri.toString());

            RouterImpl routerImplement = (RouterImpl) ServiceLocator.getService(RouterHolder.class);
            if (routerImplement != null && routerImplement.getShellRouter() != null) {
                routerImplement.getShellRouter().onRouteOpen(activity, bundle);
            }
            // Returns true even when no router service or shell router is found, so callers see
            // the link as handled although no navigation ran.
            return true;
        }
    }


    private class WebParser extends DeeplinkParser
    {
        @Override
        public DeepLinkPage parseUriPage(Uri uri) {
            if (uri == null) {
                return null;
            }

            String targetUrl = null;

            // A web link counts as an H5 page only when it carries a non-empty url query
            // parameter. For example, web?url=x gives H5, while web with no url gives null.
            targetUrl = uri.getQueryParameter("url");
            if (TextUtils.isEmpty(targetUrl)){
                return null;
            }

            return DeepLinkPage.H5;
        }

        @Override
        public boolean handleUri(Activity activity, Uri uri) {
            if (uri == null) {
                return false;
            }

            // The target comes from BridgeBizHelper.getBridgeUrl, not from the url parameter
            // checked in parseUriPage. An empty result reports failure without opening anything.
            String targetUrl = BridgeBizHelper.INSTANCE.getBridgeUrl(uri);
            if (TextUtils.isEmpty(targetUrl)) {
                return false;
            }

            BridgeBizHelper.INSTANCE.openWebview(activity, targetUrl);
            return true;
        }
    }

    private class UnknownParser extends DeeplinkParser
    {
        @Override
        public DeepLinkPage parseUriPage(Uri uri) {
            if (uri == null) {
                return null;
            }
            return DeepLinkPage.UNKNOWN;
        }

        @Override
        public boolean handleUri(Activity activity, Uri uri) {

            try {
                Bundle bundle = new Bundle();
                // Unknown hosts go to the shell router with an app_invalid_notify flag instead of
                // the Uri. Any exception there is logged and returned as false, which makes
                // FuCoreDeeplinkActivity fall back to its plain route.
                bundle.putBoolean("app_invalid_notify", true);

                RouterImpl routerImplement = (RouterImpl) ServiceLocator.getService(RouterHolder.class);
                if (routerImplement != null && routerImplement.getShellRouter() != null) {
                    routerImplement.getShellRouter().onRouteOpen(activity, bundle);
                }
                return true;
            } catch (Exception e) {
                Logger2.d("DeeplinkHelper", e.toString());
                return false;
            }
        }
    }


    private class BrowserParser extends DeeplinkParser
    {
        @Override
        protected DeepLinkPage parseUriPage(Uri uri) {
            if (uri == null) {
                return null;
            }
            // Any non-null Uri is classified as TO_BROWSER. Opening follows the same getBridgeUrl
            // and openWebview steps as WebParser.
            return DeepLinkPage.TO_BROWSER;
        }

        @Override
        protected boolean handleUri(Activity activity, Uri uri) {

            if (uri == null) {
                return false;
            }

            String targetUrl = BridgeBizHelper.INSTANCE.getBridgeUrl(uri);
            if (TextUtils.isEmpty(targetUrl)) {
                return false;
            }

            BridgeBizHelper.INSTANCE.openWebview(activity, targetUrl);

            return true;
        }
    }

    /**
     * Launches a separate installed app named by app_id. It either opens an explicit component
     * taken from path, with typed extras, or the app's default launch entry.
     */
    private class OtherAppParser extends DeeplinkParser
    {

        @Override
        protected DeepLinkPage parseUriPage(Uri uri) {
            if (uri == null) {
                return null;
            }
            return DeepLinkPage.OTHER_APP;
        }

        @Override
        protected boolean handleUri(Activity activity, Uri uri) {
            if (activity ==  null || uri == null) {
                return false;
            }

            String pkgName = uri.getQueryParameter("app_id");

            // Installation is checked before the empty-package test. A missing app shows a toast
            // and returns false.
            if (!AppInstallUtils.isInstalled(activity, pkgName)){
                ToastUtils.makeText(activity, activity.getString(R.string.str_pkg_not_installed), Toast.LENGTH_SHORT).show();
                return false;
            }

            String targetApp = uri.getQueryParameter("path");

            Intent intent = new Intent();

            if (!TextUtils.isEmpty(pkgName)) {

                if (!TextUtils.isEmpty(targetApp)) {

                    // An explicit component inside this same app is refused, so this route never
                    // starts the app's own components by class name.
                    if (pkgName.equals(activity.getPackageName())) {
                        Logger2.w("DeeplinkHelper", "launch: otherapp, own package component not allowed");
                        return false;
                    }

                    // The path parameter is used as the component's class name within the pkgName
                    // package.
                    intent.setComponent(new ComponentName(pkgName, targetApp));
                    putParamsToIntent(uri, intent);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        Logger2.w("DeeplinkHelper", "launch: otherapp, start failed", e);
                        return false;
                    }

                } else {
                    // Without path, the launch goes through AppInstallUtils.launchApp and the
                    // result counts as success either way.
                    AppInstallUtils.launchApp(activity, pkgName);
                }

                return true;
            }

            Logger2.w("DeeplinkHelper", "launch: otherapp, pkgName empty");

            return false;
        }

        /**
         * Copies each entry of param into the intent as an extra, converted to the type named for
         * the same key in param_type. For example, param=count=3,name=abc with
         * param_type=count=int puts Integer 3 under count and String abc under name. The pair
         * count=x with type int fails to parse and falls back to the string x.
         */
        private void putParamsToIntent(Uri uri, Intent intent) {


            Map<String, String> paramTypes = parseParamTypes(uri);
            Map<String, String> params = parseParams(uri);

            for(String key : params.keySet()) {
                String type = paramTypes.get(key);

                try {
                    if (TextUtils.isEmpty(type)) {
                        intent.putExtra(key, params.get(key));
                    } else if ("int".equals(type)) {
                        intent.putExtra(key, Integer.valueOf(params.get(key)));
                    } else if ("long".equals(type)) {
                        intent.putExtra(key, Long.valueOf(params.get(key)));
                    } else if ("float".equals(type)) {
                        intent.putExtra(key, Float.valueOf(params.get(key)));
                    } else if ("double".equals(type)) {
                        intent.putExtra(key, Double.valueOf(params.get(key)));
                    } else {
                        intent.putExtra(key, params.get(key));
                    }
                } catch (NumberFormatException e) {
                    Logger2.w("DeeplinkHelper", "parseUriToSetIntentExtra: ", e);
                    intent.putExtra(key, params.get(key));
                }
            }
        }

        private Map<String, String> parseParamTypes(Uri uri) {

            Map<String, String> typeMap = new HashMap<String, String>
                    ();
            String allParamTypes = uri.getQueryParameter("param_type");
            if (TextUtils.isEmpty(allParamTypes)) {
                return typeMap;
            }

            // param_type holds comma-separated key=value pairs. A piece without exactly one '='
            // (such as a=b=c or a bare key) is skipped, and a repeated key keeps its last value.
            String[] paramsArray = allParamTypes.split(",");

            for (String temp : paramsArray) {
                String[] paramPair = temp.split("=");
                if(paramPair.length != 2) {
                    continue;
                }
                typeMap.put(paramPair[0], paramPair[1]);
            }

            return typeMap;
        }

        private Map<String, String> parseParams(Uri uri) {

            Map<String, String> typeMap = new HashMap<String, String>
                    ();
            // Uses the same pair format as parseParamTypes. An absent or empty param gives an
            // empty map, so no extras are added.
            String allParams = uri.getQueryParameter("param");
            if (TextUtils.isEmpty(allParams)) {
                return typeMap;
            }

            String[] paramsArray = allParams.split(",");

            for (String temp : paramsArray) {
                String[] paramPair = temp.split("=");
                if(paramPair.length != 2) {
                    continue;
                }
                typeMap.put(paramPair[0], paramPair[1]);
            }

            return typeMap;
        }
    }


    @Nullable
    public String getTargetPage() {
        // Returns the page id of the parser's classification. It returns null when there is no
        // parser or the parser does not recognise the Uri; only the second case is logged.
        if(parser != null && mUri != null) {
            DeeplinkParser.DeepLinkPage page = parser.parseUriPage(mUri);
            if(page != null) {
                return page.getPage();
            } else {
                Logger2.i("DeeplinkHelper", "getTargetPage: mParser.parseUriPage(mUri) == null, mUri=" + mUri.toString());
            }
        }
        return null;
    }

    public boolean openUri(Activity activity) {
        if (parser != null) {
            // False means either that there was no parser or that the parser could not open the
            // link.
            return parser.handleUri(activity, mUri);
        } else {
            return false;
        }
    }

    public static String getWebUrl(Uri uri)
    {
        return stripPrefix(uri, "lemooverseas://web?url=");
    }

    private static String stripPrefix(Uri uri, String prefix)
    {
        String tempStr = "";

        if (uri != null)
        {
            tempStr = uri.toString();
        }

        // Replaces every occurrence of the prefix, not only a leading one. A Uri with another
        // scheme or host comes back unchanged, and a null Uri gives an empty string.
        return tempStr.replace(prefix, "");
    }

    public static String getBrowserUrl(Uri uri)
    {
        return stripPrefix(uri, "lemooverseas://jumptobrowser?url=");
    }

    public static boolean isOwnScheme(String scheme)
    {
        if (!TextUtils.isEmpty(scheme))
        {
            // An exact, case-sensitive match against the two scheme names; null or empty never
            // matches.
            return scheme.equals("lemooverseas") || scheme.equals("snssdk10001");
        }
        else
        {
            return false;
        }
    }
}
