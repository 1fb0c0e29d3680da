/*
 * Runs Runnables on a shared thread pool for named scenes, either once or repeatedly, and funnels
 * serial tasks one at a time through SerialExecutor. addTask dispatches a task at once or through
 * a delayed runnable, and keeps tasks with a positive period in the scene's list, where they are
 * matched by key. One Timer is re-armed for the earliest stored deadline, and runDueTasks
 * re-dispatches periodic tasks and advances their deadlines. The tasksByKey lock guards the scene
 * lists and nextWakeTime. futures maps each submitted non-serial runnable to its Future so
 * cancelTask can interrupt it.
 */
package com.baidu.wallet.core.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskManager {
    private static TaskManager instance = null;
    /**
     * Holds one TaskManager per scene name, created on first request by getInstance; instance
     * holds the most recently created one.
     */
    public static HashMap instances = new HashMap();
    private static final String TAG = TaskManager.class.getSimpleName();

    private long nextWakeTime = Long.MAX_VALUE;
    private Timer timer = new Timer();
    private final HashMap futures = new HashMap();
    private final BlockingQueue workQueue = new LinkedBlockingQueue(10);
    private final ThreadFactory threadFactory = new TaskThreadFactory(this);
    /**
     * With 5 core threads and a queue of 10, work beyond 5 busy threads waits in the queue. Only
     * when the queue is full do extra threads start, up to 128, after which ThreadPoolExecutor
     * rejects the task. Idle extra threads exit after 1 second.
     */
    private final TaskThreadPool threadPool = new TaskThreadPool(5, 128, 1, TimeUnit.SECONDS, this.workQueue, this.threadFactory);
    private final SerialExecutor serialExecutor = new SerialExecutor();
    private final HashMap tasksByKey = new HashMap();

    public class Task {
        public long delay;
        long deadline;
        public String key;
        public long period;
        public Runnable runnable;
        public boolean serial;

        public Task(long first, long rate, boolean isSerial, String taskKey, Runnable task) {
            this.delay = first;
            // The deadline is fixed at construction, so with first set to 0 it equals the creation
            // time and the task is already due when added.
            this.deadline = System.currentTimeMillis() + this.delay;
            this.period = rate;
            this.serial = isSerial;
            this.runnable = task;
            this.key = taskKey;
        }
    }

    class SerialExecutor implements Executor {
        Runnable active;
        final LinkedList queue = new LinkedList();

        private SerialExecutor() {
        }

        /**
         * Each runnable is wrapped before it is queued. While active is non-null, execute only
         * enqueues, and the queue advances only when scheduleNext is called again.
         */
        public synchronized void execute(Runnable r) {
            this.queue.offer(new SerialTaskRunnable(this, r));
            if (this.active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            this.active = (Runnable) this.queue.poll();
            if (this.active != null) {
                TaskManager.this.threadPool.execute(this.active);
            }
        }

        /**
         * Matches by identity against the wrapped runnable and removes only entries still waiting;
         * the active one was already polled out of the queue.
         */
        public synchronized void removeRunnable(Runnable r) {
            Iterator it = this.queue.iterator();
            while (it.hasNext()) {
                if (((SerialTaskRunnable) it.next()).runnable == r) {
                    it.remove();
                }
            }
        }
    }

    private class TaskThreadPool extends ThreadPoolExecutor {
        public TaskThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        protected void afterExecute(Runnable r, Throwable t) {
            if (((Future) TaskManager.this.futures.get(r)) != null) {
                TaskManager.this.futures.remove(r);
            }
            super.afterExecute(r, t);
        }
    }

    private TaskManager() {
    }

    public static synchronized TaskManager getInstance(String scenes) {
        TaskManager taskManager;
        synchronized (TaskManager.class) {
            if (instances.get(scenes) == null) {
                instance = new TaskManager();
                instances.put(scenes, instance);
            }
            taskManager = (TaskManager) instances.get(scenes);
        }
        return taskManager;
    }

    public boolean addTask(Task task, String scenesName) {
        if (task == null || task.runnable == null) {
            return false;
        }
        synchronized (this.tasksByKey) {
            ArrayList taskList = getTaskList(scenesName);
            // When the scene already stores a task with the same key, the call goes through
            // removeTask, which cancels the stored task and calls addTask again; that second call
            // takes the else branch.
            if (containsTask(task, taskList)) {
                removeTask(task, scenesName);
            } else {
                // A due deadline and a positive delay both lead to dispatchTask, which picks
                // immediate or delayed execution from delay.
                if (task.deadline <= System.currentTimeMillis()) {
                    dispatchTask(task);
                } else if (task.delay > 0) {
                    dispatchTask(task);
                }
                // Only periodic tasks are kept. The next deadline counts the initial delay plus
                // one period, so delay 2000 and period 5000 give now + 7000 ms.
                if (task.period > 0) {
                    task.deadline = System.currentTimeMillis() + task.delay + task.period;
                    taskList.add(task);
                    scheduleWakeup(task);
                }
            }
        }
        return true;
    }

    public void cancelTasks(String scenesName) {
        synchronized (this.tasksByKey) {
            ArrayList taskList = getTaskList(scenesName);
            Iterator it = taskList.iterator();
            while (it.hasNext()) {
                cancelTask((Task) it.next());
            }
            taskList.clear();
            // getTaskList registers a list even for an unknown scene, so removing the key here
            // stops tasksByKey from keeping empty entries.
            this.tasksByKey.remove(scenesName);
        }
    }

    private Task findTask(String key, ArrayList taskList) {
        Iterator it = taskList.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (TextUtils.equals(key, task.key)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Always stores the list back under the scene name, so looking up a new scene also registers
     * an empty list for it.
     */
    private ArrayList getTaskList(String scenesName) {
        ArrayList list = (ArrayList) this.tasksByKey.get(scenesName);
        if (list == null) {
            list = new ArrayList();
        }
        this.tasksByKey.put(scenesName, list);
        return list;
    }

    // Cancels the stored task with the same key and adds the given one in its place
    private boolean removeTask(Task task, String scenesName) {
        if (task == null || task.runnable == null) {
            return false;
        }
        synchronized (this.tasksByKey) {
            Task existing = findTask(task.key, getTaskList(scenesName));
            if (existing != null) {
                cancelTask(existing);
                getTaskList(scenesName).remove(existing);
                addTask(task, scenesName);
                return true;
            }
            return false;
        }
    }

    private boolean containsTask(Task task, ArrayList taskList) {
        Iterator it = taskList.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(((Task) it.next()).key, task.key)) {
                return true;
            }
        }
        return false;
    }

    private void cancelTask(Task task) {
        // Serial tasks have no Future, so cancelling one only removes it from the serial queue if
        // it has not started.
        if (task.serial) {
            this.serialExecutor.removeRunnable(task.runnable);
            return;
        }
        Future f = (Future) this.futures.get(task.runnable);
        if (f != null && (!f.isCancelled() || !f.isDone())) {
            // cancel(true) also interrupts the worker thread when the task is already running.
            f.cancel(true);
        }
    }

    private void scheduleWakeup(Task task) {
        // The timer is only ever moved earlier, and it never fires sooner than 1000 ms: a deadline
        // 300 ms away still waits one second, and one 7000 ms away waits 7000 ms.
        if (task.deadline < this.nextWakeTime) {
            this.nextWakeTime = task.deadline;
            resetTimer(Math.max(task.deadline - System.currentTimeMillis(), 1000));
        }
    }

    private void resetTimer(long delay) {
        if (this.timer != null) {
            // A cancelled Timer ends its thread and cannot be reused, so each re-arm creates a new
            // Timer.
            this.timer.cancel();
            this.timer = null;
        }
        this.timer = new Timer();
        this.timer.schedule(new WakeupTimerTask(this), delay);
    }

    private void dispatchTask(Task task) {
        // A positive delay waits out the time left until the deadline; zero or less runs the task
        // now.
        if (task.delay > 0) {
            scheduleDelayed(task, task.deadline - System.currentTimeMillis());
        } else {
            runNow(task);
        }
    }

    private void scheduleDelayed(Task task, long delay) {
        this.threadPool.execute(new DelayedTaskRunnable(this, delay, task));
    }

    final void runNow(Task task) {
        // Zeroing delay makes every later dispatch of a periodic task from runDueTasks run
        // immediately instead of taking the delayed path.
        if (task.period > 0) {
            task.delay = 0;
        }
        if (task.serial) {
            this.serialExecutor.execute(task.runnable);
            return;
        }
        Future f = this.threadPool.submit(task.runnable);
        // Only non-serial tasks get a Future; cancelTask looks it up by the same runnable.
        this.futures.put(task.runnable, f);
    }

    // Dispatches tasks due within a second and re-arms the timer for the earliest deadline
    final void runDueTasks() {
        synchronized (this.tasksByKey) {
            long time = System.currentTimeMillis();
            // nextWakeTime is recomputed from scratch as the minimum deadline over all stored
            // tasks.
            this.nextWakeTime = Long.MAX_VALUE;
            Set scenes = this.tasksByKey.keySet();
            Iterator it = scenes.iterator();
            while (it.hasNext()) {
                String scenesName = (String) it.next();
                ArrayList deferredTasks = new ArrayList();
                ArrayList taskslist = getTaskList(scenesName);
                Iterator it2 = taskslist.iterator();
                while (it2.hasNext()) {
                    Task task = (Task) it2.next();
                    // Tasks due within the next second are dispatched early, which matches the
                    // timer's 1000 ms floor. For example, a deadline 400 ms away is dispatched now
                    // and moves to time + period.
                    if (task.deadline - time < 1000) {
                        dispatchTask(task);
                        if (task.period > 0) {
                            task.deadline = task.period + time;
                            deferredTasks.add(task);
                        }
                    }
                    if (task.deadline < this.nextWakeTime) {
                        this.nextWakeTime = task.deadline;
                    }
                }
                // Re-arms the timer after each scene, using the minimum seen so far. With no
                // stored tasks, nextWakeTime stays Long.MAX_VALUE and no timer is set.
                if (this.nextWakeTime < Long.MAX_VALUE) {
                    resetTimer(this.nextWakeTime - time);
                }
            }
        }
    }
}
