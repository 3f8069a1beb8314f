/*
 * Runs Command objects. Any command that is a DataConsumer first receives one of the three data
 * sources, chosen from the type arguments of the generic interfaces its class declares.
 * submitTaskForResult always runs on the caller's thread and returns the result cast to T.
 * submitTask posts async commands to the UI handler and runs the rest inline.
 */
package com.lemon.faceu.filter.data.data;

import android.os.Handler;

import com.lemon.faceu.filter.data.data.command.Command;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

class TaskDispatcher {

    private FilterDataStore filterRepository;
    private FilterLocalData localData;
    private FilterNetworkCache filterLoader;
    private Handler mUiHandler;

    TaskDispatcher(FilterDataStore filterRepository,
                   FilterLocalData localData,
                   FilterNetworkCache filterLoader,
                   Handler uiHandler) {
        this.filterRepository = filterRepository;
        this.localData = localData;
        this.filterLoader = filterLoader;
        this.mUiHandler = uiHandler;
    }

    public final <T> T submitTaskForResult(final Command command, Class<T> clsResult) {
        if (command instanceof DataConsumer) {
            injectDependencies((DataConsumer) command);
        }
        // The cast is unchecked, so a wrong result type fails only where the caller uses the
        // value.
        return (T) command.run();
    }

    public final void submitTask(final Command command) {
        if (command instanceof DataConsumer) {
            injectDependencies((DataConsumer) command);
        }
        if (command.isAsync()) {
            // Async commands run later on the handler's thread, and their return value is
            // discarded.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    command.run();
                }
            });
        } else {
            command.run();
        }
    }

    private void injectDependencies(DataConsumer dataConsumer) {
        // Only interfaces declared directly by the command's own class are read; those inherited
        // from superclasses are not seen.
        Type[] types = dataConsumer.getClass().getGenericInterfaces();
        Class clz = null;
        int len = types.length;
        for (int i = 0; i < len; i++) {
            //获取泛型参数类型
            Type[] params = ((ParameterizedType) types[i]).getActualTypeArguments();
            int paramLen = params.length;
            // The first matching argument wins and ends both loops, so each command gets at most
            // one dependency. For example, DataConsumer<FilterLocalData> receives only
            // setLocalData.
            for (int j = 0; j < paramLen; j++) {
                if (params[j] == FilterDataStore.class) {
                    clz = FilterDataStore.class;
                    break;
                }
                if (params[j] == FilterLocalData.class) {
                    clz = FilterLocalData.class;
                    break;
                }

                if (params[j] == FilterNetworkCache.class) {
                    clz = FilterNetworkCache.class;
                    break;
                }
            }
            if (clz != null) {
                break;
            }
        }

        if (clz == FilterDataStore.class) {
            dataConsumer.setFilterRepository(filterRepository);
        }

        if (clz == FilterLocalData.class) {
            dataConsumer.setLocalData(localData);
        }

        if (clz == FilterNetworkCache.class) {
            dataConsumer.setFilterLoader(filterLoader);
        }
    }
}
