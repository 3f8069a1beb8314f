/*
 * Keeps one process-wide set of AB entities, fetches fresh values from the server and notifies
 * weakly held listeners. On construction it loads the stored JSON for each registered entity
 * class. requestAbLib waits for a server device id, then limits unforced calls to one per hour
 * through AbLibCondition. A response is parsed through nameToClass into entities. These replace
 * entityMap under the manager's lock, are written back to storage as JSON and trigger listener
 * callbacks.
 */
package com.lemon.faceu.core.ablib;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来管理 client AB，管理 AB 的保存、拉取和刷新
 */
public class AbLibManager {

    /**
     * Written once under the class lock in getInstance. volatile makes the fully built manager
     * visible to threads that pass the unlocked first check.
     */
    private static volatile AbLibManager instance;

    private Map<Class<?>, Object> entityMap = new HashMap<>();

    // 所有的 AbEntity 的类型
    private List<Class<? extends AbLibEntity>> entityClasses = new ArrayList<>();
    /**
     * Names whose stored value parsed at construction. Their stored values are blanked before a
     * response's entities are saved.
     */
    private List<String> entityNames = new ArrayList<>();
    /**
     * Maps each annotation name to its entity class. It is handed to the parser to turn response
     * keys into typed entities.
     */
    private Map<String, Class<? extends AbLibEntity>> nameToClass = new HashMap<>();
    // AbLib 改变的监听者，其中包括了全局的和具体某个 Entity 的
    private Map<Class<?>, List<WeakReference<AbLibListener>>> listenerMap = new HashMap<>();
    private List<WeakReference<AbLibListener>> globalListeners = new ArrayList<>();

    private AbLibStorage storage = new AbLibStorage();
    private AbLibParser parser = new AbLibJsonParser();
    private AbLibCondition condition = new AbLibCondition();
    private AbVidReporter reporter = new ClientAbReporter();

    /**
     * Created and subscribed at most once, the first time a request finds no device id.
     */
    private EventListener deviceIdListener;

    //region 单例和初始化
    private AbLibManager() {
        initEntities();
    }

    private void initEntities() {
        // 通过注解读取所有 AbLibEntity 的名称
        for (Class<? extends AbLibEntity> clazz : entityClasses) {
            // Every registered class must carry the annotation; a missing one makes the
            // singleton's construction throw.
            AbLabEntitySymbol symbol = clazz.getAnnotation(AbLabEntitySymbol.class);
            if (symbol == null) {
                throw new IllegalArgumentException("IAbEntity must have AbLabEntitySymbol!");
            }

            String abLibName = symbol.abLibName();
            if (abLibName == null) {
                throw new IllegalArgumentException("AbLabEntitySymbol abLibName can't be null");
            }
            nameToClass.put(abLibName, clazz);

            // 读取本地保存的所有 AB 信息
            String text = AbLibStorage.getString(abLibName);
            // Only names with a stored value are parsed.
            if (AbLibUtils.isNotEmpty(text)) {
                // A stored value that Gson turns into null is skipped, so that name stays out of
                // both entityMap and entityNames.
                AbLibEntity entity = AbLibUtils.fromJson(clazz, text);
                if (entity != null) {
                    entityMap.put(clazz, entity);
                    entityNames.add(abLibName);
                }
            }

            AbLibLogger.log(" abEntityMap : " + entityMap);
        }
    }

    public static AbLibManager getInstance() {
        if (instance == null) {
            synchronized (AbLibManager.class) {
                if (instance == null) {
                    instance = new AbLibManager();
                }
            }
        }
        return instance;
    }

    //endregion


    // AbLib 与 DeviceId 强绑定，要在得到 deviceid 之后再请求
    public void requestAbLib(boolean force) {
        AbLibLogger.log("request");

        // Without a device id nothing is sent. Once the id exists, the DeviceIDChangeEvent
        // listener retries with force, so the hour limit does not delay that first request.
        if (!condition.hasDeviceId()) {
            if (deviceIdListener == null) {
                deviceIdListener = new EventListener() {

                    @Override
                    public void onEvent(Event event) {
                        if (condition.hasDeviceId()) {
                            requestAbLib(true);
                        }
                    }
                };
                EventBus.getInstance().subscribe("DeviceIDChangeEvent", deviceIdListener);
            }
            return;
        }

        // An unforced call goes out only when the saved request time is more than an hour away;
        // force skips this check.
        if (!force && !condition.needsRefresh()) {
            return;
        }

        AbLibRequest request = new AbLibRequest(UrlHostManagerV2.libraUrl);
        // Sends whether the user is new. The callback runs only on a successful response, so a
        // failed request leaves the saved time and the entities unchanged.
        request.request(AppSettings.getInstance().isNewUser(), new AbLibRequest.ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Saved before parsing, so even a response that fails to parse restarts the
                // one-hour limit.
                AbLibUtils.saveRequestTime();

                AbLibLogger.log("onResponse -- jsonObject : " + jsonObject);

                List<AbLibEntity> list;
                try {
                    // A missing key or a wrong type throws here. Either catch returns early and
                    // leaves current entities and storage untouched. A missing clientABVid only
                    // skips the vid report.
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    JSONObject abLibJson = (JSONObject) data.get("clientABParam");
                    list = parser.parse(abLibJson, nameToClass);

                    // report vid
                    String abLibVid = data.optString("clientABVid", null);
                    if (abLibVid != null) {
                        reporter.reportVid(abLibVid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Blanks every name loaded at startup. Names that the new response returns are
                // overwritten again below.
                for (String name : entityNames) {
                    storage.saveString(name, "");
                }

                // 解析完成了之后，先删除之前的
                synchronized (AbLibManager.this) {
                    // The map is cleared before the empty check, so a null or empty parse result
                    // ends with an empty map and no listener calls.
                    entityMap.clear();

                    if (list == null || list.isEmpty()) {
                        return;
                    }

                    Iterator<AbLibEntity> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        AbLibEntity entity = iterator.next();
                        // Keyed by runtime class, so of two entities with the same class only the
                        // later one is kept.
                        entityMap.put(entity.getClass(), entity);
                    }
                }

                Iterator<AbLibEntity> iterator = list.iterator();
                while (iterator.hasNext()) {
                    AbLibEntity entity = iterator.next();

                    // save to disk
                    String json = com.alibaba.fastjson.JSONObject.toJSONString(entity);
                    storage.saveString(entity.getKey(), json);
                    // Global listeners are called once per entity: a response with three entities
                    // calls each global listener three times.
                    notifyListeners(entity.getClass());
                }

                AbLibLogger.log("onResponse -- abEntityMap : " + String.valueOf(entityMap));
            }
        });
    }

    //region AbLib 监听者和与之相关的方法

    private void notifyListeners(Class<? extends AbLibEntity> clazz) {
        // Global listeners run first, then those registered for this exact class. A class with no
        // entry in listenerMap adds nothing.
        notifyListenerList(globalListeners);

        List<WeakReference<AbLibListener>> listenerList = listenerMap.get(clazz);
        if (listenerList != null) {
            notifyListenerList(listenerList);
        }
    }

    // 通知所有仍然存活的监听者，并移除已被回收的引用
    private void notifyListenerList(List<WeakReference<AbLibListener>> listeners) {
        Iterator<WeakReference<AbLibListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // A null result means the listener was garbage collected. Its reference is removed, so
            // the list shrinks as listeners disappear.
            AbLibListener listener = iterator.next().get();
            if (listener != null) {
                listener.onChanged();
                continue;
            }
            iterator.remove();
        }
    }


    //endregion
}
