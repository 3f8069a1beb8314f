/*
 * Adapts the generic AbsStoreManager to image monitoring records: it turns each ImageLog into
 * ContentValues and supplies the t_image table, the special_monitor_v2 base path and a log limit
 * of 100.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.ContentValues;
import android.content.Context;

import com.bytedance.frameworks.core.monitor.model.ImageLog;

public class ImageLogManager extends AbsStoreManager<ImageLog> {

    public ImageLogManager(Context context, String packageName) {
        super(context, packageName);
    }

    @Override
    ContentValues toContentValues(ImageLog monitorLog) {
        ContentValues values = new ContentValues();
        values.put(getTypeColumn(), monitorLog.type);
        values.put(getType2Column(), monitorLog.type2);
        values.put(getCreateTimeColumn(), monitorLog.createTime);
        values.put(getVersionIdColumn(), monitorLog.versionId);
        values.put(getDataColumn(), monitorLog.data);
        // sampled is stored as 1 or 0.
        values.put(getSampledColumn(), monitorLog.sampled ? 1 : 0);
        values.put("front", monitorLog.front);
        values.put("sid", monitorLog.sid);
        values.put("network_type", monitorLog.networkType);
        return values;
    }

    @Override
    protected long getLogLimit() {
        // A fixed limit of 100 is reported to the base class through this override.
        return 100;
    }

    @Override
    public String getTableName() {
        return "t_image";
    }

    @Override
    public String getBasePath() {
        return "special_monitor_v2";
    }
}
