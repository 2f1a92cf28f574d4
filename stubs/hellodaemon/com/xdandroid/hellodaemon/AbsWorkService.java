/*
 * Stand-in for HelloDaemon's AbsWorkService (com.xdandroid:hellodaemon): a service that runs its
 * work on each start unless told to stop, and is started again if it gets killed while its work
 * is still wanted.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {

    /** Cancels the wake-up alarm and the binding, and stops the work service. */
    public static void cancelJobAlarmSub() {
        DaemonEnv.stopWorkService();
    }

    /** Whether the work is done and the service should stop. */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
        } else {
            if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) startWork(intent, flags, startId);
            DaemonEnv.scheduleWakeUp();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onKilled(null);
        super.onDestroy();
    }

    private void onKilled(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (!Boolean.TRUE.equals(shouldStopService(null, 0, 0))) DaemonEnv.startServiceMayBind(getClass());
    }
}
