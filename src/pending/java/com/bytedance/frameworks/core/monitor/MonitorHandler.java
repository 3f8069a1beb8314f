/*
 * Runs the monitoring work on the looper it is given, picking an action from each message's `what`
 * code: setup, version info, counters and timers, debug data, log records, events, flushes, limit
 * refresh and expiry cleanup. Message 1 must be handled first, because it builds the stores,
 * session manager and aggregator. Until then every other handler finds a null field or an empty
 * store list and does nothing. Each instance adds itself to a static list, so the static `stopAll`
 * and `resumeAll` can stop or restart every instance's 30-second flush loop. That loop posts
 * messages 13 and 14 back to this handler, so flushing always runs on the handler's own thread.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.frameworks.core.monitor.log.MonitorLogger;
import com.bytedance.frameworks.core.monitor.model.DebugData;
import com.bytedance.frameworks.core.monitor.model.EventLog;
import com.bytedance.frameworks.core.monitor.model.ImageLog;
import com.bytedance.frameworks.core.monitor.model.MonitorLog;
import com.bytedance.frameworks.core.monitor.model.ReportEvent;
import com.bytedance.frameworks.core.monitor.model.StatData;
import com.bytedance.frameworks.core.monitor.model.VersionInfo;
import com.bytedance.frameworks.core.monitor.report.ReportSender;
import com.bytedance.frameworks.core.monitor.report.SenderRegistry;
import com.bytedance.frameworks.core.monitor.e.CollectionUtils;
import com.ss.android.common.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitor处理器
 * 负责处理监控相关的消息和事件
 */
public class MonitorHandler extends Handler {

	/**
	 * App id that names this handler's stores and sender, and that `init` adds to `appIds`.
	 */
	private volatile String appId;
	/**
	 * Static and shared by every instance, yet the constructor writes it, so it holds the context
	 * of the most recently built handler; `createStores` and `resumeAll` read it.
	 */
	private static Context sContext;
	private ListenerRegistry listener;
	private ProcessLogSender processSender;
	private LegacyLogStore logStore;
	private SessionManager sessionManager;
	private StatsAggregator aggregator;
	/**
	 * Filled only by `createStores`. The list order (event store, then image store) sets the order
	 * `queryLogs` reads them in, and the map sends a log to a store by its exact class.
	 */
	private LinkedList<AbsStoreManager<? extends MonitorLog>> storeManagers = new LinkedList<>();
	private HashMap<Class, AbsStoreManager<? extends MonitorLog>> storeMap = new HashMap<>();

	/**
	 * Every constructed handler is added here and none is removed. A `CopyOnWriteArrayList` lets
	 * the static methods iterate while new handlers register.
	 */
	private static List<MonitorHandler> instances = new CopyOnWriteArrayList<>();
	/**
	 * One entry per `init` call; `resumeAll` re-registers a sender for each, so a repeated id gets
	 * registered again.
	 */
	private static List<String> appIds = new CopyOnWriteArrayList<>();
	// 控制上报是否启用的标志
	private static volatile boolean sendingEnabled = true;

	/**
	 * Runs every 30 seconds on this handler's thread once `startFlushTimer` has run.
	 */
	private Runnable flushTask = new Runnable() {
		@Override
		public void run() {
			// Messages 13 and 14 are queued in that order and handled after this run returns. The
			// empty message 14 carries `arg1` 0, so `handleFlushEnabled` passes false.
			sendEmptyMessage(13);
			sendEmptyMessage(14);
			if (listener != null) {
				listener.flushAll();
			}
			// 检查是否需要继续执行，如果不需要则不再发送延迟消息
			if (sendingEnabled) {
				// The loop reposts itself only while sending is enabled; `stopAll` also removes
				// any pending post, so the loop ends either way.
				postDelayed(this, 30000);
			}
		}
	};

	/**
	 * Only stores fields and registers the instance; message 1 must be sent before this handler
	 * does any work.
	 */
	public MonitorHandler(Looper looper, Context context, String appId, ListenerRegistry listener) {
		super(looper);
		this.sContext = context;
		this.appId = appId;
		this.listener = listener;

		instances.add(this);
	}

	/**
	 * Order matters here. `logStore` feeds `sessionManager`, and `createStores` must fill the list
	 * and map before `processSender` and `aggregator` receive them. Outside the main process
	 * `processSender` stays null, so messages 9, 11 and 14 do nothing there.
	 */
	private void init() {
		logStore = new LegacyLogStore(MonitorCore.getContext(), appId);
		sessionManager = new SessionManager(MonitorCore.getContext(), logStore);
		createStores();
		if (ToolUtils.isMainProcess(MonitorCore.getContext())) {
			processSender = new ProcessLogSender(MonitorCore.getContext(), appId, logStore, storeManagers, storeMap);
		}
		// 注册Sender
		SenderRegistry.registerSender(appId, "monitor", new ReportSender(MonitorCore.getContext(), appId, "monitor"));
		appIds.add(appId);

		aggregator = new StatsAggregator(MonitorCore.getContext(), logStore, sessionManager, storeMap);
		// The first flush runs 30 seconds after setup.
		startFlushTimer();
	}

	/**
	 * Removing the task first keeps repeated calls from starting two loops at once.
	 */
	protected void startFlushTimer() {
		if (flushTask != null) {
			removeCallbacks(flushTask);
		}
		postDelayed(flushTask, 30000);
	}


	protected void stopFlushTimer() {
		if (flushTask != null) {
			removeCallbacks(flushTask);
		}
	}

	/**
	 * 初始化新日志类型的存储管理器
	 */
	private void createStores() {
		EventLogStore eventStore = new EventLogStore(sContext, appId);
		storeManagers.add(eventStore);
		storeMap.put(EventLog.class, eventStore);

		ImageLogManager imageStore = new ImageLogManager(sContext, appId);
		storeManagers.add(imageStore);
		storeMap.put(ImageLog.class, imageStore);
	}


	/**
	 * 恢复所有发送队列
	 */
	public static void resumeAll() {
		sendingEnabled = true;
		if (!CollectionUtils.isEmpty(instances)) {
			for (MonitorHandler handler : instances) {
				handler.startFlushTimer();
			}
		}

		if (!CollectionUtils.isEmpty(appIds)) {
			for (String appId : appIds) {
				SenderRegistry.registerSender(appId, "monitor", new ReportSender(sContext, appId, "monitor"));
			}
		}
	}

	/**
	 * 暂停所有发送队列
	 */
	public static void stopAll() {
		// Cleared first, so a `flushTask` run already in progress does not post itself again.
		sendingEnabled = false;
		if (!CollectionUtils.isEmpty(instances)) {
			for (MonitorHandler handler : instances) {
				handler.stopFlushTimer();
			}
		}
		// A failure to quit the log send manager is reported through `MonitorLogger` and not
		// rethrown, so the timers stay stopped.
		try {
			com.bytedance.frameworks.baselib.log.LogSendManager.quit();
		} catch (Exception e) {
			MonitorLogger.getInstance().ensureNotReachHere(
					e,
					"MONITORLIB_STOP_BASE_LIB_LOG:" + "MonitorLogHandler.stopLogSendEvent");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 15 and any unlisted code are ignored.
		switch (msg.what) {
			case 1:
				init();
				break;
				
			case 2:
				handleVersionInfo(msg);
				break;

			case 3:
				handleCount(msg);
				break;

			case 4:
				handleTimer(msg);
				break;

			case 5:
				handleDebug(msg);
				break;

			case 6:
				handleDirectTimer(msg);
				break;

			case 7:
				handleDirectCount(msg);
				break;
				
			case 8:
				updateLogLimits();
				break;
				
			case 9:
				handleSendEnabled(msg);
				break;

			case 10:
				handleLogMessage(msg);
				break;
			case 11:
				handleEvent(msg);
				break;

			case 12:
				flushPendingNow();
				break;

			case 13:
				flushAndSend();
				break;

			case 14:
				handleFlushEnabled(msg);
				break;

			case 16:
				handleCleanExpired(msg);
				break;
		}

	}

	/**
	 * Reads the legacy store first, then each store in turn for the remaining count, passing the
	 * same offset to each source. Example: limit 100, legacy returns 60 so `leftCount` is 40; the
	 * event store returns 40, the total reaches 100 and the method returns without reading the
	 * image store.
	 */
	public List<MonitorLog> queryLogs(long startTime, long endTime, String logType, int offset, int limit) {
		List<MonitorLog> monitorLogs = new ArrayList<>();
		if (logStore != null) {
			List<MonitorLog> legacyLogs = logStore.getLegacyLog(startTime, endTime, logType, offset + "," + limit);
			monitorLogs.addAll(legacyLogs);
		}
		int leftCount = limit - monitorLogs.size();
		for (AbsStoreManager<? extends MonitorLog> storeManager : storeManagers) {
			List<? extends MonitorLog> localLog = storeManager.getLocalLog(startTime, endTime, logType, offset + "," + leftCount);
			// An empty result from a store leaves `leftCount` unchanged for the next store.
			if (!CollectionUtils.isEmpty(localLog)) {
				monitorLogs.addAll(localLog);
				if (monitorLogs.size() >= limit) {
					return monitorLogs;
				}
				leftCount = limit - monitorLogs.size();
			}
		}
		return monitorLogs;
	}

	/**
	 * Applies the same range and type to the legacy store and every other store.
	 */
	public void deleteLegacyLogSync(long startTime, long endTime, String logType) {
		if (logStore != null) {
			logStore.deleteLegacyLog(startTime, endTime, logType);
		}
		for (AbsStoreManager<? extends MonitorLog> storeManager : storeManagers) {
			storeManager.deleteLegacyLog(startTime, endTime, logType);
		}
	}

	/**
	 * Returns null before message 1 has built `logStore`.
	 */
	public VersionInfo getVersionInfo(long fetchTimestamp) {
		if (logStore == null) {
			return null;
		}
		return logStore.queryVersionInfo(fetchTimestamp);
	}

	private void handleVersionInfo(Message msg) {
		// A wrong or missing payload type is ignored silently, and so is a call made before setup;
		// the handlers below follow the same rule.
		if (sessionManager == null || msg.obj == null || !(msg.obj instanceof VersionInfo)) {
			return;
		}
		sessionManager.saveVersionInfo((VersionInfo) msg.obj);
	}

	private void handleCount(Message msg) {
		if (aggregator == null || msg.obj == null || !(msg.obj instanceof StatData)) {
			return;
		}
		aggregator.addCount((StatData) msg.obj);
	}

	private void handleTimer(Message msg) {
		if (aggregator == null || msg.obj == null || !(msg.obj instanceof StatData)) {
			return;
		}
		aggregator.addTimer((StatData) msg.obj);
	}

	private void handleDirectCount(Message msg) {
		if (aggregator == null || msg.obj == null || !(msg.obj instanceof StatData)) {
			return;
		}
		aggregator.directSendCount((StatData) msg.obj);
	}

	private void handleDirectTimer(Message msg) {
		if (aggregator == null || msg.obj == null || !(msg.obj instanceof StatData)) {
			return;
		}
		aggregator.directSendTimer((StatData) msg.obj);
	}

	private void handleDebug(Message msg) {
		if (aggregator == null || msg.obj == null || !(msg.obj instanceof DebugData)) {
			return;
		}
		aggregator.handleDebug((DebugData) msg.obj);
	}

	private void updateLogLimits() {
		if (processSender != null) {
			processSender.updateLogLimitFromConfig();
		}

		if (logStore != null) {
			logStore.updateLogLimitFromConfig();
		}

		for (AbsStoreManager<? extends MonitorLog> storeManager : storeManagers) {
			storeManager.updateLogLimitFromConfig();
		}
	}

	private void handleSendEnabled(Message msg) {
		if (processSender == null || msg.obj == null || !(msg.obj instanceof Boolean)) {
			return;
		}
		processSender.setSendEnabled((Boolean) msg.obj);
	}

	private void handleLogMessage(Message msg) {
		if (aggregator == null || msg.obj == null || !(msg.obj instanceof MonitorLog)) {
			return;
		}
		MonitorLog monitorLog = (MonitorLog) msg.obj;
		monitorLog.timestamp = sessionManager.getSessionId();
		// `arg1` 1 writes the log to its store right away; any other value adds it to the pending
		// queue, which is written in batches.
		if (msg.arg1 == 1) {
			aggregator.saveImmediate(monitorLog);
		} else {
			aggregator.addPending(monitorLog);
		}
	}

	private void handleEvent(Message msg) {
		if (processSender == null || msg.obj == null || !(msg.obj instanceof ReportEvent)) {
			return;
		}
		processSender.sendEvent((ReportEvent) msg.obj);
	}

	/**
	 * Passing true writes the pending logs even below the batch size and interval.
	 */
	private void flushPendingNow() {
		if (aggregator != null) {
			aggregator.flushPending(true);
		}

	}

	/**
	 * Expired stats become pending logs first, so the `flushPending(false)` that follows can
	 * include them in the same batch.
	 */
	private void flushAndSend() {
		if (aggregator != null) {
			aggregator.flushToQueue();
			aggregator.flushPending(false);
		}

	}

	private void handleFlushEnabled(Message msg) {
		if (processSender != null) {
			// Only `arg1` 1 enables flushing; any other value disables it.
			processSender.setFlushEnabled(msg.arg1 == 1);
		}
	}

	/**
	 * `arg1` is passed as the expiry amount to the legacy store and to every other store.
	 */
	private void handleCleanExpired(Message msg) {
		if (logStore != null) {
			logStore.cleanExpiredLog(msg.arg1);
		}
		for (AbsStoreManager<? extends MonitorLog> storeManager : storeManagers) {
			storeManager.cleanExpiredLog(msg.arg1);
		}
	}

}
