package com.renvovik.mqtt.plugin;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the module's tasks one after another on a single background thread, so that a connect
 * submitted before a publish runs first.
 */
public class ExecutorManager {

    private static final ExecutorManager manager = new ExecutorManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorManager getManager() {
        return manager;
    }

    public <T> void submitTask(final ExecutorTask<T> task) {
        executor.execute(() -> task.runOnTaskThread(task::post));
    }

    // 任务结果通过它交给主线程的runOnUIThread
    public interface ExecutorListener {
        void onResult(Object result);
    }

    public abstract static class ExecutorTask<T> {

        public abstract void runOnTaskThread(ExecutorListener listener);

        public abstract void runOnUIThread(T result);

        @SuppressWarnings("unchecked")
        private void post(Object result) {
            new Handler(Looper.getMainLooper()).post(() -> runOnUIThread((T) result));
        }
    }
}
