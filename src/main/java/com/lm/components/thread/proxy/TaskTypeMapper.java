package com.lm.components.thread.proxy;

import com.lm.components.thread.thread.TaskType;

/**
 * The caller's TaskType as each backend's own type, matched by name.
 */
final class TaskTypeMapper {

    private TaskTypeMapper() {
    }

    static com.bytedance.libthread.thread.TaskType toLibThreadType(TaskType type) {
        return type == null ? com.bytedance.libthread.thread.TaskType.NORMAL
                : com.bytedance.libthread.thread.TaskType.valueOf(type.name());
    }

    static com.android.maya_faceu_android.threadpool.TaskType toServiceType(TaskType type) {
        return type == null ? com.android.maya_faceu_android.threadpool.TaskType.NORMAL
                : com.android.maya_faceu_android.threadpool.TaskType.valueOf(type.name());
    }
}
