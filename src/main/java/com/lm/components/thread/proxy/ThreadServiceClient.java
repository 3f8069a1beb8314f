/*
 * Wraps the ThreadService implementation found through ServiceLocator as a lazy singleton and
 * forwards every ThreadService call to it unchanged. The lookup happens once, when the holder
 * class first builds the instance, and isReady reports whether it found anything. Every forwarding
 * method dereferences service, so callers need isReady to be true first; ThreadRouter checks this
 * before choosing this path.
 */
package com.lm.components.thread.proxy;

import android.os.Handler;

import com.android.maya_faceu_android.threadpool.TaskType;
import com.android.maya_faceu_android.threadpool.ThreadService;

import java.util.concurrent.ThreadPoolExecutor;

import my.maya.android.sdk.service_seek.ServiceLocator;

/**
 * ThreadService上层Client
 * <p>
 * - 给上层提供通过ServiceLocator获取到的ThreadService实例
 * - 单例管理
 * - 处理服务加载逻辑
 * <p>
 * 使用方法：
 * <p>
 * ThreadServiceClient.getInstance().getHandler();
 */

public class ThreadServiceClient implements ThreadService {

    public static ThreadServiceClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static ThreadServiceClient INSTANCE = new ThreadServiceClient();
    }

    /**
     * Null when ServiceLocator had no implementation; it is never reassigned after construction.
     */
    private ThreadService service;

    private ThreadServiceClient() {
        service = ServiceLocator.get(ThreadService.class);
    }

    public boolean isReady() {
        return service != null;
    }

    @Override
    public Handler getDefaultHandler() {
        return service.getDefaultHandler();
    }

    @Override
    public Handler getNamedHandler(String desc) {
        return service.getNamedHandler(desc);
    }

    @Override
    public Handler getHandler() {
        return service.getHandler();
    }

    @Override
    public void post(Runnable r, String key) {
        service.post(r, key);
    }

    @Override
    public void postTask(Runnable r, String key, TaskType schrType) {
        service.postTask(r, key, schrType);
    }

    @Override
    public void postDelayed(Runnable r, String key, long delay) {
        service.postDelayed(r, key, delay);
    }

    @Override
    public void postTaskDelayed(Runnable r, String key, TaskType schrType, long delay) {
        service.postTaskDelayed(r, key, schrType, delay);
    }

    @Override
    public void removeTask(Runnable r) {
        service.removeTask(r);
    }

    @Override
    public ThreadPoolExecutor getExecutor(TaskType desc) {
        return service.getExecutor(desc);
    }
}
