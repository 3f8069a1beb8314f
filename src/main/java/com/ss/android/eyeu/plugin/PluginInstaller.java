/*
 * Sets up the plugin framework and installs the registered plugins, either on a background thread
 * or on the calling thread. installPlugins starts the framework's update check for the MAIN or
 * WORK process. Its callback registers plugins through PluginConfig and then calls install.
 * install guards against repeat work with the static installed flag, and tryInstall ends in
 * finishInstall, which marks the process ready and fires the one stored InstallCallback. Because
 * the callback is a single static slot, each setCallback replaces the previous listener.
 */
package com.ss.android.eyeu.plugin;

import android.os.AsyncTask;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.plugin.framework.a_2;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.AppContext;
import com.ss.android.common.util.ToolUtils;

public class PluginInstaller {
    /**
     * Set to true before the install work runs, so it marks an attempt rather than a success. Only
     * the WORK path of installPlugins sets it back to false after a failure.
     */
    private static volatile boolean installed = false;

    private static volatile boolean ready = false;

    private static InstallCallback callback = null;

    public static void setCallback(InstallCallback l) {
        callback = l;
    }

    /**
     * If force is false and a previous attempt already set installed, only finishInstall runs, so
     * the callback fires again. If force is false and the context is null, nothing happens.
     * Otherwise, a forced call or a first call with a context starts the install. For example,
     * install(ctx, false) runs tryInstall the first time, and a second install(ctx, false) just
     * calls the callback.
     */
    public static void install(final AppContext context, boolean force, final boolean... synchronous) throws Throwable {
        if (!force && (installed || context == null)) {
            if (installed) {
                finishInstall();
            }
        } else {
            if (Logger.debug()) {
                Logger.d("Plugin", "force = " + force);
            }
            installed = true;
            // a single true flag installs on the calling thread
            if (synchronous != null && synchronous.length == 1 && synchronous[0]) {
                tryInstall(context);
            } else {
                (new AbsApiThread("DexInstaller") {
                    @Override
                    public void run() {
                        try {
                            tryInstall(context);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Calls a_2.a with the context before asking a_2.a() for the manager. If a manager is
     * returned, it is given PluginConfig's record list. In the main process, when the socket
     * plugin is found, the framework update class is called with its package name. Errors in that
     * step are printed so that finishInstall still runs. Errors from the earlier calls propagate
     * to the caller.
     */
    private static void tryInstall(AppContext context) throws Throwable {
        if (Logger.debug()) {
            Logger.d("Plugin", "tryInstall start");
        }
        a_2.a(context.getContext());
        a_2 pm = a_2.a();
        if (null != pm) {
            pm.a(PluginConfig.f);
        }

        try {
            if (ToolUtils.isMainProcess(context.getContext())) {
                boolean loaded = a_2.a("com.bytedance.common.plugin.wschannel") != null;
                if (loaded) {
                    com.bytedance.common.plugin.framework.update.c.a("com.bytedance.common.plugin.wschannel");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finishInstall();
    }

    /**
     * ready is set before the callback runs. An exception from onFinished propagates out of
     * install or tryInstall.
     */
    private static void finishInstall() throws Throwable {
        ready = true;
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * In the MAIN process, the framework update check runs inside an AsyncTask passed to an
     * executor helper, and exceptions are printed there. In the WORK process it runs on the
     * calling thread, and all throwables are swallowed. The callbacks differ in three ways. MAIN
     * reacts when the socket plugin finishes downloading, and WORK ignores that. MAIN installs
     * with no synchronous flag, so the work goes to a background thread. WORK passes true, so it
     * installs on the thread running the callback.
     */
    public static void installPlugins(final AppContext context, ProcessType processType, final InstallCallback callback) {
        if (processType == ProcessType.MAIN) {
            com.bytedance.article.common.utility.b.a.a(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        a_2.a(context.getContext());
                        com.bytedance.common.plugin.framework.update.c.a(context.getContext(), context.getUpdateVersionCode(), context.getManifestVersionCode(), ProcessType.MAIN, new com.bytedance.common.plugin.framework.update.c.b() {
                            @Override
                            public void a() {
                                PluginConfig.registerPlugins();
                            }

                            @Override
                            public void a(String pluginPackageName) {
                                // Handles only the socket plugin package. It passes the package
                                // name to the update class, then tells the socket channel
                                // singleton that the plugin was downloaded.
                                if (pluginPackageName != null && pluginPackageName.equals("com.bytedance.common.plugin.wschannel")) {
                                    com.bytedance.common.plugin.framework.update.c.a(pluginPackageName);
                                    com.bytedance.common.newmedia.wschannel.c.a().onPluginDownload(context.getContext());
                                }
                            }

                            @Override
                            public void a(boolean force) {
                                try {
                                    PluginInstaller.setCallback(callback);
                                    PluginInstaller.install(context, force);
                                } catch (Throwable t) {
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }, new Void[0]);

        } else if (processType == ProcessType.WORK) {
            try {
                a_2.a(context.getContext());
                com.bytedance.common.plugin.framework.update.c.a(context.getContext(), context.getUpdateVersionCode(), context.getManifestVersionCode(), ProcessType.WORK, new com.bytedance.common.plugin.framework.update.c.b() {
                    @Override
                    public void a() {
                        PluginConfig.registerPlugins();
                    }

                    @Override
                    public void a(String pluginPackageName) {

                    }

                    @Override
                    public void a(boolean force) {
                        try {
                            PluginInstaller.setCallback(callback);
                            PluginInstaller.install(context, force, true);
                        } catch (Throwable t) {
                            // Clearing installed after a failed synchronous install means the next
                            // install call without force tries again instead of only firing the
                            // callback.
                            installed = false;
                            t.printStackTrace();
                        }
                    }
                });
            } catch (Throwable t) {
            }
        }
    }

    /**
     * onFinished may throw. What happens to the exception depends on how install was started.
     */
    public interface InstallCallback {
        void onFinished() throws Throwable;
    }
}
