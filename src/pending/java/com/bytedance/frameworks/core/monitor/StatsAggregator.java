/*
 * Collects counters and timers in memory, merges samples that share a key, type and `newType`, and
 * queues log records in a pending list capped at 2000. `flushToQueue` turns any stat entry whose
 * `lastUpdate` is more than `expireSeconds` old into a "count" log (the sum) or a "timer" log (the
 * average) on the pending list. `flushPending` then writes the queue in one batch, once it is
 * forced, holds 5 or more logs, or more than 120000 ms have passed since the last batch. Each log
 * is sent by its class to the event or image store from the map, and any other log goes to the
 * legacy store. None of the collections use locking; `MonitorHandler` calls this class from its
 * handler thread.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.core.monitor.log.MonitorLogger;
import com.bytedance.frameworks.core.monitor.model.DebugData;
import com.bytedance.frameworks.core.monitor.model.EventLog;
import com.bytedance.frameworks.core.monitor.model.ImageLog;
import com.bytedance.frameworks.core.monitor.model.MonitorLog;
import com.bytedance.frameworks.core.monitor.model.StatData;
import com.bytedance.frameworks.core.monitor.model.StatEntry;
import com.bytedance.frameworks.core.monitor.model.TimerEntry;
import com.bytedance.frameworks.core.monitor.e.CollectionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class StatsAggregator {
	/**
	 * Keys are plain concatenations: key "load", type "page" and `newType` "x" give "loadpagex".
	 */
	private final HashMap<String, StatEntry>   countStats = new HashMap<>();
	private final HashMap<String, TimerEntry> timerStats  = new HashMap<>();

	/**
	 * Oldest entry first; `addPending` keeps it at 2000 entries at most.
	 */
	private final LinkedList<MonitorLog> pendingLogs = new LinkedList<>();

	private final int batchSize = 5;
	/**
	 * Starts at 0, so the first `flushPending` call with any pending log passes the interval
	 * check.
	 */
	private long lastBatchTime = 0;
	private final int batchIntervalMs = 120000;

	private LegacyLogStore logStore;
	private SessionManager sessionManager;
	private Map<Class, AbsStoreManager<? extends MonitorLog>> storeMap;
	private Context context;

	/**
	 * In seconds, to match the seconds-based `now` and `lastUpdate` in `flushToQueue`.
	 */
	private int expireSeconds = 120;

	public StatsAggregator(Context context, LegacyLogStore logStore, SessionManager sessionManager, Map<Class, AbsStoreManager<? extends MonitorLog>> storeMap) {
		this.logStore = logStore;
		this.sessionManager = sessionManager;
		this.storeMap = storeMap;
		this.context = context;
	}

	public void addCount(StatData data) {
		long now;

		if (data == null) 
			return;
					
		String key = data.key + data.type + data.newType;
		now = System.currentTimeMillis() / 1000;

		StatEntry entry = countStats.get(key);
		if (entry == null) {
			// A new entry starts at value 0 with the current time in seconds; later samples add to
			// it without changing that time.
			entry = new StatEntry(data.key, data.type, 0, now)
					.withNewType(data.newType);
			countStats.put(key, entry);
		}
		// Once any merged sample is marked sampled, the entry stays sampled.
		entry.isSampled = entry.isSampled || data.isSampled;
		// Samples of 2 and 3 under one key make the entry's value 5.
		entry.value += data.value;
	}
	
	protected void addTimer(StatData data) {
		long now;

		if (data == null) 
			return;

		String key = data.key + data.type + data.newType;
		now = System.currentTimeMillis() / 1000;

		TimerEntry entry = timerStats.get(key);
		if (entry == null) {
			entry = new TimerEntry(data.key, data.type, 0, 0, now)
					.withNewType(data.newType);
			timerStats.put(key, entry);
		}
		entry.isSampled = entry.isSampled || data.isSampled;
		entry.value += data.value;
		// Counts the samples so `packStat` can report the average.
		entry.count += 1;
	}

	protected void queueMessage(String type, String data, boolean sampled) {
		createLog(type, "", data, sampled);
	}

	protected void addPending(MonitorLog log) {
		// When the queue is full at 2000, the oldest log is dropped before the new one is added,
		// so the size stays 2000.
		if (pendingLogs.size() >= 2000) {
			pendingLogs.poll();
		}
		pendingLogs.add(log);
	}

	protected void saveImmediate(MonitorLog log) {
		// The lookup uses the exact runtime class; any class not in the map goes to `logStore`. An
		// insert failure is logged and the log is lost.
		AbsStoreManager storeManager = storeMap.get(log.getClass());
		if (storeManager != null) {
			try {
				storeManager.insertLog(log);
			} catch (Exception e) {
				MonitorLogger.getInstance().ensureNotReachHere(
						e,
						"MONITORLIB_LOG:" + "MonitorLog.saveDBImmediate");
			}
		} else if (logStore != null) {
			try {
				logStore.insertLog(log);
			} catch (Exception e) {
				MonitorLogger.getInstance().ensureNotReachHere(
						e,
						"MONITORLIB_LOG:" + "MonitorLog.saveDBImmediate");
			}
		}
	}

	protected void createLog(final String type, final String newType, final String log, final boolean isSampled) {
		// An empty type or body creates no log.
		if (TextUtils.isEmpty(log) || TextUtils.isEmpty(type)) {
			return;
		}

		// Timestamp in milliseconds, with the current session id attached.
		MonitorLog item = MonitorLog.ofType(type)
				.withNewType(newType)
				.withData(log)
				.sampled(isSampled)
				.withTimestamp(System.currentTimeMillis())
				.withSessionId(sessionManager.getSessionId());

		addPending(item);
	}

	protected void handleDebug(DebugData msg) {
		if (msg == null) 
			return;
		
		JSONObject data = new JSONObject();
		try {
			data.put("log_type", "debug_real");
			data.put("value", msg.value);
			data.put("trace_code", msg.traceCode);
			// Queued as type "debug_real", always marked sampled, with no aggregation.
			queueMessage("debug_real", data.toString(), true);
		} catch (Exception e) {
			MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_LOG:" + "MonitorLog.handleDebug");
		}
	}

	protected void directSendCount(StatData msg) {
		if (msg == null) 
			return;
		
		JSONObject data = new JSONObject();
		try {
			data.put("type",  msg.type);
			data.put("key",   msg.key);
			data.put("value", msg.value);
			
			// Skips aggregation and becomes a single "count" log at once, keeping `newType`.
			createLog("count", msg.newType, data.toString(), msg.isSampled);
		} catch (Exception e) {
			MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_LOG:" + "MonitorLog.directSendCount");
		}
	}

	protected void directSendTimer(StatData msg) {
		if (msg == null) 
			return;
		
		JSONObject data = new JSONObject();
		try {
			data.put("type",  msg.type);
			data.put("key",   msg.key);
			data.put("value", msg.value);
			
			// Like `directSendCount`, but the "timer" log is always created with an empty
			// `newType`.
			createLog("timer", "", data.toString(), msg.isSampled);
		} catch (Exception e) {
			MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_LOG:" + "MonitorLog.directSendTimer");
		}
	}


	protected void flushToQueue() {
		Iterator<Map.Entry<String, StatEntry>> it_count;
		StatEntry e_count = null;

		Iterator<Map.Entry<String, TimerEntry>> it_timer;
		TimerEntry  e_timer = null;

		long now = System.currentTimeMillis() / 1000;

		try {
			// Count
			if (!countStats.isEmpty()) {
				// Each entry is removed before it is packed, so an entry that fails to pack is
				// still dropped from the map.
				for (it_count = countStats.entrySet().iterator(); it_count.hasNext(); e_count = null) {
					e_count = it_count.next().getValue();
					// With `expireSeconds` 120 and `lastUpdate` 1000, the entry is kept at `now`
					// 1120 (120 ≤ 120) and flushed at 1121.
					if ((now - e_count.lastUpdate) <= expireSeconds) 
						continue;

					it_count.remove();
					JSONObject msg = packStat("count", e_count, null);
					if (msg != null) {
						createLog("count", e_count.newType, msg.toString(), e_count.isSampled);
					}
				}
			}

			// Timer
			if (!timerStats.isEmpty()) {
				for (it_timer = timerStats.entrySet().iterator(); it_timer.hasNext(); e_timer = null) {
					e_timer = it_timer.next().getValue();
					if ((now - e_timer.lastUpdate) <= expireSeconds) 
						continue;

					it_timer.remove();
					JSONObject msg = packStat("timer", null, e_timer);
					if (msg != null) {
						createLog("timer", e_timer.newType, msg.toString(), e_timer.isSampled);
					}
				}
			}
		} catch (Exception e) {
			// An exception stops this pass; entries not yet visited stay in their maps for the
			// next call.
			MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_LOG:" + "MonitorLog.handleLogToQueue");
		}
	}

	private JSONObject packStat(String type, StatEntry countEntry, TimerEntry timerEntry) {
		JSONObject data = new JSONObject();
		if ("count".equals(type)) {
			try {
				data.put("type", countEntry.type);
				data.put("key", countEntry.key);
				data.put("value", countEntry.value);
				return data;
			} catch (Exception e) {
				MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_LOG:" + "MonitorLog.packStatEntry");
			}
		} else if ("timer".equals(type)) {
			try {
				data.put("type", timerEntry.type);
				data.put("key", timerEntry.key);
				// The average is `value / count`: a total of 300 over 3 samples gives 100. `count`
				// is at least 1 because `addTimer` increments it.
				data.put("value", timerEntry.value / timerEntry.count);
				return data;
			} catch (Exception e) {
				MonitorLogger.getInstance().ensureNotReachHere(e, "MONITORLIB_LOG:" + "MonitorLog.packStatEntry");
			}
		}
		// Returned for an unknown type or a put failure, and the caller then skips the entry.
		return null;
	}

	public boolean flushPending(boolean forceDuringStop) {
		long now = System.currentTimeMillis();
		int pendingCount = pendingLogs.size();

		// 检查是否需要批量处理
		boolean shouldFlush = forceDuringStop || 
		                     pendingCount >= batchSize || 
		                     (now - lastBatchTime) > batchIntervalMs;

		// An empty queue returns false even when forced, and leaves `lastBatchTime` unchanged.
		if (pendingCount > 0 && shouldFlush) {
			lastBatchTime = now;
			// 取出所有待处理日志
			LinkedList<MonitorLog> tempLogs = new LinkedList<>(pendingLogs);
			pendingLogs.clear();

			// 将日志按类型分组
			LinkedList<MonitorLog> legacyLogs = new LinkedList<>();
			LinkedList<EventLog> eventLogs = new LinkedList<>();
			LinkedList<ImageLog> imageLogs = new LinkedList<>();

			// Sorting uses `instanceof`, so subclasses of `EventLog` or `ImageLog` also go to
			// those stores.
			for (MonitorLog log : tempLogs) {
				if (log instanceof EventLog) {
					eventLogs.add((EventLog) log);
				} else if (log instanceof ImageLog) {
					imageLogs.add((ImageLog) log);
				} else {
					legacyLogs.add(log);
				}
			}

			// 批量保存日志
			if (!CollectionUtils.isEmpty(legacyLogs)) {
				logStore.insertLogBatch(legacyLogs);
			}

			if (!CollectionUtils.isEmpty(eventLogs)) {
				AbsStoreManager<EventLog> eventLogManager = 
					(AbsStoreManager<EventLog>) storeMap.get(EventLog.class);
				// If no manager is registered for that class, those logs are dropped, because the
				// queue has already been cleared.
				if (eventLogManager != null) {
					eventLogManager.insertLogBatch(eventLogs);
				}
			}

			if (!CollectionUtils.isEmpty(imageLogs)) {
				AbsStoreManager<ImageLog> imageLogManager = 
					(AbsStoreManager<ImageLog>) storeMap.get(ImageLog.class);
				if (imageLogManager != null) {
					imageLogManager.insertLogBatch(imageLogs);
				}
			}

			// True means a batch was taken from the queue and handed to the stores.
			return true;
		}
		return false;
	}
}
