/*
 * Keeps monitor logs in a table reached through the monitor content provider: it writes single
 * rows or batches, reads them back by creation-time range, service or sampling flag, and deletes
 * them by id, version or age. Subclasses supply the table name, base path and row mapping, and the
 * base class builds the content URI and SQL fragments from them. Each insert first runs
 * checkAndWeedOut, which compares a cached row total with the limit, removes the oldest unsampled
 * rows, and then drops rows of versions older than the oldest surviving row. A second cache holds
 * the sampled-row count, so getCachedSampledCount can skip most count queries. Most operations are
 * synchronized on the instance, and failures are reported to MonitorLogger rather than thrown,
 * which leaves -1, an empty list or no change.
 */
package com.bytedance.frameworks.core.monitor;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.frameworks.core.monitor.logging.MonitorConfig;
import com.bytedance.frameworks.core.monitor.logging.MonitorLogger;
import com.bytedance.frameworks.core.monitor.model.MonitorLog;
import com.bytedance.frameworks.core.monitor.e.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores monitor logs through the monitor content provider.
 */
public abstract class AbsStoreManager<T extends MonitorLog> {

    /**
     * Provider authority, built as the package name plus ".monitor". It is used both in the
     * content URI and as the applyBatch authority, so both calls reach the same provider.
     */
    protected String mAuthority;
    protected Context mContext;
    /**
     * Built lazily by getUri and reused after that; null means it has not been built yet.
     */
    protected Uri mUri = null;

    /**
     * Key used to read the configured log limit, and shown in the debug log tag.
     */
    protected String mAid;

    public AbsStoreManager(Context context, String aid) {
        mAid = aid;
        // An Application context is kept as given; any other context is replaced by its
        // application context, so the store does not hold a shorter-lived one.
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
        // If reading the package name throws, the failure is reported and mAuthority stays null.
        try {
            String packageName = context.getPackageName();
            mAuthority = packageName + ".monitor";
        } catch (Throwable throwable) {
            MonitorLogger.getInstance().ensureNotReachHere(throwable, "MONITORLIB_DB:AbsStoreManager.<init>");
        }
    }

    /**
     * metric log limit count
     * <p>
     * default: {@value AbsStoreManager#DEFAULT_LOG_LIMIT}
     */
    protected long logLimit = 40000L;

    /**
     * 当前数据库事件总数
     */
    private volatile long localLogCount = -1L;

    /**
     * 缓存当前已采样的事件数量，避免频繁读sqlite
     */
    private long sampledLogCount = -1L;

    /**
     * 缓存读取已采样事件数量的次数
     * 0~10：快速读取，读取缓存计数
     * >=11：慢速读取，读取sqlite
     */
    private int fastReadCount = 0;

    /**
     * Maps one log to the row values for an insert; both insertLog and insertLogBatch call it for
     * every log.
     */
    abstract ContentValues toContentValues(T log);

    /**
     * The field initializers below read these column getters during construction, before any
     * subclass fields are set, so overrides must return constants.
     */
    String getCreateTimeColumn() {
        return "createtime";
    }

    String getVersionIdColumn() {
        return "version_id";
    }

    String getIdColumn() {
        return "_id";
    }

    String getDataColumn() {
        return "data";
    }

    String getTypeColumn() {
        return "type";
    }

    String getType2Column() {
        return "type2";
    }

    String getSampledColumn() {
        return "is_sampled";
    }

    String getDeleteFlagColumn() {
        return "delete_flag";
    }

    /**
     * getTableName and getBasePath are also called by the query-string initializers during
     * construction, so they must not depend on subclass state.
     */
    public abstract String getTableName();

    public abstract String getBasePath();

    /**
     * Projection order matters: getLegacyLog and getLocalLog read id, version and data at
     * positions 0, 1 and 2.
     */
    private final String[] readColumns = {getIdColumn(), getVersionIdColumn(), getDataColumn()};

    /**
     * getLogSampled reads this projection by column name, so its order is free.
     */
    private final String[] readColumnsWithType =
            {getIdColumn(), getTypeColumn(), getVersionIdColumn(), getDataColumn()};

    /**
     * Takes start time, end time and service as arguments, and skips rows that carry a delete
     * flag.
     */
    private final String rangeSelection = getCreateTimeColumn() + " >=? AND " + getCreateTimeColumn() + " <=? AND " +
            getDeleteFlagColumn() + " IS NULL  AND " + getType2Column() + " = ? ";

    private final String orderByIdAsc = getIdColumn() + " ASC ";

    /**
     * Same as rangeSelection, with the version id as a fourth argument; deleteLegacyLog uses it.
     */
    private final String rangeSelectionWithVersion = getCreateTimeColumn() + " >=? AND " +
            getCreateTimeColumn() + " <=? AND " + getDeleteFlagColumn() + " IS NULL  AND " +
            getType2Column() + " = ? AND " + getVersionIdColumn() + " = ? ";

    /**
     * Counts rows whose sampled flag is 1; getLogSampledCount runs it through rawQuery.
     */
    private final String sampledCountQuery =
            "SELECT count(*) from " + getTableName() + " WHERE " + getSampledColumn() + " = 1";

    private final String totalCountQuery = "SELECT count(*) FROM " + getTableName();

    public Uri getUri() {
        if (null == mUri) {
            mUri = Uri.parse("content://" + mAuthority + "/" +
                    getBasePath() + "/" + getTableName());
        }

        return mUri;
    }

    /**
     * 插入真实的埋点数据，包括事件，分发耗时
     *
     * @param monitorLog 事件日志
     * @return id 成功返回插入位置(大于0)，否则返回-1
     */
    public synchronized <I extends T> long insertLog(I monitorLog) {
        if (monitorLog == null) {
            return -1L;
        }

        try {
            // Weeding out runs before the insert. With the default limit, a cached total of 39,999
            // plus this 1 reaches 40,000, so 5,000 unsampled rows are deleted first.
            checkAndWeedOut(1L);

            final ContentValues contentValues = toContentValues(monitorLog);
            final Uri uri = mContext.getContentResolver()
                    .insert(getUri(), contentValues);
            // A null URI means the provider stored nothing, so neither cache is changed.
            if (uri == null) {
                return -1L;
            }

            /**
             * 更新当前数据库事件总数
             */
            localLogCount++;

            /**
             * 更新已采样的事件数量
             */
            if (monitorLog.isSampled) {
                // A negative cache means the count is unknown. It is reset to 0 before the
                // increment, so the first sampled insert gives 1 rather than 0.
                if (sampledLogCount < 0) {
                    sampledLogCount = 0;
                }
                sampledLogCount++;
            }

            try {
                // The new row id is the last path segment of the returned URI; for example, .../42
                // gives 42.
                return Long.parseLong(uri.getLastPathSegment());
            } catch (Exception e) {
                MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.insertLocalLog");
            }

            // If that segment is not a number, the insert still happened, so 1 is returned to keep
            // the result positive.
            return 1L;
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.insertLocalLog");
        }
        return -1L;
    }

    /**
     * 批量插入真实的埋点数据，包括事件，分发耗时
     *
     * @param monitorLogs 埋点日志列表
     */
    protected synchronized void insertLogBatch(List<? extends T> monitorLogs) {
        if (monitorLogs == null || monitorLogs.size() == 0) {
            return;
        }
        int remaining = monitorLogs.size();

        // One weed-out check covers the whole list, and it deletes at most one round of 5,000
        // rows, however many logs are added.
        checkAndWeedOut(monitorLogs.size());

        int index = 0;
        // Operations go out in chunks of at most 100, and each chunk is its own applyBatch; for
        // example, 250 logs are sent as 100, 100 and 50.
        while (remaining > 0) {
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>(8);
            final int batchInsertCount = Math.min(remaining, 100);

            for (int i = 0; i < batchInsertCount; i++) {
                final ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(getUri());
                T monitorLog = monitorLogs.get(index);

                /**
                 * 更新已采样的事件数量
                 */
                if (monitorLog.isSampled) {
                    // The sampled count rises while operations are built, before the chunk is
                    // applied. The total count is added only after applyBatch returns.
                    if (sampledLogCount < 0) {
                        sampledLogCount = 0;
                    }
                    sampledLogCount++;
                }

                builder.withValues(toContentValues(monitorLog));
                operations.add(builder.build());
                index++;
            }
            remaining -= batchInsertCount;

            try {
                mContext.getContentResolver().applyBatch(mAuthority, operations);

                /**
                 * 更新当前数据库事件总数
                 */
                localLogCount += batchInsertCount;
            } catch (Exception e) {
                // A failed chunk is reported, and the loop still sends the remaining chunks.
                MonitorLogger.getInstance().ensureNotReachHere(e,
                        "MONITORLIB_DB:AbsStoreManager.insertLocalLogBatch");
            }
        }
    }

    /**
     * Reads rows of one service within the inclusive creation-time range, oldest id first. An
     * empty service returns an empty list without any query.
     */
    public synchronized List<MonitorLog> getLegacyLog(long startTime, long endTime, String
            service, String limits) {
        if (TextUtils.isEmpty(service)) {
            return Collections.emptyList();
        }
        Cursor cursor = null;

        try {
            final String[] selectionArgs = {String.valueOf(startTime), String.valueOf(endTime),
                    service};

            // limits has the form "offset,count"; "0,1" becomes " LIMIT 1 OFFSET 0" and is
            // appended to the sort order. Any other number of parts means no limit.
            String[] limit = null != limits ? limits.split(",") : new String[]{};
            String rangeLimit = "";
            if (null != limit && 2 == limit.length) {
                rangeLimit = " LIMIT " + limit[1] + " OFFSET " + limit[0];
            }
            cursor = mContext.getContentResolver().query(getUri(),
                    readColumns,
                    rangeSelection,
                    selectionArgs,
                    orderByIdAsc + rangeLimit);
            List<MonitorLog> logs;
            if (null != cursor && cursor.getCount() > 0) {
                logs = new LinkedList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    long version = cursor.getLong(1);
                    String data = cursor.getString(2);
                    // Each log carries the requested service through MonitorLog.create, which
                    // getLocalLog does not do.
                    MonitorLog monitorLog = MonitorLog.create(service)
                            .setVersionId(version)
                            .setData(data)
                            .setId(id);
                    logs.add(monitorLog);
                }
            } else {
                logs = Collections.emptyList();
            }
            return logs;
        } catch (Throwable e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.getLegacyLog");
        } finally {
            safeCloseCursor(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Unlike getLegacyLog, this does not skip rows with a delete flag, and a null or empty service
     * list matches every service in the range.
     */
    public synchronized List<MonitorLog> getLocalLog(long startTime, long endTime,
            List<String> services,
            String limits) {
        Cursor cursor = null;
        try {
            String[] selectionArgs = null;
            String selection = getCreateTimeColumn() + " >=? AND " + getCreateTimeColumn() +
                    " <=? ";
            if (null != services && services.size() > 0) {
                // Adds one placeholder per service. Three services give "type2 IN ( ?,?,? )" and
                // five arguments, with start and end first.
                selection += " AND " + getType2Column() + " IN ( " + TextUtils.join(",",
                        Collections.nCopies(services.size(), "?")) + " )";
                selectionArgs = new String[services.size() + 2];
                selectionArgs[0] = String.valueOf(startTime);
                selectionArgs[1] = String.valueOf(endTime);
                for (int i = 0; i < services.size(); i++) {
                    selectionArgs[i + 2] = services.get(i);
                }
            } else {
                selectionArgs = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
            }

            String[] limit = null == limits ? new String[]{} : limits.split(",");
            String rangeLimit = "";
            if (2 == limit.length) {
                rangeLimit = " LIMIT " + limit[1] + " OFFSET " + limit[0];
            }
            cursor = mContext.getContentResolver().query(getUri(),
                    readColumns, selection, selectionArgs, orderByIdAsc + rangeLimit);
            List<MonitorLog> logs;
            if (null != cursor && cursor.getCount() > 0) {
                logs = new LinkedList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    long version = cursor.getLong(1);
                    String data = cursor.getString(2);
                    MonitorLog monitorLog = new MonitorLog()
                            .setVersionId(version)
                            .setData(data)
                            .setId(id);
                    logs.add(monitorLog);
                }
                return logs;
            }
            return Collections.emptyList();
        } catch (Throwable e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.getLocalLog");
        } finally {
            safeCloseCursor(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Removes one version's rows for a service in the time range; an empty service name does
     * nothing.
     */
    public synchronized void deleteLegacyLog(long startTime, long endTime, String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return;
        }
        try {
            // Fetches only the oldest matching row ("0,1") to learn its version id. Only rows with
            // that version are then deleted, so rows of other versions in the same range stay.
            List<MonitorLog> logs = getLegacyLog(startTime, endTime, serviceName, "0,1");
            if (CollectionUtils.isEmpty(logs)) {
                return;
            }
            long version = logs.get(0).versionId;
            String[] selectionArgs = new String[]{String.valueOf(startTime),
                    String.valueOf(endTime), serviceName, String.valueOf(version)};
            mContext.getContentResolver().delete(getUri(),
                    rangeSelectionWithVersion, selectionArgs);
        } catch (Throwable e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.deleteLegacyLog");
        }
    }

    /**
     * 根据事件列表获取采样事件
     *
     * @param requiredEventNameList 事件列表
     * @param limit                 数量
     * @return 采样事件
     */
    public synchronized List<? extends MonitorLog> getLogSampled(List<String> requiredEventNameList,
            int limit) {

        Cursor cursor = null;
        try {
            String[] selectionArgs;
            // Only sampled rows without a delete flag match. The first argument is always "1" for
            // the sampled column, and the event names follow it.
            String selection =
                    getSampledColumn() + " = ? AND " + getDeleteFlagColumn() + " IS NULL ";
            if (requiredEventNameList != null && requiredEventNameList.size() > 0) {
                selection += " AND " + getTypeColumn() + " IN ( " +
                        TextUtils.join(",", Collections.nCopies(requiredEventNameList.size(), "?")) +
                        " ) ";
                selectionArgs = new String[requiredEventNameList.size() + 1];
                selectionArgs[0] = String.valueOf(1);
                for (int i = 0; i < requiredEventNameList.size(); i++) {
                    selectionArgs[i + 1] = requiredEventNameList.get(i);
                }
            } else {
                selectionArgs = new String[]{String.valueOf(1)};
            }
            // The row limit is appended to the sort order, so the oldest sampled rows by id come
            // back first.
            cursor = mContext.getContentResolver().query(getUri(), readColumnsWithType,
                    selection, selectionArgs, orderByIdAsc + " LIMIT " + limit);
            List<MonitorLog> logs;
            if (null != cursor && cursor.getCount() > 0) {
                logs = new LinkedList<>();
                // Indexes are looked up once by name and reused for every row.
                int idIndex = cursor.getColumnIndex(getIdColumn());
                int typeIndex = cursor.getColumnIndex(getTypeColumn());
                int versionIndex = cursor.getColumnIndex(getVersionIdColumn());
                int dataIndex = cursor.getColumnIndex(getDataColumn());
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    String service = cursor.getString(typeIndex);
                    long version = cursor.getLong(versionIndex);
                    String data = cursor.getString(dataIndex);
                    MonitorLog monitorLog = new MonitorLog(id, service, version, data);
                    logs.add(monitorLog);
                }
                return logs;
            }
            return Collections.emptyList();
        } catch (Throwable e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.getLogSampled");
            Log.e("AbsStoreManager", "obtain monitor logs failed:" + e.toString());
        } finally {
            safeCloseCursor(cursor);
        }

        return Collections.emptyList();
    }

    /**
     * 查询已采样事件数量
     *
     * @return 已采样事件数量
     */
    public synchronized long getLogSampledCount() {
        // Queries the table directly, without the cache, and returns -1 if the query fails or
        // yields no row.
        long localCount = -1;
        Cursor cursor = null;
        try {
            cursor = MonitorContentProvider.rawQuery(mContext, getUri(), sampledCountQuery, null);
            if (cursor != null && cursor.moveToNext()) {
                localCount = cursor.getLong(0);
            }
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e,
                    "MONITORLIB_DB:AbsStoreManager.getLogSampledCountInner");
        } finally {
            safeCloseCursor(cursor);
        }

        return localCount;
    }

    /**
     * Returns the cached sampled count, refreshing it from the table on a schedule.
     */
    public synchronized long getCachedSampledCount() {
        if (MonitorConfig.isDebug()) {
            log(getClass().getSimpleName() + " -> getLogSampledCount" + ", " +
                    "mTotalSampleCount: " + sampledLogCount + " , " +
                    "mFastReadSampleTimes: " + fastReadCount);
        }

        // An unknown or negative cache forces a query. After a query, the next eleven calls return
        // the cached value while fastReadCount climbs from 1 to 11, and the twelfth call queries
        // again and resets the counter to 0.
        if (sampledLogCount < 0) {
            sampledLogCount = getLogSampledCount();
            fastReadCount = 0;
        } else {
            if (fastReadCount <= 10) {
                fastReadCount++;
            } else {
                sampledLogCount = getLogSampledCount();
                fastReadCount = 0;
            }
        }

        return sampledLogCount;
    }

    /**
     * 查询日志总数
     *
     * @return 日志总数
     */
    public synchronized long getLogTotalCount() {
        // Counts every row, sampled or flagged alike, and returns -1 on failure.
        long localCount = -1;
        Cursor cursor = null;
        try {

            cursor = MonitorContentProvider.rawQuery(mContext, getUri(), totalCountQuery, null);
            if (cursor != null && cursor.moveToNext()) {
                localCount = cursor.getLong(0);
            }
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.getLogTotalCount");

            return localCount;
        } finally {
            safeCloseCursor(cursor);
        }
        return localCount;
    }

    /**
     * 如果当前数据库事件数量超过阈值，则删除 {@value AbsStoreManager#DEF_WEEDOUT_LOG_COUNT_ONCE} 条较早的事件
     *
     * @param logStoreCount 待存储的事件数量
     */
    private synchronized void checkAndWeedOut(long logStoreCount) {
        if (MonitorConfig.isDebug()) {
            log(getClass().getSimpleName() + " -> deleteLocalLogByIds:");
        }

        // A cache at zero or below is reloaded from the table. This covers the unknown state and a
        // value pushed down by weedOutOldLogs.
        if (localLogCount <= 0) {
            localLogCount = getLogTotalCount();
        }

        // The rows about to be stored count toward the limit; for example, 39,990 plus 20 is at
        // least 40,000, so old rows are removed.
        if (localLogCount + logStoreCount >= getLogLimit()) {
            weedOutOldLogs(DEF_WEEDOUT_LOG_COUNT_ONCE);
        }
    }

    /**
     * @return 存储的数据库的数量限制
     */
    protected long getLogLimit() {
        return logLimit;
    }

    /**
     * 删除 limit 条较早的事件
     *
     * @param limit 删除的事件数量
     */
    public synchronized void weedOutOldLogs(long limit) {
        // A zero or negative amount deletes nothing.
        if (limit <= 0) {
            return;
        }

        try {
            // Removes only unsampled rows, lowest ids first, so sampled rows stay however old they
            // are.
            String statement = " DELETE FROM " + getTableName() +
                    " WHERE _id IN " +
                    "(SELECT _id FROM " + getTableName() +
                    " WHERE is_sampled = 0 ORDER BY _id ASC LIMIT " + limit +
                    ")";
            MonitorContentProvider.execSQL(mContext, getUri(), statement);
            // The cache drops by the requested amount rather than by the rows actually deleted. If
            // fewer rows existed, it can reach zero or below and is reloaded on the next check.
            localLogCount = localLogCount - limit;
            // Runs after the row deletion, so the version cutoff comes from the oldest row that
            // survived.
            weedOutVersionTableIfNeed();
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.weedOutOldLogs");
        }
    }

    /**
     * 删除比较早期的 version_id 对应的日志
     */
    private synchronized void weedOutVersionTableIfNeed() {
        Cursor query = null;
        try {
            // The first row by ascending id is the oldest one left, and rows with a smaller
            // version id are removed. If that row has version 7, every row below version 7 goes.
            query = mContext.getContentResolver().query(getUri(), new String[]{getVersionIdColumn()}, null,
                    null, orderByIdAsc);
            if (null != query && query.moveToNext()) {
                long version = query.getLong(0);
                weedOutVersionTable(version);
            }
        } catch (Throwable e) {
            MonitorLogger.getInstance().ensureNotReachHere(e,
                    "MONITORLIB_DB:AbsStoreManager.weedOutVersionTableIfNeed");
        } finally {
            safeCloseCursor(query);
        }
    }

    /**
     * Deletes rows whose creation time is strictly before outDate, whatever their flags. A
     * negative outDate does nothing, and the cached counts are not changed here.
     */
    public synchronized void cleanExpiredLog(long outDate) {
        if (outDate < 0) {
            return;
        }
        try {
            String selection = getCreateTimeColumn() + "< ? ";
            String[] selectionArgs = {String.valueOf(outDate)};
            mContext.getContentResolver().delete(getUri(), selection, selectionArgs);
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.cleanExpiredLog");
        }
    }

    /**
     * Deletes rows whose version id is strictly below the given one; a negative version does
     * nothing.
     */
    public synchronized void weedOutVersionTable(long version) {
        if (version < 0) {
            return;
        }
        try {
            String selection = getVersionIdColumn() + "< ? ";
            String[] selectionArgs = {String.valueOf(version)};
            mContext.getContentResolver().delete(getUri(), selection, selectionArgs);
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_DB:AbsStoreManager.weedOutVersionTable");
        }
    }

    /**
     * Skips null or already closed cursors, and reports close failures instead of throwing them,
     * so callers' finally blocks do not throw.
     */
    protected static void safeCloseCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            MonitorLogger.getInstance().ensureNotReachHere(e,
                    "MONITORLIB_DB:AbsStoreManager.safeCloseCursor");
        }
    }

    /**
     * Deletes rows by id, up to 100 per applyBatch. A null or empty list returns -1 at once.
     */
    public synchronized int deleteLocalLogByIds(List<Long> logIds) {
        if (logIds == null || logIds.size() == 0) {
            return -1;
        }

        if (MonitorConfig.isDebug()) {
            log(getClass().getSimpleName() + " -> deleteLocalLogByIds:");
        }

        int remaining = logIds.size();
        int index = 0;
        while (remaining > 0) {
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>(32);
            final int batchDeleteCount = Math.min(remaining, 100);

            for (int i = 0; i < batchDeleteCount; i++) {
                final ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newDelete(getUri());
                Long id = logIds.get(index);
                // Each id becomes its own delete operation matched on the id column.
                builder.withSelection(getIdColumn() + " = ? ", new String[]{String.valueOf(id)});
                operations.add(builder.build());
                index++;
            }
            remaining -= batchDeleteCount;

            try {
                // A failed batch is reported, and the remaining batches are still sent.
                mContext.getContentResolver().applyBatch(mAuthority, operations);
            } catch (Exception e) {
                MonitorLogger.getInstance().ensureNotReachHere(e,
                        "MONITORLIB_DB:AbsStoreManager.deleteLocalLogByIds");
            }
        }

        // The cached sampled count drops by the number of ids given, whether or not each id
        // matched a row; a negative result makes getCachedSampledCount query again.
        sampledLogCount -= logIds.size();

        return -1;
    }

    /**
     * 从配置中获取存储的数据库的数量限制
     */
    public void updateLogLimitFromConfig() {
        // Reads the limit for this aid from MonitorSettings and passes it through setLogLimit, so
        // a non-positive value falls back to the default.
        long logLimitFromConfig =
                com.bytedance.frameworks.core.monitor.config.MonitorSettings.getLogLimit(mAid);
        this.setLogLimit(logLimitFromConfig);
    }

    public void setLogLimit(long logLimit) {
        // A zero or negative limit resets to the 40,000 default.
        if (logLimit <= 0) {
            this.logLimit = DEFAULT_LOG_LIMIT;
        } else {
            this.logLimit = logLimit;
        }
    }

    /**
     * 默认的数据库存储的事件数量限制
     */
    private final static long DEFAULT_LOG_LIMIT = 40000;

    /**
     * 超过数量限制时每次删除的日志数量
     */
    private final static long DEF_WEEDOUT_LOG_COUNT_ONCE = 5000;

    /**
     * The debug tag is MonitorConfig.TAG followed by the aid in brackets, which separates output
     * from stores with different aids.
     */
    private void log(String message) {
        MonitorConfig.i(MonitorConfig.TAG + "[" + mAid + "]",
                message);
    }
}
