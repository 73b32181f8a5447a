/*
 * Static pass-throughs to platform methods that exist only on newer API levels, so callers reach
 * them from one place. Each method forwards its arguments unchanged and returns the platform
 * result. The wrappers do no version checks, so each caller must check Build.VERSION.SDK_INT
 * first, as GroupCallService and NotifyChannels do.
 */
package com.zalrabex.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.window.OnBackInvokedDispatcher;

import java.util.concurrent.Executor;

/** Wrappers for platform calls that need newer API levels. */
public final class ApiCompat {
    static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * exported is passed as the flags argument of the three-argument registerReceiver overload.
     */
    static Intent registerReceiver(MainActivity a, BroadcastReceiver r, IntentFilter f, int exported) {
        return a.registerReceiver(r, f, exported);
    }

    static OnBackInvokedDispatcher getBackInvokedDispatcher(MainActivity a) {
        return a.getOnBackInvokedDispatcher();
    }

    static Object getSystemService(GroupCallService s, Class<?> cls) {
        return s.getSystemService(cls);
    }

    static Executor getMainExecutor(MainActivity a) {
        return a.getMainExecutor();
    }

    /**
     * type is the foreground service type mask, which only this overload accepts.
     */
    static void startForeground(GroupCallService s, int id, Notification note, int type) {
        s.startForeground(id, note, type);
    }

    static void unregisterScreenCaptureCallback(MainActivity a, Activity.ScreenCaptureCallback cb) {
        a.unregisterScreenCaptureCallback(cb);
    }

    static void registerScreenCaptureCallback(MainActivity a, Executor exec, Activity.ScreenCaptureCallback cb) {
        a.registerScreenCaptureCallback(exec, cb);
    }
}
