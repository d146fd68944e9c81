/*
 * Service that runs each start request on one background HandlerThread, in arrival order.
 * onStartCommand posts the intent and its start id as a message. The handler calls onHandleIntent
 * on the worker thread, then stopSelf with that id, so the service stops only after the newest
 * request is done.
 */
package cn.quavatro.core.app.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

public abstract class IntentService extends Service {
    /**
     * Chooses the onStartCommand return value, so set it before starts arrive.
     */
    private boolean redeliverIntent;
    private Looper looper;
    private ServiceHandler serviceHandler;
    private String name;
    public IntentService(String name) {
        super();
        // The name only labels the worker thread.
        this.name = name;
    }

    public void setRedeliverIntent(boolean enabled) {
        this.redeliverIntent = enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + this.name + "]");
        thread.start();
        this.looper = thread.getLooper();
        this.serviceHandler = new ServiceHandler(this.looper);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        // quit discards any intents still queued.
        this.looper.quit();
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        Message msg = this.serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        this.onStart(intent, startId);
        // 3 is START_REDELIVER_INTENT and 2 is START_NOT_STICKY.
        return this.redeliverIntent ? 3 : 2;
    }

    @WorkerThread
    public abstract void onHandleIntent(@Nullable Intent intent);

    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            IntentService.this.onHandleIntent((Intent)msg.obj);
            // stopSelf with a start id has no effect if a newer start has arrived since, so queued
            // work still runs.
            IntentService.this.stopSelf(msg.arg1);
        }
    }
}
