/*
 * Builds analytics events for sticker bag and sticker clicks, downloads, collecting, deleting and
 * operation options, and hands each one to the ReportManager singleton. The bag, sticker and
 * collect events also add enter_from and type, both derived from CaptureSettings. Download results
 * are sent as a JSONObject to two StatsPltf targets, while every other event goes to one. Two of
 * the click reports read the one-shot source tags kept in Constants and then clear them, so a tag
 * applies only to the next matching click.
 */
package com.lemon.faceu.effect.report;

import android.text.TextUtils;

import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.downloader.DownloadException;
import com.lm.components.downloader.DownloadHttpException;
import com.lm.components.downloader.DownloadIoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerStats {

    /**
     * Log tag used when building a download JSON payload fails.
     */
    public static final String TAG = "a";

    /**
     * Event with no parameters, sent to a single StatsPltf target.
     */
    public static void reportEnterDeletePage() {
        ReportManager.getInstance().reportEvent("enter_delete_sticker_page", StatsPltf.TOUTIAO);
    }

    /**
     * The sticker list itself is stored as a map value, next to the count passed in by the caller.
     */
    public static void reportDeleteSticker(ArrayList<String> sticker, int collect_sticker_num) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sticker", sticker);
        map.put("collect_sticker_num", collect_sticker_num);
        ReportManager.getInstance().reportEvent("delete_sticker", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    public static void reportClickStickerBag(boolean tips, String sticker_bag,
                                             int sticker_bag_position, String trace_id, String sticker_ids) {
        HashMap<String, Object> map = new HashMap<>();
        // The tips flag is sent as the strings "yes" or "no", not as a boolean.
        map.put("tips", tips ? "yes" : "no");
        map.put("sticker_bag", sticker_bag);
        map.put("sticker_bag_position", sticker_bag_position);
        // A null trace id or null sticker ids become empty strings. sticker_bag is stored as
        // given, even when it is null.
        map.put("trace_id", trace_id == null ? "" : trace_id);
        map.put("sticker_ids", sticker_ids == null ? "" : sticker_ids);
        // Source is the pending custom version tag when that tag is non-empty; otherwise it is
        // "user".
        map.put("source", TextUtils.isEmpty(Constants.customVersionTag) ? "user" : Constants.customVersionTag);
        // Example: on the new pipeline this gives enter_from "camera" and type "unknown".
        // Otherwise enter_from is "edit_page", and type is "pic" when the default id is 1001 or
        // "video" for any other id.
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        // The tag is cleared after it is read, so a later bag click without a new tag reports
        // "user".
        Constants.customVersionTag = null;
        ReportManager.getInstance().reportEvent("click_sticker_bag", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    public static void reportClickSticker(boolean tips, String sticker,
                                          int sticker_position, String sticker_bag,
                                          int sticker_bag_position, Long sticker_id,
                                          String trace_id) {
        // Delegates with the event name "click_sticker". That name is the only one that makes
        // reportStickerEvent add a source and clear both tags.
        reportStickerEvent(tips, sticker, sticker_position, sticker_bag, sticker_bag_position, sticker_id, trace_id, "click_sticker");
    }

    public static void reportDownloadSticker(boolean tips, String sticker,
                                             int sticker_position, String sticker_bag,
                                             int sticker_bag_position, Long sticker_id,
                                             String trace_id) {
        // Same payload as a click, but "download_sticker" adds no source and leaves the pending
        // tags in place for the next click.
        reportStickerEvent(tips, sticker, sticker_position, sticker_bag, sticker_bag_position, sticker_id, trace_id, "download_sticker");
    }

    /**
     * 下载资源成功
     *
     * @param resourceName     资源名
     * @param resourceId       资源id
     * @param resourceType     资源类型
     * @param resourceSize     资源大小
     * @param downloadDuration 下载花费时间
     * @param position         位置
     * @param category_name    表情包名
     * @param category_id      表情包位置
     */
    public static void reportDownloadResourceSuccess(String resourceType, long resourceSize, long downloadDuration, String resourceName,
                                                     long resourceId, int position, String category_name, int category_id) {
        JSONObject jsonObject = new JSONObject();
        // If any put throws JSONException, the exception is only logged and no event is reported.
        try {
            jsonObject.put("status", "successed");
            jsonObject.put("resource_type", resourceType);
            jsonObject.put("resource_size", resourceSize);
            jsonObject.put("download_time", downloadDuration);
            // A null name or category drops that key, because JSONObject.put removes the mapping
            // when the value is null.
            jsonObject.put("resource_name", resourceName);
            jsonObject.put("resource_id", resourceId);
            jsonObject.put("position", position);
            jsonObject.put("category", category_name);
            jsonObject.put("category_position", category_id);
            // nt_error is 1 on success, the same value a non-network failure sends; -1 appears
            // only for network failures.
            jsonObject.put("nt_error", 1);
            ReportManager.getInstance().reportEvent("download_resource", jsonObject, StatsPltf.TOUTIAO, StatsPltf.UM);
        } catch (JSONException e) {
            Logger2.e(TAG, "reportDownloadResourceSuccess: ", e);
        }
    }

    /**
     * Turns a download failure into the failed download_resource payload, always with resource
     * type "sticker". e must be non-null, since every branch calls its getClass.
     */
    public static void reportDownloadError(Throwable e, long downloadDuration) {
        // This branch is tested first, and it is the only one that reports a real HTTP status
        // code.
        if (e instanceof DownloadHttpException) {
            DownloadHttpException downloadHttpException = (DownloadHttpException) e;
            reportDownloadResourceFailed("sticker", downloadHttpException.getRoute().toString(),
                    downloadHttpException.getCode(), false, downloadHttpException.getClass().getName(), downloadHttpException.getMessage(), downloadDuration);
        } else if (e instanceof DownloadException) {
            // For other download exceptions the route is still known and the code is -1. The
            // failure counts as a network error only for a DownloadIoException, which then sends
            // nt_error -1.
            reportDownloadResourceFailed("sticker", ((DownloadException) e).getRoute().toString(),
                    -1, e instanceof DownloadIoException, e.getClass().getName(), e.getMessage(), downloadDuration);
        } else {
            // For any other throwable the url field gets fixed text, the code is -1 and the
            // failure is not a network error, so nt_error is 1.
            reportDownloadResourceFailed("sticker", "other error,can not get url",
                    -1, false, e.getClass().getName(), e.getMessage(), downloadDuration);
        }
    }

    /**
     * 下载资源失败
     */
    private static void reportDownloadResourceFailed(String resourceType, String url, int http_code, boolean isNetworkError, String throwable_class,
                                                     String throwable_message, long download_time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "failed");
            jsonObject.put("url", url);
            jsonObject.put("resource_type", resourceType);
            jsonObject.put("http_code", http_code);
            // Example: a network error sends -1, and any other failure sends 1.
            jsonObject.put("nt_error",
                    isNetworkError ? -1 : 1);
            jsonObject.put("throw_class", throwable_class);
            jsonObject.put("throw_message", throwable_message);
            ReportManager.getInstance().reportEvent("download_resource", jsonObject, StatsPltf.TOUTIAO, StatsPltf.UM);
        } catch (JSONException e) {
            Logger2.e(TAG, "reportDownResourceFailed: ", e);
        }
    }

    /**
     * Shared builder for sticker click and download events. event must be non-null, since equals
     * is called on it.
     */
    public static void reportStickerEvent(boolean tips, String sticker,
                                          int sticker_position, String sticker_bag,
                                          int sticker_bag_position, Long sticker_id,
                                          String trace_id, String event) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tips", tips ? "yes" : "no");
        map.put("sticker", sticker);
        map.put("sticker_position", sticker_position);
        map.put("sticker_bag", sticker_bag);
        map.put("sticker_bag_position", sticker_bag_position);
        map.put("trace_id", trace_id == null ? "" : trace_id);
        // The boxed id is stored as given, and a null id stays a null map value.
        map.put("sticker_id", sticker_id);
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        // Only a click reads customTag for the source; it then clears both customTag and
        // customVersionTag.
        if (event.equals("click_sticker")) {
            map.put("source", TextUtils.isEmpty(Constants.customTag) ? "user" : Constants.customTag);
            Constants.customTag = null;
            Constants.customVersionTag = null;
        }
        ReportManager.getInstance().reportEvent(event, map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * Carries the same location fields as a sticker event, but with a primitive id and no tips,
     * trace_id or source.
     */
    public static void reportCollectSticker(long sticker_id, String name,
                                            int sticker_position, String sticker_bag,
                                            int sticker_bag_position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sticker", name);
        map.put("sticker_id", sticker_id);
        map.put("sticker_position", sticker_position);
        map.put("sticker_bag", sticker_bag);
        map.put("sticker_bag_position", sticker_bag_position);
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        ReportManager.getInstance().reportEvent("collect_sticker", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * Mirrors reportCollectSticker and differs only in the event name.
     */
    public static void reportCollectStickerCancel(long sticker_id, String sticker,
                                                  int sticker_position, String sticker_bag,
                                                  int sticker_bag_position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sticker", sticker);
        map.put("sticker_id", sticker_id);
        map.put("sticker_position", sticker_position);
        map.put("sticker_bag", sticker_bag);
        map.put("sticker_bag_position", sticker_bag_position);
        map.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
        if (!CaptureSettings.isUseNewPipeline()) {
            map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
        } else {
            map.put("type", "unknown");
        }
        ReportManager.getInstance().reportEvent("collect_sticker_cancel", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * A null project becomes an empty string, while url is stored as given.
     */
    public static void reportOperationOptionClick(String project, String url) {
        Map<String, String> map = new HashMap<>();
        map.put("project", project == null ? "" : project);
        map.put("url", url);

        ReportManager.getInstance().reportEvent("click_operation_option", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * Same payload as the option click, sent under the show event name.
     */
    public static void reportOperationOptionShow(String project, String url) {

        Map<String, String> map = new HashMap<>();
        map.put("project", project == null ? "" : project);
        map.put("url", url);

        ReportManager.getInstance().reportEvent("show_operation_option", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

}
