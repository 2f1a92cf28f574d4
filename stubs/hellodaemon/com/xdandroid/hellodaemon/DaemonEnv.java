/*
 * Stand-in for HelloDaemon's DaemonEnv (com.xdandroid:hellodaemon), the keep-alive helper: starts
 * a service, holds a binding to it, and wakes the work service again every wake-up interval with
 * an alarm until AbsWorkService.cancelJobAlarmSub() stops it.
 */
package com.xdandroid.hellodaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class DaemonEnv {

    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    private static int sWakeUpInterval;
    private static final Map<Class<? extends Service>, ServiceConnection> BOUND = new HashMap<>();

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) sWakeUpInterval = wakeUpInterval;
        BOUND.clear();
    }

    /** Starts the service and binds to it once, so it keeps running. */
    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (sApp == null) return;
        Intent intent = new Intent(sApp, serviceClass);
        sApp.startService(intent);
        synchronized (BOUND) {
            if (BOUND.containsKey(serviceClass)) return;
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // the service's process died: start it again
                    synchronized (BOUND) {
                        BOUND.remove(serviceClass);
                    }
                    startServiceMayBind(serviceClass);
                }
            };
            if (sApp.bindService(intent, connection, Context.BIND_AUTO_CREATE)) BOUND.put(serviceClass, connection);
        }
    }

    /** Starts the work service again after each wake-up interval. */
    static void scheduleWakeUp() {
        if (sApp == null || sServiceClass == null || sWakeUpInterval <= 0) return;
        AlarmManager am = (AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + sWakeUpInterval,
                sWakeUpInterval, wakeUpIntent());
    }

    /** Cancels the wake-up, drops the binding and stops the work service. */
    static void stopWorkService() {
        if (sApp == null || sServiceClass == null) return;
        ((AlarmManager) sApp.getSystemService(Context.ALARM_SERVICE)).cancel(wakeUpIntent());
        ServiceConnection connection;
        synchronized (BOUND) {
            connection = BOUND.remove(sServiceClass);
        }
        if (connection != null) sApp.unbindService(connection);
        sApp.stopService(new Intent(sApp, sServiceClass));
    }

    private static PendingIntent wakeUpIntent() {
        return PendingIntent.getService(sApp, 1, new Intent(sApp, sServiceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
