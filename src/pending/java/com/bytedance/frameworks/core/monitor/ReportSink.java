/*
 * Public front end that builds one `MonitorCore` for an app id and passes each logging, query and
 * control call to it after checking the arguments. If the `MonitorCore` constructor throws,
 * `monitorCore` stays null and every method returns at once, giving an empty result where a value
 * is expected. It registers itself as a flush listener only when a callback is supplied, and
 * passes each flush on to that callback. `getLegacyLog` reads up to 100 logs for a time range and
 * wraps them in JSON, under a header enriched with the version info matching the first log's
 * timestamp.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.core.monitor.header.HeaderInfoProvider;
import com.bytedance.frameworks.core.monitor.log.MonitorConfig;
import com.bytedance.frameworks.core.monitor.log.MonitorLogger;
import com.bytedance.frameworks.core.monitor.model.MonitorLog;
import com.bytedance.frameworks.core.monitor.model.ReportEvent;
import com.bytedance.frameworks.core.monitor.model.VersionInfo;
import com.bytedance.frameworks.core.monitor.e.CollectionUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSink implements MonitorCore.FlushListener {
	private String appId;
	private MonitorCore monitorCore;
	private FlushCallback callback;
	/**
	 * Static, so one provider is shared by every `ReportSink`; this class only stores and returns
	 * it.
	 */
	private static TimeProvider timeProvider;

	public ReportSink(Context context, FlushCallback flushCallback) {
		this(context, flushCallback, "default");
	}

	/**
	 * A null app id becomes "default". Because the callback is assigned after `MonitorCore` is
	 * built, a failed construction leaves both fields null and no listener registered.
	 */
	public ReportSink(Context context, FlushCallback flushCallback, String appId) {
		this.appId = appId != null ? appId : "default";
		try {
			monitorCore = new MonitorCore(context, this.appId);
			this.callback = flushCallback;
			if (callback != null) {
				monitorCore.addFlushListener(this);
			}
		} catch (Exception e) {
			MonitorLogger.getInstance().ensureNotReachHere(
					e,
					"MONITORLIB_LOG:" + "MonitorManager.<init>");
		}
	}

	public static void setTimeProvider(TimeProvider timeProvider) {
		ReportSink.timeProvider = timeProvider;
	}

	public static TimeProvider getTimeProvider() {
		return timeProvider;
	}

	@Override
	public void onFlush() {
		if (callback == null) {
			return;
		}
		callback.onFlush();
	}

	public void saveVersionInfo(VersionInfo info) {
		if (monitorCore == null) {
			return;
		}
		monitorCore.saveVersionInfo(info);
	}

	/**
	 * `type` and `name` must be non-empty; `category` may be empty or null.
	 */
	public void logCount(final String type, final String category, final String name, float value,
			final boolean sample) {
		if (monitorCore == null) {
			return;
		}

		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
			return;
		}

		monitorCore.recordCount(type, category, name, value, sample);
	}

	public void logTimer(final String type, final String category, final String name, final float value,
			final boolean sample) {
		if (monitorCore == null) {
			return;
		}

		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
			return;
		}

		monitorCore.recordTimer(type, category, name, value, sample);
	}

	/**
	 * Requires `eventName` and `invokeStack`; `eventType` is passed on without a check.
	 */
	public void logEvent(final String eventName, final String eventType, final String invokeStack,
			final float duration, final boolean sampled) {
		if (monitorCore == null) {
			return;
		}

		if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(invokeStack)) {
			return;
		}

		monitorCore.recordEvent(eventName, eventType, invokeStack, duration, sampled);
	}

	public void logValue(final String type, final String name, final float value, final boolean sampled) {
		if (monitorCore == null) {
			return;
		}

		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
			return;
		}

		monitorCore.recordValue(type, name, value, sampled);
	}

	/**
	 * The short overloads set `appendId` to `type` and `saveImmediately` to false.
	 */
	public void sendLog(String type, JSONObject logJSON, boolean flush) {
		sendLog(type, type, logJSON, flush);
	}

	public void sendLog(String type, String appendId, JSONObject logJSON, boolean flush) {
		sendLog(type, appendId, logJSON, flush, false);
	}

	public void sendLog(String type, String appendId, JSONObject logJSON, boolean flush, boolean saveImmediately) {
		if (monitorCore == null) {
			return;
		}
		// A missing type or JSON body drops the log without notice.
		if (TextUtils.isEmpty(type) || logJSON == null)
			return;

		if (MonitorConfig.isDebug()) {
			log("logSend -> type: " + type + " , newType: " + appendId + " ,log: " + logJSON + " , isSampled: " + flush + " , isSaveDBImmediate: " + saveImmediately);
		}

		monitorCore.sendLog(type, appendId, logJSON, flush, saveImmediately);
	}

	/**
	 * Converts to milliseconds by multiplying by 1000: a range of 60 to 120 seconds becomes 60000
	 * to 120000.
	 */
	private List<MonitorLog> queryLogs(long startSec, long endSec, String logType, int offset, int limit) {
		if (monitorCore == null) {
			return Collections.emptyList();
		}
		// 传入的时间戳是秒，转换为毫秒
		return monitorCore.queryLogs(startSec * 1000, endSec * 1000, logType, offset, limit);
	}

	/**
	 * 通过时间区间获取日志
	 * 根据时间范围和类型查询日志数据
	 */
	public String getLegacyLog(long startSec, long endSec, String type) {
		if (monitorCore == null) {
			return "";
		}
		// Only the first 100 matching logs, from offset 0, are read; any logs past that in the
		// range are left out.
		int begin = 0;
		int count = 100;

		java.util.List<MonitorLog> monitorLogs = queryLogs(startSec, endSec, type, begin, count);
		if (CollectionUtils.isEmpty(monitorLogs))
			return "";

		Iterator<MonitorLog> it = monitorLogs.iterator();
		JSONArray data = new JSONArray();
		// Set to -1 so the first log sets it. If the iterator yields nothing, the version lookup
		// is asked for -1.
		long timeStamp = -1;
		while (it.hasNext()) {
			MonitorLog log = null;
			try {
				log = it.next();
				if (timeStamp == -1) {
					timeStamp = log.timestamp;
				}
				// `log.data` must be JSON object text. On a parse failure the entry is logged and
				// skipped, but its timestamp may already have been taken.
				data.put(new JSONObject(log.data));
			} catch (Exception e) {
				MonitorLogger.getInstance().ensureNotReachHere(
						e,
						"MONITORLIB_LOG:" + "MonitorManager.getLegacyLogSyncLimit");
			}

		}

		// The result stays empty if the header is missing or any JSON step throws, even when
		// `data` holds entries.
		String resultStr = "";

		try {
			JSONObject result = new JSONObject();

			result.put("data", data);
			// 需要加上header
			JSONObject header = HeaderInfoProvider.getHeaderInfo(appId);
			if (header != null) {
				// Rebuilt from its string form, so the added keys go into a separate object.
				JSONObject newHead = new JSONObject(header.toString());
				// Version fields come from the record matching the first log's timestamp, and only
				// non-empty fields are written.
				VersionInfo info = monitorCore.getVersionInfo(timeStamp);
				if (info != null) {
					if (!TextUtils.isEmpty(info.versionCode)) {
						newHead.put("version_code", info.versionCode);
					}
					if (!TextUtils.isEmpty(info.versionName)) {
						newHead.put("version_name", info.versionName);
					}
					if (!TextUtils.isEmpty(info.manifestVersionCode)) {
						newHead.put("manifest_version_code", info.manifestVersionCode);
					}
					if (!TextUtils.isEmpty(info.updateVersionCode)) {
						newHead.put("update_version_code", info.updateVersionCode);
					}
				}
				// Marks the header as coming from this fetch path.
				newHead.put("debug_fetch", 1);
				result.put("header", newHead);
				resultStr = result.toString();
			}
		} catch (Exception ex) {
			MonitorLogger.getInstance().ensureNotReachHere(
					ex, "MONITORLIB_LOG:" + "MonitorManager.getLegacyLogSyncLimit");
		}
		return resultStr;
	}

	/**
	 * 通过时间区间删除日志
	 */
	public void deleteLegacyLogSync(long startSec, long endSec, String logType) {
		if (monitorCore == null) {
			return;
		}
		monitorCore.deleteLegacyLogSync(startSec, endSec, logType);
	}

	public void sendEvent(ReportEvent event) {
		if (monitorCore == null) {
			return;
		}
		monitorCore.sendEvent(event);
	}

	public void cleanExpiredLog(long second) {
		if (monitorCore == null) {
			return;
		}
		monitorCore.cleanExpiredLog(second);
	}

	public void updateLogLimitFromConfig() {
		if (monitorCore == null) {
			return;
		}
		monitorCore.updateLogLimitFromConfig();
	}

	/**
	 * This and the send-control methods below pass straight through to `MonitorCore`.
	 */
	public void quit() {
		if (monitorCore == null) {
			return;
		}
		monitorCore.quit();
	}

	public void restore() {
		if (monitorCore == null) {
			return;
		}
		monitorCore.restore();
	}

	public void setSendEnabled(boolean enabled) {
		if (monitorCore == null) {
			return;
		}
		monitorCore.setSendEnabled(enabled);
	}

	public void pauseSend() {
		if (monitorCore == null) {
			return;
		}
		monitorCore.pauseSend();
	}

	public void resumeSend() {
		if (monitorCore == null) {
			return;
		}
		monitorCore.resumeSend();
	}

	private void log(String text) {
		// The app id goes into the log tag so that output from several instances can be told
		// apart.
		MonitorConfig.log(MonitorConfig.TAG + "[" + appId + "]", text);
	}

	/**
	 * Called from `onFlush` whenever `MonitorCore` reports a flush.
	 */
	public interface FlushCallback {
		void onFlush();
	}

	public interface TimeProvider {
		long getTime();
	}
}
