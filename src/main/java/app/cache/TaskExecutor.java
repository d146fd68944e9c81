/*
 * Runs background tasks one at a time on a single worker thread and posts work to the main thread
 * through a lazily created Handler. shutdownInstance stops the worker and drops the singleton, so
 * the next getInstance starts a fresh executor.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static TaskExecutor instance;
    private Handler mainHandler;
    private final ExecutorService executor;

    private TaskExecutor() {
        // With a single thread, tasks run one at a time in submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static void shutdownInstance() {
        if (instance != null) {
            instance.shutdownExecutor();
            instance = null;
        }
    }

    public static TaskExecutor getInstance() {
        if (null == instance) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private void shutdownExecutor() {
        executor.shutdown();
        mainHandler = null;
    }

    public void runInBackground(Runnable task) {
        // After shutdown, new tasks are silently dropped. Tasks already queued still run, as
        // ExecutorService.shutdown allows.
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    public void runOnMain(Runnable task) {
        // Already on the main thread, the task runs inline before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    public synchronized Handler getMainHandler() {
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

}
