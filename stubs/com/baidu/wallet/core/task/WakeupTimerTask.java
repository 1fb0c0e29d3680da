// Stand-in for Baidu wallet SDK's wake-up timer: when it fires, TaskManager dispatches its due periodic tasks.
package com.baidu.wallet.core.task;

import java.util.TimerTask;

class WakeupTimerTask extends TimerTask {
    private final TaskManager manager;

    WakeupTimerTask(TaskManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.runDueTasks();
    }
}
