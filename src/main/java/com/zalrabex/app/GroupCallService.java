/*
 * Keeps the service in the foreground during a call by posting an ongoing, low-importance call
 * notification that reopens MainActivity when tapped. onCreate first registers the channel on API
 * 26 and later, because the notification names that channel, and then enters the foreground.
 * onStartCommand tries again, and the foregrounded flag turns every call after the first success
 * into a no-op. If entering the foreground throws, the service logs the error and stops itself.
 * Binding is not supported.
 */
package com.zalrabex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service with an ongoing notification while a call is active.
 */
public class GroupCallService extends Service {
    public static final String CHANNEL_ID = "crosstalk_active_calls";
    public static final int NOTIFICATION_ID = 2401;
    private static final String TAG = "GroupCallService";

    /**
     * Set only after startForeground returns and never reset, so each instance posts its
     * notification at most once.
     */
    private boolean foregrounded = false;

    @Override public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = ApiCompat.newNotificationChannel(CHANNEL_ID, "Active calls",
                    NotificationManager.IMPORTANCE_LOW);
            ch.setDescription("Shows while a ZalraBex voice or video call is active");
            NotificationManager nm = (NotificationManager) ApiCompat.getSystemService(this, NotificationManager.class);
            nm.createNotificationChannel(ch);
        }
        ensureForeground();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        ensureForeground();
        // If the process is killed, the system does not recreate the service on its own.
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    private void ensureForeground() {
        if (foregrounded) return;
        try {
            Notification note = buildNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and later the typed overload declares the service as using the
                // microphone.
                ApiCompat.startForeground(this, NOTIFICATION_ID, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, note);
            }
            foregrounded = true;
        } catch (Throwable t) {
            Log.w(TAG, "tip876 startForeground failed: " + t);
            // stopSelf is guarded too, so no second failure can escape from onCreate or
            // onStartCommand.
            try { stopSelf(); } catch (Throwable ignored) {}
        }
    }

    private Notification buildNotification() {
        Intent open = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy.
        open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getActivity(this, 0, open, piFlags);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle("ZalraBex group call")
                .setContentText("Tap to return to the call")
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(pi)
                .build();
    }

}
