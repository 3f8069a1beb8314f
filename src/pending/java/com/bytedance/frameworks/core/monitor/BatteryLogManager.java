/*
 * Stores and reads battery monitoring records through the app's own content provider rather than
 * through a direct database handle. Every call resolves one lazily built URI, so all methods
 * address the same battery table: saveLog inserts one row, getLogs reads rows back as BatteryLog
 * objects ordered by _id, markDeleted soft-deletes rows by setting delete_flag, and deleteLogs
 * removes rows by creation time. The four public methods are synchronized on the instance, so
 * calls through one manager never overlap. Failures are passed to MonitorLogger and become -1, an
 * empty list, or no effect instead of being thrown.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.frameworks.core.monitor.model.BatteryLog;
import com.bytedance.frameworks.core.monitor.logging.MonitorLogger;
import com.bytedance.frameworks.core.monitor.e.CursorUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BatteryLogManager {

    /**
     * Projection used by getLogs; it leaves out delete_flag, so that flag only appears in
     * selections and updates and is never read back.
     */
    private static final String[] logColumns;

    static {
        logColumns = new String[]{"_id", "front", "type", "createtime", "accumulation", "version_id", "source",
                "status", "scene", "process", "main_process", "start_uuid"};
    }

    private Uri uri;

    private String mPackageName;

    private Context mContext;

    /**
     * Used by markDeleted, so every row whose _id is at or below the given id matches, not only
     * one row.
     */
    private static String idUpperBoundSelection = "_id <= ? ";

    /**
     * Used by deleteLogs; it matches on creation time alone, whether or not delete_flag is set.
     */
    private static String createTimeUpperBoundSelection = "createtime <= ? ";

    /**
     * Takes no argument, so the main-process read returns every unflagged main-process row
     * regardless of its time.
     */
    private static String mainProcessSelection = "main_process = 1 AND delete_flag = 0 ";

    /**
     * Binds one argument, the creation time upper bound, which is inclusive.
     */
    private static String nonMainProcessSelection = "main_process = 0 AND delete_flag = 0 AND createtime <= ? ";

    public BatteryLogManager(Context context) {
        this.mContext = context;
        // The package name is captured once here because getUri builds the provider authority from
        // it.
        this.mPackageName = context.getPackageName();
    }

    private Uri getUri() {
        if (uri == null) {
            uri = Uri.parse("content://" + mPackageName + ".monitor/"
                    + MonitorContentProvider.BATTERY_PATH);
        }
        return uri;
    }

    /**
     * Returns 1 when the resolver hands back a row URI, and -1 for null input, a null insert
     * result or an exception; it never returns the new row id.
     */
    public synchronized long saveLog(BatteryLog batteryLog) {
        if ((mContext == null) || (batteryLog == null)) {
            return -1;
        }

        try {
            ContentValues values = new ContentValues();
            // Booleans are stored as 1 or 0 integers, which getLogs turns back into booleans.
            values.put("front", batteryLog.isFront() ? 1 : 0);
            values.put("source", batteryLog.getSource());
            values.put("type", batteryLog.getType());
            values.put("createtime", batteryLog.getTime());
            values.put("accumulation", batteryLog.getAccumulation());
            values.put("version_id", batteryLog.getVersionId());
            values.put("status", batteryLog.isStatus() ? 1 : 0);
            values.put("scene", batteryLog.getScene());
            values.put("main_process", batteryLog.isMainProcess() ? 1 : 0);
            values.put("process", batteryLog.getProcessName());
            values.put("start_uuid", batteryLog.getStartUuid());
            Uri uriInsert = mContext.getContentResolver().insert(getUri(), values);
            if (uriInsert != null) {
                return 1;
            }
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:BatteryLogManager.saveLog");
        }
        return -1;
    }

    /**
     * 以id排序,根据isMainProcess返回
     *
     * @param isMainProcess 是否为主进程
     * @return BatteryLog集合
     */
    public synchronized List<BatteryLog> getLogs(boolean isMainProcess, long createTimeUpperBound) {
        if (mContext == null) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            // createTimeUpperBound only affects the non-main-process query; both branches skip
            // rows with delete_flag set and sort by ascending _id.
            if (isMainProcess) {
                cursor = mContext.getContentResolver().query(getUri(), logColumns,
                        mainProcessSelection, null, "_id");
            } else {
                cursor =
                        mContext.getContentResolver().query(getUri(), logColumns, nonMainProcessSelection,
                                new String[]{String.valueOf(createTimeUpperBound)}, "_id");
            }
            // Indices are looked up once by name before the loop. An exception here or while
            // reading rows, including one from a failed query, is logged and the method returns an
            // empty list.
            int idCol = cursor.getColumnIndex("_id");
            int frontCol = cursor.getColumnIndex("front");
            int typeCol = cursor.getColumnIndex("type");
            int createTimeCol = cursor.getColumnIndex("createtime");
            int accumulationCol = cursor.getColumnIndex("accumulation");
            int versionCol = cursor.getColumnIndex("version_id");
            int sourceCol = cursor.getColumnIndex("source");
            int statusCol = cursor.getColumnIndex("status");
            int sceneCol = cursor.getColumnIndex("scene");
            int processCol = cursor.getColumnIndex("process");
            int mainProcessCol = cursor.getColumnIndex("main_process");
            int startUuidCol = cursor.getColumnIndex("start_uuid");

            BatteryLog log;
            List<BatteryLog> logs = new LinkedList<BatteryLog>();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                boolean front = cursor.getLong(frontCol) != 0;
                String type = cursor.getString(typeCol);
                long createTime = cursor.getLong(createTimeCol);
                long accumulation = cursor.getLong(accumulationCol);
                long version_id = cursor.getLong(versionCol);
                String source = cursor.getString(sourceCol);
                boolean status = (cursor.getLong(statusCol) != 0);
                String scene = cursor.getString(sceneCol);
                // main_process counts only when it is exactly 1, while front and status treat any
                // non-zero value as true.
                boolean mainProcess = (cursor.getInt(mainProcessCol) == 1);
                String processName = cursor.getString(processCol);
                // The constructor takes the core fields, and the remaining fields are filled in
                // through setters.
                log =
                        new BatteryLog(front, createTime, type, status, scene, accumulation, source);
                log.setProcessName(processName);
                log.setId(id);
                log.setVersionId(version_id);
                log.setMainProcess(mainProcess);
                log.setStartUuid(cursor.getString(startUuidCol));
                logs.add(log);
            }
            return logs;
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:BatteryLogManager.getLogs");
        } finally {
            // Runs on both the normal return and the error path, so the cursor is closed before
            // the list is handed back.
            CursorUtils.safeCloseCursor(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Soft delete that sets delete_flag to 1 on every row with _id <= id. For example, id 10 flags
     * rows 1 through 10, and flagged rows then drop out of both getLogs queries. A null context
     * returns without doing anything.
     */
    public synchronized void markDeleted(long id) {
        if (mContext == null) {
            return;
        }
        try {
            ContentValues logVals = new ContentValues();
            logVals.put("delete_flag", 1);
            mContext.getContentResolver().update(getUri(), logVals, idUpperBoundSelection,
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:BatteryLogManager.updateDeleteFlag");
        }
    }

    /**
     * Hard delete of rows whose createtime <= the bound, whether or not they are flagged.
     */
    public synchronized void deleteLogs(long createTimeUpperBound) {
        try {
            mContext.getContentResolver().delete(getUri(), createTimeUpperBoundSelection,
                    new String[]{String.valueOf(createTimeUpperBound)});
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:BatteryLogManager.deleteLogs");
        }
    }
}
