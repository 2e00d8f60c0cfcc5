/*
 * Schedules runnables on the main thread's message queue. setTimeout posts the task once after the
 * delay. setInterval posts a wrapper that runs the task and then posts itself again, so each gap
 * is counted from the end of a run. Both return a new TaskHandle.
 */
package com.games.tecdroid.mspaintclassic;

import android.os.Handler;
import android.os.Looper;

// JavaScript-like timers: the task runs on the main looper
public class ActivityManager {

    public static class TaskHandle {
        private TaskHandle() {
        }
    }

    public static TaskHandle setTimeout(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
        return new TaskHandle();
    }

    public static TaskHandle setInterval(final Runnable task, final long period) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
                // this is the anonymous wrapper, not the task, so the same wrapper is queued again
                // and repeats every period.
                handler.postDelayed(this, period);
            }
        }, period);
        return new TaskHandle();
    }
}
