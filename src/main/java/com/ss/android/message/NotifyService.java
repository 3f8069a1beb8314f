/*
 * Runs a background push service that keeps a connection manager started for each registered push
 * app, polls a check URL on a timer, and re-arms itself through AlarmManager. Static fields mirror
 * settings read through PushSettingsManager; content observers refresh them, and doPushStart and
 * the schedule code read them. onCreate loads the saved app records, seeds that state, registers
 * observers, and then starts a native supervisor and sends it a signed URL over a local socket.
 * Start intents pass through handleIntent, which schedules, sends heartbeats, stops removed apps
 * or restarts connections. notifyServer runs off the main thread and posts message 1, 2 or 3 to
 * the main-looper handler, whose handleMsg sets the next alarm and dispatches any returned data.
 */
package com.ss.android.message;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.ss.android.message.aidl.NotifyServiceStub;
import com.ss.android.message.httpd.HttpMonitorServer;
import com.ss.android.message.log.PushLog;
import com.ss.android.message.push.app.IPushApp;
import com.ss.android.message.push.app.PushConnectionManager;
import com.ss.android.message.push.app.PushLogger;
import com.ss.android.message.push.connection.ConnectionStateChange;
import com.ss.android.pushmanager.AppInfo;
import com.ss.android.pushmanager.PushSettingsManager;
import com.ss.android.pushmanager.app.ApiException;
import com.ss.android.pushmanager.app.PushLifecycle;
import com.ss.android.pushmanager.app.PushShutController;
import com.ss.android.pushmanager.app.PushUtils;
import com.ss.android.pushmanager.app.ShutPushType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that messages posted to the main-looper handler, including
 * the results of notifyServer, arrive in handleMsg.
 */
public class NotifyService extends Service implements WeakHandler.IHandler {
   /**
    * Guards only the load of the persisted scheduled time in trySchedule.
    */
   static final Object sScheduleLock = new Object();
   /**
    * Set by refreshSchedule each time a scheduled pause arrives; doStart turns the gap since then
    * into the leave_time sent to the server.
    */
   static long sLastCheckTime = 0L;
   /**
    * Time of the last server check started by doStart; a new check is refused within 300000 ms (5
    * minutes) of it.
    */
   static long sLastNotifyTime = 0L;
   /**
    * Epoch milliseconds of the alarm last set by setAlarm; 0 means this process has not learned it
    * yet, so trySchedule loads it from PushShutController.
    */
   static long sScheduledTime = 0L;
   /**
    * Only the value 1 counts as allowed in isPushServiceAllowed; filled from the main app's record
    * or from the allow_push_service setting.
    */
   private static volatile int sAllowPushServiceValue = 0;
   private static volatile boolean sNotifyEnable = false;
   private static volatile int sPort = 0;
   private static volatile String sLocation = "";
   /**
    * Compared with the allow_network setting in updateNetworkAllow to detect a real change before
    * persisting it.
    */
   private static volatile boolean sbNetAllow = PushShutController.sDefaultNetworkDisabled ? Boolean.FALSE : Boolean.TRUE;
   /**
    * 1 when the configured shut type closes the service, else 0; any positive value makes
    * isShutPushOnStop true.
    */
   private static volatile int shutPushOnStop = PushShutController.getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : 0;
   /**
    * When empty, connectSocket writes nothing to the supervisor socket.
    */
   private static volatile String sUninstallQuestionUrl = "";
   private static volatile boolean sPushJobServiceAllowed = true;
   private static volatile String sSsid = "";
   private PushShutController appConfig;
   private HttpMonitorServer httpServer;
   private ServiceSupervisor supervisor;
   /**
    * Bound to the main looper, so observer callbacks and the messages posted by notifyServer's
    * worker thread all run on the main thread.
    */
   final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
   boolean isDestroyed = false;
   /**
    * Set in doStart before the worker thread starts and cleared by that thread, so only one server
    * check runs at a time.
    */
   volatile boolean mChecking = false;
   private PushConnectionManager mConnection = null;
   /**
    * Returned from onBind; remote callers use it to register or update push app records.
    */
   private NotifyServiceStub binder = new NotifyServiceStub() {
      @Override
      public void unregisterPushApp(PushAppInfo appInfo) {
         // Unregistering only logs; the record stays in mPushApps and keeps its connection.
         if(appInfo != null && Logger.debug()) {
            Logger.d("PushService", "INotifyService.Stub() unRegisterPushApp");
         }
      }

      @Override
      public void registerPushApp(PushAppInfo appInfo) {
         // A null app info is ignored completely, with no save and no restart.
         if(appInfo != null) {
            if(Logger.debug()) {
               try {
                  Logger.d("PushService", "INotifyService.Stub() registerPushApp " + appInfo.isNotifyEnabled());
               } catch (RemoteException e) {
                  ExceptionReporter.report(e);
               }
            }

            // Reuses the record already stored under this app id so its fields are overwritten;
            // otherwise a new inner PushApp is created.
            try {
               NotifyService.PushApp app;
               long appId = appInfo.getAppId();
               if(NotifyService.this.mPushApps != null && NotifyService.this.mPushApps.containsKey(appId)) {
                  app = (NotifyService.PushApp)NotifyService.this.mPushApps.get(appId);
               } else {
                  app = NotifyService.this.new PushApp();
               }

               // The timestamp field carries the app id, and getAppId returns it, so the map key
               // and the record's own id agree.
               app.timestamp = appInfo.getAppId();
               app.packageName = appInfo.getPackageName();
               app.alias = appInfo.getAlias();
               app.appKey = appInfo.getAppKey();
               app.enabled = appInfo.isNotifyEnabled();
               app.allowState = appInfo.getAllowPushService();
               // The handler package name goes into pushToken, which getHandlerPackageName
               // returns; incoming messages for this app are routed to that package.
               app.pushToken = appInfo.getHandlerPackageName();
               NotifyService.this.mPushApps.put(appId, app);
               // Saved after every registration so that loadPushApps in a later onCreate rebuilds
               // the same map.
               NotifyService.this.savePushApps();
            } catch (NullPointerException e) {
               ExceptionReporter.report(e);
            } catch (Exception e) {
               ExceptionReporter.report(e);
            }

            // Runs even when storing the record threw, so the statics are refreshed and
            // connections restarted either way.
            NotifyService.this.createOrUpdateApp();
         }
      }
   };
   /**
    * Each observer watches one settings URI; all are registered in registerObservers during
    * onCreate and removed in onDestroy.
    */
   private ContentObserver httpMonitorObserver;
   private ContentObserver allowObserver;
   private ContentObserver notifyEnableObserver;
   private ContentObserver locationObserver;
   private ContentObserver networkObserver;
   private ContentObserver ssidObserver;
   private ContentObserver shutPushObserver;
   private ContentObserver uninstallObserver;
   private ContentObserver pushJobObserver;
   @SuppressLint("UseSparseArrays")
   private Map<Long, IPushApp> mPushApps;
   private boolean firstStart = true;

   /**
    * The observers are built here with the main-looper handler, so every onChange runs on the main
    * thread; the map is concurrent because binder threads write it while the main thread iterates
    * it.
    */
   public NotifyService() {
      this.httpMonitorObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_ALLOW_HTTP_MONITOR_CHANGE");
            }

            NotifyService.this.updateHttpMonitor();
         }
      };
      this.allowObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_ALLOW_CHANGE");
            }

            // The allow, notify-enable, location, uninstall and push-job observers act only while
            // appConfig allows the network; the network, HTTP monitor, SSID and shut-push
            // observers act regardless.
            if(NotifyService.this.appConfig.isAllowNetwork()) {
               NotifyService.this.updatePushServiceAllow();
            }

         }
      };
      this.notifyEnableObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_ENABLE_CHANGE");
            }

            if(NotifyService.this.appConfig.isAllowNetwork()) {
               NotifyService.this.updateNotifyEnable();
            }

         }
      };
      this.locationObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_LOC_CHANGE");
            }

            if(NotifyService.this.appConfig.isAllowNetwork()) {
               NotifyService.this.updateLocation();
            }

         }
      };
      this.networkObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_ALLOW_NETWORK_CHANGE");
            }

            NotifyService.this.updateNetworkAllow();
         }
      };
      this.ssidObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_SSID_CHANGE");
            }

            // The SSID value is not read here; connectSocket rebuilds and resends its whole
            // payload from the current settings.
            NotifyService.this.connectSocket();
         }
      };
      this.shutPushObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_SHUT_PUSH_ON_STOP_SERVICE");
            }

            NotifyService.this.updateShutPush();
         }
      };
      this.uninstallObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_FROM_UNINSTALL_QUESTION_URL");
            }

            if(NotifyService.this.appConfig.isAllowNetwork()) {
               // The URL is updated before connectSocket so that the resent command carries the
               // new value.
               NotifyService.this.updateUninstallUrl();
               NotifyService.this.connectSocket();
            }

         }
      };
      this.pushJobObserver = new ContentObserver(this.handler) {
         @Override
         public void onChange(boolean selfChange) {
            if(Logger.debug()) {
               Logger.d("PushService", "BUNDLE_ALLOW_PUSH_JOB_SERVICE");
            }

            if(NotifyService.this.appConfig.isAllowNetwork()) {
               NotifyService.this.updatePushJobService();
            }

         }
      };
      // Concurrent map keyed by app id; the main app's record sits under getAppId().
      this.mPushApps = new ConcurrentHashMap<>();
   }

   // Random sample message, dispatched in debug builds when a push payload cannot be parsed.
   private JSONObject buildTestMessage() {
      JSONObject message = new JSONObject();

      try {
         message.put("title", "\u793a\u4f8b\u5e94\u7528");
         message.put("text", "\u65b0\u6d88\u606f");
         // The id falls between 1012 and 2011 (1012 plus 1000 times a value in [0, 1), truncated),
         // so it always passes the id-below-1000 drop in dispatchMessage.
         message.put("id", (int)(1012.0 + 1000.0 * Math.random()));
         // Appends a random number from 0 to 99 to the fixed group id.
         message.put("open_url", "example://detail?groupid=34265446" + String.valueOf((int)(100.0 * Math.random())));
      } catch (Exception e) {
         e.printStackTrace();
      }

      return message;
   }

   // Sends the signed device info URL and extra data to the supervisor process over a local socket.
   private void connectSocket() {
      // Does nothing when the data directory is unknown; otherwise the socket work runs on an
      // AsyncTask, off the main thread.
      if(PushUtils.getDataDir(this.getApplicationContext()) != null) {
         AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
               LocalSocket socket = null;

               try {
                  try {
                     // Waits one second before connecting; an interruption is printed and the
                     // connection goes ahead anyway.
                     TimeUnit.MILLISECONDS.sleep(1000L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  socket = new LocalSocket();
                  // Connects to an abstract-namespace socket named after the package; if no one
                  // listens, connect throws, the Throwable catch prints it, and finally closes the
                  // socket.
                  String socketName = NotifyService.this.getPackageName() + "/socketFile";
                  socket.connect(new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.ABSTRACT));
                  Log.d("PushService", "Socket Connect Success");
                  BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
                  Map<String, String> commonParams = new HashMap<>();
                  PushSettingsManager.getInstance().putCommonParams(NotifyService.this, commonParams);
                  // Without an uninstall URL neither frame is written, not even the extra data,
                  // because the else branch only logs.
                  if(!StringUtils.isEmpty(NotifyService.sUninstallQuestionUrl)) {
                     String url = PushSettingsManager.getInstance().buildUrl(NotifyService.this.getApplicationContext(), NotifyService.sUninstallQuestionUrl);
                     if(Logger.debug()) {
                        Logger.d("SupervisorService.init", url);
                     }

                     // The command opens with a double quote that is closed after the sign
                     // parameter, so the supervisor receives the whole URL as one quoted string.
                     StringBuilder command = new StringBuilder("\"").append(url);
                     if(url.indexOf(63) < 0) {
                        command.append("?");
                     } else if(!url.endsWith("?") && !url.endsWith("&")) {
                        command.append("&");
                     }

                     // A TreeMap keeps the keys in alphabetical order, such as aid, app_name,
                     // app_version, channel, so the signed string is the same each time for the
                     // same values.
                     TreeMap<String, String> query = new TreeMap<>();
                     // Each common id is added only when the common params hold a non-empty value
                     // for it.
                     String value = commonParams.get(PushSettingsManager.getInstance().getDeviceIdKey());
                     if(!TextUtils.isEmpty(value)) {
                        query.put("did", StringUtils.encode(value));
                     }

                     value = commonParams.get(PushSettingsManager.getInstance().getInstallIdKey());
                     if(!TextUtils.isEmpty(value)) {
                        query.put("iid", StringUtils.encode(value));
                     }

                     value = commonParams.get(PushSettingsManager.getInstance().getUserIdKey());
                     if(!TextUtils.isEmpty(value)) {
                        query.put("user_id", StringUtils.encode(value));
                     }

                     value = commonParams.get(PushSettingsManager.getInstance().getOpenUdidKey());
                     if(!TextUtils.isEmpty(value)) {
                        query.put("openudid", StringUtils.encode(value));
                     }

                     AppInfo appInfo = NotifyService.this.appConfig.getAppInfo();
                     if(appInfo != null) {
                        query.put("aid", StringUtils.encode(String.valueOf(appInfo.getAid())));
                        query.put("channel", StringUtils.encode(appInfo.getTweakedChannel()));
                        query.put("app_version", StringUtils.encode(appInfo.getVersion()));
                        query.put("version_code", StringUtils.encode(String.valueOf(appInfo.getVersionCode())));
                        if(!TextUtils.isEmpty(appInfo.getAppName())) {
                           query.put("app_name", StringUtils.encode(appInfo.getAppName()));
                        }

                        String uuid = appInfo.getUuid();
                        // The uuid is left out when the settings manager judges it invalid.
                        if(!PushSettingsManager.getInstance().isInvalidId(uuid)) {
                           query.put("uuid", StringUtils.encode(uuid));
                        }
                     }

                     query.put("device_model", StringUtils.encode(Build.MODEL));
                     query.put("os_api", StringUtils.encode(String.valueOf(Build.VERSION.SDK_INT)));

                     try {
                        String release = Build.VERSION.RELEASE;
                        // Keeps at most the first 10 characters of the release string; if anything
                        // here throws, os_version is simply left out.
                        query.put("os_version", StringUtils.encode(release != null && release.length() > 10 ? release.substring(0, 10) : release));
                     } catch (Exception e) {
                     }

                     query.put("device_platform", StringUtils.encode("android"));
                     StringBuilder queryBuilder = new StringBuilder();
                     Iterator<Map.Entry<String, String>> iterator = query.entrySet().iterator();
                     int count = 0;

                     // Joins entries as key=value with "&" only between them; comparing count with
                     // size avoids a trailing "&". For example {aid=1, did=2} becomes
                     // "aid=1&did=2".
                     while(iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        queryBuilder.append(entry.getKey()).append("=").append(entry.getValue());
                        count++;
                        if(count != query.size()) {
                           queryBuilder.append("&");
                        }
                     }

                     // The sign is the MD5 hash of the sorted, already-encoded query plus a
                     // constant suffix, so a receiver has to rebuild exactly this string to check
                     // it.
                     String signSource = queryBuilder.toString() + "YOUR_DEVICE_INFO_URL_SALT";
                     command.append(queryBuilder.toString());
                     command.append("&sign=").append(DigestUtils.hash(signSource, "MD5"));
                     command.append("\"");
                     String urlCommand = command.toString();
                     if(!TextUtils.isEmpty(urlCommand)) {
                        // Each frame is a 4-byte type (0 for the URL command, 1 for extra data), a
                        // 4-byte length and then the payload; the length and the payload both come
                        // from getBytes(), so they match.
                        out.write(ByteUtils.intToBytes(0));
                        out.write(ByteUtils.intToBytes(urlCommand.getBytes().length));
                        out.write(urlCommand.getBytes());
                        out.flush();
                     }

                     // The builder is reused, so it is cleared first to make the extra data start
                     // empty.
                     command.delete(0, command.length());
                     String extraData = command.append(PushSettingsManager.getInstance().getSocketExtraData(NotifyService.this)).toString();
                     // Empty extra data sends no frame.
                     if(!TextUtils.isEmpty(extraData)) {
                        out.write(ByteUtils.intToBytes(1));
                        out.write(ByteUtils.intToBytes(extraData.getBytes().length));
                        out.write(extraData.getBytes());
                        out.flush();
                     }
                  } else if(Logger.debug()) {
                     Logger.d("SupervisorService.init", String.valueOf((Object)null));
                  }
               } catch (Throwable e) {
                  e.printStackTrace();
               } finally {
                  // Closing the socket in finally runs on success and failure alike.
                  if(socket != null) {
                     try {
                        socket.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }
               }

               return null;
            }
         }, new Void[0]);
      }
   }

   /**
    * Creates the empty marker file files/noPushFile under the data directory if it is missing;
    * called from onDestroy, and an IOException leaves it uncreated.
    */
   private void createNoPushFile() {
      String dataDir = PushUtils.getDataDir(this.getApplicationContext());
      if(dataDir != null) {
         File file = new File(dataDir + "/" + "files" + "/" + "noPushFile");
         if(!file.exists()) {
            try {
               file.createNewFile();
            } catch (IOException e) {
            }
         }
      }

   }

   /**
    * updatePushState runs before doPushStart so that the start decision uses the main app's
    * freshly copied allow flag.
    */
   private void createOrUpdateApp() {
      if(Logger.debug()) {
         Logger.d("PushService", "createOrUpdateApp() pid:" + Process.myPid() + " tid:" + Process.myTid());
      }

      if(this.mPushApps != null) {
         this.updatePushState();
         this.doPushStart();
      }

   }

   /**
    * When push is not allowed the whole connection manager is stopped; otherwise each stored app
    * is started. After onDestroy sets mConnection to null this does nothing.
    */
   private void doPushStart() {
      if(Logger.debug()) {
         Logger.d("PushService NotifyService", "doPushStart mPushApps Contains " + (this.mPushApps == null ? 0 : this.mPushApps.size()));
      }

      if(!isPushServiceAllowed()) {
         if(Logger.debug()) {
            Logger.d("PushService NotifyService", "doPushStart Not Allow Push Service Enable");
         }

         try {
            if(this.mConnection != null) {
               this.mConnection.stop();
            }

         } catch (Exception e) {
            ExceptionReporter.report(e);
         }
      } else if(this.mConnection != null && this.mPushApps != null && !this.mPushApps.isEmpty()) {
         Iterator<IPushApp> iterator = this.mPushApps.values().iterator();

         while(iterator.hasNext()) {
            this.startPushApp(iterator.next());
         }

      }
   }

   /**
    * Source 1 comes from a live connection in PushApp.onMessage and is dropped while notifications
    * are disabled; source 0 comes from handleMsg and skips that check. A message with empty text,
    * or with an id below 1000 (for example 999, or a missing id read as 0), is dropped; otherwise
    * it is sent with startService, limited to packageName when one is given.
    */
   private void dispatchMessage(JSONObject message, int source, String packageName) {
      if(message != null) {
         if(source == 1 && !isNotifyEnabled()) {
            if(Logger.debug()) {
               Logger.d("PushService NotifyService", "notifyEnable = " + isNotifyEnabled());
            }

            PushLogger.log(this, "notifyEnable = " + isNotifyEnabled() + " drop message");
         } else if(!StringUtils.isEmpty(message.optString("text"))) {
            if(message.optInt("id", 0) < 1000) {
               PushLogger.log(this, "id < 1000, drop message");
            } else {
               Intent intent = new Intent("com.ss.android.message");
               intent.putExtra("message_data", message.toString());
               if(!StringUtils.isEmpty(packageName)) {
                  intent.setPackage(packageName);
               }

               PushLogger.log(this, "sendMessageBroadcast");
               this.startService(intent);
            }
         }
      }

   }

   /**
    * registerFromTrigger with type 3 runs first, even when the check below is throttled or already
    * in progress.
    */
   private void doStart() {
      this.registerFromTrigger(this, 3);
      if(this.mChecking) {
         if(Logger.debug()) {
            Logger.d("PushService", "mChecking");
         }

      } else {
         long now = System.currentTimeMillis();
         // If the last check started at time t, every call before t + 300000 ms returns without a
         // check.
         if(now < 300000L + sLastNotifyTime) {
            if(Logger.debug()) {
               Logger.d("PushService", "now < (mLastNotifyTime + refresh_interval)");
            }

         } else if(!PushSettingsManager.getInstance().isNetworkAvailable(this)) {
            if(Logger.debug()) {
               Logger.d("PushService", "!NetworkUtils.isNetworkAvailable(this)");
            }

            this.scheduleDefaultDelay(this);
         } else {
            // Both are set on the main thread before the worker starts, so a second doStart sees
            // mChecking and skips.
            sLastNotifyTime = now;
            this.mChecking = true;
            long leaveTime;
            // leave_time is 0 when this process has never recorded a check, -1 when the main app
            // is alive, and otherwise the seconds since the last check, with 60 used when that is
            // not positive. A last check 125000 ms ago gives 125.
            if(sLastCheckTime > 0L) {
               boolean appAlive = false;

               try {
                  if(this.mPushApps != null) {
                     IPushApp app = this.mPushApps.get(this.getAppId());
                     if(app != null) {
                        appAlive = app.isAppAlive();
                     } else {
                        appAlive = false;
                     }
                  } else {
                     appAlive = false;
                  }
               } catch (Exception e) {
               }

               if(appAlive) {
                  leaveTime = -1L;
               } else {
                  leaveTime = (now - sLastCheckTime) / 1000L;
                  if(leaveTime <= 0L) {
                     leaveTime = 60L;
                  }
               }
            } else {
               leaveTime = 0L;
            }

            final long finalLeaveTime = leaveTime;
            (new Thread() {
               @Override
               public void run() {
                  try {
                     NotifyService.this.notifyServer(finalLeaveTime);
                     Thread.sleep(2000L);
                  } catch (Exception e) {
                  }

                  NotifyService.this.mChecking = false;
               }
            }).start();
         }
      }
   }

   /**
    * Starts the command as a separate process and does not wait for it; Runtime.exec splits the
    * string on whitespace, and any failure is ignored.
    */
   private void execCommand(String command, String workDir) {
      if(!TextUtils.isEmpty(command)) {
         try {
            Runtime.getRuntime().exec(command, (String[])null, (File)null);
         } catch (Exception e) {
         }
      }

   }

   /**
    * Serializes each record with its toString ("|"-joined fields) and separates records with "@";
    * it is synchronized with loadPushApps. An empty map gives an empty string, and then nothing is
    * persisted.
    */
   public synchronized void savePushApps() {
      String saved = "";
      try {
         StringBuilder builder = new StringBuilder();
         Set<Map.Entry<Long, IPushApp>> entries = this.mPushApps.entrySet();
         Iterator<Map.Entry<Long, IPushApp>> iterator = entries.iterator();
         int index = 0;

         while(iterator.hasNext()) {
            IPushApp app = iterator.next().getValue();
            if(app != null) {
               if(index != entries.size() - 1) {
                  builder.append(app.toString()).append("@");
               } else {
                  builder.append(app.toString());
               }

               ++index;
            }
         }

         saved = builder.toString();
         if(Logger.debug()) {
            Logger.d("NotifyService", "savePushApps : " + saved);
         }
      } catch (Exception e) {
         ExceptionReporter.report(e);
      }

      if(!StringUtils.isEmpty(saved) && this.appConfig != null) {
         this.appConfig.savePushApps(saved);
      }

   }

   /**
    * Returns null for null or empty input; otherwise splits on a literal "|", so "123|true"
    * becomes ["123", "true"].
    */
   private String[] splitValue(String value) {
      return TextUtils.isEmpty(value)?null:value.split("\\|");
   }

   /**
    * The main app's aid, used as the key of its own record in mPushApps.
    */
   private long getAppId() {
      return this.appConfig.getAppInfo().getAid();
   }

   /**
    * The supervisor gets every start intent first, told whether this is the first one since
    * creation; the flag is cleared after that call.
    */
   private void handleIntent(Intent intent) {
      try {
         if(this.supervisor != null) {
            this.supervisor.handleStart(intent, this.firstStart);
         }
      } catch (Throwable e) {
      }

      if(this.firstStart) {
         this.firstStart = false;
      }

      if(intent != null) {
         Bundle extras = intent.getExtras();
         // Only reached for a non-null intent: with the network disallowed or push stopped, the
         // process kills itself instead of handling the intent.
         if(!this.appConfig.isAllowNetwork() || isPushStopped()) {
            try {
               Process.killProcess(Process.myPid());
               return;
            } catch (Throwable e) {
               return;
            }
         }

         if(extras != null) {
            // A scheduled intent can pause (refresh the alarm), start with a trigger type, or fall
            // through to doStart; only the doStart path goes on to the final doPushStart.
            if(extras.getBoolean("from_schedule")) {
               if(Logger.debug()) {
                  Logger.d("PushService", "BUNDLE_FROM_SCHEDULE");
               }

               if(extras.getBoolean("do_schedule_pause")) {
                  if(Logger.debug()) {
                     Logger.d("PushService", "BUNDLE_DO_SCHEDULE_PAUSE");
                  }

                  this.refreshSchedule(this);
                  return;
               }

               if(extras.getBoolean("do_schedule_start")) {
                  if(Logger.debug()) {
                     Logger.d("PushService", "BUNDLE_DO_SCHEDULE_START");
                  }

                  this.registerFromTrigger(this, extras.getInt("do_schedule_start_type"));
                  return;
               }

               if(Logger.debug()) {
                  Logger.d("PushService", "doStart");
               }

               this.doStart();
            } else {
               if(extras.getBoolean("push_heart_beat")) {
                  if(Logger.debug()) {
                     Logger.d("PushService", "BUNDLE_FROM_PUSH_HEART_BEAT");
                  }

                  if(this.mConnection != null) {
                     // The heartbeat's completion callback restarts all app connections.
                     this.mConnection.heartbeat(this.getApplicationContext(), new PushConnectionManager.Callback() {
                        @Override
                        public void onCompleted() {
                           NotifyService.this.doPushStart();
                        }
                     });
                  }

                  return;
               }

               if(extras.getBoolean("remove_app")) {
                  if(Logger.debug()) {
                     Logger.d("PushService", "BUNDLE_REMOVE_APP");
                  }

                  String removedPackage = extras.getString("remove_app_package");
                  if(!StringUtils.isEmpty(removedPackage)) {
                     // Stops every app whose handler package matches; the records stay in
                     // mPushApps and in the saved list.
                     for(IPushApp app : this.mPushApps.values()) {
                        if(removedPackage.equals(app.getHandlerPackageName())) {
                           this.stopPushApp(app.getAppId());
                        }
                     }
                  }

                  return;
               }
            }
         }
      }

      // Reached for a null intent, for intents without extras, after doStart, and for extras that
      // match no branch.
      this.doPushStart();
   }

   /**
    * Ports up to 1024, including the default 0, mean no HTTP monitor server.
    */
   public static boolean hasMonitorPort() {
      return sPort > 1024;
   }

   public static boolean isNotifyEnabled() {
      return sNotifyEnable;
   }

   /**
    * True only for exactly 1.
    */
   public static boolean isPushServiceAllowed() {
      return sAllowPushServiceValue != 0 && sAllowPushServiceValue == 1;
   }

   /**
    * Push counts as stopped only when notifications are disabled and shut-on-stop is set together.
    */
   public static boolean isPushStopped() {
      return !isNotifyEnabled() && isShutPushOnStop();
   }

   public static boolean isShutPushOnStop() {
      return shutPushOnStop > 0;
   }

   /**
    * Builds the check URL with allow_notify as 1 or 0 and the given leave_time, then tries at most
    * twice on I/O failure.
    */
   void notifyServer(long leaveTime) {
      StringBuilder urlBuilder = new StringBuilder(PushSettingsManager.getInstance().getCheckNotifyUrl());
      int allowNotify = isNotifyEnabled() ? 1 : 0;
      urlBuilder.append("?allow_notify=").append(allowNotify);
      urlBuilder.append("&leave_time=").append(leaveTime);
      String url = urlBuilder.toString();
      long retryDelay = 0L;
      int failCount = 0;
      boolean shouldRetry = false;

      while(failCount < 2) {
         // Retry delay trace: the first pass sleeps 0 and sets 10000; after an I/O failure the
         // second pass sleeps 10000 and sets 20000; a second failure makes failCount 2 and ends
         // the loop with shouldRetry true. The 90000 ms cap bounds any longer delay.
         if(retryDelay > 90000L) {
            retryDelay = 90000L;
         }

         try {
            if(retryDelay > 0L) {
               Thread.sleep(retryDelay);
            }

            if(retryDelay <= 0L) {
               retryDelay = 10000L;
            } else {
               retryDelay *= 2L;
            }

            String response = PushSettingsManager.getInstance().executeGet(51200, url);
            if(StringUtils.isEmpty(response)) {
               shouldRetry = false;
            } else {
               Logger.d("NotifyService", "notify response: " + response);
               JSONObject json = new JSONObject(response);
               // Only a "success" message posts message 1 carrying delay_time in arg1, wakeup in
               // arg2 and the data object, and then returns without posting 2 or 3.
               if("success".equals(json.getString("message"))) {
                  int delayTime = json.optInt("delay_time", 0);
                  int wakeup = json.optInt("wakeup", 0);
                  JSONObject data = json.optJSONObject("data");
                  Message message = this.handler.obtainMessage(1);
                  message.arg1 = delayTime;
                  message.arg2 = wakeup;
                  message.obj = data;
                  this.handler.sendMessage(message);
                  return;
               }

               // A reply that is not success is not retried and leads to message 3.
               shouldRetry = false;
            }
         } catch (IOException e) {
            // ApiException is treated as final and not retried; other I/O exceptions count as a
            // failure and loop again.
            if(!(e instanceof ApiException)) {
               ++failCount;
               shouldRetry = true;
               continue;
            }

            shouldRetry = false;
         } catch (Throwable e) {
            Logger.d("NotifyService", "check notify error " + e);
            shouldRetry = false;
         }

         break;
      }

      // Message 2 leads to the default 15-minute alarm and message 3 to a random 5 to 9 minute
      // alarm in handleMsg.
      if(shouldRetry) {
         Logger.d("NotifyService", "schedule retry");
         this.handler.sendEmptyMessage(2);
      } else {
         this.handler.sendEmptyMessage(3);
      }
   }

   /**
    * Registers for each URI including its descendants; a failure stops the remaining registrations
    * silently.
    */
   private void registerObservers() {
      try {
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "http_monitor_port", int.class), true, this.httpMonitorObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "allow_push_service", String.class), true, this.allowObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "notify_enable", String.class), true, this.notifyEnableObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "loc", String.class), true, this.locationObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "allow_network", Boolean.class), true, this.networkObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, PushSettingsManager.getInstance().getSsidKey(), String.class), true, this.ssidObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "shut_push_on_stop_service", int.class), true, this.shutPushObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "uninstall_question_url", String.class), true, this.uninstallObserver);
         this.getContentResolver().registerContentObserver(PushSettingsManager.getInstance().getUri(this, "allow_push_job_service", Boolean.class), true, this.pushJobObserver);
      } catch (Throwable e) {
      }

   }

   /**
    * Records the check time, then moves the alarm to now plus 15 minutes only if the current one
    * is more than 15 minutes away or already past. An alarm 10 minutes ahead is kept.
    */
   void refreshSchedule(Context context) {
      sLastCheckTime = System.currentTimeMillis();
      long now = System.currentTimeMillis();
      if(sScheduledTime - now > 900000L || now > sScheduledTime) {
         this.scheduleAlarmAt(context, now + 900000L);
      }

   }

   void registerFromTrigger(Context context, int type) {
      this.trySchedule(context, type);
   }

   /**
    * Hands the single noPushFile name to PushUtils.updateFlagFiles; an IOException propagates to
    * onCreate's catch, which also skips the supervisor and socket steps.
    */
   private void saveNoPushFlag() throws IOException {
      String[] files = {"noPushFile"};
      PushUtils.updateFlagFiles(this.getApplicationContext(), files);
   }

   /**
    * Only trigger hours from 7 to 23 use a waking alarm; for example 23:30 wakes the device and
    * 03:00 does not.
    */
   private void scheduleAlarmAt(Context context, long triggerTime) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(triggerTime);
      int hour = calendar.get(11);
      boolean wakeup;
      if(hour >= 7 && hour < 24) {
         wakeup = true;
      } else {
         wakeup = false;
      }

      this.setAlarm(context, triggerTime, wakeup);
   }

   /**
    * Sets the alarm 15 minutes from now.
    */
   private void scheduleDefaultDelay(Context context) {
      this.scheduleAlarmAt(context, System.currentTimeMillis() + 900000L);
   }

   /**
    * nextInt(5) yields 0 to 4, so the else-if branch takes it, and adding 5 gives 5 to 9 minutes;
    * a roll of 3 sets the alarm 8 minutes ahead.
    */
   private void scheduleRandomDelay(Context context) {
      int delayMinutes = 5;
      int random = new Random().nextInt(5);
      if(random < 0) {
         delayMinutes = 2;
      } else if(random <= 5) {
         delayMinutes = random;
      }

      long now = System.currentTimeMillis();
      delayMinutes += 5;
      this.scheduleAlarmAt(context, delayMinutes * 60 * 1000L + now);
   }

   /**
    * Does nothing when there is no controller; the global wakeup-disabled flag forces a non-waking
    * alarm.
    */
   private void setAlarm(Context context, long triggerTime, boolean wakeup) {
      PushShutController controller = PushShutController.getInstance();
      if(controller != null) {
         if(PushShutController.sWakeupDisabled) {
            wakeup = false;
         }

         // The same request code and schedule intent are used each time, so cancel followed by set
         // leaves one pending alarm for this service.
         PendingIntent pendingIntent = PendingIntent.getService(context, 0, NotifyIntents.buildScheduleIntent(context), 0);
         AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
         SimpleDateFormat format = null;

         try {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         } catch (Exception e) {
         }

         // 0 is used for a waking alarm and 1 otherwise, matching the RTC_WAKEUP and RTC labels in
         // the log line below.
         int alarmType = wakeup ? 0 : 1;
         if(format != null) {
            String appName = controller.getAppInfo().getAppName();
            String appLabel = (appName == null ? "" : appName) + "-" + this.getAppId();
            Logger.i("NotifyService", "re-schedule (" + appLabel + " " + format.format(new Date()) + ") " + (wakeup?"RTC_WAKEUP ":"RTC ") + format.format(new Date(triggerTime)));
         }

         try {
            alarmManager.cancel(pendingIntent);
         } catch (Throwable e) {
         }

         try {
            PushSettingsManager.getInstance().setAlarm(alarmManager, alarmType, triggerTime, pendingIntent);
         } catch (Throwable e) {
         }

         // The time is kept both in memory and through the controller, so trySchedule in a new
         // process can restore it.
         sScheduledTime = triggerTime;
         if(Logger.debug()) {
            Logger.d("PushService", "SaveScheduledTimeTask");
         }

         controller.saveScheduledTime(triggerTime);
      }
   }

   /**
    * Does nothing when either the manager or the app is null.
    */
   private void startPushApp(IPushApp app) {
      if(this.mConnection != null && app != null) {
         this.mConnection.startApp(app, this);
      }
   }

   // Launches the native supervisor binary shipped in the app's lib directory.
   private void startSupervisor() {
      try {
         String libDir = this.getApplicationInfo().dataDir + "/lib";
         String supervisorPath = libDir + "/libsupervisor.so";
         String packageName = this.getPackageName();
         String serviceName = NotifyService.class.getName();
         String supervisorParam = PushSettingsManager.getInstance().getSupervisorParam(this);
         String dataDir = PushUtils.getDataDir(this.getApplicationContext());
         if(dataDir != null) {
            String extraParam = PushSettingsManager.getInstance().getSupervisorExtraParam(this);
            StringBuilder command = new StringBuilder();
            command.append(supervisorPath).append(" ").append(packageName).append(" ").append(serviceName).append(" ").append(supervisorParam).append(" ").append(dataDir).append(" ");
            if(extraParam != null) {
               command.append(extraParam);
            }

            this.execCommand(command.toString(), libDir);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Does nothing once onDestroy has cleared the connection manager.
    */
   private void stopPushApp(long appId) {
      if(this.mConnection != null) {
         this.mConnection.stopApp(appId, this);
      }
   }

   /**
    * Types 1, 2 and 3 restart app connections first; any other type only checks the alarm.
    */
   void trySchedule(Context context, int type) {
      if(context != null) {
         Context appContext = context.getApplicationContext();
         if(type == 1 || type == 3 || type == 2) {
            if(type == 1) {
               if(Logger.debug()) {
                  Logger.d("PushService", "TYPE_REGISTER_FROM_RECEIVER");
               }
            } else if(type == 3) {
               if(Logger.debug()) {
                  Logger.d("PushService", "TYPE_REGISTER_FROM_SCHEDULED");
               }
            } else if(type == 2 && Logger.debug()) {
               Logger.d("PushService", "TYPE_REGISTER_FROM_INIT");
            }

            this.doPushStart();
         }

         // A known in-memory time means the alarm was already handled in this process, so nothing
         // more is done.
         if(sScheduledTime > 0L) {
            if(Logger.debug()) {
               Logger.d("PushService", "sScheduledTime > 0L");
            }
         } else {
            long now = System.currentTimeMillis();
            synchronized(sScheduleLock) {
               sScheduledTime = PushShutController.getInstance().getScheduledTime();
               // With nothing persisted, a time one day in the past is used, which forces the
               // "past" branch below.
               if(sScheduledTime <= 0L) {
                  sScheduledTime = now - 86400000L;
               }
            }

            // A past time gets an alarm 5 minutes out. A future time with no matching pending
            // intent is re-armed at that time, or 10 minutes out when it lies more than a day
            // ahead (for example 2 days). Otherwise the existing alarm is kept and only logged.
            if(sScheduledTime <= now) {
               this.scheduleAlarmAt(appContext, 300000L + now);
            } else if(PendingIntent.getService(appContext, 0, NotifyIntents.buildScheduleIntent(appContext), 536870912) == null) {
               long scheduledTime = sScheduledTime;
               this.scheduleAlarmAt(appContext, scheduledTime > now + 86400000L ? 600000L + now : scheduledTime);
            } else {
               SimpleDateFormat format = null;

               try {
                  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
               } catch (Exception e) {
               }

               PushShutController controller = PushShutController.getInstance();
               if(format != null && controller != null) {
                  String appName = controller.getAppInfo().getAppName();
                  Logger.i("NotifyService", "trySchedule alarm exist (" + (appName == null ? "" : appName) + " " + format.format(new Date()) + ") " + format.format(new Date(sScheduledTime)));
               }
            }
         }

      }
   }

   /**
    * A failure stops the remaining unregistrations.
    */
   private void unregisterObservers() {
      try {
         this.getContentResolver().unregisterContentObserver(this.httpMonitorObserver);
         this.getContentResolver().unregisterContentObserver(this.allowObserver);
         this.getContentResolver().unregisterContentObserver(this.notifyEnableObserver);
         this.getContentResolver().unregisterContentObserver(this.locationObserver);
         this.getContentResolver().unregisterContentObserver(this.networkObserver);
         this.getContentResolver().unregisterContentObserver(this.ssidObserver);
         this.getContentResolver().unregisterContentObserver(this.shutPushObserver);
         this.getContentResolver().unregisterContentObserver(this.uninstallObserver);
         this.getContentResolver().unregisterContentObserver(this.pushJobObserver);
      } catch (Throwable e) {
      }

   }

   /**
    * Acts only when the port setting changed; the old server is stopped, and a new one is started
    * only for a port above 1024. A change to 0 stops the server without starting another.
    */
   private void updateHttpMonitor() {
      try {
         int port = PushSettingsManager.getInstance().getInt(this.getApplicationContext(), "http_monitor_port", 0);
         if(port != sPort) {
            sPort = port;
            if(Logger.debug()) {
               Logger.d("HttpMonitorServer", "sMonitorPort = " + sPort);
            }

            if(this.httpServer != null && this.httpServer.isRunning()) {
               try {
                  this.httpServer.stop();
               } catch (Throwable e) {
               }
            }

            if(hasMonitorPort()) {
               this.httpServer = new HttpMonitorServer(this.getApplicationContext(), sPort);
               if(!this.httpServer.isRunning()) {
                  try {
                     this.httpServer.start();
                  } catch (Throwable e) {
                  }
               }
            }
         }

      } catch (Exception e) {
      }
   }

   /**
    * An empty setting is ignored, so clearing it does not erase the stored location.
    */
   private void updateLocation() {
      try {
         String location = PushSettingsManager.getInstance().getString(this.getApplicationContext(), "loc", "");
         if(!StringUtils.isEmpty(location) && !location.equals(sLocation)) {
            sLocation = location;
            this.appConfig.saveLoc(this.getApplicationContext(), location);
         }

      } catch (Exception e) {
      }
   }

   /**
    * A real change is persisted; turning the network off while shut-on-stop is set also stops the
    * service.
    */
   private void updateNetworkAllow() {
      boolean allowNetwork = PushSettingsManager.getInstance().getBoolean(this.getApplicationContext(), "allow_network", PushShutController.sDefaultNetworkDisabled ? Boolean.FALSE : Boolean.TRUE);
      if(allowNetwork != sbNetAllow) {
         sbNetAllow = allowNetwork;
         this.appConfig.saveAllowNetwork(this.getApplicationContext(), allowNetwork);
         if(!allowNetwork && isShutPushOnStop()) {
            this.stopSelf();
         }

      }
   }

   /**
    * The job is scheduled or cancelled on every call, not only on change, and only from API level
    * 21.
    */
   private void updatePushJobService() {
      boolean allowed = PushSettingsManager.getInstance().getBoolean(this.getApplicationContext(), "allow_push_job_service", Boolean.TRUE);
      if(allowed != sPushJobServiceAllowed) {
         sPushJobServiceAllowed = allowed;
      }

      if(sPushJobServiceAllowed) {
         if(Build.VERSION.SDK_INT >= 21) {
            PushJobService.scheduleJob(this);
         }
      } else if(Build.VERSION.SDK_INT >= 21) {
         PushJobService.cancelJob(this);
      }

   }

   /**
    * Only updates the static field; connectSocket reads it when it next runs.
    */
   private void updateUninstallUrl() {
      try {
         String url = PushSettingsManager.getInstance().getString(this.getApplicationContext(), "uninstall_question_url", "");
         if(!StringUtils.isEmpty(url) && !url.equals(sUninstallQuestionUrl)) {
            sUninstallQuestionUrl = url;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Expects "appId|boolean"; other shapes are ignored. A non-numeric id makes parseLong throw
    * here. Any text other than a case-insensitive "true" reads as false.
    */
   private void updateNotifyEnable() {
      String[] values = this.splitValue(PushSettingsManager.getInstance().getString(this.getApplicationContext(), "notify_enable", ""));
      if(values != null && values.length == 2) {
         Boolean enabled = Boolean.parseBoolean(values[1]);
         long appId = Long.parseLong(values[0]);
         // The change is judged against the one global flag, whichever app id the setting names;
         // the matching record is updated only if it exists.
         if(enabled.booleanValue() != sNotifyEnable) {
            if(this.mPushApps != null) {
               PushApp app = (PushApp)this.mPushApps.get(appId);
               if(app != null) {
                  app.enabled = enabled;
                  this.mPushApps.put(appId, app);
                  this.savePushApps();
               }
            }

            sNotifyEnable = enabled;
            if(this.mConnection != null) {
               // The connection manager is told first, and its completion callback restarts all
               // apps.
               this.mConnection.onNotifyEnableChanged(this.getApplicationContext(), new PushConnectionManager.Callback() {
                  @Override
                  public void onCompleted() {
                     NotifyService.this.doPushStart();
                  }
               });
            }

            // If the new state means push is stopped, the service stops and then kills its own
            // process.
            if(isPushStopped()) {
               this.stopSelf();

               try {
                  Process.killProcess(Process.myPid());
               } catch (Throwable e) {
               }
            }

            if(Logger.debug()) {
               Logger.d("PushService NotifyService", "mNotifyEnable = " + sNotifyEnable);
            }

         }
      }
   }

   /**
    * Expects "appId|int"; other shapes are ignored, and a non-numeric part makes the parse throw.
    * The value is applied globally and then connections are restarted or stopped through
    * doPushStart.
    */
   private void updatePushServiceAllow() {
      String[] values = this.splitValue(PushSettingsManager.getInstance().getString(this.getApplicationContext(), "allow_push_service", ""));
      if(values != null && values.length == 2) {
         int allowValue = Integer.parseInt(values[1]);
         long appId = Long.parseLong(values[0]);
         if(allowValue != sAllowPushServiceValue) {
            if(this.mPushApps != null) {
               PushApp app = (PushApp)this.mPushApps.get(appId);
               if(app != null) {
                  app.allowState = allowValue;
                  this.mPushApps.put(appId, app);
                  this.savePushApps();
               }
            }

            sAllowPushServiceValue = allowValue;
            if(Logger.debug()) {
               Logger.d("PushService NotifyService", "mAllowPushServiceEnable = " + sAllowPushServiceValue);
            }

            this.doPushStart();
         }
      }
   }

   /**
    * Copies the main app's allow value and notify flag into the statics; without a main app record
    * both are turned off.
    */
   private void updatePushState() {
      if(this.mPushApps != null) {
         IPushApp app = this.mPushApps.get(this.getAppId());
         if(app != null) {
            try {
               sAllowPushServiceValue = app.getAllowPushService();
               sNotifyEnable = app.isNotifyEnabled();
            } catch (Exception e) {
               ExceptionReporter.report(e);
            }
         } else {
            sAllowPushServiceValue = 0;
            sNotifyEnable = false;
         }

      }
   }

   /**
    * Checked on every call, not only on change: whenever push counts as stopped, the service stops
    * itself.
    */
   private void updateShutPush() {
      try {
         int value = PushSettingsManager.getInstance().getInt(this.getApplicationContext(), "shut_push_on_stop_service", PushShutController.getShutPushType() == ShutPushType.CLOSE_SERVICE?1:0);
         if(value != shutPushOnStop) {
            shutPushOnStop = value;
         }

         if(isPushStopped()) {
            this.stopSelf();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Message 2 sets the default 15-minute alarm, 3 the random one, and 1 the server's delay, where
    * arg2 at 0 or below means a non-waking alarm.
    */
   @Override
   public void handleMsg(Message message) {
      int delayMinutes = 5;
      boolean wakeup = true;
      if(message.what == 2) {
         this.scheduleDefaultDelay(this);
      } else if(message.what == 3) {
         this.scheduleRandomDelay(this);
      } else if(message.what == 1) {
         int delayTime = message.arg1;
         if(message.arg2 <= 0) {
            wakeup = false;
         }

         // Clamps the server delay in minutes: 0 or less gives 30, 1 to 4 keeps the default 5, 5
         // to 1440 is used as given, and more than 1440 gives 1440. For example 3 gives 5 and 2000
         // gives 1440.
         if(delayTime <= 0) {
            delayMinutes = 30;
         } else if(delayTime >= 5) {
            if(delayTime > 1440) {
               delayMinutes = 1440;
            } else {
               delayMinutes = delayTime;
            }
         }

         Logger.d("NotifyService", "delay_time: " + delayMinutes);
         this.setAlarm(this, delayMinutes * 60 * 1000L + System.currentTimeMillis(), wakeup);
         JSONObject data = null;
         if(message.obj instanceof JSONObject) {
            data = (JSONObject)message.obj;
         }

         String packageName = this.getPackageName();
         if(Logger.debug()) {
            Logger.d("NotifyService PushService ", " getMessageHandlerPackageName : " + packageName);
         }

         if(!StringUtils.isEmpty(packageName)) {
            // Server data goes to this package with source 0, so the notify-enabled check is
            // skipped; null data is ignored in dispatchMessage.
            this.dispatchMessage(data, 0, packageName);
         }
      }

   }

   /**
    * An empty string leaves the map untouched; otherwise the map is cleared and refilled from
    * "@"-separated records. An exception stops the loop but keeps the records already loaded.
    */
   public synchronized void loadPushApps(String saved) {
      if(!StringUtils.isEmpty(saved)) {
         if(Logger.debug()) {
            Logger.d("NotifyService", "loadPushApps : " + saved);
         }

         try {
            this.mPushApps.clear();
            String[] entries = saved.split("@");
            if(entries != null) {
               for(String entry : entries) {
                  PushApp app = this.new PushApp();
                  // A record without exactly 7 fields keeps its defaults and is stored under app
                  // id 0.
                  app.parseFrom(entry);
                  this.mPushApps.put(app.getAppId(), app);
               }
            }
         } catch (Exception e) {
            ExceptionReporter.report(e);
         }
      }

   }

   @Override
   public IBinder onBind(Intent intent) {
      if(Logger.debug()) {
         Logger.d("PushService", "onBind");
      }

      return this.binder;
   }

   @Override
   public boolean onUnbind(Intent intent) {
      if(Logger.debug()) {
         Logger.d("PushService", "onUnbind");
      }

      return super.onUnbind(intent);
   }

   /**
    * The lifecycle listener and controller are fetched first; if either step throws, the process
    * kills itself.
    */
   @Override
   public void onCreate() {
      super.onCreate();
      if(Logger.debug()) {
         String dataDir = PushUtils.getDataDir(this.getApplicationContext());
         if(dataDir != null) {
            Logger.d("NotifyService.init onCreate()", dataDir);
         }
      }

      try {
         PushLifecycle.ServiceListener listener = PushLifecycle.getServiceListener();
         if(listener != null) {
            listener.onServiceCreate(this);
         }

         this.appConfig = PushShutController.getInstance();
      } catch (Throwable e) {
         if(Logger.debug()) {
            Logger.d("PushService", "get MessageData not init Exception");
         }

         try {
            Process.killProcess(Process.myPid());
            return;
         } catch (Throwable killError) {
            return;
         }
      }

      if(Build.VERSION.SDK_INT < 18) {
         // Below API level 18 the service is put in the foreground with an empty notification.
         this.startForeground(-2048, new Notification());
      }

      if(Logger.debug()) {
         Logger.d("PushService NotifyService", "onCreate");
      }

      // The order matters: apps are loaded before updatePushState reads them, and mConnection
      // exists before updateNotifyEnable calls it.
      this.loadPushApps(this.appConfig.getPushApps());
      this.updatePushState();
      sLocation = this.appConfig.getLoc();
      sbNetAllow = this.appConfig.isAllowNetwork();
      this.mConnection = new PushConnectionManager(this.getAppId());
      this.supervisor = ServiceSupervisor.getInstance(this);
      // Observers are registered before the update calls below, so each setting is read once now
      // and again on every change.
      this.registerObservers();
      this.updateHttpMonitor();
      this.updateNetworkAllow();
      this.updateLocation();
      this.updateNotifyEnable();
      this.updateShutPush();
      this.updateUninstallUrl();
      this.updatePushJobService();

      // These steps share one try block: if initFiles or saveNoPushFlag throws, the supervisor and
      // socket steps are skipped.
      try {
         PushUtils.initFiles(this.getApplicationContext());
         this.saveNoPushFlag();
         this.startSupervisor();
         this.connectSocket();
      } catch (Throwable e) {
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if(Logger.debug()) {
         Logger.d("PushService NotifyService", "onDestroy");
      }

      // The connection manager is set to null after stopping, so any later doPushStart or
      // heartbeat does nothing.
      this.isDestroyed = true;
      if(this.mConnection != null) {
         this.mConnection.stop();
         this.mConnection = null;
      }

      if(this.httpServer != null && this.httpServer.isRunning()) {
         try {
            this.httpServer.stop();
         } catch (Throwable e) {
         }
      }

      this.unregisterObservers();

      try {
         // The marker file is created on every destroy; failures are ignored.
         this.createNoPushFile();
      } catch (Exception e) {
      }

      PushLog.close();
   }

   /**
    * Handles the intent only below API level 5, while onStartCommand handles it from level 5, so
    * each start is processed once.
    */
   @Override
   public void onStart(Intent intent, int startId) {
      super.onStart(intent, startId);
      if(Build.VERSION.SDK_INT < 5) {
         if(Logger.debug()) {
            Logger.d("PushService NotifyService", "onStart");
         }

         this.handleIntent(intent);
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);
      if(Build.VERSION.SDK_INT >= 5) {
         if(Logger.debug()) {
            Logger.d("PushService NotifyService", "onStartCommand");
         }

         this.handleIntent(intent);
      }

      // Returns 1 whatever the intent did.
      return 1;
   }

   /**
    * A push app record whose toString and parseFrom round-trip the same 7 "|"-separated fields; a
    * null field is written as the text "null" and read back as null.
    */
   class PushApp implements IPushApp {
      public boolean enabled = false;
      public long timestamp = 0L;
      public String packageName = null;
      public String alias = null;
      public String appKey = null;
      public int allowState = 0;
      public String pushToken = null;

      /**
       * An empty key gives 0, and a non-numeric key makes parseLong throw NumberFormatException.
       */
      @Override
      public long getAppKey() {
         long key;
         if(StringUtils.isEmpty(this.appKey)) {
            key = 0L;
         } else {
            key = Long.parseLong(this.appKey);
         }

         return key;
      }

      @Override
      public void onConnectionStateChanged(ConnectionStateChange change) {
         if(Logger.debug()) {
            Logger.d("PushService", "Connection State Change, From [" + change.getFrom() + "], To [" + change.getTo() + "]");
         }

      }

      /**
       * A parsed message is dispatched as source 1 to this app's handler package; when parsing
       * yields null, a generated test message is dispatched only in debug builds.
       */
      @Override
      public void onMessage(byte[] data) {
         if(data != null) {
            try {
               JSONObject message = PushUtils.parseMessage(data, false);
               if(message != null) {
                  PushLogger.log(NotifyService.this, "PushUtils.getMessage = " + message.toString());
                  NotifyService.this.dispatchMessage(message, 1, this.getHandlerPackageName());
               } else if(Logger.debug()) {
                  JSONObject testMessage = NotifyService.this.buildTestMessage();
                  NotifyService.this.dispatchMessage(testMessage, 1, this.getHandlerPackageName());
               }
            } catch (DataFormatException e) {
               ExceptionReporter.report(e);
            } catch (IOException e) {
               ExceptionReporter.report(e);
            } catch (Exception e) {
               ExceptionReporter.report(e);
            }
         }

      }

      @Override
      public boolean isNotifyEnabled() {
         return this.enabled;
      }

      @Override
      public long getAppId() {
         return this.timestamp;
      }

      @Override
      public String getPackageName() {
         return this.packageName;
      }

      @Override
      public String getAlias() {
         return this.alias;
      }

      @Override
      public boolean isAppAlive() {
         boolean alive = PushSettingsManager.getInstance().isAppAlive(NotifyService.this, this.getHandlerPackageName());
         if(Logger.debug()) {
            Logger.d("PushService", " isAppAlive : " + String.valueOf(alive));
         }

         return alive;
      }

      @Override
      public int getAllowPushService() {
         return this.allowState;
      }

      @Override
      public String getHandlerPackageName() {
         return this.pushToken;
      }

      /**
       * Expects exactly 7 parts, otherwise nothing is set, so stored values must not contain "|"
       * or "@".
       */
      public void parseFrom(String saved) {
         if(saved != null) {
            String[] parts = saved.split("\\|");
            if(parts != null && parts.length == 7) {
               this.packageName = this.nullIfText(parts[0]);
               this.alias = this.nullIfText(parts[1]);
               this.appKey = this.nullIfText(parts[2]);
               this.timestamp = Long.parseLong(parts[3]);
               this.enabled = Boolean.parseBoolean(parts[4]);
               this.allowState = Integer.parseInt(parts[5]);
               this.pushToken = this.nullIfText(parts[6]);
            }
         }

      }

      /**
       * Undoes toString's writing of null fields as the text "null".
       */
      private String nullIfText(String value) {
         return "null".equals(value) ? null : value;
      }

      @Override
      public String toString() {
         return this.packageName + "|" + this.alias + "|" + this.appKey + "|" + String.valueOf(this.timestamp) + "|" + String.valueOf(this.enabled) + "|" + String.valueOf(this.allowState) + "|" + this.pushToken;
      }
   }
}
