// Stand-in for Baidu wallet SDK's task threads: the named threads TaskManager's pool runs on.
package com.baidu.wallet.core.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    TaskThreadFactory(TaskManager manager) {
    }

    public Thread newThread(Runnable r) {
        return new Thread(r, "TaskManager #" + count.getAndIncrement());
    }
}
