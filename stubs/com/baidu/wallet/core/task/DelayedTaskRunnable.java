// Stand-in for Baidu wallet SDK's delayed task: waits out the delay on a pool thread, then has TaskManager run it.
package com.baidu.wallet.core.task;

class DelayedTaskRunnable implements Runnable {
    private final TaskManager manager;
    private final long delay;
    private final TaskManager.Task task;

    DelayedTaskRunnable(TaskManager manager, long delay, TaskManager.Task task) {
        this.manager = manager;
        this.delay = delay;
        this.task = task;
    }

    public void run() {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
        }
        manager.runNow(task);
    }
}
