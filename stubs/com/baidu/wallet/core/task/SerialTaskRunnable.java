// Stand-in for Baidu wallet SDK's serial task: runs one task, then has the serial executor start the next one.
package com.baidu.wallet.core.task;

class SerialTaskRunnable implements Runnable {
    private final TaskManager.SerialExecutor executor;
    final Runnable runnable;

    SerialTaskRunnable(TaskManager.SerialExecutor executor, Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }

    public void run() {
        try {
            runnable.run();
        } finally {
            executor.scheduleNext();
        }
    }
}
